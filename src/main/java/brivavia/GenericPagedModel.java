package brivavia;

/**
 * Esta clase requiere que las acciones que Paginen datos con este Generic Model ya
 * hayan definido una lista de resultados disponibles en un Objeto DataSet llamado 'dataset'.
 * Por ejemplo en el cargarDatos podria hacer: setSessionAttribute("dataset", ds)
 * donde ds es un datset. Tambien debe tener definida la configuracion paged dataset en el config.xml.
 * Esto permitira definir el total de datos a mostrar por pagina y en que DataSet se va a cargar la pagina
 * deseada.
 * Tambien hay q especificar la estructura para el control del indice de paginas y la plantilla o template
 * donde van los datos. Esto se especifica con los nombre de las plantillas que apuntan a ellas.
 *
 * <ol>
 *    <li>pnext - Pagina Siguiente</li>
 *    <li>pprev - Pagina Previa</li>
 *    <li>p - Pagina Seleccionada</li>
 * </ol>
 */

public class GenericPagedModel extends AbstractModel
{

	public GenericPagedModel()
	{
	}

	public void execute() throws Exception
	{

	  int p = 0;
	  int pprev=0;
	  int pnext=0;
	  p = Integer.parseInt(_record.getValue("pagenumber"));
	  DataSet x=null;

	  // obtener datos en sesion
	  DataSet ds = (DataSet)_req.getSession().getAttribute("dataset");
	  if (ds == null)
	  	throw new Exception("Invalid Session: object no longer in session attributes (dataset)");

	  if (ds.count() > 0)
	  {
			x = ds.getPage(p);
			if (p < ds.getPageCount())
				pnext = p + 1;
			else
				pnext = ds.getPageCount();
			if (p > 1)
				pprev = p - 1;
			else
				pprev = 1;
		_record.setValue("recordcount", String.valueOf(ds.count()));
		_record.setValue("pagecount", String.valueOf(ds.getPageCount()));
		_record.setValue("pageprev", String.valueOf(pprev));
		_record.setValue("pagenext", String.valueOf(pnext));
	  }
	  else
	  	x = new DataSet();
		storeDataSet("page", x);
		storeDataSet("record", _record);
	}
}
