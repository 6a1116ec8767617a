/*
 * Checks passwords against rules read from application properties on every call. validarPassword
 * runs the minimum-length, maximum-length and digit-count checks in that order, and the first one
 * that fails throws a coded message. A property that is null or empty disables its check, and a
 * value that is not numeric throws an exception naming the property. validarPasswordChange demands
 * a password date when its flag is the exact text "true". validarPasswordExpired compares the
 * whole days since the last change with the configured limit.
 */
package brivavia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Se encarga de las validaciones de las password en AppServerMegaPlus
 * 
 */
public class PasswordValidator {
	
	public static void validarPassword(String password) throws Exception 
	{
		// The order decides which message the user sees when several rules fail. password must not
		// be null, because each check calls length() on it.
		longitudMinima(password);
		longitudMaxima(password);
		cantidadNumeros(password);
	}

	private static boolean longitudMinima(String password) throws Exception 
	{
		try 
		{
			String minima = AppProperties.getProperty("framework.security.login.validate.password-min-length");

			if (minima == null || minima.equals(""))
				return true;

			int cantidadMinima = Integer.parseInt(minima);
			// A minimum of zero or less turns the check off. The maximum check has no such guard,
			// so a maximum of 0 rejects every non-empty password.
			if (cantidadMinima <= 0)
				return true;

			if (password.length() < cantidadMinima)
				throw new Exception("(FWRK-SEC-0002) - La Contraseña debe contener un Mínimo de " + cantidadMinima + " de caracteres");
			
			return true;
		} 
		catch (NumberFormatException e) 
		{
			throw new Exception("El valor de la propiedad de aplicación 'framework.security.login.validate.password-min-length' debe ser numerico.");
		}
	}
	
	private static boolean longitudMaxima(String password) throws Exception 
	{
		try 
		{
			String maxima = AppProperties.getProperty("framework.security.login.validate.password-max-length");

			if (maxima == null || maxima.equals(""))
				return true;

			int cantidadMaxima = Integer.parseInt(maxima);

			if (password.length() > cantidadMaxima)
				throw new Exception("(FWRK-SEC-0003) - La Contraseña no debe exceder  de " + cantidadMaxima + " "
						+ " caracter(es)");

			return true;
		} 
		catch (NumberFormatException e) 
		{
			throw new Exception("El valor de la propiedad de aplicación 'framework.security.login.validate.password-max-length' debe ser numerico.");
		}
	}
	
	private static boolean cantidadNumeros(String password) throws Exception 
	{
		try 
		{
			// The configured number is enforced as a minimum count of digits.
			String numero = AppProperties.getProperty("framework.security.login.validate.password-max-numeric");

			if (numero == null || numero.equals(""))
				return true;

			int cantidadNumeros = Integer.parseInt(numero);

			int num = 0;

			for (int i = 0; i < password.length(); i++) 
			{
				char c = password.charAt(i);

				// Only ASCII '0' to '9' count; with a limit of 3, "ab12" has 2 digits and is
				// rejected.
				if (c >= '0' && c <= '9')
					num++;
			}

			// saber si cumple con el número de digitos
			if (num < cantidadNumeros)
				throw new Exception("(FWRK-SEC-0004) - La Contraseña debe contener un mínimo de "+ cantidadNumeros+ " dígitos.");

			return true;
		} 
		catch (NumberFormatException e) 
		{
			throw new Exception("El valor de la propiedad de aplicación 'framework.security.login.validate.password-max-numeric' debe ser numerico.");
		}
	}
	
	public static void validarPasswordChange(String passwordDate) throws Exception 
	{
		String value = AppProperties.getProperty("framework.security.login.validate.password-change");
		// Only the exact lowercase text "true" turns the check on.
		boolean enabled = value != null && value.equals("true");

		if (enabled && passwordDate == null )
			throw new Exception("(FWRK-SEC-0005) - El Usuario debe cambiar su contraseña.");
	}
	
	/**
	 * 
	 * @param lastPasswordDate
	 * @return true significa expirada false NO Expirada 
	 * @throws Exception
	 */
	public static boolean validarPasswordExpired(String lastPasswordDate) throws Exception 
	{
		try 
		{
			// A null date returns true. For any other date the method either returns false or
			// throws, so callers that ignore the result rely on the exception.
			if (lastPasswordDate == null)
				return true;

			Date fechaInicial = new Date();
			// SimpleDateFormat is lenient by default, and parse may stop before the end of the
			// text, so trailing characters after the date are accepted.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			try 
			{
				fechaInicial = format.parse(lastPasswordDate);
			} 
			catch (ParseException e) 
			{
				throw new Exception("No se pudo convertir la fecha de actualización de contraseña '" + lastPasswordDate + "'.");
			}

			String numerosDias = AppProperties.getProperty("framework.security.login.validate.password-expiration");

			// The date has already been parsed at this point, so a malformed date throws even when
			// expiration is not configured.
			if (numerosDias == null || numerosDias.equals(""))
				return false;

			int numerosDiasI = Integer.parseInt(numerosDias);

			// fecha actual
			Date now = new Date(System.currentTimeMillis());

			// Whole days by integer division: 90 days and 5 hours since the change gives 90.
			long dias = (now.getTime() - fechaInicial.getTime())/(1000 * 60 * 60 * 24); //milisegundos por dia

			if (dias >= numerosDiasI)
				throw new Exception("(FWRK-SEC-0006) - La Contraseña expiró hace " + ((dias-numerosDiasI)+1) + " dia(s).");

			return false;
		} 
		catch (NumberFormatException e) 
		{
			throw new Exception("El valor de la propiedad de aplicación 'framework.security.login.validate.password-expiration' debe ser numerico.");
		}
	}
}
