/*
 * Wraps a request so the user identity comes first from a Principal kept in the session under
 * "framework.user.principal". It falls back to the container's own identity when there is no
 * session or no such attribute. While the filter flag is on, parameter values come back with
 * single quotes doubled and angle brackets turned into HTML entities. getParameterMap builds its
 * map from those filtered values.
 */
package brivavia;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Wrapper de HTTPServletRequest de Brivavia Framework.
 * Cambia el comportamiento básico de getRemoteUser() getUserPrincipal() y isUserInRole()
 */

public class HTTPRequestWrapper extends HttpServletRequestWrapper
{
	/**
	 * On by default; setHttpFilter(false) makes the parameter methods return values unchanged.
	 */
	private boolean HttpFilter = true;


	public HTTPRequestWrapper(HttpServletRequest request)
	{
		super(request);
	}

	public String getRemoteUser()
	{
		Principal user = getUserPrincipal();
		if (user != null)
			return user.getName();
		else
			return null;
	}

	public boolean isUserInRole(String role)
	{
		Principal p = null;
    	// getSession(false) keeps a role check from creating a session.
    	HttpSession s = super.getSession(false);
        if (s!=null)
        	p = (Principal)s.getAttribute("framework.user.principal");
        if (p != null)
        {
				// The session principal must be an ActionUser; its single role name is compared
				// with equals, so the match is case-sensitive.
				ActionUser user = (ActionUser)p;
				return user.getRoleName().equals(role);
        }
        else
        	return super.isUserInRole(role);
	}

	public Principal getUserPrincipal()
	{
		// leer de session
		Principal p = null;
    	HttpSession s = super.getSession(false);
        if (s != null)
        	p = (Principal)s.getAttribute("framework.user.principal");
		if (p != null)
			return p;
		else
		return super.getUserPrincipal();
	}

	public String getParameter(String arg0)
	{
		String v = super.getParameter(arg0);
		if (v != null && HttpFilter)
		{
    		// Example: O'Brien <b> becomes O''Brien &lt;b&gt;.
    		v = Util.replace(v, "'", "''");
    		v = Util.replace(v, "<", "&lt;");
    		v = Util.replace(v, ">", "&gt;");
		}
		return v;
	}

	public String[] getParameterValues(String arg0)
	{
		String[] v = super.getParameterValues(arg0);
		if (v == null)
			return null;
		if (HttpFilter)
			for (int i=0; i<v.length; i++)
			{
				v[i] = Util.replace(v[i], "'", "''");
				v[i] = Util.replace(v[i], "<", "&lt;");
				v[i] = Util.replace(v[i], ">", "&gt;");
			}
		return v;
	}

	public Map getParameterMap()
	{
		return HttpFilter ? filteredParameterMap(this) : super.getParameterMap();
	}

	// Mapa de parametros con los valores filtrados por getParameterValues del request
	static Map filteredParameterMap(HttpServletRequest req)
	{
		Map m = new Hashtable();
		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			// req is this wrapper, so the stored arrays are the filtered values from
			// getParameterValues.
			m.put(name, req.getParameterValues(name));
		}
		return m;
	}

	public void setHttpFilter(boolean filter)throws Exception
	{
		HttpFilter = filter;
	}
}
