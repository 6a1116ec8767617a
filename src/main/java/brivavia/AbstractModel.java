package brivavia;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

import java.io.File;
import java.security.Principal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
*Esta clase debe ser extendida por el desarrollador, para
*implementar la logica del modelo. Cada accion debe tener
*asociada una clase que extienda a AbstractModel, de la
*cual se invocara el metodo abstracto execute para ejecutar
*la logica de la accion.
*/
public abstract class AbstractModel
{
	public String _reqBody = null;
	protected ServletContext _app = null;
	protected DataSource _dso = null;
	protected HttpServletRequest _req = null;
	protected HttpServletResponse _res = null;
	protected DataSet _record = null;
	protected ActionConfig _config = null;
	private Hashtable _datasets = new Hashtable();
	private boolean _printOutEnabled = false;
	private boolean _printErrEnabled = false;

	// indicador del thread corriendo el modelo
	public String threadID = null;

	/**
	* Este metodo debe ser invocado por la clase controlador
	* (ie. ActionServlet) para inicializar las variables internas
	* de la clase.
	*
	* @param dso DataSource para resolver conexiones JDBC
	*/
	public void init( ServletContext app, HttpServletRequest req,
		DataSource dso, DataSet record, ActionConfig config )
		throws Exception
	{
		String tmp = null;

		_app = app;
		_req = req;
		_dso = dso;
		_record = record;
		_config = config;

		// leer las propiedades para ver si estan habilitadas
		tmp = AppProperties.getProperty( "print-out-enabled" );
		_printOutEnabled = tmp != null && tmp.equals( "true" );

		tmp = AppProperties.getProperty( "print-err-enabled" );
		_printErrEnabled = tmp != null && tmp.equals( "true" );

		pagingHandler();
	}

	public void storeDataSet( String name, DataSet ds )
		throws Exception
	{
		_datasets.put( name, ds );
	}

	/**
	* Permite verificar si los datos recibidos por el
	* servidor superan las validaciones.
	*
	* @return boolean indicando si los datos son correctos
	*/
	public boolean isValid()
		throws Exception
	{
		return _record.isValid();
	}

	/**
	* Permite obtener una lista con los mensajes de error
	* generados por las validaciones.
	*/
	public DataSet getErrors()
	{
		return _record.getErrors();
	}

	/**
	* Permite obtener un recurso de la aplicacion como un String,
	* util si es necesario obtener archivos de configuracion como
	* actions.properties, por ejemplo.
	*/
	protected String getResource( String resourceID )
		throws Exception
	{
		return ResourceLocator.getResource( this._app, resourceID, this );
	}

	/**
	* Ejecuta el SQL de la lista configurada con el nombre
	* recibido en el archivo list-manager.xml.
	*/
	protected DataSet getList( String name )
		throws Exception
	{
		String xml = getResource( "/WEB-INF/list-manager.xml" );
		Document doc = new Document( xml );
		Element root = doc.getRoot();

		Element list = root.getElement( new XPath( "//list[@name='" + name + "']" ) );
		if( list == null )
			throw new Exception( "El archivo list-manager.xml no contiene la configuracion solicitada: " + name );

		String sql = list.getAttributeValue( "sql" );
		return DataBase.get( _dso, sql );
	}

	/**
	* Igual que getList( name ), reemplazando @filter@ en el SQL
	* por el filtro recibido.
	*/
	protected DataSet getList( String name, String filter )
		throws Exception
	{
		String xml = getResource( "/WEB-INF/list-manager.xml" );
		Document doc = new Document( xml );
		Element root = doc.getRoot();

		Element list = root.getElement( new XPath( "//list[@name='" + name + "']" ) );
		if( list == null )
			throw new Exception( "El archivo list-manager.xml no contiene la configuracion solicitada: " + name );

		String sql = Util.replace( list.getAttributeValue( "sql" ), "@filter@", filter );
		return DataBase.get( _dso, sql );
	}


	/**
	* Ejecuta la logica de negocios
	*
	*/
	public abstract void execute()
		throws Exception;


	/**
	* Obtiene el nombre del usuario autenticado, o null si no lo hay
	*
	*/
	protected String getUserName()
	{
		Principal user = this._req.getUserPrincipal();
		if( user != null )
			return user.getName();
		else
			return null;
	}

	/**
	* Indica si el usuario autenticado tiene asignado el rol
	* que recibe por parametro
	*/
	protected boolean isUserInRole( String role)
	{
		return this._req.isUserInRole( role );
	}

	/**
	* Obtiene el nombre a ser mostrado del usuario autentificado,
	* genralmente el nombre y apellido del username autenticado
	*
	*/
	protected String getUserDisplayName()
		throws Exception
	{
		String u = getUserName();
		if( u == null )
			throw new Exception( "El usuario no está identificado - " +
				"no se puede obtener información." );

		AbstractUserInfo ui = (AbstractUserInfo) _app.getAttribute( "framework.user.infoprovider" );
		return ui.getDisplayName( u );
	}

	// obtiene el email del usuario logeado
	protected String getUserEmail()
		throws Exception
	{
		String u = getUserName();
		if( u == null )
			throw new Exception( "El usuario no está identificado - " +
				"no se puede obtener información." );

		AbstractUserInfo ui = (AbstractUserInfo) _app.getAttribute( "framework.user.infoprovider" );
		return ui.getEmail( u );
	}

	protected void createGlobalDataSets()
		throws Exception
	{
		String xml = getResource( "/WEB-INF/global-datasets.xml" );
		Document doc = new Document( xml );

		DataSet ds = this._config.datasets;
		Element root = doc.getRoot();
		String persist = null;
		String id = null;
		String sql = null;

		if( ds.count() > 0 )
			ds.first();

		while( ds.next() )
		{
			id = ds.getValue( "id" );

			persist = ds.getValue( "persist" );

			sql = null;

			if( !id.endsWith( ".sql" ) )
			{
				// buscar en el archivo global-datasets.xml
				Element list = root.getElement( new XPath( "//dataset[@name='" + id + "']" ) );
				if( list == null )
					throw new Exception( "El archivo global-datasets.xml no contiene la configuracion solicitada: " + id );

				sql = list.getAttributeValue( "sql" );
			}
			else
				sql = this.getResource( this._config.configDir + id );

			// el record puede ir en null, cuando el recurso carece de input-record
			if( this._record != null && this._record.count() > 0 )
				sql = DataBase.sql( sql, this._record );

			DataSet q = DataBase.get( this._dso, sql );
			storeDataSet( id, q );

			// persistir en el disco ?
			if( persist != null && persist.equals( "yes" ) )
			{
				// este metodo persiste el DS en el dir temporal y
				// retorna el nombre del archivo en
				// un dataset temporal
				DataSet f = saveDataSet( q );
				storeDataSet( id + "-file", f );
			}
		}
	}

	public Hashtable getAllDatasets()
	{
		return _datasets;
	}

	public void free()
	{
		_app = null;
		_config = null;
		_req = null;
		_dso = null;
		_record = null;
		_datasets = null;
	}

	/**
	* Guarda un DataSet en disco, con nombre unico, retornando
	* una referencia a un DataSet que contiene dicho nombre.
	*/
	protected DataSet saveDataSet( DataSet ds )
		throws Exception
	{
		String tempDir = (String) _req.getAttribute( "framework.temp.dir" );
		String fileName = Util.getUniqueID() + ".dat";
		ds.save( tempDir + fileName );

		DataSet temp = new DataSet();
		temp.append( "filename", Types.VARCHAR );
		temp.addNew();
		temp.setValue( "filename", fileName );

		return temp;
	}

	// obtener un recordset con los values recibidos por la request 'como llegan'
	public DataSet getDataSetFromRequest()
		throws Exception
	{
		DataSet ds = new DataSet();
		Enumeration e = this._req.getParameterNames();

		String name = null;

		while( e.hasMoreElements() )
		{
			name = (String) e.nextElement();

			ds.append( name, Types.VARCHAR );
		}

		ds.addNew();

		e = this._req.getParameterNames();
		while( e.hasMoreElements() )
		{
			name = (String) e.nextElement();

			ds.setValue( name, this._req.getParameter( name ) );
		}

		return ds;
	}

	public DataSet getDataSet( String datasetName )
		throws Exception
	{
		DataSet ds = (DataSet) _datasets.get( datasetName );
		if( ds == null )
			throw new Exception( "Nombre de DataSet no válido; " +
				"el modelo no contiene un DataSet con este nombre: " +
				datasetName );

		return ds;
	}

	public String getRedirectParameters()
		throws Exception
	{
		return "";
	}

	public void setNextAction( String action, String type )
		throws Exception
	{
		if( action != null && type != null )
		{
			type = type.toLowerCase();
			if( !type.equals( "redirect" ) && !type.equals( "forward" ) )
				throw new Exception( "El tipo de redirect asignado programáticamente " +
					"en el modelo ('" + type + "') solo puede ser 'forward' o 'redirect'." );

			_config.nextAction = action;
			_config.nextActionType = type;
			_config.viewClass = null;
		}
	}

	public void setActionTemplate( String template )
		throws Exception
	{
		if( template != null )
			_config.template = template;
	}

	public String getActionTemplate()
		throws Exception
	{
		return _config.template;
	}

	public String getActionID()
		throws Exception
	{
		String path = this._req.getRequestURI();
		path = path.substring( path.lastIndexOf( "/" ) );
		if( path.startsWith( "/" ) && path.length() > 1 )
			path = path.substring( 1, path.length() );

		return path;
	}

	/**
	*Este metodo es el encargado de recuperar los datos de la session actual.
	*@return session  HttpSession  Retorna la sesion activa o creada
	*que es asociada a la requests.
	*/

	public HttpSession getSessionContext( HttpServletRequest request ) throws Exception
	{
		HttpSession session = request.getSession( true );

		if( session != null )
			return session;

		return null;
	}

	/**
	*Este metodo es el encargado de tomar las requests para tener el control
	*de mantener los registros del data set y las paginas actuales.
	* Se guardan como atributos en la session el record, el query string
	* y la pagina actual; en los pedidos de pagina siguientes el record
	* se recupera desde la session.
	*
	* Solo actua si el modelo tiene configurado paged-ds-name.
	* Parametros de la request: pagestart (true al iniciar el paginado)
	* y pagenumber (numero de pagina solicitado).
	*/
	public void pagingHandler() throws Exception
	{
		if( this._config.pagedDSName != null )
		{
			String pageStart = this._req.getParameter( "pagestart" );
			String pageNumberS = this._req.getParameter( "pagenumber" );
			boolean isPageStart = pageStart != null && pageStart.equals( "true" );

			if( isPageStart && pageNumberS == null )
			{
				//SETEA EN EL CONTEXTO LAS VARIABLES NECESARIAS:
				// ESTA POR LA PRIMERA VEZ.
				this.getSessionContext( this._req ).setAttribute(
					this.getActionID() + ".framework.page.using-page", "true" );
				// guardar el recordset del cual se desprenderá el paginado
				this.getSessionContext( this._req ).setAttribute(
					this.getActionID() + ".framework.page.record", this._record );
				//guardar el QueryString de la primera accion
				this.getSessionContext( this._req ).setAttribute(
					this.getActionID() + ".framework.page.query-string", this._req.getQueryString() );
				//guardar el Number de pagina de la current page
				this.getSessionContext( this._req ).setAttribute(
					this.getActionID() + ".framework.page.current-page", pageNumberS );
			}
			else if( !isPageStart && pageNumberS != null )
			{
				// pedido de pagina random
				//guardo el numero solo si es numerico
				if( isNumeric( pageNumberS ) )
					this.getSessionContext( this._req ).setAttribute(
						this.getActionID() + ".framework.page.current-page", pageNumberS );
				// me traigo el record
				DataSet tmpDS = (DataSet) this.getSessionContext( this._req )
					.getAttribute( this.getActionID() + ".framework.page.record" );

				if( tmpDS != null )
					this._record = tmpDS;
			}
			else if( !isPageStart && pageNumberS == null )
			{
				// Se pide el siguiente, anterior, conocido.
				pageNumberS = (String) this.getSessionContext( this._req ).getAttribute(
					this.getActionID() + ".framework.page.current-page");
				//voy a hacer la misma logica de arriba.
				if( isNumeric( pageNumberS ) )
				{
					this.getSessionContext( this._req ).setAttribute(
						this.getActionID() + ".framework.page.current-page", pageNumberS );
				}
				//me traigo el record
				DataSet tmpDS = (DataSet) this.getSessionContext( this._req )
					.getAttribute( this.getActionID() + ".framework.page.record" );
				if( tmpDS != null )
					this._record = tmpDS;
			}
			else
			{
				// pagestart = true y pagenumber != null -> reinicio
				this.getSessionContext( this._req ).setAttribute(
					this.getActionID() + ".framework.page.using-page", "true" );
				// guardar el recordset del cual se desprenderá el paginado
				this.getSessionContext( this._req ).setAttribute(
					this.getActionID() + ".framework.page.record", this._record );
				//guardar el QueryString de la primera accion
				this.getSessionContext( this._req ).setAttribute(
					this.getActionID() + ".framework.page.query-string", this._req.getQueryString() );
				//guardar el Number de pagina de la current page
				if( isNumeric( pageNumberS ) )
					this.getSessionContext( this._req ).setAttribute(
						this.getActionID() + ".framework.page.current-page", pageNumberS );
			}
		}
	}

	public void setPageMaxRecords( int max ) throws Exception
	{
		_config.pagedRowMax = max;
	}

	/**
	*Controla que los strings sean numeros sirve de soporte para pagingHandler()
	*Realiza un try/catch para ver si es numero.
	* @return isNumeric
	*/
	public boolean isNumeric( String number ) throws Exception
	{
		boolean isNumeric;

		try
		{
			// se eliminan los puntos antes de convertir
			number = Util.replace( number, ".", "" );
			new Double( number ).doubleValue();
			isNumeric = true;
		}
		catch( Exception e )
		{
			isNumeric = false;
		}

		return isNumeric;
	}

	// se utiliza desde las clases hijas para debuguear
	public void _debug( String text ) throws Exception
	{
		text = "<B>- - - - - - - - " + getActionID() + " - - - - - - - -</B>\r\n" + text;

		DebugAction.print( text );
	}
	/**
	*Registra en el log de debug el String recibido por parametro,
	*si print-out-enabled esta habilitado.
	*@param s String a ser registrado
	*@return void
	*/
	public void _printOut( String s ) throws Exception
	{
		if( _printOutEnabled )
		{
			Logger.debug( this, "_printOut y printOut Error son obsoletos. " +
				"Utilizar el Logger implementado para Fundación R5 y R6. " );
			Logger.debug( this, s );
		}
	}
	/**
	*Registra en el log de debug el String recibido por parametro,
	*si print-err-enabled esta habilitado.
	*@param s String a ser registrado
	*@return void
	*/
	public void _printErr( String s ) throws Exception
	{
		if( _printErrEnabled )
		{
			Logger.debug( this, "_printOut y printOut Error son obsoletos. " +
				"Utilizar el Logger implementado para Fundación R5 y R6. " );
			Logger.debug( this, s );
		}
	}
	/**
	*Recibe por paramtero dos expresiones y controla que ambas sean iguales o no.
	*@param expA Expresion a.
	*@param expB Expresion b.
	*@return boolean Devuelve true si ambas expA y expB son iguales; false cuando no lo son.
	*/
	public boolean areEquals( String expA, String expB ) throws Exception
	{
		if( expA == null && expB == null )
			return true;
		if( expA != null && expB == null )
			return false;
		if( expA == null && expB != null )
			return false;
		if( expA.equals( expB ))
			return true;
		else
			return false;
	}
	/**
	*Permite Guardar un Object en la session, este metodo se utiliza
	trayendo la referencia con el getSessionObject().
	*@param name Identificar del objeto.
	*@param obj Object que sera tomado cuando se invoque el getSessionObject().
	*@return void
	*/
	public void setSessionObject( String name, Object obj ) throws Exception
	{
		if( _req.getSession() == null )
			_req.getSession( true );

		_req.getSession().setAttribute( name, obj );
	}
	/**
	*Permite traerse un objeto del la session, el objeto debera de estar guardado previamente.
	*@param name Identificar del objeto a traerse.
	*@return Object retorna el objeto a utilizar.
	*/
	public Object getSessionObject( String name ) throws Exception
	{
		if( _req.getSession() != null )
		{
			return _req.getSession().getAttribute( name );
		}
		return null;
	}
	/**
	*Permite guardar un DataSet en la session.
	*@param nameDS Identificar del DataSet.
	*@param ds DataSet que sera guardado.
	*@return void
	*/
	public void setSessionDataSet( String nameDS, DataSet ds ) throws Exception
	{
		setSessionObject( nameDS, ds );
	}
	/**
	*Retorna un DataSet guardado previamente en la session.
	*@param nameDS Identificador del DataSet.
	*@return ds DataSet a ser retornado.
	*/
	public DataSet getSessionDataSet( String nameDS ) throws Exception
	{
		return (DataSet) getSessionObject( nameDS );
	}
	public String getTemporalDir() throws Exception
	{
		File temp = (File) _app.getAttribute( "javax.servlet.context.tempdir" );
		return temp.getCanonicalPath() + File.separator;
	}
	/**
	*Obtener el valor del parametro recibido, de las propiedades de la
	*aplicacion.
	*@return String Retorna el valor del parametro solicitado.
	*/
	public String getAppProperty( String parameter ) throws Exception
	{
		return AppProperties.getProperty( parameter );
	}
	/**
	*Obtener el valor del parametro recibido, de las propiedades definidas
	*en la configuracion de la accion.
	*@return String Retorna el valor del parametro solicitado.
	*/
	public String getProperty( String parameter ) throws Exception
	{
		return _config.getProperty( parameter );
	}
	/**
	*Crear y retornar un DataSet donde se identifican todos los archivos que fueron
	*cargados por medio del component file-upload del plugin xml.
	*@param req HttpServletRequest request actual, necesario para obtener los atributos
	*del file-upload.
	*@return DataSet Con los nombres de los archivos obtenidos.
	*/
	public DataSet getUploadFileList( HttpServletRequest req ) throws Exception
	{
		Enumeration en = req.getAttributeNames();
		ArrayList v = new ArrayList( 10 );
		String name = null;

		while( en.hasMoreElements() )
		{
			name = (String) en.nextElement();
			if( name != null && name.endsWith( ".filename" ) )
			{
				v.add(	name.substring( 0, name.indexOf( ".filename" ) ) );
			}
		}

		Object[] fields = v.toArray();

		DataSet ds = new DataSet();

		ds.append( "filename", Types.VARCHAR );
		ds.append( "content-type", Types.VARCHAR );
		ds.append( "tempfile", Types.VARCHAR );
		ds.append( "size", Types.INTEGER );

		for( int i = 0; i < fields.length; i++ )
		{
			ds.addNew();

			String key = (String) fields[ i ];

			ds.setValue( "filename", (String) req.getAttribute( key + ".filename" ) );
			ds.setValue( "content-type", (String) req.getAttribute( key + ".content-type" ) );
			ds.setValue( "tempfile", (String) req.getAttribute( key + ".tempfile" ) );

			File f = new File( (String) req.getAttribute(  key + ".tempfile" ) );

			ds.setValue( "size", f.length() + "" );
		}

		return ds;
	}

	// funcion para utilizarse en las clases herederas, para retornar el numero de pagina
	// recibido en la paginacion; 1 si no viene
	protected int getNumeroDePagina()
	{
		return Integer.parseInt( this._req.getParameter("pagenumber")==null? "1" : this._req.getParameter("pagenumber") );
	}

	// obtiene el maximo de filas configurado en el atributo rows-max
	// del elemento paginacion_oracle; 0 si no esta definido
	public Integer getRowMaxOracle()
		throws Exception
	{
		Document doc = _config.getXmlDocument();
		Element root = doc.getRoot();
		String rows_max = root.getElement( "paginacion_oracle" ).getAttribute( "rows-max" );
		return rows_max != null ? new Integer( rows_max ).intValue() : 0;
	}
}
