package brivavia;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GenericView extends AbstractView
{

	public void execute() throws Exception
	{
	    boolean empty = false;

		// STEP 1. TOMAR CONTENT-TYPE e INICIALIZAR FORMAT-UTIL
		_page.setContentType(_config.contentType);
		_page.setFormats(getResource("/WEB-INF/format-mask.xml"));

		// STEP 2. SI EMPTY ----> CARGAR PLANTILLA-MENSAJE Y NO HACER NADA MAS
		if (_config.onEmpty!=null)
			if (_model.getDataSet(_config.onEmptySource).count()==0)
			{
				empty = true;
				_page.setTemplate(getResource("/WEB-INF/templates/"+_config.onEmpty));
			}

		// STEP 3. ATAR DATOS
		if (_config.bind.count() > 0 && !empty)
		{
			if (_model==null)
			    throw new Exception("Esta Accion tiene configurado data-bindings en su respectivo config.xml, sin embargo, No existe un modelo configurado que resuelva los DataSet nombrados en los Bindings. Cree y Configure un Modelo o Remueva los Bindings del config.xml.");

			while (_config.bind.next())
			{
				String type = _config.bind.getValue("type");
				String tag = _config.bind.getValue("tag");
				String source = _config.bind.getValue("source");
				String controlName = _config.bind.getValue("control-name");
				String fieldName = _config.bind.getValue("field-name");
				boolean encode = _config.bind.getValue("encode")!=null && _config.bind.getValue("encode").equals("true");
				_page.setEncodeValue(encode);

				DataSet ds = _model.getDataSet(source);

				//--------------------------------------
				// binding de repeticion simple (repeat)
				//--------------------------------------
				if (type.equals("repeat"))
				{
					//si es un dataset configurado como paginado resuelve el paging
					if (_config.pagedDSName != null && source.equals(_config.pagedDSName))
					{
						ds.setPageSize(_config.pagedRowMax);
						int pageNumber = 1;
						HttpSession session = this.getSessionContext(_req);
						String pageNumberS = session == null ? null : (String)session.getAttribute(getActionID()+".framework.page.current-page");
						if(isNumeric(pageNumberS))
							pageNumber = Integer.parseInt(pageNumberS);
						if(pageNumber < 1 )
							pageNumber = 1;
						if(pageNumber > ds.getPageCount())
							pageNumber = ds.getPageCount();
						if(ds.getPageCount() == 0)
							_page.repeat(ds, tag);
						else
						{
							_page.repeat(ds, pageNumber ,tag);
						}
						_page.replace("@page_index@",getPageIndexControl(ds,pageNumber));
					}
					else
						_page.repeat(ds, tag);
				}
				//--------------------------------------
				// binding de 1-registro-a-la-vez (replace)
				//--------------------------------------
				else if (type.equals("replace"))
				{
					if (ds.count() > 0)
						_page.setFormValues(ds);
				}
				//--------------------------------------
				// binding de 1-val-a-la-vez (select - select/multiple - checkbox - radio)
				//--------------------------------------
				else if (type.equals("select"))
				{
					if (ds.count() > 0)
					{
						if (ds.cursorPos() == -1)
							ds.next();
						_page.selectItem(controlName, ds.getValue(fieldName));
					}
				}
				else if (type.equals("select-checkbox"))
				{
					if (ds.count() > 0)
						_page.selectCheckBox(controlName, ds, fieldName);
				}
				else if (type.equals("select-radio"))
				{
					if (ds.count() > 0)
						ds.first();
					ds.next();
					_page.selectRadio(controlName, ds.getValue(fieldName)); 
				}
				else if (type.equals("select-multiple"))
				{
					if (ds.count() > 0) 
						_page.selectItem(controlName, ds, fieldName);
				}
				else
				{
					throw new Exception("BINDING TYPE not supported: "+type);
				}
			}
		}
	}// fin del metodo execute()

/*----------------------------------------------------------
Metodos para implementar la paginación dentro de este generic View  
----------------------------------------------------------*/
	/**
	*
	* Este metodo se encarga de generar el Dataset para reemplazar los valores del index de paginas
	* Debe existir una plantilla llamada <nombre del datset de paginación>(pagedDS)_current y otra 
	* <nombre del datset de paginación>(pagedDS)_available
	*
	* @param ds DataSet conteniendo todos los resultados.
	* @param pagenumber pagina actual.
	* @return DataSet ds_index conteniendo los datos para controlar el indice de paginas
	* @throws Exception
	*/

	public DataSet getPageIndex(DataSet ds,int pagenumber)throws  Exception{
	
		DataSet _datos=null;
		String indice="";
		String currentPage= null;
		String availablePage= null;
		
		String pathTemplateCurrent="/WEB-INF/templates/"+_config.pagedDS+"_current";
		String pathTemplateAvailable="/WEB-INF/templates/"+_config.pagedDS+"_available";
		
		try{
			currentPage=getResource(pathTemplateCurrent);
			availablePage=getResource(pathTemplateAvailable);
		}
		catch(Exception e){
			throw new Exception("No se pudieron cargar las plantillas de paginación. '"+pathTemplateCurrent+"' y '"+pathTemplateAvailable+"'. "+
			"Especifique la plantilla de Presentación del Índice de Páginas en el config.xml (Elemento 'paged-dataset') "+
			"o en app_properties.xml (Propiedad paged-dataset-style). "+e.getMessage());
		}
		
		if(ds.getPageCount()> 0){
			_datos = new DataSet(ds.getPageCount()+2);
			_datos.append("page_number",Types.VARCHAR);
			_datos.append("page_current",Types.VARCHAR);
			for (int i=1;i<=ds.getPageCount();i++){
			
				if(pagenumber == i)
					indice=currentPage;
				else 
					indice=availablePage;
					
				indice= Util.replace(indice,"@page_number@",i+"");
				_datos.addNew();
				_datos.setValue("page_number",indice);
				
			}
			
			
			return _datos;
			
		}
		else{
		
			//colocar solo una pagina en el dataset De paginas
			_datos = new DataSet(1);
			_datos.append("page_number",Types.VARCHAR);
			_datos.append("page_current",Types.VARCHAR);
			
		}
	
		return _datos;
	}

	public String getActionID() throws Exception
	{
		String idAction = _req.getRequestURI();
		idAction = idAction.substring(idAction.lastIndexOf("/"));
		//quitar barra inicial
		if(idAction.startsWith("/") && idAction.length() > 1 )
			idAction = idAction.substring(1,idAction.length());
		return idAction;
	}
	
		/**
	*
	* Este metodo se encarga de generar el HTML para controlar el indice de paginas
	*
	* @param ds DataSet conteniendo todos los resultados.
	* @param pageNumber pagina actual.
	* @return String con el Html generado
	* @throws Exception
	*/

	public String getPageIndexControl(DataSet ds,int pageNumber)throws  Exception{
	
		
	    String prevPage="1";
	    String nextPage=new Integer(ds.getPageCount()).toString();
	    
	    //calcular la proxima y la previa para controlar el indice
	    if(pageNumber> 1 )
	    	prevPage = new Integer(pageNumber-1).toString();
	    if(pageNumber< ds.getPageCount())
	    	nextPage = new Integer(pageNumber+1).toString();
	    String pindex = getPageIndexControl(getPageIndex(ds,pageNumber));
	    pindex = Util.replace(pindex , "@page_records_total@",ds.count()+"");
	    pindex = Util.replace(pindex , "@page_previous@",prevPage+"");
	    pindex = Util.replace(pindex , "@page_next@",nextPage+"");
	    pindex = Util.replace(pindex , "@page_total@",ds.getPageCount()+"");
	    pindex = Util.replace(pindex , "@page_current@",pageNumber+"");
	    return pindex;
	}
	
	/**
	*
	* Este metodo se encarga de generar el HTML para controlar el Índice de Paginas
	*     Genera la plantilla para el indice de páginas, ubicada en /WEB-INF/templates/ con el
	*     nombre configurado para el dataset paginado.
	*
	* @param dsIndex DataSet conteniendo los datos para reemplazar el indice.
	* @return String con el Html generado
	* @throws Exception
	*/

	public String getPageIndexControl(DataSet dsIndex)throws  Exception
	{
	    String indexTemplate = getResource("/WEB-INF/templates/"+_config.pagedDS);
	    	Page p = new Page(indexTemplate);
	    HttpSession session = this.getSessionContext(_req);
	    String param = session == null ? null : (String)session.getAttribute(getActionID()+".framework.page.query-string");
	    if(param == null)
	    	param="";
	    p.replace("@page_action@",getActionID());
	    p.replace("@page_last@",dsIndex.count()+"");
	    p.repeat(dsIndex,"page_index");
	    return p.getPage();
	}
	
		/**
	*
	* Valida si cadena es numerica.
	*
	* @param number cadena con numero.
	* @return boolean
	* @throws Exception
	*/

	public boolean isNumeric(String number)throws Exception
	{
		try{
			number = Util.replace(number,".","");
			Double dNumber = new Double(number);
			dNumber.doubleValue();
			}
		catch(Exception exc){
			return false;
		}
		return true;
	}
	
	
	public HttpSession getSessionContext(HttpServletRequest request)throws Exception
	{
		HttpSession session = request.getSession(false);
		if(session != null)
			return session;
		else 
			return null;
	
	}
}
