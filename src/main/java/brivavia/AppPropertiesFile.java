package brivavia;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

import java.io.File;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class AppPropertiesFile extends AbstractProperties{


    ServletContext context = null;
    Properties properties = null;


    public void init(ServletContext appContext, DataSource m_dso) throws Exception {
        this.context = appContext;
        this.properties = getProperties();
    }

    /**
     * Carga las propiedades habilitadas desde WEB-INF/app_properties.xml.
     * @return Properties cargadas; vacias si el archivo no existe.
     * @throws Exception si el archivo no se pudo leer.
    **/

    public Properties getProperties() throws Exception {

        Properties appProperties = new Properties();
        String filename = this.context.getRealPath("/WEB-INF/");

        if(!filename.endsWith(File.separator)) filename += File.separator;
        filename += "app_properties.xml";

        try{

                File f = new File(filename);


                /******************************/
                /*Cargando el Archivo         */
                /******************************/
                if(f.exists()){
                    // load the property file

                    Document doc = new Document(f);
                    Element root = doc.getRoot();

                    XPath xpathCount = new XPath ("/properties/property");
                    XPath xpathGetName = null;
                    XPath xpathGetValue = null;
                    XPath xpathGetEnabled = null;

                    int intCantParameters = root.getElements(xpathCount).size();
                    //Establecer los datos de las propiedades cargadas del archivo
                    for(int i=1 ; i <= intCantParameters; i++ )
                    {

                        xpathGetName = new XPath ("/properties/property["+i+"]/name");
                        xpathGetValue = new XPath ("/properties/property["+i+"]/value");
                        xpathGetEnabled = new XPath ("/properties/property["+i+"]/enabled");


                        if( (root.getElement(xpathGetEnabled) != null) && (root.getElement(xpathGetEnabled).getTextString().equals("false")) )
                        {
                           System.out.println("Información: Propiedad [" + root.getElement(xpathGetName).getTextString() +"]  Desactivada en app_property.xml. No se cargará en Cache de Propiedades de la Aplicación Web." );

                        }
                        else
                        {
                            appProperties.setProperty(root.getElement(xpathGetName).getTextString(),root.getElement(xpathGetValue).getTextString());
                        }

                    }//fin del for



                }//fin del if

        }//fin del try
        catch(Exception e)
        {

            throw new Exception("No se pudo cargar satisfactoriamente el archivo de propiedades \'"+filename+"\'. "+e.getMessage());

        }

        return appProperties;
    }

    /**
     * Obtiene el valor de la propiedad indicada; si no esta en el archivo
     * se busca en los parametros de inicio del contexto.
     * @param name nombre de la propiedad.
     * @return valor de la propiedad o null.
     * @throws Exception
    **/

    public String getProperty(String name) throws Exception {
        String value = null;

        if(name!=null){
            value = properties.getProperty(name);
            if(value==null)
                value = this.context.getInitParameter(name);
        }
        return value;
    }


}
