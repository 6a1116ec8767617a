package brivavia;

import electric.xml.Document;
import electric.xml.Element;

import javax.sql.DataSource;

/**
 * <pre>
  <?xml version="1.0" encoding="UTF-8"?>
  <user-info class="DBUserInfo">
    <datasource>[datasource]</datasource>
  </user-info>
 * </pre>
 */
public class DBUserInfo extends AbstractUserInfo
{
  private DataSource _dso = null;

  /**
   * getDisplayName()
   * @param userid
   */
  public String getDisplayName(String userid) throws Exception
  {
    String sql = "select fullname from portal_user where userid='%1'";
    // -- Se duplican las comillas simples para que el valor no altere la sentencia.
    sql = Util.replace(sql, "%1", userid == null ? userid : Util.replace(userid, "'", "''"));
    DataSet ds = DataBase.get(this._dso, sql);
    if (ds.count() == 0) {
      throw new Exception("El usuario no esta registrado: " + userid);
    }

    ds.next();
    return ds.getValue("fullname");
  }

  /**
   * getEmail()
   * @param userid
   */
  public String getEmail(String userid) throws Exception
  {
    String sql = "select email from portal_user where userid='%1'";
    // -- Se duplican las comillas simples para que el valor no altere la sentencia.
    sql = Util.replace(sql, "%1", userid == null ? userid : Util.replace(userid, "'", "''"));

    DataSet ds = DataBase.get(this._dso, sql);
    if (ds.count() == 0) {
      throw new Exception("El usuario no esta registrado: " + userid);
    }

    ds.next();
    return ds.getValue("email");
  }

  /**
   * init() - To setup the plugin instance.
   */
  public void init(String xmlConfig) throws Exception
  {
    super.init(xmlConfig);

    try {
      Document doc = new Document(xmlConfig);
      Element root = doc.getRoot();

      String dsName = root.getElement("datasource").getTextString();
      this._dso = DataBase.getDataSource(dsName);
    }
    catch (Exception e) {
      throw new Exception("Error en la configuración del plugin DBUserInfo: " + e.getMessage());
    }
  }

}
