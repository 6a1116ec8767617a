/*
 * Turns one action's XML configuration text into public fields that describe the model, view,
 * template, caching, redirect and validation settings of that action. The constructor parses the
 * text, copies each <bind> and <dataset> element into a row of a DataSet table, then merges the
 * paging settings with application-wide values read through AppProperties. It finishes by checking
 * which settings may appear together, and it throws an Exception that names configPath on the
 * first rule broken. The parsed Document is kept, so getProperty can later read any other child
 * element of the root.
 */
package brivavia;

import java.sql.Types;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

public class ActionConfig {
    public String modelClass =null;
    public String viewClass = null;
    public String template =null;
    public String contentType=null;
    public String expires =null;
    public boolean cache =false;
    public String nextAction = null;
    public String nextActionType = null;
    public String recordDef =null;
    public String onEmpty =null;
    public String onEmptySource =null;
    /**
     * One row per <bind> element, holding the six string columns that the constructor declares
     * before it adds any row.
     */
    public DataSet bind = new DataSet();
    /**
     * One row per <dataset> element, holding its id and persist attributes.
     */
    public DataSet datasets = new DataSet();
    protected Document _doc = null;
    public String configDir = null;
    public String configPath = null;
    /**
     * Used only as a label in toString; it changes to "cache" when the configuration contains a
     * <cache> element.
     */
    String cache_control = "no-cache";

    public String pagedDS = null; // Plantilla de screen para la paginación
    /**
     * Stays 0 unless a paged-dataset source is configured; in that case the constructor guarantees
     * a value greater than zero or throws.
     */
    public int pagedRowMax=0; // Número máximo de registros por página
    public String pagedDSName=null; // Dataset que se utilizará para crear la paginación


    /**
     * Default constructor.
     */
    public ActionConfig() {
    }

    /**
     * Creates a configuration object from an XML configuration document.
     */
    public ActionConfig(String xml, String _configDir, String _configPath) throws Exception {
        configPath = _configPath;
        configDir = _configDir;
        // Columns must exist before the loops below call setValue with these same names.
        bind.append("type", Types.VARCHAR);

        bind.append("control-name", Types.VARCHAR);
        bind.append("field-name", Types.VARCHAR);
        bind.append("source", Types.VARCHAR);
        bind.append("tag", Types.VARCHAR);
        bind.append("encode", Types.VARCHAR);
        datasets.append("id", Types.VARCHAR);
        datasets.append("persist", Types.VARCHAR);

        _doc = new Document(xml);
        Element root = _doc.getRoot();
        // The validation block at the end of the constructor checks which of these values may be
        // set together.
        modelClass = root.getElement("model-class").getTextString();
        viewClass = root.getElement("view-class").getTextString();
        template = root.getElement("template").getTextString();
        contentType = root.getElement("content-type").getTextString();
        expires = root.getElement("expires").getTextString();

        String value = null;


        // A <cache> element takes precedence and no-cache is read only when it is absent; for
        // example <cache>true</cache> gives cache=true, <no-cache>true</no-cache> gives false and
        // <no-cache>false</no-cache> gives true.
        Element valueE = root.getElement("cache");
        if(valueE!=null){
            cache_control = "cache";
            value = valueE.getTextString();
            cache = value.equals("true");

        }else{
            value = root.getElement("no-cache").getTextString();
            if(value!=null)
                cache = !value.equals("true");
        }
        recordDef = root.getElement("record-def").getTextString();
        nextAction = root.getElement("next-action").getTextString();
        onEmpty = root.getElement("on-empty").getTextString();

        // Leer la configuracion del Paginado de los registros devuelto por el model.
        String pagedRowMaxS= "";
        // Text is the paging template, the source attribute names the dataset to page, and
        // rows-max gives the page size; paging is set up further down only when source is present.
        if(root.getElement("paged-dataset")!=null){
            pagedDS = root.getElement("paged-dataset").getTextString();
            pagedDSName = root.getElement("paged-dataset").getAttribute("source");
            pagedRowMaxS  = root.getElement("paged-dataset").getAttribute("rows-max");
        }
        // These come from AppProperties, so AppProperties.init must run before any ActionConfig is
        // built; before that they are null and only the file settings or the default page size of
        // 10 apply.
        String pagingRowsMax = AppProperties.getProperty("paged-dataset-rows-max");
        String pagingStyle = AppProperties.getProperty("paged-dataset-style");
        String pagingForce = AppProperties.getProperty("paged-dataset-force");

        // The attribute is read only when the element's text was found, which also implies the
        // element exists.
        if (onEmpty!=null){
            onEmptySource = root.getElement("on-empty").getAttribute("source");
        }
        if (nextAction!=null){
            nextActionType = root.getElement("next-action").getAttribute("type");
        }

        Element e;

        Elements ee = root.getElements("bind");
        while(ee.hasMoreElements()){
            e = ee.next();
            // addNew starts a new row and the setValue calls that follow fill that row with the
            // attributes of the current element.
            bind.addNew();
            bind.setValue("type",e.getAttribute("type"));
            bind.setValue("source",e.getAttribute("source"));
            bind.setValue("control-name",e.getAttribute("control-name"));
            bind.setValue("field-name",e.getAttribute("field-name"));
            bind.setValue("tag",e.getAttribute("tag"));
            bind.setValue("encode",e.getAttribute("encode"));
        }
        // The cursor is moved with first() only when at least one binding was loaded.
        if(bind.count()>0){
            bind.first();
        }

        Elements dsets = root.getElements("dataset");
        while(dsets.hasMoreElements())
        {
            e = dsets.next();
            datasets.addNew();
            datasets.setValue("id",e.getAttribute("id"));
            datasets.setValue("persist",e.getAttribute("persist"));

        }

        // Establecer las propiedades de Paginación de DataSet
        if(pagedDSName!=null){

            // With paged-dataset-force=true the application values replace the file values; for
            // example rows-max="50" in the file and paged-dataset-rows-max=25 give pagedRowMax=25.
            if (pagingForce!=null && pagingForce.equals("true")){
                pagedDS = pagingStyle;
                pagedRowMaxS = pagingRowsMax;
            }else{
                // Determinamos la forma de la paginación. Configuración de config.xml tiene prioridad sobre app_properties.xml.
                if(pagedDS==null){
                    pagedDS = pagingStyle;
                }
                // Determinamos el número máximo de filas.
                if(pagedRowMaxS == null && pagingRowsMax!=null){
                    pagedRowMaxS = pagingRowsMax;
                }
            }

            // The default of 10 applies only when neither the file nor the application properties
            // give a row count.
            if(pagedRowMaxS == null)
                pagedRowMaxS = "10";  // Asignar un valor por defecto si no se especificó en ningún lugar.

            try{
                // For example "abc" fails to parse and "0" hits the explicit throw; both are
                // caught and replaced by one message that names configPath.
                pagedRowMax = Integer.parseInt(pagedRowMaxS);
                if(pagedRowMax <= 0 )
                    throw new Exception("");
            }
            catch(Exception ex){
                throw new Exception("Error en " + configPath + ". Se debe especificar el número de registos por página, mayor a cero, en el atributo 'rows-max' del elemento 'paged-dataset' O en app_properties.xml especificar la propiedad 'paged-dataset-rows-max' indicando igualmente el número de registros por páginas. Las configuraciones en config.xml tienen prioridad a las especificadas en app.properties.");
            }
        }


        // Validaciones
        if(viewClass!=null && template==null)
            throw new Exception("Error en " + configPath + ": El template no puede ser nulo si va a usar un view.");

        // A view and a template must be given together, and every action needs a view, a model or
        // both.
        if(viewClass==null && template!=null)
            throw new Exception("Error en " + configPath + ": El view no puede ser nulo si va a usar un template.");

        if(viewClass==null && modelClass==null)
            throw new Exception("Error en " + configPath + ": El view y el model no pueden ser ambos nulos en una misma accion.");

        // record-def, on-empty and next-action are each allowed only when a model class is set.
        if(recordDef!=null && modelClass==null)
            throw new Exception("Error en " + configPath + ": Especifico un record.xml pero el modelo es nulo; no puede validar una forma si no usa un model.");

        if(onEmpty!=null && modelClass==null)
            throw new Exception("Error en " + configPath + ": No se puede usar el elemento on-empty si el model es nulo.");

        if(nextAction!=null && modelClass==null)
            throw new Exception("Error en " + configPath + ": No se puede usar el elemento next-action si el model es nulo. Un redirect solo se ejecuta luego de completar la transaccion de un model.");
    }


    /**
     * Returns the Document parsed by the constructor; after the default constructor it is null.
     */
    public Document getXmlDocument(){
        return _doc;
    }

    /**
     * Returns this configuration object in string representation.
     */
    public String toString() {
        // Produces an HTML fragment with <br> and <b> tags; the caching line is labelled "cache"
        // or "no-cache" according to which element was read.
        String header = new StringBuilder("Configuration:<br> ").
            append("<br><b>model:</b> ").append(this.modelClass).
            append(" <br><b>view:</b> ").append(this.viewClass).
            append(" <br><b>template:</b> ").append(this.template).
            append(" <br><b>content-type:</b> ").append(this.contentType).
            append(" <br><b>expires:</b> ").append(this.expires).
            append(" <br><b>").append(cache_control).append(":</b> ").append(this.cache).
            append(" <br><b>record-def:</b> ").append(this.recordDef).
            append(" <br><b>next-action:</b> ").append(this.nextAction).
            append(" <br><b>next-action-type:</b> ").append(this.nextActionType).
            append(" <br><b>Template de Paginación:</b> ").append(this.pagedDS).
            append(" <br><b>Máximo de Registros por Página:</b> ").append(this.pagedRowMax).
            append(" <br><b>DataSet a Paginar:</b> ").append(this.pagedDSName).toString();


        // The binding table follows the header, rendered by DataSet.toString.
        String binds = bind.toString();
        return new StringBuilder(header).append("<br><br>DATA-BINDINGS").append(binds).toString();
    }

    public String getProperty(String parameter)
    {


        Document doc = this.getXmlDocument();
        Element el_Root = doc.getRoot();

        // Looks only at direct children of the root with this name and returns null when none
        // exists, so missing optional settings read as null.
        if (el_Root.getElement(parameter)==null)
          return null;
        else
          return el_Root.getElement(parameter).getTextString();


    }



}
