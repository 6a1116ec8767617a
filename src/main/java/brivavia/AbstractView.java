package brivavia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
*Esta clase debe ser implementada por los objetos responsables
*de la visualizacion, para recibir la ejecucion desde la
*clase controlador.
*/
public abstract class AbstractView
{
	protected ServletContext _app = null;
	protected HttpServletRequest _req = null;
	protected AbstractModel _model = null;
	protected String _template = null;
	protected Page _page = null;
	protected ActionConfig _config = null;

	public void init( ServletContext app, HttpServletRequest req,
		AbstractModel model, String template, ActionConfig config )
		throws Exception
	{
		_app = app;
		_req = req;
		_model = model;
		_template = template;
		_page = new Page( _template );
		_config = config;

		// se personalizan los formatos de fechas y
		// decimales, de acuerdo al pais y lenguaje
		// del usuario, obtenidos desde propiedades de
		// sesion
		HttpSession s = req.getSession( false );
		if( s != null )
		{
			String country = (String) s.getAttribute( "user.country" );
			String language = (String) s.getAttribute( "user.language" );

			if( country != null && language != null )
				_page.setLocale( language, country );
		}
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

	public abstract void execute()
		throws Exception;



	public String toString()
	{
		return _page.toString();
	}


	/**
	* Resuelve las partes de la pagina
	*
	*/
	public void resolveParts( DataSource dso, DataSet record )
		throws Exception
	{
		PartsEngine p = new PartsEngine();
		String[] parts = _page.getParts();
		String var = null;
		for( int i = 0; i < parts.length; i++ )
		{
			var = "@part:" + parts[ i ] + "@";
			_page.replace( var,
				p.getPart( parts[ i ], _app, _req, dso, record ) );
		}
	}

	/**
	* Este metodo tiene como objetivo desreferenciar
	* todas las variables internas de la clase, para
	* facilitar la tarea del recolector de basura (garbage
	* collector) que esta presente en la maquina virtual
	* de Java.
	*/
	public void free()
	{
		_app = null;
		_config = null;
		_model = null;
		_page = null;
		_req = null;
		_template = null;
	}
}
