/*
 * Serves the debug page built by DebugAction. A request carrying __foudation.debug empties both
 * DebugAction buffers and writes no body; any other request gets an uncached HTML page that
 * defines _ObjVisible and embeds DebugAction.getDebug.
 */
package brivavia;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DebugServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		PrintWriter pw = res.getWriter();
		res.setContentType("text/html");
		// No-cache headers and a past expiry make each load show the buffers as they are now.
		res.setHeader("Pragma", "no-cache");
		res.setHeader("Cache-Control", "no-cache");
		res.setDateHeader("expires", 0);
		if(req.getParameter("__foudation.debug")!=null){
			 DebugAction.clearPrint();
			 DebugAction.clearDebug();
			 return;
		}
		pw.print("<html><body>");
		// _ObjVisible flips an element between none and inline; sections start with display:none,
		// so the first click shows them.
		pw.print("<script> function _ObjVisible(obj) {   var mode = document.getElementById(obj).style.display;   if ( mode==\"\" || mode==\"inline\")    mode=\"none\";   else      mode=\"inline\";   document.getElementById(obj).style.display=mode; } </script>");
		pw.print("<font face='Arial' size='2'>");
		pw.print(DebugAction.getDebug());
		pw.print("</font>");
		pw.print("</body></html>");
		pw.close();
	}
}
