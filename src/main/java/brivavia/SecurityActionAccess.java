/*
 * Default access-map plugin, which looks up an action id in /WEB-INF/action-map.xml and exposes
 * that action's attributes. The parsed root element is held in a static field shared by all
 * instances. It is parsed again on each init unless cache-action-map is "true". Each getter finds
 * the action element again with a linear search on its id attribute, and getActionInfo gathers
 * those values into an ActionMap. isAuthorized separately checks whether the user's role is listed
 * under the action's constraint in security.xml.
 */
package brivavia;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads the ActionMap configuration
 */
public class SecurityActionAccess extends AbstractAccessMap {
	
	/**
	 * init replaces this shared root whenever caching is off, which affects every instance that
	 * reads it.
	 */
	static Element rootActionMap = null;
	
	public void init(HttpServletRequest req, ServletContext app) throws Exception 
	{
		this.req = req;
		this.app = app;		
		
		//Read the Action Map file into an internal Document element
		if (rootActionMap == null || !isCachedActionMap())
		{
			// Parsed again when nothing is cached yet or when caching is off.
			String xml = getResource("/WEB-INF/action-map.xml");
			rootActionMap = (new Document(xml)).getRoot();
		}			
		
		// actionID is replaced by the id taken from the request; PartsEngine overwrites it again
		// after init.
		actionID = getActionID(req);
	}

	public boolean isCachedActionMap() throws Exception {
		String cached = AppProperties.getProperty("cache-action-map");
		// Only the exact text "true" enables caching; " true" with spaces does not.
		if (cached != null && cached.trim().length() > 0 && cached.equals("true"))
			return true;
		
		return false;
	}

	public ActionMap getActionInfo() throws Exception {		
		// Each getter searches the action list again, so this method scans it six times.
		ActionMap info = new ActionMap();
		info.constraint = getConstraint();
		info.configDir  = getConfigDir();
		info.description = getActionAttribute().getAttribute("description");
		info.debug       = getDebug();
		info.includeRequestBody = getIncludeRequestBody();
		info.keepAlive          = getKeepAlive();		
		return info;
	}
	
	public String getConstraint() throws Exception {
		return getActionAttribute().getAttribute("constraint");		
	}
	
	/**
	 * Verifica en el archivo de configuracion security.xml si el rol del usuario
	 * esta autorizado a ejecutar la accion solicitada
	 */
	public boolean isAuthorized(Document secConfig, ActionUser user, ActionMap action) throws Exception 
	{
		Element root            = secConfig.getRoot();
		Element constraintElement = root.getElement(new XPath("security-constraint[@id='"+action.constraint+"']"));
		// A constraint id missing from security.xml is a configuration error, while a missing role
		// below simply means the user is not authorized.
		if (constraintElement == null)
			throw new Exception("Archivo de configuracion /WEB-INF/security.xml: el security-constraint [" + action.constraint + "] no esta definido.");		
		
		// The role must match the full text of a role child element exactly.
		Element roleElement = constraintElement.getElement(new XPath("role[text()='"+user.getRoleName()+"']"));
		if (roleElement == null)
			return false;
		
		return true;
	}
	
	public boolean getKeepAlive() throws Exception {
		String value = getActionAttribute().getAttribute("keep-alive");
		if (value != null && value.equals("true"))
			return true; 
		
		return false;
	}
	
	public boolean getIncludeRequestBody() throws Exception {
		String value = getActionAttribute().getAttribute("include-request-body");
		if (value != null && value.equals("true"))
			return true; 
		
		return false;
	}
	
	public boolean getDebug() throws Exception 
	{
		String value = getActionAttribute().getAttribute("debug");		
		// Unlike keep-alive and include-request-body, debug is true when the attribute is absent.
		// It is false only when the attribute is present and is not "true".
		if (value != null && !value.equals("true"))
			return false;
		
		return true;
	}
	
	public String getConfigDir() throws Exception 
	{
		String configDir = getActionAttribute().getAttributeValue("config-dir");	
		if (configDir == null)
			throw new Exception("El elemento ("+actionID+") no contiene el atributo 'config-dir'. Verifique el archivo /WEB-INF/action-map.xml");
		
		// The config-path-remove text is cut out of configDir; for example, removing "/app" from
		// "/app/parts/menu/" leaves "/parts/menu/".
		Element configPathRemove = getElement("/actions/config-path-remove");
		if (configPathRemove != null)
			configDir = Util.replace(configDir, ""+configPathRemove.getText(), "");
		
		return configDir;
	}
	
	public Element getActionAttribute() throws Exception {
		Element action = null;
		// String.valueOf turns a null actionID into "null", so equals never throws. The loop stops
		// at the first match, so with duplicate ids the earliest element wins.
		String id = String.valueOf(actionID);
		Elements actions = rootActionMap.getElements("action");
		while (action == null && actions.hasMoreElements()) {
			Element candidate = actions.next();
			if (id.equals(candidate.getAttribute("id")))
				action = candidate;
		}
		if (action == null)
			throw new Exception("El archivo action-map.xml no contiene la configuracion solicitada: " + actionID);
		
		return action;
	}

	public Element getElement(String xpath) throws Exception {
		// The XPath is evaluated against the shared root, for example
		// "/actions/config-path-remove".
		return rootActionMap.getElement(new XPath(xpath));
	}
}
