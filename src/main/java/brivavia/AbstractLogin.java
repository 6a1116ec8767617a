/*
 * Login base: init stores an XML string in a package-visible field, and subclasses turn
 * credentials and the request into an ActionUser.
 */
package brivavia;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractLogin
{
	String _xml = null;

	public void init( String xml )
		throws Exception
	{
		_xml = xml;
	}

	public abstract ActionUser login( String username, String password, HttpServletRequest req )
		throws Exception;
}
