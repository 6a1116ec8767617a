/*
 * Renders a single part to a string. The part id is resolved to a configuration directory through
 * an access-map plugin, whose class is named in security.xml. The PartConfig in that directory is
 * loaded, and the model runs if one is configured: it is validated first when form values are
 * given, then executed. The template is then loaded, and the view is built from it and the model,
 * executed and turned into text. Model and view are freed only after the output string has been
 * taken.
 */
package brivavia;

import electric.xml.Document;
import electric.xml.Element;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

/**
 * Este objeto es responsable de toda la logica asociada al procesamiento
 * de cada parte.
 */
public class PartsEngine {

	/**
	 * partID gets a leading slash, so "menu" becomes the action id "/menu".
	 */
	public String getPart(String partID, ServletContext app, HttpServletRequest req, DataSource dso, DataSet formValues) throws Exception {

		//Agregar / al inicio del identificador de la parte
		partID = "/"+partID;
		
		String template = null;
		AbstractModel model = null;
		AbstractView view = null;
		AbstractAccessMap access = getActionAccess(partID,req, app);
		ActionMap action = access.getActionInfo();
		
		//Load the Action Configuration file
		String fileName = action.configDir+"config.xml";
		// configDir and the file name are joined with no separator, so configDir must end in a
		// slash; "/parts/menu/" gives "/parts/menu/config.xml".
		ActionConfig config = new PartConfig(getResource(fileName, app), action.configDir, fileName);
		
		//Create model object
		if (config.modelClass != null) {
			model = (AbstractModel)Thread.currentThread().getContextClassLoader().loadClass(config.modelClass).newInstance();
			model.init(app, req, dso, formValues, config);
			// Validation runs only when form values are supplied. A failure throws FormException
			// with the model's errors before execute is reached.
			if ( formValues != null) {
				if (!model.isValid())
					throw new FormException(model.getErrors());
			}
			model.execute();
		}
			
		//Get the template
		template = getResource(action.configDir + config.template, app);
				
		//Create view object
		view = (AbstractView)Thread.currentThread().getContextClassLoader().loadClass(config.viewClass).newInstance();
		// The view receives a null model when the part has no model-class.
		view.init(app, req, model, template, config);
		view.execute();
				
		//Once the parts is generated remove the internal objects
		String output = view.toString();
		
		// The output is captured before free is called, so releasing model and view cannot affect
		// the returned text.
		if (model != null)
			model.free();
		if (view != null)
			view.free();
		
		template = null;
		model = null;
		view = null;
		formValues = null;
		config = null;
		
		return output;
	}
	
	public String getResource(String path, ServletContext app) throws Exception {
		return ResourceLocator.getResource(app, path, this);
	}

	private AbstractAccessMap getActionAccess(String partID, HttpServletRequest req, ServletContext app) throws Exception {
		// security.xml is read and parsed on every call. Without an accessmap-plugin element, the
		// default plugin class is used.
		Document secDocument = new Document( getResource("/WEB-INF/security.xml", app));
		Element pluginElement = secDocument.getRoot().getElement("accessmap-plugin");
		String pluginName = null;
		
		if (pluginElement == null)
			pluginName = "brivavia.SecurityActionAccess";
		else
			pluginName = pluginElement.getTextString();
	
		AbstractAccessMap accessMap = (AbstractAccessMap)Thread.currentThread().getContextClassLoader().loadClass(pluginName).newInstance();
		accessMap.init(req, app);
		// The plugin's init sets actionID from the request, so it is overwritten here afterwards
		// to make the part id the one that getActionInfo looks up.
		accessMap.actionID = partID;
		
		return accessMap;
	}
}
