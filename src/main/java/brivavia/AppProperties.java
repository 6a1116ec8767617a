/*
 * Keeps one application-wide property source in a static field, loaded by init from a pluggable
 * class. getProperty and isPropertyTrue read through that source and wrap any failure in an
 * Exception that names the property.
 */
package brivavia;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class AppProperties{



    static AbstractProperties appProperties =null;

    public static void init(ServletContext appContext, DataSource m_dso) throws Exception
    {
        String propertiesClassName = null;
        try{
            propertiesClassName = appContext.getInitParameter("properties-class-name");
            if(propertiesClassName==null)
                propertiesClassName = "brivavia.AppPropertiesFile";
            // Loaded through the thread's context class loader and built with newInstance, so the
            // class needs a public no-argument constructor; it is stored in the static field only
            // after its own init succeeds.
            AbstractProperties loaded = (AbstractProperties)Thread.currentThread().getContextClassLoader().loadClass(propertiesClassName).newInstance();
            loaded.init(appContext, m_dso);
            appProperties = loaded;
        }catch(Exception io) {
            System.err.println("Error Cargando Parametros de la Aplicacion con el Plugin " + propertiesClassName);
            io.printStackTrace();
            throw io;
        }
    }

    public static String getProperty(String name)
    throws Exception
    {

        try
        {

            if(name==null) return null;

            if(appProperties != null)
            {


                return appProperties.getProperty(name);

            }
            else
            {

                // Before init has stored a source, this is the only name that returns a value,
                // "false"; all others return null.
                if(name.equalsIgnoreCase("brivavia.fundacion2.dataset.capitalizar"))
                  return "false";

                return null;
            }




        }
        catch(Exception e)
        {

            throw new Exception("No se pudo recuperar la Propiedad \'"+name+"\'. "+e.getMessage());

        }

    }

    public static boolean isPropertyTrue(String name)
    throws Exception
    {

        try
        {

            if(name==null) return false;


            // A null property gives false, and only "true" in any case gives true, so "TRUE" is
            // true and "yes" is false.
            return (new Boolean(getProperty(name))).booleanValue();


        }
        catch(Exception e)
        {
            throw new Exception("No se pudo recuperar la Propiedad \'"+name+"\'. "+e.getMessage());

        }

    }


}
