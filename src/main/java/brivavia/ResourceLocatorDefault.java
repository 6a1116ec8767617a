/*
 * Default resource locator, which reads a whole resource into a String. Paths starting with
 * /WEB-INF are looked up in the ServletContext, with the class loader as a fallback. All other
 * paths are resolved through the class of the reference object. Any failure is rethrown with a
 * message naming the path and, when it can be found, a directory.
 */
package brivavia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.servlet.ServletContext;

public class ResourceLocatorDefault extends AbstractResourceLocator {
	
	/**
	 * The field is static and set only by the first init, so later contexts passed to init are
	 * ignored by every instance.
	 */
	public static ServletContext app = null;
	
	public void init(ServletContext app) throws Exception {
		if (ResourceLocatorDefault.app == null)
			ResourceLocatorDefault.app = app;		
	}

	public String getResource(String path, Object reference) throws Exception {
		StringBuffer buf = new StringBuffer(5000);
		byte[] data = new byte[5000];
		int len;
		InputStream in = null;
		
		try 
		{
			if (path.startsWith("/WEB-INF"))
			{
				//Busca con relación al ServletContext
				in = app.getResourceAsStream(path);
				
				//Si no lo encuentra Busca con relación al ClassLoader
				if (in ==  null)
				{
					try
					{
						in = getClass().getClassLoader().getResource(path).openStream();
					}
					catch(Exception e)
					{
						throw new Exception("File not Found (ClassLoader): " + path);
					}
				}			
			}
			else
				in = reference.getClass().getResourceAsStream(path);
			
			if (in == null) 
				throw new Exception("File not Found: " + path + ". (Reference Class:"+reference+" Context: "+app);
			
			// Se decodifica al final, para no partir un caracter de varios bytes entre dos lecturas
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while((len = in.read(data)) != -1) 
				bytes.write(data, 0, len);
			// bytes.toString() decodes with the platform default charset.
			buf.append(bytes.toString());
			
			in.close();
			in = null;
		}
		catch(Throwable e) 
		{
			// parentDir is used only for the message. Errors while finding it are ignored, so the
			// message may show null.
			String parentDir = null;
			try 
			{
				if (path.startsWith("/WEB-INF"))
					parentDir = getClass().getClassLoader().getResource(".").getPath();
				else
					parentDir = reference.getClass().getResource(".").getPath();
			} 
			catch (Throwable je)
			{ 
				//ignore all exception in the catch
			}
			
			e.printStackTrace();
			// Because the catch takes Throwable, Errors and the "File not Found" exceptions above
			// are all wrapped into one Exception.
			throw new Exception("El recurso ["+path+"] no pudo ser encontrado en el directorio ["+ parentDir +"]. " + e.getMessage());
		}
		finally 
		{
			if(in != null) 
			{
				// Closes the stream only if an exception left it open; the normal path has already
				// closed it and set it to null.
				try{ in.close(); } catch(Exception e) {}
			}
		}
		
		return buf.toString();
	}
}
