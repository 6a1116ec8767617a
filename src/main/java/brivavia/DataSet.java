package brivavia;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Comparator;

import javax.sql.DataSource;

import org.apache.regexp.RE;

/**
 * DataSet is a disconnected record container. Use DataSet when the standard JDBC
 * ResultSet class doesn't meet your needs (when you require a serializable object).
 *
 */
public class DataSet implements Serializable {

	private static final long serialVersionUID = 1L;
	private int initialRows = 2;
	private int MAX_FIELDS = 160;

    private int     m_rowCount = 0;
    private int     m_colCount = 0;
    private int     m_curRow   = -1;

    String[] 	fieldName     = new String[MAX_FIELDS];
    int[] 		fieldType     = new int[MAX_FIELDS];
    int[] 		fieldSize     = new int[MAX_FIELDS];
    int[] 		fieldRequired = new int[MAX_FIELDS];
    String[]	fieldTypeName = new String[MAX_FIELDS];
    String[]    fieldDescription = new String[MAX_FIELDS];

    String[][] data = null;

    DataSet errors = null;

	Document _doc = null;
	int _pageCount   = 0;
	int _pageSize    = 0;
	int _currentPage = 0;

	private int _sortColIndex = 0;
	private int _sortColType  = 0;

	/**
	 * Constructor. Contruye una instancia de <code>DataSet</code> vacia, que
	 * podra llenarse con valores utilizando los metodos <code>addNew()</code>,
	 * <code>append()</code>, y <code>setValue()</code>.
	 *
	 * @see #addNew()
	 * @see #append(String name, int dataType)
	 * @see #setValue(String name, String value)
	 */
	public DataSet() {
        this.data = new String[initialRows][MAX_FIELDS];
	}

    /**
     * Constructor.
     *
     * @param int rows Lo utilizo cuando se que va a obtener un gran nro. de rows y quiero inicializar
     *  en ese valor el buffer.
     *
     */
    public DataSet(int rows) {
            this.data = new String[rows][MAX_FIELDS];
    }

	/**
	 * Constructor.
	 *
	 */
	public DataSet(String xml) throws Exception {
            this.data = new String[initialRows][MAX_FIELDS];
		append(xml);
	}

	/**
     * Constructor.
     *
     * @param int rows Lo utilizo cuando se que va a obtener un gran nro. de rows y quiero inicializar
     *  en ese valor el buffer.
     *
     */
    public DataSet(String xml, int rows) throws Exception {
            this.data = new String[rows][MAX_FIELDS];
        append(xml);
    }

	/**
	 * Constructor.
	 *
	 */
	public DataSet(String[][] d, String[] f, int[] t, String[] tn)  {
		this.data = d;
		this.fieldName = f;
		this.fieldType = t;
		this.fieldTypeName = tn;
		this.m_colCount = f.length;
        this.m_rowCount = d.length;
	}

	/**
	 * Constructor.
	 *
	 */
	public DataSet(ResultSet rs) throws Exception {
		populateDataSet(rs, isCapitalizeActive());
	}

	/**
	 * Constructor.
	 *
	 */
	public DataSet(DataSource db, String sql) throws Exception {
		this(db, sql, 0);
	}

	/**
	 * Constructor.
	 *
	 */
	public DataSet(DataSource db, String sql, int maxRows) throws Exception {
		this(db, sql, isCapitalizeActive(), maxRows);
	}
	/**
	 * Constructor.
	 *
	 */
	public DataSet(DataSource db, String sql, boolean capitalize) throws Exception {
		this(db, sql, capitalize, 0);
	}
	/**
	 * Constructor.
	 *
	 */
	public DataSet(DataSource db, String sql, boolean capitalize, int maxRows) throws Exception {
		Connection conn = null;
		try	{
			conn = db.getConnection();
			executeDS(conn, sql, maxRows, capitalize);
		}
		catch (Exception e) {
			throw new Exception( e.getMessage() );
		}
		finally	{
			if(conn!=null){ conn.close(); }
			conn = null;
		}
	}

    /**
     * Constructor.
     *
     */
    public DataSet(Connection con, String sql) throws Exception {
        this( con, sql, 0 );
    }

	/**
	 * Constructor.
	 *
	 * @param con is the Connection object.
	 * @param sql is the SQL query.
	 *
	 */
    public DataSet(Connection con, String sql, int maxRows) throws Exception {
        executeDS(con, sql, maxRows, isCapitalizeActive());
    }
	/**
	 * Constructor.
	 *
	 * @param obj son los objetos cuyos campos declarados forman las columnas del DataSet.
	 *
	 */
	public DataSet(Object[] obj) throws Exception {
		int i = 0;
		int row = 0;
		try	{
			// Construccion inicial del DataSet
			Field[] fieldsObj = obj[0].getClass().getDeclaredFields();
			int cols = fieldsObj.length;
			m_colCount = cols + 1;

			data = new String[200][m_colCount];

			fieldName[0] = "_row";
			fieldType[0] = Types.INTEGER;
			fieldTypeName[0] = "INTEGER - INTEGER";

			// Contruyo arreglos de fieldTypes y fieldNames
			Field fldObj = null;
			for (i = 1; i <= cols; i++) {
				fldObj = fieldsObj[i-1];
				fieldName[i] = fldObj.getName().toLowerCase();

				if (fldObj.getType().getName().equals("java.lang.Integer")
                || fldObj.getType().getName().equals("java.math.BigInteger")){
					fieldType[i] = Types.INTEGER;
					fieldTypeName[i] = "INTEGER - "+fldObj.getType().getName();
				}
				else if (fldObj.getType().getName().equals("java.lang.Double")
                || fldObj.getType().getName().equals("java.math.BigDecimal")
				|| fldObj.getType().getName().equals("java.lang.Float")
				){
					fieldType[i] = Types.DECIMAL;
					fieldTypeName[i] = "DECIMAL - "+fldObj.getType().getName();
				}
				else if (fldObj.getType().getName().equals("java.util.Date")
				|| fldObj.getType().getName().equals("java.sql.Date")){
					fieldType[i] = Types.DATE;
					fieldTypeName[i] = "DATE - "+fldObj.getType().getName();
				}
				else	{
					// Si aun no se pudo determinar el tipo, asigno Types.VARCHAR
					fieldType[i] = Types.VARCHAR;
					fieldTypeName[i]= "VARCHAR - "+fldObj.getType().getName();
				}
			}

			boolean capitalize = isCapitalizeActive();

			// La construccion de los fields terminó, pasemos a llenar el DataSet con los datos.
			for (int ii = 0; ii < obj.length; ii++) {
				fieldsObj = obj[ii].getClass().getDeclaredFields();
				data[row][0] = String.valueOf(row+1);

				if (capitalize) {
					for (i = 1; i <= cols; i++) {
					fldObj = fieldsObj[i-1];
					fldObj.setAccessible(true);

					if (fieldType[i] == Types.VARCHAR && fldObj.get(obj[ii]) != null) {
						data[row][i] = capitalizar( fldObj.get(obj[ii]).toString() );
					}
					else if (fldObj.get(obj[ii]) != null) {
						data[row][i] = fldObj.get(obj[ii]).toString();
					}
				}
				}
				else{
					for (i = 1; i <= cols; i++) {
						fldObj = fieldsObj[i-1];
						fldObj.setAccessible(true);
					if (fldObj.get(obj[ii]) != null) {
						data[row][i] = fldObj.get(obj[ii]).toString();
					}
					else{
						data[row][i] = null;
					}
				}
			}

				row++;

				// Si requiero mas espacio dinamicamente...
				if (data.length == row) {
					data = resize(data);
				}
			}

			if (row > 0) {
				data = resize(data, row);
			}

			String[] fieldNameTemp = new String[m_colCount];
			System.arraycopy(fieldName,0,fieldNameTemp,0,m_colCount);
			int[] fieldTypeTemp = new int[m_colCount];
			System.arraycopy(fieldType,0,fieldTypeTemp,0,m_colCount);
			int[] fieldSizeTemp = new int[m_colCount];
			System.arraycopy(fieldSize,0,fieldSizeTemp,0,m_colCount);
			int[] fieldRequiredTemp = new int[m_colCount];
			System.arraycopy(fieldRequired,0,fieldRequiredTemp,0,m_colCount);
			String[] fieldTypeNameTemp = new String[m_colCount];
			System.arraycopy(fieldTypeName,0,fieldTypeNameTemp,0,m_colCount);

			fieldSize = fieldSizeTemp;
			fieldType = fieldTypeTemp;
			fieldName = fieldNameTemp;
			fieldRequired = fieldRequiredTemp;
			fieldTypeName = fieldTypeNameTemp;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			throw new Exception( e.getMessage() );
		}
		finally	{
			this.m_rowCount = row;
		}
	}

	/**
	 * Herramienta muy útil para contruír objetos DataSet a partir del uso de una consulta SQL.
	 *
	 * @param Connection con - is the connection object.
	 * @param String sql - is the SQL query.
	 * @param int maxRows - if set, indicates setMaxRows(maxRows); Use zero if you don't want that.
	 * @param boolean capitalize - experimental.
	 *
	 * @throws Exception
	 *
	 */
	public void executeDS(Connection con, String sql, int maxRows, boolean capitalize) throws Exception {
	    ResultSet   rs = null;
	    Statement Stmt = null;
	    try	{
	    	Stmt = con.createStatement();
	    	try {
	    		Stmt.setFetchSize(0);
			}
			catch (Throwable e) { }
			if (maxRows > 0) {
				Stmt.setMaxRows( maxRows );
			}
			rs = Stmt.executeQuery( sql );
			populateDataSet(rs, capitalize);
		}
		catch (Exception e) {
			throw new Exception( e.getMessage() );
		}
		finally	{
			if(rs != null)   { rs.close();   }
			if(Stmt != null) { Stmt.close(); }
			rs = null;
			Stmt = null;
		}
	}

	private void populateDataSet(ResultSet rs, boolean capitalize) throws Exception {
		int i = 0;
		int row = 0;

	    try	{
	    	// Get the metadata for the resultset.
	    	ResultSetMetaData metadata = rs.getMetaData();
	    	final int cols = metadata.getColumnCount();
	    	// +1 because we use the first column to save the row number
	    	m_colCount = cols + 1;

	    	data = new String[200][m_colCount];

	    	fieldName[0] = "_row";
	    	fieldType[0] = Types.INTEGER;
	    	fieldTypeName[0] = "INTEGER - INTEGER";

	    	// Contruyo arreglos de fieldTypes y fieldNames
	    	for (i = 1; i <= cols; i++) {
	    		fieldName[i] = metadata.getColumnLabel(i).toLowerCase();
	    		switch (metadata.getColumnType(i))
	    		{
	    			case Types.CHAR:
	    			case Types.VARCHAR:
	    			case Types.LONGVARCHAR:
	    				fieldType[i] = Types.VARCHAR;
	    				fieldTypeName[i] = "VARCHAR - "+ metadata.getColumnTypeName(i);
	    				break;

	    			case Types.BIGINT:
	    			case Types.INTEGER:
	    			case Types.TINYINT:
	    			case Types.SMALLINT:
	    				fieldType[i] = Types.INTEGER;
	    				fieldTypeName[i] = "INTEGER - "+ metadata.getColumnTypeName(i);
	    				break;

	    			case Types.DECIMAL:
	    			case Types.DOUBLE:
	    			case Types.FLOAT:
	    			case Types.NUMERIC:
	    			case Types.REAL:
	    				if (metadata.getColumnTypeName(i).equals("NUMBER") && metadata.getScale(i) == 0) {
	    					fieldType[i] = Types.INTEGER;
	    					fieldTypeName[i] = "INTEGER - "+ metadata.getColumnTypeName(i);
	    				}
	    				else{
	    					fieldType[i] = Types.DECIMAL;
	    					fieldTypeName[i] = "DECIMAL - "+ metadata.getColumnTypeName(i);
	    				}
	    				break;

	    			case Types.DATE:
	    			case Types.TIMESTAMP:
	    				fieldType[i] = Types.DATE;
	    				fieldTypeName[i]= "DATE - "+	  metadata.getColumnTypeName(i);
	    				break;

	    			default:
	    				// Si aun no se pudo determinar el tipo, asigno Types.VARCHAR
	    				fieldType[i] = Types.VARCHAR;
	    				fieldTypeName[i]= "VARCHAR - "+   metadata.getColumnTypeName(i);
	    		}
	    	}

	    	// La construccion de los fields terminó, pasemos a llenar el DataSet con los datos.
	    	while( rs.next() ) {
	    		data[row][0] = String.valueOf(row+1);

	    		// ResultSet starts numbering columns from 1.
	    		if (capitalize) {
	    			for (i = 1; i <= cols; i++) {
	                    if (fieldType[i] == Types.VARCHAR && rs.getString(i) != null) {
	    					data[row][i] = capitalizar( rs.getString(i) );
	    				}
	    				else {
	    					data[row][i] = rs.getString(i);
	    				}
	    			}
	    		}
	    		else {
	    			for (i = 1; i <= cols; i++) {
	    				data[row][i] = rs.getString(i);
	    			}
	    		}

	    		row++;

	    		// Si requiero mas espacio dinamicamente...
	    		if (data.length == row) {
	    			data = resize(data);
	    		}
	    	}

	    	// Redimensiono...
	    	if (row > 0) {
	    		data = resize(data, row);
	    	}

	    	// Redimensiono
	    	String[] fieldNameTemp = new String[m_colCount];
	    	System.arraycopy(fieldName,0,fieldNameTemp,0,m_colCount);
	    	int[] fieldTypeTemp = new int[m_colCount];
	    	System.arraycopy(fieldType,0,fieldTypeTemp,0,m_colCount);
	    	int[] fieldSizeTemp = new int[m_colCount];
	    	System.arraycopy(fieldSize,0,fieldSizeTemp,0,m_colCount);
	    	int[] fieldRequiredTemp = new int[m_colCount];
	    	System.arraycopy(fieldRequired,0,fieldRequiredTemp,0,m_colCount);

	    	String[] fieldTypeNameTemp = new String[m_colCount];
	    	System.arraycopy(fieldTypeName,0,fieldTypeNameTemp,0,m_colCount);

	    	fieldSize = fieldSizeTemp;
	    	fieldType = fieldTypeTemp;
	    	fieldName = fieldNameTemp;
	    	fieldRequired = fieldRequiredTemp;
	    	fieldTypeName = fieldTypeNameTemp;

		}

	    finally	{
		    this.m_rowCount = row;
		}
	}


	/**
	 * @return int. Retorna el nro. total de p|aginas.
	 */
	public int getPageCount() {
		return _pageCount;
	}

	/**
	 * @param p es el nro. de pagina.
	 * @return DataSet. Retorna el objeto DataSet con los datos de la pagina.
	 */
	public DataSet getPage(int p) throws Exception {
		if (p > 0 && p <= _pageCount) {

			// Setea el numero de página que se está visualizando.
			_currentPage = p;

			// Hay "p" paginas con "_PageSize" elementos cada una
			// Array inicia en 0, primera fila es => 0

			int row1 = ((p - 1) * _pageSize);
			int row2 = ((p) * _pageSize) - 1;

			if (row2 > m_rowCount - 1) {
				row2 = m_rowCount - 1;
			}

			// El array que retornaré tiene _PageSize
			// ultima pagina, tiene menos que _PageSize
			int arraySize   = _pageSize;
			int rowsToCopy  = (row2 - row1) + 1;

			// Si queda menos que _PageSize en la última página...
			if (rowsToCopy < _pageSize) {
				arraySize = rowsToCopy;
			}

			String[][] temp = new String[arraySize][m_colCount];

			// Retorno el pedazo que se me pidió.
			System.arraycopy(data, row1, temp, 0, rowsToCopy);

			// Ahora construyo un objeto DataSet y lo retorno...
			return new DataSet(temp, fieldName, fieldType, fieldTypeName);
		}
		else {
			throw new Exception("El nro. de pagina esta fuera de rango: p = " + p);
		}
	}

	/**
	 * @return int. Número de la página que está visualizando actualmente.
	 */
	public int getPageNumber() {

		return _currentPage;
	}

	/**
	 * <p>Algunos visualizadores de records con paginación lo requieren.
	 * El objeto DataSet por lo tanto, ofrecerá un método para que el
	 * programador seteé un valor para el tamaño de cada página;
	 * El DataSet se encargará de devolver un objeto con los valores de una página.
	 *
	 * El DataSet guarda internamente este valor para usarlo en cada
	 * llamada al método <b>getPage(i)</b>.
	 *
	 * @param int p Nro. de filas para cada página.
	 * @return void.
	 */
	public void setPageSize(int p) throws Exception {
		if (p <= 0) {
			throw new Exception("setPageSize no acepta un valor menor o igual a CERO.");
		}

		// Guardo el valor en una variable de clase.
		_pageSize = p;

		// Calculo e informo el nro. de paginas (redondeando hacia arriba).
		BigDecimal b1 = new BigDecimal(m_rowCount);
		BigDecimal b2 = new BigDecimal(_pageSize);

		_pageCount = b1.divide(b2,RoundingMode.UP).intValue();
	}

	/**
	 * <p>Borra el contenido del DataSet y lo prepara para la inserción de nuevos datos.
	 *
	 */
	public void clear() {
		m_rowCount = 0;
		m_curRow   = -1;
		data = new String[initialRows][MAX_FIELDS];
	}

	/**
	 * <p>Agrega cada titulo de cada columna con su correspondiente tipo. Usa esto primero.
	 * Para agregar una nueva fila, utiliza addNew()
	 * @return void
	 */
	public void append(String name, int dataType ) {
		// Was the first field, "_row", set?
		if (m_colCount == 0) {
			fieldName[0] = "_row";
			fieldType[0] = Types.INTEGER;
			fieldTypeName[0] = "INTEGER - INTEGER";
			m_colCount++;
		}

		switch (dataType) {
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.SMALLINT:
			case Types.TINYINT:
				fieldType[m_colCount] = Types.INTEGER;
				fieldTypeName[m_colCount] = "INTEGER";
				break;

			case Types.VARCHAR:
			case Types.CHAR:
			case Types.LONGVARCHAR:
				fieldType[m_colCount] = Types.VARCHAR;
				fieldTypeName[m_colCount]= "VARCHAR";
				break;

			case Types.NUMERIC:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.DECIMAL:
				fieldType[m_colCount] = Types.DECIMAL;
				fieldTypeName[m_colCount]= "DECIMAL";
				break;

			case Types.DATE:
			case Types.TIMESTAMP:
		    	fieldType[m_colCount] = Types.DATE;
		    	fieldTypeName[m_colCount]= "DATE";
		    	break;

		    default:
		    	// Si aun no se pudo determinar el tipo, asigno Types.VARCHAR
		    	fieldType[m_colCount] = Types.VARCHAR;
		    	fieldTypeName[m_colCount]= "VARCHAR";
		}

		fieldName[m_colCount] = name.toLowerCase();
		m_colCount++;

	}

	/**
	 * <p>Carga en el objeto DataSet las columnas y su tipo a partir de un buffer XML.
	 * Formato del XML:

		<record>
			<field name="id" type="integer" description="campo" nullable="0" size="30"/>
			<field name="lugar" type="varchar" description="campo" nullable="0" size="30"/>
			<field name="monto" type="decimal" description="campo" nullable="0" size="30"/>
			<field name="fecha" type="date" description="campo" nullable="0" size="30"/>
		</record>

	 * @param  xml es el buffer xml.
	 * @return void.
	 */
	private void append(String xml) throws Exception {

		Document doc = new Document(xml);
    	_doc = doc;

		// Get the root element.
	    Element root = doc.getRoot();

	    // Use an expression to find all matching elements.
	    Elements elements = root.getElements(new XPath("//field"));

	    String ftype = null;
	    int dataType = 0;

	    // Procesa cada campo.
	    while (elements.hasMoreElements()) {
	    	Element element = elements.next();
	    	ftype = element.getAttributeValue("type");
	    	if (ftype.equals("varchar") ) {
	    		dataType = Types.VARCHAR;
	    		fieldTypeName[m_colCount] ="VARCHAR";
	    	}
	    	else if (ftype.equals("integer") ) {
	    		dataType = Types.INTEGER;
	    		fieldTypeName[m_colCount] ="INTEGER";
	    	}
	    	else if (ftype.equals("decimal") ) {
	    		dataType = Types.DECIMAL;
	    		fieldTypeName[m_colCount] ="DECIMAL";
	    	}
	    	else if (ftype.equals("date") ) {
	    		dataType = Types.DATE;
	    		fieldTypeName[m_colCount] ="DATE";
	    	}
	    	else {
	    		throw new Exception("DataSet.append(String xml) -> Atributo 'type' no válido en el buffer xml (<b>"+ftype+"</b>). El contenido del buffer es: <xmp>" + xml + "</xmp><br>Recuerde que solo se permiten los valores integer, date, decimal y varchar");
	    	}
	    	fieldType[m_colCount] = dataType;
	    	fieldName[m_colCount] = element.getAttributeValue("name");
	    	fieldDescription[m_colCount] = element.getAttributeValue("description");
	    	fieldSize[m_colCount] = Integer.parseInt( element.getAttributeValue("size") );
	    	fieldRequired[m_colCount] = Integer.parseInt( element.getAttributeValue("nullable") );
	    	m_colCount++;
	    }

		// Recorta los arreglos al número real de columnas.
	    String[] fieldNameTemp = new String[m_colCount];
	    System.arraycopy( fieldName,0,fieldNameTemp,0,m_colCount );
	    int[] fieldTypeTemp = new int[m_colCount];
	    System.arraycopy( fieldType,0,fieldTypeTemp,0,m_colCount );
	    int[] fieldSizeTemp = new int[m_colCount];
	    System.arraycopy( fieldSize,0,fieldSizeTemp,0,m_colCount );
	    int[] fieldRequiredTemp = new int[m_colCount];
	    System.arraycopy( fieldRequired,0,fieldRequiredTemp,0,m_colCount );
	    String[] fieldTypeNameTemp = new String[m_colCount];
	    System.arraycopy( fieldTypeName,0,fieldTypeNameTemp,0,m_colCount );

	    fieldSize	  = fieldSizeTemp;
	    fieldType	  = fieldTypeTemp;
	    fieldName	  = fieldNameTemp;
	    fieldRequired = fieldRequiredTemp;
	    fieldTypeName = fieldTypeNameTemp;
	}

	/**
	 * Crea una nueva fila de datos en blanco.
	 *
	 * * @return void.
	 */
	public void addNew() throws Exception {
		m_curRow++;
		m_rowCount++;

		// Asigno memoria.
		if(data.length <= m_rowCount && data.length > 0) {
			data = resize(data);
		}
		else if(data.length == 0) {
			data = new String[10][m_colCount];
		}

		// Automáticamente numero el registro.
		// El error se ignora si la columna _row no existe.
		try {
			setValue("_row", String.valueOf(m_rowCount));
		}
		catch (Exception e) {
		}
	}

	/**
	 * Setea valores en el DataSet.
	 *
	 * @param name es el nombre de la columna.
	 * @param value es el valor de la columna.
	 *
	 * @throws Exception
	 */
	public void setValue(String name, String value) throws Exception {
		if (m_curRow == -1) {
			throw new Exception("DataSet.setValue - The DataSet is empty! - field name requested: " + name);
		}

		// Si el valor vino vacío (lógicamente es un nullable), tengo que guardar un NULL en el record.
		int col = getColIndex(name);

		if(value != null && value.trim().equals("")){
			this.data[m_curRow][col] = null;
		}
		else {
			this.data[m_curRow][col] = value;
		}
	}

	/**
	 * Setea valores en el DataSet.
	 *
	 * @param name es el nombre de la columna.
	 * @param value es el valor de la columna.
	 *
	 * @throws Exception
	 */
	public void setString(String name, String value) throws Exception {
		if (m_curRow == -1) {
			throw new Exception("DataSet.setValue - The DataSet is empty! - field name requested: " + name);
		}

		int col = getColIndex(name);
		this.data[m_curRow][col]   = value;
	}

	/**
	 * Retorna la cantidad de filas en el DataSet.
	 *
	 */
	public int count() {
		return m_rowCount;
	}

	/**
	 * Retorna la posicion actual
	 *
	 * @throws Exception
	 */
	public int cursorPos() throws Exception {
		return m_curRow;
	}

	/**
	 * Avanza a la siguiente posicion si es que existe.
	 *
	 * @return boolean. Devuelve "true" si avanzó a la siguiente fila, pero devuelve "false"
	 * si no hay más posiciones disponibles.
	 */
	public boolean next() {
		if ((m_rowCount > 0) && (m_curRow < m_rowCount - 1))  {
			m_curRow++;
			return true;
		}
		return false;
	}

	/**
	 * Retorna el cursor a la posición anterior a la primera fila.
	 *
	 * * @throws Exception
	 *
	 */
	public void first() throws Exception {
		if ( m_rowCount == 0 ) {
			throw new Exception("DataSet.first(): Cannot call first() when DataSet is empty!");
		}

		m_curRow = -1;
	}

	/**
	 * Obtiene el valor de la columna seleccionada.
	 *
	 * @return String.
	 */
	public String getValue(String field) throws Exception {
		if ( m_curRow == -1 )
			throw new Exception("DataSet.getValue - The DataSet is empty! - field name requested: " + field);

		int c = 0;
		for (int i = 1; i <= m_colCount; i++) {
			c = i - 1;
			if (fieldName[c].equalsIgnoreCase(field) ) {
				if (fieldType[c] == Types.DATE  && data[m_curRow][c] != null) {
					return data[m_curRow][c].substring(0,10);
				}
				else {
					return data[m_curRow][c];
				}
			}
		}
		throw new Exception("DataSet.getValue - Field Name not Found: " + field);
	}

	public int getColIndex(String field) throws Exception {
		int c = 0;
		for (int i=1; i<=m_colCount; i++) {
  			c = i - 1;
			if (fieldName[c].equalsIgnoreCase(field) ) {
				return c;
			}
		}
		throw new Exception("DataSet.getColIndex - Field Name not Found: <b>" + field + "</b> -> Tip: check your html form control names or your record.xml file!");
	}

	private final String[][] resize (String[][] data) {
		String[][] newData = new String [data.length + initialRows][data[0].length];
		System.arraycopy(data,0,newData,0,data.length);
		return newData;
	}

	private final String[][] resize (String[][] data, int size) {
		String[][] newData = new String [size][data[0].length];
		System.arraycopy(data,0,newData,0,size);
		return newData;
	}

	/**
	 * Retorna el arreglo de los datos en bruto.
	 * Puedes usar principalmente <b>getValue()</b> para obtener los datos.
	 *
	 * @return La matriz con los datos del DataSet.
	 *
	 */
	public String[][] getData() {
		return data;
	}

	/**
	 * Hace uso interno de la clase.
	 *
	 *
	 */
	public int[] getTypes() {
		return fieldType;
	}

	/**
	 * This method is for internal use;
	 *
	 */
	public String[] getTypeNames() {
		return fieldTypeName;
	}

	/**
	 * This method is for internal use;
	 *
	 */
	public int[] getFieldSizes() {
		return fieldSize;
	}

	/**
	 * This method is for internal use;
	 *
	 */
	public String[] getFields() {
		return fieldName;
	}

	/**
	 * This method is for internal use;
	 *
	 */
	public int[] getFieldRequired() {
		return fieldRequired;
	}

	/**
	 * Contabiliza el número de columnas.
	 *
	 */
	public int colCount() {
		return m_colCount;
	}

	/**
	 * Prints the DataSet on a HTML Table.
	 *
	 *
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(1000);

		buf.append("<table width='100%' border='1' cellspacing='0'>");
		// Imprime cabecera del recordset
		buf.append("<tr>");
		for(int k=0; k<m_colCount; k++)	{
			buf	.append("<td>")
				.append(escapeHtml(fieldName[k])+"<br>"+escapeHtml(fieldTypeName[k]))
				.append("</td>");
		}
		buf.append("</tr>");
		// Cuerpo de la tabla
		for (int i=0; i<m_rowCount; i++)	{
			buf.append("<tr>");
			for(int j=0; j<m_colCount; j++)	{
				buf.append("<td>")
				.append(escapeHtml(data[i][j]))
				.append("</td>");
			}
			buf.append("</tr>");
		}
		buf.append("</table>");

		return buf.toString();
	}

	private static String escapeHtml(String s) {
		if (s == null) {
			return "null";
		}
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '&':  out.append("&amp;");  break;
				case '"':  out.append("&quot;"); break;
				case '\'': out.append("&#39;");  break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Saves the DataSet object into disk.
	 *
	 * @param fileName es el fichero donde se guardará el DataSet serializado.
	 *
	 * @return Nothing
	 *
	 */
	public void save(String fileName) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
		try { out.writeObject(this); } finally { out.close(); }
	}

	/**
	 * Retorna el tipo de dato de una columna.
	 *
	 * @param field es el nombre de la columna a averiguar su tipo de dato.
	 *
	 * @return int.
	 */
	public int getColType(String field) throws Exception {
		int i=0;
		for (i=0; i<m_colCount; i++) {
			if ( fieldName[i].equals(field) ) {
				return this.fieldType[i];
			}
		}

		throw new Exception("DataSet.getColType: field not found!");
	}

	/**
	 * Retorna el tipo de dato de una columna.
	 *
	 * @param field es el indice de la columna a averiguar su tipo de dato.
	 *
	 * @return int.
	 */
	protected int getColType (int field) throws Exception {
		return fieldType[field];
	}

	/**
	 * Valida si TODOS los campos insertados por el usuario son validos.
	 *
	 * @return boolean.
	 */
	public boolean isValid() throws Exception {
		// The validator
		Validator v = new Validator();

		// Error messages...
		String msgNull    = "Este campo es obligatorio.";
		String msgDate    = "Formato incorrecto de fecha; use dd-mm-aaaa";
		String msgDouble  = "Cifra con formato incorrecto; use solo números o punto decimal";
		String msgInteger = "Cifra con formato incorrecto; use solo números SIN punto decimal";
		String msgTooLong = "Este campo no puede contener tantos caracteres; elimine algo de texto.";

		boolean valid = true;
		this.errors = new DataSet();
		errors.append("campo", Types.VARCHAR);
		errors.append("error", Types.VARCHAR);

		for (int i = 0; i < this.m_colCount; i++) {

			// Si el valor es NULL y no debiese serlo...
			if (data[m_curRow][i] == null) {
				if (this.fieldRequired[i] == ResultSetMetaData.columnNoNulls) {
					valid = false;
					errors.addNew();
					errors.setValue("campo", fieldDescription[i]);
					errors.setValue("error", msgNull);
				}
			}
			// Si tiene valor deben validarlo según el tipo...
			else {
				// Campo de tipo fecha
				if (fieldType[i] == Types.DATE) {
					if (!v.isValidDate(data[m_curRow][i])) {
						valid = false;
						errors.addNew();
						errors.setValue("campo", fieldDescription[i]);
						errors.setValue("error", msgDate);
					}
					else { // El validador acepta /  . , pero al sistema le meto SIEMPRE aaaa-mm-dd
						this.data[m_curRow][i]= v.formatDate(this.data[m_curRow][i]);
					}
				}
				// Campo de tipo number double
				else if (this.fieldType[i] == Types.DECIMAL) {
					if (!v.isValidDouble(this.data[m_curRow][i])) {
						valid = false;
						errors.addNew();
						errors.setValue("campo", fieldDescription[i]);
						errors.setValue("error", msgDouble);
					}
				}
				// Campo de tipo entero
				else if (this.fieldType[i] == Types.INTEGER) {
					if (!v.isValidNumber(this.data[m_curRow][i])) {
						valid = false;
						errors.addNew();
						errors.setValue("campo", fieldDescription[i]);
						errors.setValue("error", msgInteger);
					}
				}
				// Campos VARCHAR
				else if (fieldType[i] == Types.VARCHAR) {
					if (data[m_curRow][i].length() > fieldSize[i]) {
						valid = false;
						errors.addNew();
						errors.setValue("campo", fieldDescription[i]);
						errors.setValue("error", msgTooLong);
					}
				}

				// 2do. test
				if (!match(fieldName[i], this.data[m_curRow][i])) {
					valid = false;
					errors.addNew();
					errors.setValue("campo", fieldDescription[i]);
					errors.setValue("error", getRegexpError(fieldName[i]));

				}
			}
		}

		return valid;
	}

	private boolean match(String fieldName, String value) throws Exception {
		// Now, get the RegExp for fieldName
		Element root = _doc.getRoot();
		Element rx = root.getElement( new XPath("//regexp[@field='" + fieldName + "']") );

		if (rx != null) {
			// Ok, we have the regexp for fieldName; the data[m_curRow][field] now must match this expression.
			String mask = rx.getAttribute("mask");
			RE re = new RE(mask);

			if (re.match(value)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return true; // this column always matches!
		}
	}

	/**
	 * After calling the validator method, isValid(), you can obtain a DataSet with
	 * the error messages.
	 *
	 * <b>Ex.:</b> (JSP Code)<br>

	 * <xmp>
	 * ...
	 * if( m_data.isValid() ) {
	 *
	 *		// ...
	 *		// do something.... like commit to a database the info...
	 *		// ...
	 *
	 * } else {
	 *		// The Errors DataSet Object
	 *		DataSet e = m_data.getErrors();
	 *		// fire an alert with the wrong fields...
	 *		while (e.next())	{
	 *			String message = e.getValue("campo") + "[font color=#FF0000]<b>" + e.getValue("error") + "</b>[/font]";
	 *			%>
	 *			[script language="javascript"]
	 *			alert("<%=message%>");
	 *			location.reload();
	 *			[/script]
	 *			<%
	 *		}
	 *	}
	 *  ...
	 *	</xmp>
	 *
	 *
	 * @return Retorna la lista de errores de validación existentes en el objeto DataSet
	 * en un objeto DataSet.
	 *
	 */
	public DataSet getErrors() {
		return errors;
	}

	private String getRegexpError(String fieldName) throws Exception {
		// Now, get the RegExp for fieldName
		Element root = _doc.getRoot();
		Element rx = root.getElement( new XPath("//regexp[@field='" + fieldName + "']") );

		if (rx != null) {
			return rx.getAttribute("on-error-msg");
		}
		else {
			throw new Exception("Regexp element not found in record.xml: " + fieldName);
		}
	}

	/**
	 * You can use this Method to add validation errors to the DataSet.
	 *
	 * @param fieldName es el nombre del campo.
	 *
	 */
	public void addError(String fieldName, String errorMsg) throws Exception {
		if (errors == null) {
			errors = new DataSet();
			errors.append("campo", Types.VARCHAR);
			errors.append("error", Types.VARCHAR);
		}

		errors.addNew();
		errors.setValue("campo", fieldName);
		errors.setValue("error", errorMsg);
	}

	/**
	 * Ordena ascendentemente la columna instruida.
	 * El tipo de Ordenamiento dependera del tipo de dato, por ejemplo, fechas,
	 * numeros, etc.
	 *
	 * @param col es el nombre del campo a usar para ordenamiento.
	 *
	 */
	public void sort(String col) throws Exception {
		// Esto es necesario para redimensionar el array "data"
		if(this.count() != data.length){
			data = resize(data, count());
		}

		ComparatorAsc comp = new ComparatorAsc();
		_sortColIndex = getColIndex(col);
		_sortColType  = getColType(_sortColIndex);
		Arrays.sort(data, comp);
	}

	/**
	 * Crea un clon del DataSet actual
	 *
	 * @param boolean When empty is set to "true", the clone is an empty DataSet, else it has the data.
	 *
	 * @return Retorna un DataSet con la misma estructura que el DataSet actual.
	 *
	 */
	public DataSet clone(boolean empty) throws Exception {
		return new DataSet(this.toXml() , empty);
	}

	/**
	 * Construye en formato XML el DataSet, pues este utiliza internamente un objeto parser
	 * para el manejo de este formato.
	 *
	 * @return Retorna un String conteniendo el DataSet.
	 *
	 */

	public String toXml() {
		StringBuffer buf = new StringBuffer(5000);

		buf.append("<xmp>");

		// Imprime cabecera del recordset
		buf.append("<record>");
		for(int k=0; k<m_colCount; k++)	{
			buf.append("<field")
			.append(" name=\""+fieldName[k]+"\"");
			if (fieldTypeName[k].indexOf(" -") > 0){
				buf.append(" type=\"" + fieldTypeName[k].substring(0, fieldTypeName[k].indexOf(" -")).toLowerCase() +"\"");
			}
			else{
				buf.append(" type=\"" + fieldTypeName[k].toLowerCase() +"\"");
			}

			buf.append(" description=\""+fieldDescription[k]+"\"")
			.append(" nullable=\""+fieldRequired[k]+"\"")
			.append(" size=\""+fieldSize[k]+"\"")
			.append("/>");
		}
		buf.append("</record>");

		// Cuerpo de la tabla
		buf.append("<data>");
		for (int i = 0; i < m_rowCount; i++) {
			buf.append("<record> ");

			for(int j = 0; j < m_colCount; j++)	{
				buf.append("<datafield value=\"" + (data[i][j] == null ? "" : escapeHtml(data[i][j])) + "\" />");
			}

			buf.append("</record>");
		}
		buf.append("</data>");
		buf.append("</xmp>");

		return buf.toString();
	}

	/**
	 * <p>Este metodo es utilizado mayormente por <b>clone(boolean empty)</b>, pero
	 * Cualquier programador puede utilizarlo con el objetivo de cargar en el objeto DataSet
	 * las columnas, su tipo y los datos; todo ello a la vez, a partir de un buffer XML.
	 * Formato del XML:

		<xmp>
			<record>
				<field name="id" type="integer" description="campo" nullable="0" size="30"/>
				<field name="lugar" type="varchar" description="campo" nullable="0" size="30"/>
				<field name="monto" type="decimal" description="campo" nullable="0" size="30"/>
				<field name="fecha" type="date" description="campo" nullable="0" size="30"/>
			</record>
			<data>
				<!-- Nótese el uso del atributo 'value' en las etiquetas de cada campo -->

				<record>
					<datafield value="index"/>
					<datafield value=""/>
					<datafield value="Ana Torres"/>
					<datafield value="6 Enero"/>
				</record>

			</data>
		</xmp>

	 * <b>Y si deseara construir al DataSet unicamente con la estructura, es decir,
	 * SIN INSERTAR LOS DATOS de las filas o rows?</b>
	 *
	 * Para ello especifica aquí el parámetro <b>empty</b> como <b>true</b>.
	 *
	 * <b>Y si necesito clonar un DataSet ya sea con datos o sin ellos?</b>
	 * Utiliza la función de forma natural <b>DataSet(String xml, boolean empty)</b>[/font]<br>
	 *
	 *
	 * @param  xml es el buffer xml.
	 *
	 * @return void.
	 */
	private void append(String xml, boolean empty) throws Exception {

	    Document doc = new Document(xml);
    	_doc = doc;

		// Get the root element.
	    Element root = doc.getRoot();

	    // Use an expression to find all matching elements.
	    Elements elements = root.getElements(new XPath("//field"));

	    String ftype = null;
	    int dataType = 0;

	    // Procesa cada campo.
	    while (elements.hasMoreElements()) {
	    	Element element = elements.next();
		    ftype = element.getAttributeValue("type");

		    if (ftype.equals("varchar") ) {
		    	dataType = Types.VARCHAR;
		    	fieldTypeName[m_colCount] ="VARCHAR";
		    }
		    else if (ftype.equals("integer") ) {
		    	dataType = Types.INTEGER;
		    	fieldTypeName[m_colCount] ="INTEGER";
		    }
		    else if (ftype.equals("decimal") ) {
		    	dataType = Types.DECIMAL;
		    	fieldTypeName[m_colCount] ="DECIMAL";
		    }
		    else if (ftype.equals("date") ) {
		    	dataType = Types.DATE;
		    	fieldTypeName[m_colCount] ="DATE";
		    }
		    else {
		    	throw new Exception("DataSet.append(String xml) -> Atributo 'type' invalido en el buffer xml (<b>" + ftype +  "</b>). El contenido del buffer es: <xmp>" + xml + "</xmp><br>Recuerde que solo se permiten los valores integer, date, decimal y varchar");
		    }

	    	fieldType[m_colCount] = dataType;
	    	fieldName[m_colCount] = element.getAttributeValue("name");
	    	fieldDescription[m_colCount] = element.getAttributeValue("description");
	    	fieldSize[m_colCount] = Integer.parseInt( element.getAttributeValue("size") );
	    	fieldRequired[m_colCount] = Integer.parseInt( element.getAttributeValue("nullable") );

	    	m_colCount++;
	    }

		// Recorta los arreglos al número real de columnas.
	    String[] fieldNameTemp = new String[m_colCount];
	    System.arraycopy( fieldName,0,fieldNameTemp,0,m_colCount );
	    int[] fieldTypeTemp = new int[m_colCount];
	    System.arraycopy( fieldType,0,fieldTypeTemp,0,m_colCount );
	    int[] fieldSizeTemp = new int[m_colCount];
	    System.arraycopy( fieldSize,0,fieldSizeTemp,0,m_colCount );
	    int[] fieldRequiredTemp = new int[m_colCount];
	    System.arraycopy( fieldRequired,0,fieldRequiredTemp,0,m_colCount );
	    String[] fieldTypeNameTemp = new String[m_colCount];
	    System.arraycopy( fieldTypeName,0,fieldTypeNameTemp,0,m_colCount );

	    fieldSize	  = fieldSizeTemp;
	    fieldType	  = fieldTypeTemp;
	    fieldName	  = fieldNameTemp;
	    fieldRequired = fieldRequiredTemp;
	    fieldTypeName = fieldTypeNameTemp;

	    if(!empty){
        	    	// Use an expression to find all matching <data> elements.
            doc = new Document(xml);
        	_doc = doc;

        	root = doc.getRoot();
        	elements = root.getElements(new XPath("//data"));

            if ( elements.hasMoreElements() ) {
            	// Lo que queremos es tener toda la lista de <record>'s
                // Get the first matching element.
                 Element e_record = elements.next();

                 // Use an expression to get the list of <record> elements.
                 Elements elements_record = e_record.getElements(new XPath("//record"));

                 Element element = null;
                 Elements fields = null;
                 Element field = null;

                 String value = "";
                 int i = 0;
                 int j = 0;

                 this.m_rowCount = 0;
                 this.data = new String[elements_record.size()][this.m_colCount];

                 while ( elements_record.hasMoreElements() ) {
                     element = elements_record.next();
                     fields = element.getElements(new XPath("./datafield"));

					 this.m_curRow = i;
					 i++;

					 j = 0;
					 this.m_rowCount++;

					 while ( fields.hasMoreElements() ) {
	                     field = fields.next();
	                     value = field.getAttributeValue("value");

						 if(value != null && value.trim().equals("")){
						 	this.data[this.m_curRow][j] = null;
						 }
						 else if(this.fieldType[j]==Types.VARCHAR && value != null && isCapitalizeActive()){
						 	this.data[this.m_curRow][j] = capitalizar(value);
						 }
						 else {
						 	this.data[this.m_curRow][j] = value;
						 }
						 j++;
					 }
                 }
            }
		}
		else {
        	// Estructura sin datos.
        	this.data = new String[1][MAX_FIELDS];
		}
	}// append

	/**
	 * Carga en el objeto DataSet las columnas, su tipo y los datos; todo ello a
	 * la vez, a partir de un buffer XML.<br><br>
	 *
	 * Ver <b>append(String xml, boolean empty)</b> en el API para más información. La única diferencia
	 * radica en que éste es público.<br><br>
	 *
	 * @param  xml es el buffer xml.
	 *
	 * @return void.
	 */
	public DataSet(String xml, boolean empty) throws Exception {
	    append(xml, empty);
	}


    /*
	 * Indica si la propiedad de capitalizacion del DataSet esta activa ("true").
	 * Ante cualquier error retorna false.
	 */
	public static boolean isCapitalizeActive()
	    throws Exception
	{
		try	{
			String key ="brivavia.fundacion2.dataset.capitalizar";
			String value = AppProperties.getProperty(key);

			if (value != null && value.equalsIgnoreCase("true")) {
				return true;
			}
			else {
				return false;
			}
	    }
		catch(Throwable e) {
			return false;
		}
	}

	/**
	 * <p>Capitaliza todas las palabras de un string.
	 * Capitalizar = Convierte en mayúscula cada letra que no va precedida de otra letra; el resto queda igual.
	 *
	 * @param str el String a capitalizar
	 * @return Un String con La Primera Letra De Cada Palabra En Mayúscula.
	 */
	public String capitalizar (String str)	{
		// Hagamos a un lado los porsiacasos ;-)
		if(str == null)	{ return null; }

		// Caracter inicial
		char prevCh = '.';

		// El String str capitalizado será guardado en strM
		StringBuffer strM = new StringBuffer(30);

		// Capitalizando...
		for (int i = 0; i < str.length(); i++)	{
			char ch = str.charAt( i );
			if (
				(Character.isLetter(ch))
				&&
				(!Character.isLetter(prevCh))
				) {	strM.append(Character.toUpperCase(ch)); }
			else { strM.append(ch); }
			// Si es letra y el caracter anterior NO es letra, se convierte en MAYUSCULA;
			// en cualquier otro caso se pasa intacto.
			prevCh = ch;
		}

		return strM.toString();
	}

	class ComparatorAsc implements Serializable, Comparator {

		private static final long serialVersionUID = 1L;

		public int compare (Object o1, Object o2)	{
			String[] s1 = (String[]) o1;
			String[] s2 = (String[]) o2;

			int result = 0;

			if (s1[_sortColIndex] == null) {
				result = (s2[_sortColIndex] == null) ? 0 : -1;
			}
			else if (s2[_sortColIndex] == null) {
				result = 1;
			}
			else if(_sortColType == Types.INTEGER || _sortColType == Types.DECIMAL ) {
				result = new Double(s1[_sortColIndex]).compareTo(new Double(s2[_sortColIndex]));
			}
			else {
				result = s1[_sortColIndex].compareTo(s2[_sortColIndex]);
			}

			return result;
		}

	} // ComparatorAsc


	/**
	 * Ordena la columna instruida.
	 * El tipo de Ordenamiento dependera del tipo de dato, por ejemplo, fechas,
	 * numeros, etc.
	 *
	 * @param col es el nombre del campo a usar para ordenamiento.
	 * @param order incide en el tipo de ordenamiento: Set <b>false</b> para Descendente.
	 *
	 */
	public void sort(String col, boolean order) throws Exception {
		// Descendente
		if(!order){
			// Esto es necesario para redimensionar el array "data"
			if(this.count() != data.length){
				data = resize(data, count());
			}

			ComparatorDesc comp = new ComparatorDesc();
			_sortColIndex = getColIndex(col);
			_sortColType  = getColType(_sortColIndex);
			Arrays.sort(data, comp);
		}
		else{
			// Ascendente
			this.sort(col);
		}
	}

	class ComparatorDesc implements Serializable, Comparator {

		private static final long serialVersionUID = 1L;

		public int compare (Object o1, Object o2)	{
			String[] s1 = (String[]) o1;
			String[] s2 = (String[]) o2;

			int result = 0;

			if (s1[_sortColIndex] == null) {
				result = (s2[_sortColIndex] == null) ? 0 : -1;
			}
			else if (s2[_sortColIndex] == null) {
				result = 1;
			}
			else if(_sortColType == Types.INTEGER || _sortColType == Types.DECIMAL ) {
				result = new Double(s2[_sortColIndex]).compareTo(new Double(s1[_sortColIndex]));
			}
			else {
				result = s2[_sortColIndex].compareTo(s1[_sortColIndex]);
			}

			return result;
		}

	} // ComparatorDesc

	/**
	 * Borra una fila del DataSet.
	 *
	 * @param i es la posición correspondiente de la fila a borrar.
	 *
	 * @return void.
	 *
	 */
	public void removeRow(int i) throws Exception {
		i--; // restando uno a la fila "i" pasamos al ordinal real...

		if (count() != data.length) {
			data = resize(data, count());
		}

		// Si no es la última fila, realizo
		// lo siguiente...
		if( i != data.length-1 ) {

			// Por ejemplo si tengo 6 rows
			// y piden eliminar la row = 4
			// El algoritmo es como sigue:
			// i=4
			// indice=5
			// while(5<6)
			// data[4] = data[5]
			// indice=6
			for( int j=i+1; j<data.length; j++ ) {
				data[j-1] = data[j];
			}

			data = resize(data, data.length-1);
		}
		else {
			data = resize(data, i); // "i" es la última fila
		}

		// Reajusto el conteo de filas
		this.m_rowCount-- ;

		// Si quedaron filas, reajusto el _row.
		// Si no, asigno -1 al cursor interno...
		if( m_rowCount>0 ) {
			// 1ero, reajusto el _row
			int x = 0;
			this.first();
			while( this.next() ) {
				x++;
				this.setValue("_row", String.valueOf(x));
			}

			// 2do. dejo la posicion interna apuntando al último elemento.
			this.m_curRow = m_rowCount-1;
		}
		else {
			this.m_curRow = -1;
		}
	}

	/**
	 * Setea la posicion o fila actual.
	 *
	 * @param pos es la posición o fila deseada.
	 *
	 * @return void.
	 *
	 */
	public void setCursorPos(int pos) throws Exception {
		if(pos > m_rowCount - 1){
			throw new Exception("Invalid cursor position, DataSet rows = " + m_rowCount);
		}

		this.m_curRow = pos;
	}
}
