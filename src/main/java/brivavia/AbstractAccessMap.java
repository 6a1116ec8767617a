/*
 * Base for access checks: subclasses set up from the request and servlet context in init, return
 * the action's ActionMap, and decide whether an ActionUser is authorized against an XML document.
 */
package brivavia;

import electric.xml.Document;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public abstract class AbstractAccessMap
{
	public HttpServletRequest req = null;
	public String actionID = null;
	public ServletContext app = null;

	public abstract void init( HttpServletRequest req, ServletContext app )
		throws Exception;

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void debug( String text )
	{
	}

	public abstract ActionMap getActionInfo()
		throws Exception;

	public abstract boolean isAuthorized( Document xml, ActionUser usr, ActionMap map )
		throws Exception;

	public String getResource( String resourceID )
		throws Exception
	{
		return ResourceLocator.getResource( this.app, resourceID, this );
	}

	public String getActionID( HttpServletRequest req )
		throws Exception
	{
		String path = req.getRequestURI();
		// Keeps the leading slash, so "/app/list.do" gives "/list.do"; a URI with no slash makes
		// lastIndexOf return -1, and substring then throws.
		path = path.substring( path.lastIndexOf( "/" ) );
		return path;
	}
}
