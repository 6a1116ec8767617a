package brivavia;

import electric.xml.Document;
import electric.xml.Element;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

/**
 * Validate authorization of an user based on a database table
 */

public class SecurityDBLogin extends AbstractLogin {

	private DataSource _dso = null;

	public ActionUser login(String userid, String password, HttpServletRequest req) throws Exception {
		
		//Sobreescribo estas variables si el request trae el atributo type-login
		if (req.getAttribute("type-login") != null)
		{
			userid   = (String)req.getAttribute("userid");
			password = (String)req.getAttribute("password");
		}
		
		userid   = filter(userid);
		password = filter(password);	
		
		validateSingleLogin(userid);
		
		PasswordValidator.validarPassword(password);
		
		password = Util.getPasswordHash(userid, password);		
		String sql = "select userid, rolename, password_date from msc_user u, msc_role r where u.msc_role_id = r.msc_role_id and user_password=? and userid = ?";
		
		DataSet ds = get(sql, new String[] { password, Util.replace(userid, "''", "'") });
		if (ds.count() > 0) {
			ds.next();
			
			PasswordValidator.validarPasswordChange(ds.getValue("password_date"));
			
			PasswordValidator.validarPasswordExpired(ds.getValue("password_date"));
			
			return new ActionUser(userid, ds.getValue("rolename"));			
		}		
		return null;
	}
	
	/**
	 * Reads the plugin configuration containing the name of the datasource
	 */
	public void init(String xmlConfig) throws Exception {
		super.init(xmlConfig);
		
		try {
			Document doc = new Document(xmlConfig);
			Element root = doc.getRoot();
			
			//Busca el DataSource configurado para el plugin
			String dsName = root.getElement("datasource").getTextString();
			_dso = DataBase.getDataSource(dsName);
		} 
		catch(Exception e) {
			throw new Exception("Error en la configuración del plugin DBLogin: " + e.getMessage());
		}		
	}
	
	/**
	 * Reemplaza simbolos de mayor y menor y comillas simple para evitar sql injection
	 * @param field
	 * @return
	 * @throws Exception
	 */
	public String filter(String field) throws Exception {
		if (field != null) {
			field = Util.replace(field, "'", "''");
			field = Util.replace(field, "<", "&lt;");
			field = Util.replace(field, ">", "&gt;");
		}
		
		return field;
	}
	
	public void validateSingleLogin(String userid) throws Exception 
	{
		String value = AppProperties.getProperty("framework.security.login.validate.single-user");
		boolean enabled = value != null && value.equals("true");
		
		if (enabled)
		{
			String sql = "SELECT USERID, START_DATE, START_TIME FROM ACTIVE_SESSIONS WHERE USERID=?";
			DataSet ds = get(sql, new String[] { Util.replace(userid, "''", "'") });
			if ( ds.count() > 0)
				throw new Exception("(FWRK-SEC-0001) - El Usuario ya se encuentra autenticado en otra sesión.");
		}
	}
	
	/**
	 * Ejecuta una consulta con los valores como parametros, sin insertarlos en el texto SQL.
	 * El userid llega filtrado: sus comillas dobladas vuelven a ser simples, como las leia el literal SQL.
	 */
	private DataSet get(String sql, String[] values) throws Exception
	{
		Connection con = _dso.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			return new DataSet(ps.executeQuery());
		}
		finally {
			con.close();
		}
	}
}
