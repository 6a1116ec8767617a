/*
 * Base for looking up a user's display name and email by username; init stores an XML string in a
 * package-visible field for subclasses.
 */
package brivavia;

public abstract class AbstractUserInfo
{
	String _xml = null;

	public void init( String xml )
		throws Exception
	{
		_xml = xml;
	}

	public abstract String getDisplayName( String userName )
		throws Exception;

	public abstract String getEmail( String userName )
		throws Exception;
}
