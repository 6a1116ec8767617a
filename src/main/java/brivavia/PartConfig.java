/*
 * Parses the XML configuration of a part into the inherited ActionConfig fields: model class, view
 * class, template, content type and the on-empty setting. It also adds one row to the bind data
 * set per bind element and one row to the datasets data set per dataset element. Column
 * definitions are added before the XML is read, because the row loops write into those columns.
 * Required values are checked only after everything has been parsed, and a violation throws an
 * exception that names configPath.
 */
package brivavia;

import java.sql.Types;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

public class PartConfig extends ActionConfig {

	/**
	 * configPath and configDir are set first so the error messages below can include the path.
	 */
	public PartConfig(String xml, String _configDir, String _configPath) throws Exception {
		
		configPath = _configPath;
		configDir  = _configDir;
		
		//Build internal datasets
		bind.append("type",           Types.VARCHAR);
		// These columns must exist before the bind loop calls setValue with the same names.
		bind.append("control-name",   Types.VARCHAR);
		bind.append("field-name",     Types.VARCHAR);
		bind.append("source",         Types.VARCHAR);
		bind.append("tag",            Types.VARCHAR);
		bind.append("encode",         Types.VARCHAR);

		datasets.append("id", Types.VARCHAR);
		datasets.append("persist", Types.VARCHAR);
		
		//Read XML File
		_doc = new Document(xml);
		Element root = _doc.getRoot();
		
		//Read Model Class
		modelClass = getProperty("model-class");

		//Read View Class 
		viewClass = root.getElement("view-class").getTextString();
		
		//Read Template File
		template = root.getElement("template").getTextString();
		
		//Content Type
		contentType = root.getElement("content-type").getTextString();
		
		//On Empty
		onEmpty = getProperty("on-empty");
		// onEmptySource is read only when an on-empty value was found.
		if (onEmpty != null)
			onEmptySource = root.getElement("on-empty").getAttribute("source");
		
		//Read Bind Objects
		Elements bindElements = root.getElements("bind");
		Element bindElement;
		// Each bind element becomes one new row, with the six attributes copied as getAttribute
		// returns them.
		while(bindElements.hasMoreElements()) {
			bindElement = bindElements.next();
			
			bind.addNew();
			
			bind.setValue("type",         bindElement.getAttribute("type"));
			bind.setValue("source",       bindElement.getAttribute("source"));
			bind.setValue("control-name", bindElement.getAttribute("control-name"));
			bind.setValue("field-name",   bindElement.getAttribute("field-name"));
			bind.setValue("tag",          bindElement.getAttribute("tag"));
			bind.setValue("encode",       bindElement.getAttribute("encode"));
		}
		// Moves the cursor back to the first row for later readers, and is skipped when no bind
		// elements were found.
		if (bind.count() > 0) 
			bind.first();
		
		//Read Dataset elements
		Elements datasetElements = root.getElements("dataset");
		Element datasetElement;
		while(datasetElements.hasMoreElements()) {
			datasetElement = datasetElements.next();
			datasets.addNew();
			datasets.setValue("id", datasetElement.getAttribute("id"));
			datasets.setValue("persist", datasetElement.getAttribute("persist"));				
		}
		
		//Validate required parameters
		if (viewClass == null) {
			// This check runs after all parsing, so a file without a view class is still read in
			// full before it is rejected.
			throw new Exception("Error en "+ configPath+": El View no puede ser nulo.");
		}
		if (template == null) {
			throw new Exception("Error en "+ configPath+": El Template no puede ser nulo.");
		}
		// on-empty is allowed only together with a model class.
		if (onEmpty != null && modelClass == null) {
			throw new Exception("Error en "+ configPath+": No se puede usar el elemento on-empty si el model es nulo.");			
		}
	}
}
