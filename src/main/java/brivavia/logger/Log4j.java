/*
 * Loads a log4j properties file, makes its relative log file path absolute, passes the result to
 * log4j's PropertyConfigurator, and then sends each logging call to a log4j Logger named after the
 * caller. init has to run first for the configured appenders to take effect. It also refills the
 * pro field that getConfig returns. getLogsFileDir supplies the base directory for relative log
 * paths and can be overridden.
 */
package brivavia.logger;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import brivavia.AbstractLogger;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log4j extends AbstractLogger {
    String config_filename = "log4j.ini";

    /**
     * Replaced on every init call, so getConfig returns the latest loaded properties, including
     * the rewritten log file path.
     */
    Properties pro = new Properties();

    public Log4j() {
        super();
    }

    /**
     * Inicializa el Logger
     *
     * @param ht Tabla de Parametros de Configuracion; no se utiliza, la configuracion
     *      se toma del archivo log4j.ini.
     * @return TRUE si se logro inicializar
     */
    public boolean init(Hashtable ht) {
        boolean isConfigured = false;
        pro = new Properties();
        InputStream in = null;
        // The context class loader is tried first with "../" prefixed. If that finds nothing,
        // Class.getResourceAsStream resolves the bare name relative to this class's package.
        try {
            //buscamos el archivo en el directorio artificial WEB-INF del servlet engine
            //o en el ClassPath
            //Localización en el Directorio WEB-INF
            in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("../" + config_filename);

            //Localización en el ClassPath
            if (in == null) {
                in = this.getClass().getResourceAsStream(config_filename);
            }

            if (in == null) {
                throw new Exception("Verifique que el archivo " +
                    config_filename +
                    " se encuentre en '/WEB-INF' , en el paquete brivavia.log o en " +
                    "la raiz del 'classpath'.");
            } else {
                pro.load(in);
                // Must run before configure so the appender receives the absolute path. It throws
                // when the output file property is missing, which skips configure and leaves
                // isConfigured false.
                getLogPath(pro);
                PropertyConfigurator.configure(pro);
                //la inicialización fue exitosa
                isConfigured = true;
            }
        } catch (Exception e) {
            // Every failure, including a missing file or property, is printed to standard error
            // instead of thrown, so callers see it only as a false return.
            System.err.println("No se pudo cargar el Archivo de configuracion '" +
                config_filename +
                "' para LOG4J. " + e.getMessage());
        } finally {
            // Errors while closing are ignored so they cannot change the returned result.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return isConfigured;
    }

    public void debug(Object cls, String text) {
        Logger logger = getLogger(cls);
        logger.debug(text);
    }

    public void debug(Object cls, String text, Throwable e) {
        Logger logger = getLogger(cls);
        logger.debug(text, e);
    }

    public void error(Object cls, String text) {
        Logger logger = getLogger(cls);
        logger.error(text);
    }

    public void error(Object cls, String text, Throwable e) {
        Logger logger = getLogger(cls);
        logger.error(text, e);
    }

    public void warning(Object cls, String text) {
        Logger logger = getLogger(cls);
        logger.warn(text);
    }

    public void warning(Object cls, String text, Throwable e) {
        Logger logger = getLogger(cls);
        logger.warn(text, e);
    }

    public void info(Object cls, String text) {
        Logger logger = getLogger(cls);
        logger.info(text);
    }

    public void info(Object cls, String text, Throwable e) {
        Logger logger = getLogger(cls);
        logger.info(text, e);
    }

    public void fatal(Object cls, String text) {
        Logger logger = getLogger(cls);
        logger.fatal(text);
    }

    public void fatal(Object cls, String text, Throwable e) {
        Logger logger = getLogger(cls);
        logger.fatal(text, e);
    }

    private void getLogPath(Properties pro) throws Exception {
        // Only the appender named "output" is adjusted, and other appenders keep their paths as
        // written.
        String f = pro.getProperty("log4j.appender.output.File");

        if (f == null) {
            throw new Exception("No se pudo encontrar la Propiedad log4j.appender.output.File" +
                " que define el nombre del archivo Log.");
        }

        // A leading slash is treated as already absolute and left untouched. Any other value is
        // joined to the log directory.
        if (f.startsWith("/")) {
            return;
        }

        // El nombre del archivo no es un nombre absoluto.. hay que colocarle el path del classloader
        String webinf = getLogsFileDir();

        if (webinf == null) {
            webinf = "";
        }

        // The directory and file name are joined by plain concatenation, so the directory must end
        // in a separator. For example, "/app/WEB-INF/" plus "logs/app.log" gives
        // "/app/WEB-INF/logs/app.log". With an empty directory, getCanonicalPath resolves against
        // the working directory.
        File lf = new File(webinf + f);
        pro.setProperty("log4j.appender.output.File",
            lf.getCanonicalPath().replace('\\', '/'));
    }

    public String getLogsFileDir() throws Exception {
        //obtenemos el directorio artificial donde se encuentra el archivo
        //.ini
        String path = null;
        try {
            // If "../" is not found, getResource returns null and the resulting
            // NullPointerException is caught, so null is returned.
            path = getClass().getClassLoader().getResource("../").getPath();
        } catch (Exception e) {
            System.err.println(getClass().getName() +
                ": No se pudo determinar el directorio de Logs de la aplicación. (path='" +
                path + "').," + e.getMessage());
        }
        return path;
    }

    public boolean isTraceEnabled() {
        // The answer comes from the logger named by the empty string, not from any caller's
        // logger.
        Logger logger = Logger.getLogger("");
        return logger.isTraceEnabled();
    }

    public Logger getLogger(Object cls) {
        // A String is used as the logger name itself. Any other object names the logger after its
        // runtime class, so passing a Class object yields "java.lang.Class". A null argument
        // throws NullPointerException.
        if (cls instanceof String) {
            return Logger.getLogger((String) cls);
        } else {
            return Logger.getLogger(cls.getClass().getName());
        }
    }

    /**
     * Always reports success without calling log4j.
     */
    public boolean close() {
        return true;
    }

    /**
     * Determina el objeto nativo de Logger subyacente
     *
     * @return esta misma instancia
     */
    public Object getLoggerPlugin() {
        return this;
    }

    /**
     * Retorna las propiedades de configuración de este Logger.
     */
    public Properties getConfig() {
        return pro;
    }

}
