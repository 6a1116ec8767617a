/*
 * Contract for an application property source, set up from the servlet context and a DataSource
 * and read either whole or by name.
 */
package brivavia;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

public abstract class AbstractProperties
{
	public abstract void init( ServletContext app, DataSource dso )
		throws Exception;

	public abstract Properties getProperties()
		throws Exception;

	public abstract String getProperty( String name )
		throws Exception;
}
