package brivavia;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Funciones de apoyo del framework: fechas y horas del servidor,
 * reemplazo de textos, identificadores unicos y hash de contraseñas.
 */
public class Util
{
	// Reemplaza un String dentro de otro (ver DataBase.replace)
	public static String replace(String string, String from, String to)
	{
		return DataBase.replace(string, from, to);
	}

	// Fecha actual como yyyy-MM-dd
	public static String getDate()
	{
		return format("yyyy-MM-dd");
	}

	// Hora actual como HH:mm:ss.SSS
	public static String getTime()
	{
		return format("HH:mm:ss.SSS");
	}

	// Fecha y hora actual como yyyy-MM-dd HH:mm:ss.SSS
	public static String getTimeStamp()
	{
		return format("yyyy-MM-dd HH:mm:ss.SSS");
	}

	// Fecha y hora actual como yyyy-MM-dd HH:mm:ss
	public static String getDateTime()
	{
		return format("yyyy-MM-dd HH:mm:ss");
	}

	// Mes actual (01-12)
	public static String getMonth()
	{
		return format("MM");
	}

	// Año actual (4 digitos)
	public static String getYear()
	{
		return format("yyyy");
	}

	// Identificador unico, sirve como nombre de archivo
	public static String getUniqueID() throws Exception
	{
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Hash de la contraseña tal como se guarda en msc_user.user_password:
	 * SHA-256 en hexadecimal (minusculas) de userid + ":" + password.
	 */
	public static String getPasswordHash(String userid, String password) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] hash = md.digest((userid + ":" + password).getBytes("UTF-8"));
		StringBuffer buf = new StringBuffer(hash.length * 2);
		for (int i = 0; i < hash.length; i++)
			buf.append(String.format("%02x", hash[i] & 0xff));
		return buf.toString();
	}

	// Borra un archivo; retorna true si fue borrado
	public static boolean fileDelete(String fileName)
	{
		return new File(fileName).delete();
	}

	private static String format(String mask)
	{
		return new SimpleDateFormat(mask).format(new Date());
	}
}
