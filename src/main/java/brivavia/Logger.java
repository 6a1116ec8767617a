package brivavia;

import java.util.Hashtable;

import javax.servlet.ServletContext;

/**
* Clase encargada de mostrar las trazas de la aplicación.<br>
* Para determinar si debe de mostrarse el 'Debug Log' de la aplicación, se lee la
* propiedad <code>'logger-enabled'</code> de las propiedades de la aplicación.<br><br>
* Este Logger funciona sobre un plugin. Esto permite utilizar distintos tipos de objeto
* que se encarguen de manejar las trazas de la aplicación.<br>
* <b>NOTA</b> Para cambiar el plugin del Logger se usa la propiedad
* <code>'logger-pluging'</code>.
* Por defecto se usa el plugin <code>"brivavia.logger.Log4j"</code>
*
* @see      brivavia.AppProperties
* 
**/


public class Logger
{
	static AbstractLogger Log = null;
	static String defaultPlugin = "brivavia.logger.Log4j";
	static String LoggerPluging = defaultPlugin;


public static void init(Hashtable ht)
{
    if (Log != null)
    	return;

	ServletContext app = null;
	if (ht != null)
    	app = (ServletContext)ht.get("ServletContextApp");

// 1. Fijar plugin desde las propiedades ---------------------------------------------------
	if (app != null)
    {
        String plg = null;
        try
        {
        	plg = AppProperties.getProperty("logger-pluging");
        }
        catch (Exception x)
        {
        	plg = null;
        }
		if (plg != null)
			LoggerPluging = plg;
    }
// 2. Cargar Plugin y arrancar ------------------------------------------------------------    
   	if (LoggerPluging != null)
   	{
		try
		{
			loadPlugin(LoggerPluging);
			if (Log == null)
			    loadPlugin(defaultPlugin);
			Log.init(ht);
		}
		catch (Exception e)
		{
          	System.err.println("Brivavia.Logger: Error: No se pudo cargar la clase Pluging ("+LoggerPluging+") definida en web.xml ni el predefinido ("+defaultPlugin+") "+e.getMessage());
		}
	}
}

public static void debug(Object cls,String text)
{
	if (Log == null) 
    {
    	init(null);
	    if (Log == null)
	    	return;
	    Log.debug(cls,"Iniciando el Logger desde el Logger");
    }
	if (isTraceEnabled())
	    Log.debug(cls,text);
	else
		close();
}

public static void debug(Object cls,String text,Throwable t)
{
	if (Log == null) 
    {
    	init(null);
	    if (Log == null)
	    	return;
	    Log.debug(cls,"Iniciando el Logger desde el Logger");
    }
	if (isTraceEnabled())
	    Log.debug(cls,text,t);
	else
		close();
}

public static void error(Object cls,String text)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.error(cls,text);
	else
		close();
}

public static void error(Object cls,String text,Throwable t)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.error(cls,text,t);
	else
		close();
}

public static void warning(Object cls,String text)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.warning(cls,text);
	else
		close();
}

public static void warning(Object cls,String text,Throwable t)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.warning(cls,text,t);
	else
		close();
}

public static void info(Object cls,String text)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.info(cls,text);
	else
		close();
}

public static void info(Object cls,String text,Throwable t)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.info(cls,text,t);
	else
		close();
}

public static void fatal(Object cls,String text)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.fatal(cls,text);
	else
		close();
}

public static void fatal(Object cls,String text,Throwable t)
{
	if (Log == null) 
	{
		init(null);
		if (Log == null)
			return;
		Log.debug(cls,"Iniciando el Logger desde el Logger");
	}
	if (isTraceEnabled())
		Log.fatal(cls,text,t);
	else
		close();
}

public static void setPluginName(String name)
{
	if(name != null)
		LoggerPluging = name;
	else
		System.err.println("brivavia.Logger.setPluginName(): El nombre del plugin Logger no puede ser Nulo.");
}


public static String getPluginName()
{
	return LoggerPluging;
}
/**
*
* Carga la clase del plugin y la instancia
*
*/

public static void loadPlugin(String pluginName)
{
  try
  {
		Log   = (AbstractLogger)Thread.currentThread().getContextClassLoader().loadClass(pluginName).newInstance();
    }
    catch (Exception e)
    {
			System.err.println("Brivavia.Logger: Error: No se pudo cargar la clase Pluging '"+pluginName+"' definida en web.xml (context-param: 'logger-pluging'). Verifique que la clase exista o esté bien definida. Descripción del error: "+e.getMessage());
    }
}

public static boolean close()
{
	try
	{
		return Log.close();
	}
	catch (Exception e)
	{
		System.err.println("Brivavia.Logger: Error: No se pudo desactivar el Plugin de Logger. "+e.getMessage());
		return false;
	}
}

/**
*
* Validacion para ver si esta activado el Log para no enviar al debug.
*
* Obtiene la propiedad "logger-enabled" del arreglo de propiedades.
*
* Retorna false si no se ha activado el debug o si no se pudo obtener el valor de
* la propiedad 'logger-enabled'
*
* @return true, se ha activado el debug.
* @return false, NO se ha activado el debug
**/

public static boolean isTraceEnabled()
{
  try
  {
	String enabled = AppProperties.getProperty("logger-enabled");
	if (enabled == null  || !enabled.equalsIgnoreCase("true"))
	  return false;
	else
	  return true;
  }
  catch (Exception e)
  {
	System.err.println("Brivavia.Logger: Error: No se pudo determinar el valor de la propiedad 'logger-enabled'. Se asignará valor predefinido 'false' (Logger Inactivo). "+e.getMessage());
	return false;
  }
}

public static Object getLoggerPlugin()
{
	return Log;
}
}
