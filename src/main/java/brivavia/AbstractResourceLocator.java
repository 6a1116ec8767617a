/*
 * Contract for loading resources as Strings by ID, set up with the servlet context.
 */
package brivavia;

import javax.servlet.ServletContext;

public abstract class AbstractResourceLocator
{
	public abstract void init( ServletContext app )
		throws Exception;

	public abstract String getResource( String resourceID, Object requestor )
		throws Exception;
}
