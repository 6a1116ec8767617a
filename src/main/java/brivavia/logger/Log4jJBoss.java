package brivavia.logger;

/**
 * Implementa Log para realizar la configuracion del componente mediante archivos
 * de extension .ini y permite traducir el formato hacia los adaptadores para
 * log4j
*  @see org.apache.log4j
**/
public class Log4jJBoss extends Log4j
{

    public Log4jJBoss()
    {
        super();
    }

    public String getLogsFileDir() throws Exception
    {
        //obtenemos el directorio WEB-INF de la aplicacion
        //(en Windows el path del URL es /C:/...; se quita la barra inicial)
        String path = null;
        try
        {

            path = this.getClass().getClassLoader().getResource("./WEB-INF/").getPath();

            if(path != null && path.indexOf(":") == 2)
                path = path.substring(path.indexOf("/")+1);

        }
        catch (Exception e)
        {
            System.err.println(this.getClass().getName() + ": No se pudo determinar el directorio de Logs. " + e.getMessage());
        }
        return path;
    }

}
