/*
 * Stand-in for the upload library (not served by any registry): parses a
 * multipart/form-data request with commons-fileupload. Each form field becomes
 * a request attribute under its name; each file is saved in the temp dir
 * (request attribute framework.temp.dir) and described by the attributes
 * <field>.filename, <field>.content-type and <field>.tempfile.
 */
package upload;

import java.io.File;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadRequest
{
	public void acceptFiles(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		File dir = new File((String) req.getAttribute("framework.temp.dir"));
		String encoding = req.getCharacterEncoding() != null ? req.getCharacterEncoding() : "UTF-8";
		Iterator items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(req).iterator();
		while (items.hasNext())
		{
			FileItem item = (FileItem) items.next();
			String field = item.getFieldName();
			if (item.isFormField())
				req.setAttribute(field, item.getString(encoding));
			else if (item.getName() != null && item.getName().length() > 0)
			{
				File temp = File.createTempFile("upload", ".tmp", dir);
				item.write(temp);
				req.setAttribute(field + ".filename", new File(item.getName()).getName());
				req.setAttribute(field + ".content-type", item.getContentType());
				req.setAttribute(field + ".tempfile", temp.getCanonicalPath());
			}
		}
	}
}
