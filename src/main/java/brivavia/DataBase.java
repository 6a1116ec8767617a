package brivavia;

import com.sun.rowset.CachedRowSetImpl;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;

// ************************************************
// * Clase de apoyo para acceder a la base de datos
// ************************************************
public class DataBase {

    private Connection conTrans = null;
    
    /**
     * @param dsIn DataSource Objecto que encapsula información de conexion a una base de datos
     * @throws java.lang.Exception descripción del error si lo hubiera
     */
    public DataBase(DataSource dsIn) throws Exception { // Constructor de la clase
        try {
            conTrans = dsIn.getConnection();
        } catch (Exception e) {
            throw new Exception(" No se puede Obtener la Conexion "+e.getMessage());
        }
    }
    public DataBase(Connection cnIn) { // Constructor de la clase
     conTrans = cnIn;
    }
    /**
     * Obtiene un DataSet mediante SQL
     * @param ds DataSource Objecto que encapsula información de conexion a una base de datos
     * @param sql Sentencia SQL de consulta
     * @return DataSet con los resultados del SQL usado
     * @throws java.lang.Exception cuando no funciona, avisa del
     * porque
     */
    public static DataSet get(DataSource ds, String sql) throws Exception {

        DataSet d = null;

        try {
            d = new DataSet(ds, sql);
        } catch (Throwable e) {
            throw new Exception("db.get: " + e.getMessage() + "; SQL=" + sql);
        }

        return d;

    } // EOF get()

    /**
     * Get DataSet and limit rows
     *
     * @param ds
     * @param sql
     * @param maxRows Maximum number of rows to get from the dataset
     * @return
     * @throws java.lang.Exception
     */
    public static DataSet get(DataSource ds, String sql, int maxRows) throws Exception {

        DataSet d = null;

        try {
            d = new DataSet(ds, sql, maxRows);
        } catch (Exception e) {
            throw new Exception("DataSet.get: " + e.getMessage() + "; SQL=" + sql);
        }

        return d;

    } // EOF get()

    /**
     * Carga un DataSet proveniente de un archivo.
     * @param fileName Nombre del archivo que se desea cargar
     * @return d Dataset con el contenido del archivo
     * @throws java.lang.Exception Cuadno no puede encontrar o cargar el DataSet
     */
    public static DataSet loadDataSet(String fileName) throws Exception{
    DataSet ds=null;
    ObjectInputStream in=new ObjectInputStream(new FileInputStream(fileName));
    try { ds=(DataSet) in.readObject(); } finally { in.close(); }
    return ds;
    }
  /**
  * Obtiene un ROWSET construido a partir del SQL proporcionado
  * @param ds DataSource
  * @param sql Sentencia SQL para construir el Objecto RowSet
  * @return rs Objecto RowSet
  * @throws java.lang.Exception Cuando no puede obtener el objecto ROWSET
  */
  public CachedRowSet getRowSet(DataSource ds, String sql)
    throws Exception {

	Connection con=null;
    Statement s=null;
	ResultSet rs=null;
  
    try {
      con=ds.getConnection();
      s=con.createStatement() ;
      rs=s.executeQuery(sql);
      
      CachedRowSetImpl crs = new CachedRowSetImpl(); 
      crs.populate(rs);
      return crs;	  
	  
	  
    } catch (Exception e) {
             e.printStackTrace();
           if (con!=null && !con.getAutoCommit())
             con.rollback();
             throw new Exception("getRowSet():No se pudo obtener el RowSet utilizando "
			 +"el la fuente de datos especificada ["+ds+"] SQL["+sql +"]."
			 +e.getMessage());
    }finally{ 
    
      if (con!=null) {
        if (rs!=null) {
	      rs.close();
        };
        if (s!=null) {
	      s.close();
	    };
	    con.setAutoCommit(true);
	    con.close();
      }
        con=null;
	  }
  }
    /**
     * Obtiene el siguiente valor disponible de una secuencia generalmente este valor
     * es utilizado para generación de claves primarias
     * @param ds DataSource Objecto de conexion a la fuente de datos
     * @param sequence Nombre de la secuencia que se desea obtener.
     * @return sequenceValue valor de secuencia
     * @throws java.lang.Exception Cuando no puedo obtener un valor de la secuencia
     */
    public static double getSequence(DataSource ds, String sequence) throws Exception {
    	Connection con=null;
        PreparedStatement s=null;
	    ResultSet rs=null;
	    double sequenceValue;
	    
	
      try {
      	String tableName = "sequence_numbers";

	    con=ds.getConnection(); // Obtener una conexión de la
	    // fuente de datos
        con.setAutoCommit(false); // transacción.
	    // Preparar sentencias SQL; el nombre de la secuencia se pasa como parametro.
	    String sql1="update " + tableName +
		" set next_id = next_id + 1" +
		" where table_name = ?";

	    String sql2="select next_id from " + tableName +
		" where table_name = ?";

	    // Ejecutar sentencias; Crear un ResultSet para recepción
	    // de los datos.
	    s=con.prepareStatement(sql1);
	    s.setString(1, sequence);
        s.executeUpdate();
        s.close();
	    s=con.prepareStatement(sql2);
	    s.setString(1, sequence);
	    rs=s.executeQuery();

        if (rs.next())
          sequenceValue=rs.getDouble(1);
        else
              throw new Exception("No hay registro definido para la secuencia: " + sequence +
		  " en la tabla " + "SEQUENCE_NUMBERS");

     	// Commit, Cierre de recursos (Statement y conexión ).
        con.commit();
	
      } catch (Exception e) {
		 if (con!=null)
		   con.rollback();
		 throw new Exception("dbGetSequence():"+e.getMessage());
	    } finally {
	      if (con!=null) {
		    if (rs!=null)
		      rs.close();
		    if (s!=null)
		      s.close();
		    con.setAutoCommit(true);  
		    con.close();
	      };
      }

      return sequenceValue;
    }	
	
    /**
     * Ejecuta una sentencia SQL de adición o actuaización
     * de datos.
     * @param ds DataSource Objecto que encapsula acceso a la fuente de datos
     * @param sql Sentencia SQL de actualización.
     * @return rc Recuento de filas afectadas.
     * @throws java.lang.Exception Cuando no puede ejecutar el SQL proporcionado.
     */

    public static int exec(DataSource ds, String sql) throws Exception {
        Connection con = null;
        Statement stmt = null;
        int result = -1;

        try {
            con = ds.getConnection(); // Obtener una conexión de la
            // fuente de datos
            stmt = con.createStatement(); // Crear un objecto Statement
            stmt.setEscapeProcessing(true);

            result = stmt.executeUpdate(sql); // Ejecutar sentencias

        } catch (SQLException e1) {
            throw new Exception("db.exec() - SQLSTATE:" + e1.getSQLState() +
                    " ERROR:" + e1.getMessage() +
                    " DBMS ERROR-CODE:" + e1.getErrorCode() +
                    " SQL:" + sql);
        } catch (Throwable e2) {
            throw new Exception("db.exec() - ERROR:" + e2.getMessage() +
                    " SQL:" + sql);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            ;
            if (con != null) {
                con.close();
            }
        } // EOF finally

        con = null;

        return result;

    } // EOF exec()

    /**
     * Ejecuta una serie de sentencias de actualización en
     * forma de batch. Los resultados se obtienen en un array
     *
     * @param ds DataSource
     * @param sql array con las SQL
     * @return array con los resultados de las actualizaciones.
     *         Cada celda del arreglo contiene el recuento
     *         de filas afectadas por la sentencia correspondiente.
     * @throws java.lang.Exception
     */
    public static int[] execBatch(DataSource ds, String[] sql)
            throws Exception {

        Connection con = null;
        Statement stmt = null;
        int[] result = null;
        String currentSQL = null; // SQL que se este procesando
        // para facilidad en el manejo de errores

        try {
            con = ds.getConnection(); // Obtener una conexión de la
            // fuente de datos
            con.setAutoCommit(false); // Configurar como transacción
            stmt = con.createStatement(); // Crear un objecto Statement
            stmt.setEscapeProcessing(true);

            // El driver soportara acceso por Batch ?
            if (con.getMetaData().supportsBatchUpdates()) {

                for (int i = 0; i < sql.length; i++) {

                    currentSQL = sql[i] + " -> Array position = " + i;

                    // Ejecutar sentencias
                    stmt.addBatch(sql[i]);
                }

                // Retornar un array con los resultados
                result = stmt.executeBatch();

            } else { // Ejecutar una por una

                result = new int[sql.length];

                for (int i = 0; i < sql.length; i++) {

                    currentSQL = sql[i] + " -> Array position = " + i;

                    // Ejecutar sentencias
                    result[i] = stmt.executeUpdate(sql[i]);
                }
            }

            con.commit();

        } catch (Exception e) {
            if (con != null) {
                con.rollback();
            }
            throw new Exception("execBatch():" + e.getMessage() +
                    " - SQL:" + currentSQL);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.setAutoCommit(true);
                con.close();
            }
        } // EOF finally

        con = null;

        return result;
    }

    // end DataBaseExec batch

    /**
     * Toma una sentencia sql que contiene la marca @xxxx@ y
     * reemplaza su valor por el contenido de esos campos en
     * en la fila posicionada del DataSet proporcionado
     *
     * @param sqlTemplate SQL
     * @param ds DataSet
     * @return SQL
     * @throws Exception Cuando no puede reemplazar la SQL con el DataSet proporcionado
     */
    public static String sql(String sqlTemplate, DataSet ds) throws Exception {
        if (ds.count() == 0) {
            throw new Exception("db.sql() - DataSet is empty.");
        }

        String[] fieldName = ds.getFields();
        int[] fieldType = ds.getTypes();
        String[][] data = ds.getData();
        int row = ds.cursorPos();

        if (row == -1 || row >= ds.count()) {
            throw new Exception("db.sql: Invalid cursor position in DataSet; row  = " +
                    row + "; DataSet row count = " + ds.count());
        }

        String value = null;
        String dateFormat = "{d '@date@'}";

        for (int i = 0; i < ds.colCount(); i++) {

            if (data[row][i] == null) { // NULL value ...
                value = "NULL";
            } else if (fieldType[i] == Types.DATE) { // Fecha ..
                value = replace(dateFormat, "@date@", data[row][i].substring(0, 10));
            } else if (fieldType[i] == Types.VARCHAR) { // Caracteres ..
                value = "'" + replace(data[row][i], "'", "''") + "'";
            } else { // Valor numerico, entero ...
                value = data[row][i];
                if (isNumericType(fieldType[i]) && !isNumber(value)) {
                    throw new Exception("db.sql: Invalid numeric value in DataSet; field = " +
                            fieldName[i]);
                }
            }

            sqlTemplate = replace(sqlTemplate,
                    "@" + fieldName[i] + "@",
                    value);

        } // EOF for()

        return sqlTemplate;

    } // EOF sql()

    private static boolean isNumericType(int type) {
        return type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT
                || type == Types.TINYINT || type == Types.NUMERIC || type == Types.DECIMAL
                || type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL;
    }

    private static boolean isNumber(String value) {
        try {
            new java.math.BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Obtener un DataSource JDBC de la base de datos deseada; utilizado por db para
     * obtener una conexion a la base de datos indicada.
     * @param dsName nombre que indica el origen la información a obtener
     * @return dsJDBC referencia al data source JDBC solicitado
     * @throws java.lang.Exception Cuando no puede obtener el DataSource correspondiente al nombre proporcionado.
     */
    public static DataSource getDataSource(String dsName) throws Exception {

        try {
            if (dsName == null) {
                throw new Exception("DataSource's Name NULL; Please the for datasource configuration parameters.");
            }

            Context ctx = new InitialContext();
            DataSource dsJDBC = (DataSource) ctx.lookup(dsName);

            if (dsJDBC == null) {
                throw new Exception("JDBC DataSource not found; JNDI returned NULL");
            }

            return dsJDBC;

        } catch (Exception e) {
            throw new Exception(e.getMessage() + " [" + dsName + "]");
        }

    } // EOF getDataSource()

    /**
     * Coloca una lista de valores delimitada por comas
     * obtenida de un DataSet para ser usada como argumento
     * en un filtro SQL
     *
     *
     * @param fieldName Nombre del campo de la lista
     * @param ds DataSet resultado de una consulta SQL
     * @return filterList lista deseada al estilo SQL, o null si el DataSet esta vacío
     * @throws java.lang.Exception
     */
    public static String sqlList(DataSet ds, String fieldName) throws Exception {

        int numRows = ds.count();

        if (numRows == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer(5000);
	    // Buscar campo en DataSet; obtener indice, tipo.
        int index = ds.getColIndex(fieldName);
        int fieldType = ds.getColType(index);
	    // Obtener acceso a todo el contenido del DataSet
        String[][] data = ds.getData();
	    // Preparar fragmentos iniciales y finales de la SQL
        buffer.append('(');

        if (fieldType == Types.VARCHAR) { // Texto de longitud variable
            for (int i = 0; i < numRows; i++)	{
                buffer.append(data[i][index] == null ? "NULL," : "'" + replace(data[i][index], "'", "''") + "',");
            }
        } else if (fieldType == Types.DATE) { // Valor tipo fecha.
            for (int i = 0; i < numRows; i++) {
                buffer.append(data[i][index] == null ? "NULL," : "{d '" + data[i][index].substring(0, 10) + "'},");
            }
        } else { // Valor numérico o entero.
            for (int i = 0; i < numRows; i++){
                buffer.append(data[i][index]).append(',');
            }
        }

	    // Cerrar el fragmento SQL.
        buffer.setCharAt(buffer.length() - 1, ')');
        return buffer.toString();

    } // end DataBaseSQList

    /**
     * Obtiene información descriptiva de la base de datos
     * sobre la cual 'db' apunte.
     *
     * @param ds DataSource
     * @return String con la información de la base de datos
     * @throws java.lang.Exception Cuando no puede obtener la conexion del DataSource
     */
    public static String getInfo(DataSource ds) throws Exception {

        Connection conn = ds.getConnection();

        StringBuffer tbl = new StringBuffer(1000);

        tbl.append("<CENTER>");
        tbl.append("<h2>Database Information</h2>");
        tbl.append("<TABLE BORDER=0 WIDTH=70% cellspacing=0 cellpadding=1>");
        tbl.append("<TR><TD bgcolor=#99cccc>Database Engine:</TD>");
        tbl.append("<TD bgcolor=lightgrey>" +
                conn.getMetaData().getDatabaseProductName() + "</TD><TR>");
        tbl.append("<TR><TD bgcolor=#99cccc>Engine Version:</TD>");
        tbl.append("<TD bgcolor=lightgrey>" +
                conn.getMetaData().getDatabaseProductVersion() + "</TD><TR>");
        tbl.append("<TR><TD bgcolor=#99cccc>Driver Name:</TD>");
        tbl.append("<TD bgcolor=lightgrey>" +
                conn.getMetaData().getDriverName() + "</TD><TR>");
        tbl.append("<TR><TD bgcolor=#99cccc>Driver Version:</TD>");
        tbl.append("<TD bgcolor=lightgrey>" +
                conn.getMetaData().getDriverVersion() + "</TD><TR>");
        tbl.append("<TR><TD bgcolor=#99cccc>URL:</TD>");
        tbl.append("<TD bgcolor=lightgrey>" +
                conn.getMetaData().getURL() + "</TD><TR>");
        tbl.append("<TR><TD bgcolor=#99cccc>Supports Batch:</TD>");
        tbl.append("<TD bgcolor=lightgrey>" +
                conn.getMetaData().supportsBatchUpdates() + "</TD><TR>");
        tbl.append("</TABLE>");
        tbl.append("</CENTER>");

        conn.close();
        return tbl.toString();

    } // EOF getInfo

    /**
     * Obtiene nombre de tablas disponibles en la base de datos
     * sobre la cual 'db' apunte.
     * @param dbserver DataSource con el que se quiere averiguar las tablas
     * @return ds DataSet con los nombres de las tablas contenidas en el objecto DataSource
     * @throws java.lang.Exception Cuando no puede obtener las tablas del DataSource indicado
     */
    public static final DataSet getTables(DataSource dbserver)
            throws Exception {

        DataSet ds = new DataSet();
        ds.append("name", Types.VARCHAR);

        String[] types = {"TABLE"};

        Connection conn = dbserver.getConnection();

        ResultSet rs = conn.getMetaData().getTables(null, null, "%", types);

        while (rs.next()) {
            ds.addNew();
            ds.setValue("name", rs.getString(3));
        } // end while

        rs.close();
        conn.close();

        return ds;
    } // end db.getTables()

    // *********************************************************

    /**
     * Obtiene las columnas que forman la tabla o consulta
     *
     * @param dbserver DataSource El dataSource de donde se quiere obtener las columnas
     * @param tableName Nombre de la tabla de quien se quiere averiguar las columnas
     * @return result DataSet con las columnas de la tabla indicada
     * @throws java.lang.Exception
     */
    public static final DataSet getColumns(DataSource dbserver, String tableName)
            throws Exception {

        DataSet ds = new DataSet();
        ds.append("name", Types.VARCHAR);
        ds.append("size", Types.INTEGER);
        ds.append("datatype", Types.INTEGER);
        ds.append("typename", Types.VARCHAR);
        ds.append("nullable", Types.INTEGER);
        ds.append("is_nullable", Types.VARCHAR);
        ds.append("html_control", Types.VARCHAR);
        ds.append("description", Types.VARCHAR);
        ds.append("decimals", Types.INTEGER);

        Connection conn = dbserver.getConnection();

        ResultSet rs = conn.getMetaData().getColumns(null, null, tableName, null);

        while (rs.next()) {
            ds.addNew();
            ds.setValue("name", rs.getString("COLUMN_NAME").toLowerCase());
            ds.setValue("size", rs.getString("COLUMN_SIZE"));
            ds.setValue("datatype", rs.getString("DATA_TYPE"));
            ds.setValue("typename", rs.getString("TYPE_NAME"));
            ds.setValue("nullable", rs.getString("NULLABLE"));
            ds.setValue("is_nullable", rs.getString("IS_NULLABLE"));
            ds.setValue("decimals", rs.getString("DECIMAL_DIGITS"));        

            ds.setValue("typename", ds.getValue("typename").toUpperCase());

            if (ds.getValue("name").equals("password")) {
                ds.setValue("name", "\"password\"");
            }

            if (ds.getValue("typename").startsWith("VARCHAR") ||
                    ds.getValue("typename").startsWith("LONGCHAR")) {
                ds.setValue("typename", "VARCHAR");
            }

            if (ds.getValue("typename").startsWith("DATE")) {
                ds.setValue("typename", "DATE");
            }

            if (ds.getValue("typename").startsWith("COUNTER") ||
                    ds.getValue("typename").startsWith("SMALLINT")||
                    ds.getValue("typename").startsWith("BIT")) {
                ds.setValue("typename", "INTEGER");
            }

            if (ds.getValue("typename").startsWith("FIXED") ||
                    ds.getValue("typename").startsWith("CURRENCY") ||
                    ds.getValue("typename").startsWith("MONEY") ||
                    ds.getValue("typename").startsWith("REAL")) {
                ds.setValue("typename", "NUMERIC");
            }

            if (ds.getValue("typename").startsWith("NUMERIC") &&
                    (ds.getValue("decimals") == null)) {
                ds.setValue("decimals", "4");
            }
            
            if (ds.getValue("typename").startsWith("NUMERIC")) {
                ds.setValue("size", ds.getValue("size") + ","+ ds.getValue("decimals"));
            }
            
        }

        rs.close();
        conn.close();

        return ds;

    }

    // end db.getColumns()

    /**
     * Obtiene nombre de columnas que forman la clave primaria
     * de la tabla proporcionada.
     *
     * @param dbserver DataSource
     * @param tableName String
     * @return result DataSet
     * @throws java.lang.Exception
     */
    public static final DataSet getPKeys(DataSource dbserver, String tableName)
            throws Exception {

        DataSet ds = new DataSet();
        ds.append("name", Types.VARCHAR);
        ds.append("pkname", Types.VARCHAR);

        Connection conn = null;

        try {

            conn = dbserver.getConnection();

            ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, tableName);

            while (rs.next()) {
                ds.addNew();
                ds.setValue("name", rs.getString("COLUMN_NAME").toLowerCase());
                ds.setValue("pkname", rs.getString("PK_NAME"));
            } // end while

            rs.close();

        } catch (Exception e) {
            throw new Exception("Excepción obteniendo Clave Primaria."+e.getMessage());
        } finally {
        if (conn != null) {
            conn.close();
        }
        }


        return ds;
    } // end getPKeys()

    // *********************************************************
    /**
     * Este metodo pone el atributo AutoCommit de la conexion en false,
     * para que los comandos realizados en forma consecutiva
     * (insert, update, delete, etc) se encierren en una transaccion.
     */
    public void beginTrans() throws Exception {

                conTrans.setAutoCommit(false);

    } // end db.beginTrans()


    /**
     * Metodo usado para realizar el rollback a una transaccion, y de esta forma
     * no llega a realizar ningun cambio en la base de datos.
     */
    public void rollback() throws Exception {
        conTrans.rollback();
    } //end db.rollbackTrans


    /**
     * Metodo usado para comiter la transaccion, y de esta forma 
     * dejar realmente los cambios en la base de datos (logicamente si no hubo errores).
     */
    public void commit() throws Exception {
        conTrans.commit();
    } //end db.commit

    /**
     * Se debe usar este metodo para cerrar la conexion realizada a la base de datos
     * Es decir, que siempre se debe usar cuando se finaliza el trabajo con el objeto db
     */
    public void closeConnection()
        throws Exception {

	    try {

            conTrans.setAutoCommit(true);
            conTrans.close();

	    } catch (Exception e) {
		    throw new Exception("DataBase.endTrans: "+e.getMessage());
	    }
    }

    // *****************************************************************
    //  Proceso de una base de datos usando el objeto java.sql.Connection pasado como
    // parametro al constructor.  METODOS : get() , exec()
    // ****************************************************************

   /**
    * Obtiene un DataSet mediante SQL
    *
    * @param sql String
    * @return DataSet
    * @throws java.lang.Exception
    */
    public DataSet get(String sql)
        throws Exception {

	DataSet d = null;

	try {
	    d = new DataSet(conTrans, sql);
	} catch (Throwable e) {
	    e.printStackTrace();
	    throw new Exception("DataBase.getTrans: "+e.getMessage() + "; SQL=" + sql);
	}

	return d;

    } // end getTrans()


   /**
    * Ejecuta una sentencia SQL de adición o actuaización
    * de datos.
    *
    * @param sql Sentencia SQL de actualización.
    * @return rc Recuento de filas afectadas.
    * @throws java.lang.Exception
    */

    public  int exec(String sql)
        throws Exception {

	Statement stmt      = null;
	int     result  = -1;

	try {
	    stmt = conTrans.createStatement();  // Crear un objecto Statement
	    stmt.setEscapeProcessing(true);

	    result = stmt.executeUpdate(sql);   // Ejecutar sentencias


	} catch (SQLException e1) {
	    throw new Exception("DataBase.execTrans() - SQLSTATE:" + e1.getSQLState() +
		    " ERROR:" + e1.getMessage() +
		    " DBMS ERROR-CODE:" + e1.getErrorCode() + " SQL:" + sql);
	} catch (Throwable e2) {
	    throw new Exception("DataBase.execTrans() - ERROR:" + e2.getMessage() + " SQL:" + sql);
	} finally {
	    if (stmt != null) {
		stmt.close();
	    };

	  }

	return result;

    } // end execTrans()


    // *************************************************************
    // Fin de métodos para una transaccion
    // *************************************************************

    /**
     * Cierra la conexion cuando el objeto es destruido.
     *
     * @throws Exception
     */
    @Override
    public void finalize() throws Exception{
        
        try {
            conTrans.setAutoCommit(true);
            conTrans.close();

	    } catch (Exception e) {
		    throw new Exception("DataBase.endTrans: "+e.getMessage());
	    }

    }
    // *****************************************************************
    /**
     * Reemplaza un String dentro de otro, identificando
     * la validez del la cadena de reemplazo
     */

    public static String replace(String string, String from, String to) {

      // Quick ignore
      if (from.equals("")) return string;

      StringBuffer buf = new StringBuffer(2 * string.length());

      int previndex = 0;
      int index     = 0;
      int flen      = from.length();

      do {
           index = string.indexOf(from, previndex);

           if (index == -1) {
                buf.append(string.substring(previndex));
                break;
           } else {
                buf.append(string.substring(previndex, index) + to);
                previndex = index + flen;
           }
      } while (true);

      return buf.toString();

    }

} // EOF Class DataBase

// EOF
