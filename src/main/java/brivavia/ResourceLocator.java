/*
 * Static entry point that loads the resource-locator plugin on first use and passes every
 * getResource call to it. The class comes from framework.resource.locator-class-name, with
 * brivavia.ResourceLocatorDefault as the default. The single plugin instance is shared by all
 * callers and is initialised with the ServletContext of the first call.
 */
package brivavia;

import javax.servlet.ServletContext;

/**
 * Loads the plugin for resource retrieval
 */
public class ResourceLocator {

	static AbstractResourceLocator plugin = null;

	public static void getResourceLocator(ServletContext app) throws Exception {
		String className = null;
		try 
		{
			className =	AppProperties.getProperty("framework.resource.locator-class-name");
			
			if (className == null)
				className = "brivavia.ResourceLocatorDefault";
			
			AbstractResourceLocator loaded = (AbstractResourceLocator) Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
			loaded.init(app);
			// plugin is assigned only after init succeeds, so a failed load leaves it null and the
			// next call tries again.
			plugin = loaded;
		} 
		catch (Exception e) 
		{
			String msg = "No se pudo cargar el Plugin para Recuperación de Recursos [" + className + "] " +
			             "ServletContext: " + app + ". " + e.getMessage();
			System.err.println(msg);
			throw new Exception(msg);
		}
	}

	public static String getResource(ServletContext app, String path, Object reference) throws Exception {
		try 
		{
			if (plugin == null) 
				getResourceLocator(app);
			
			return plugin.getResource(path, reference);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			String msg = e.getMessage();
			System.err.println(msg);
			// The error is rethrown as a plain Exception holding only the message; the original
			// type and cause are dropped after the stack trace is printed.
			throw new Exception(msg);
		}
	}
}
