/*
 * Servlet that streams a file from disk to the browser, taking the path, content type, expiry
 * minutes, content disposition and compression switch from request attributes set before the
 * request reaches it. service reads those attributes and sets the headers. It then asks
 * getOutputStream for either a gzip stream or a plain one, depending on the client's
 * Accept-Encoding and the "compression-enabled" attribute, and copies the file in 5000-byte
 * chunks. A missing file gives a 404, and other failures are rethrown as ServletException carrying
 * the file name.
 */
package brivavia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sirve un archivo al browser especificado a traves del request mediante el atributo 'filename'.
 * Permite realizar un streaminput y streamoutput sobre archivos.
 *
 * Además se puede controlar que tipo de contenido se va a servir y setear tiempos de expiración
 * distintos a los de un template. Por default el FileServer establece que el tiempo de expiración
 * de un archivo por header es 0 minutos desde su fecha de envío.
 *
 */

public class FileServer extends HttpServlet
{
    private static final long serialVersionUID = 1L;

	public void init() throws ServletException
	{
		super.init();
	}


	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{

		// Minutes until expiry; the "0" default makes Expires equal to the moment the response is
		// built.
		String expire = (String)req.getAttribute("expire");
		if (expire == null)
			expire = "0";
		String contentType = (String)req.getAttribute("content-type");
		if (contentType == null)
			contentType = "text/html";
		String contentDisp = (String)req.getAttribute("content-disposition");
		if (contentDisp != null)
			res.setHeader("Content-Disposition", contentDisp);

		String filename = (String)req.getAttribute("filename");
		if (filename == null)
			throw new ServletException("No se especificó ninguna ruta al FileServer a través del atributo 'filename' en el request.");

		debug("File Name               :"+filename);
		debug("File Content-Type       :"+contentType);
		debug("File Expiration Time    :"+expire);
		debug("File Content-Disposition:"+contentDisp);

		res.setContentType(contentType);
		// A non-numeric expire value throws NumberFormatException here, before any stream is
		// opened.
		int interval = Integer.parseInt(expire);
		// Example: expire "5" gives now plus 1000*60*5 = 300000 ms.
		res.setDateHeader("Expires", System.currentTimeMillis() + 1000L * 60 * interval);

			OutputStream s = null;
			FileInputStream in = null;
			try
			{
				s = getOutputStream(req, res);
				byte [] data = new byte[5000];
			    File inputFile = new File(filename);
			    in = new FileInputStream(inputFile);
				int len = 0;
            	if (in != null)
            		while (true)
            		{
		            	// read returns -1 at end of file and may fill fewer than 5000 bytes, so
		            	// only len bytes are written each pass.
		            	len = in.read(data);
		            	if (len == -1)
		            		break;
		            	s.write(data, 0, len);
            		}
            	else
            		throw new ServletException("Invalid path the static resource or template.");
			}
			catch (FileNotFoundException e)
			{
				// Reached when the FileInputStream constructor cannot open the path.
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
			catch (Exception e)
			{
				throw new ServletException("Exception sending file "+filename+" -> "+e.getMessage());
			}
			catch (Throwable e)
			{
				throw new ServletException("Error reading resource as stream: "+filename+" -> "+e.getMessage());
			}
			finally
			{
				if (in != null)
				try
				{
					in.close();
				}
				catch (Exception x)
				{
				}
				// Closing a GZIPOutputStream also writes the gzip trailer, so this close completes
				// a compressed body.
				if (s != null)
					s.close();
			}

		debug("Served....OK");


	}

	private boolean supportGZIP(HttpServletRequest request) throws Exception
	{
		// Matching is a case-insensitive substring test on the header value.
		String encoding = request.getHeader("Accept-Encoding");
	    if (encoding != null)
			if (encoding.toLowerCase().indexOf("gzip")>-1)
				return true;
			else
				return false;
	    else
			return false;
	}

	private OutputStream getOutputStream(HttpServletRequest req, HttpServletResponse res) throws Exception
	{
	    try
	    {
	        String enabled = (String)req.getAttribute("compression-enabled");
	        if (enabled == null)
	        	enabled = "true";

	        // A null attribute counts as "true"; any value other than exactly "true" sends
	        // uncompressed.
	        if (supportGZIP(req) && enabled.equals("true"))
	        {
	        	res.setHeader("Content-Encoding", "gzip");
				return new GZIPOutputStream(res.getOutputStream());
	        }
	        else
	        	return res.getOutputStream();
	    }
	    catch (Exception e)
	    {
	    	throw e;
	    }
	}

	/**
	 * Empty body, so the debug calls in service produce no output.
	 */
	public void debug(String s)
	{
	}

}
