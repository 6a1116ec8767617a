package brivavia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

public abstract class AbstractMasterDetail extends AbstractModel
{
	protected String _sqlMaster = null;
	protected String _sqlDetail = null;
	protected String _linkField = null;
	protected DataSet _master = null;

	public void init( ServletContext app, HttpServletRequest req, DataSource dso, DataSet record, ActionConfig config )
		throws Exception
	{
		super.init( app, req, dso, record, config );
		_sqlMaster = getResource( _config.configDir + "query-master.sql");
		_sqlDetail = getResource( _config.configDir + "query-detail.sql" );
		_linkField = _config.getXmlDocument().getRoot().getElement( "link-field" ).getString();
	}

	public void execute()
		throws Exception
	{
		_master = getMaster();
		storeDataSet( "master", _master );

		// carga el total, si el modelo asi lo requiere
		DataSet total = getGranTotal();
		if( total != null )
			storeDataSet( "gran-total", total );
	}

	public abstract DataSet getMaster()
		throws Exception;

	public DataSet getDetail()
		throws Exception
	{
		String sql = Util.replace( _sqlDetail, "@" + _linkField + "@",
			_master.getValue( _linkField ) );
		return DataBase.get( _dso, sql );
	}

	// este metodo se utiliza para cargar un dataset de una sola fila,
	// con el total acumulado del master de una consulta masterDetail,
	// esto para visualizar un GRAN TOTAL.
	// se almacena con el nombre de gran-total
	public DataSet getGranTotal()
		throws Exception
	{
		// por defecto retorna nulo
		// en las clases hijas se debe implementar el cuerpo del query
		return null;
	}
}
