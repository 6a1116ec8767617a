/*
 * Renders the application error page from details the framework stores as request attributes,
 * optionally mails them and writes a log line to stderr. Debug mode, on unless the attribute is
 * exactly "false", uses the error-template-debug page; otherwise getErrorPageTemplate matches
 * rules in error-pages.xml and falls back to error-template. A template beginning with "/" is
 * forwarded to as a path; any other template is treated as page text, its @placeholders@ filled
 * and written. Every failure is rethrown as ServletException.
 */
package brivavia;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Handles Application Errors
*
*/
public class ErrorServlet extends DBServlet {

	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {}

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		boolean isError = false;
		res.setContentType("text/html");
		PrintWriter pw = null;

		try {

			String rootException = (String) req.getAttribute("framework.error.root");
			String stackTrace = (String) req.getAttribute("framework.error.stacktrace");
			String errorMsg = (String) req.getAttribute("framework.error.message");
			String debugMode = (String) req.getAttribute("framework.error.debug-mode");
			String userID = (String) req.getAttribute("framework.error.username");
			String ts = Util.getTimeStamp();
			String servletName = (String) req.getAttribute("javax.servlet.error.servlet_name");
			String uri = (String) req.getAttribute("javax.servlet.error.request_uri");
			String remoteAddr = req.getRemoteAddr();

			// Defaults keep nulls out of the replacements, the mail body and the log line.
			if (errorMsg==null) errorMsg = "Undefined.";
			if (uri==null) uri = "Undefined.";
			if (servletName==null) servletName = "Undefined.";
			if (rootException==null) rootException = "Undefined.";
			if (stackTrace==null) stackTrace = "Undefined.";
			if (userID==null) userID = "Undefined.";

			//Get the appropriate error page template
			String template = null;
			// A missing debug-mode attribute counts as debug mode.
			if (debugMode == null || !debugMode.equals("false")) {
				template = getAppTemplate(getInitParameter("error-template-debug"));
			} else {
				template = getErrorPageTemplate(servletName, errorMsg, rootException);
			}
			boolean forwarded = template.startsWith("/");
			if (forwarded) {
				RequestDispatcher rd = getServletContext().getRequestDispatcher(template);
				rd.forward(req,res);
			}

			// Mail goes out only for the exact value "yes", including after a forward.
			String emailEnabled = this.getInitParameter("email-enabled");
			if (emailEnabled!=null && emailEnabled.equals("yes")) {
				String host = req.getServerName();
				sendMail(errorMsg,stackTrace,uri,host,userID,remoteAddr,ts,servletName);
			}

			Page p = new Page(template);
			template = null;
			p.replace("@stacktrace@", ActionServlet.htmlEscape(stackTrace));
			p.replace("@errormsg@", ActionServlet.htmlEscape(errorMsg));
			p.replace("@uri@", ActionServlet.htmlEscape(uri));
			p.replace("@userid@", ActionServlet.htmlEscape(userID));
			p.replace("@remoteaddr@", remoteAddr);
			p.replace("@datetime@", ts);
			p.replace("@servletname@", ActionServlet.htmlEscape(servletName));

			// Tras un forward la pagina ya fue enviada
			if (!forwarded) {
				pw = res.getWriter();
				pw.print(p);
			}

			String logMsg = "Application Error: " + Util.getDateTime() + " " + errorMsg + "; UserID: " + userID + "; " + remoteAddr + "; " + uri;
			System.err.println(logMsg);

		} catch (Throwable e) {
			System.err.println("[ErrorServlet] no se pudo procesar el error: " + e.getMessage());
			// Set before rethrowing so the finally block leaves the writer open.
			isError = true;
			throw new ServletException(e);
		} finally {
			if (!isError && pw != null)
				pw.close();
		}

	}

	private void sendMail(String errorMsg,String stackTrace,String uri,String localhost, String userID, String remoteAddr,String ts, String servletName) throws Exception {
		// All three init parameters are required; if one is missing the exception thrown reaches
		// service and becomes a ServletException.
		String host = getInitParameter("email-server");
		String to = getInitParameter("email-address");
		String subject = getInitParameter("email-subject");
		if (host != null && to != null && subject != null) {
			// The SMTP host goes into the JVM-wide system properties; getDefaultInstance reuses
			// the default session once it exists, so a host set on a later call may not take
			// effect.
			Properties props = System.getProperties();
			props.put("mail.smtp.host", host);
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(false);

			Page body = new Page(getAppTemplate("error-message.txt"));
			body.replace("@host@", localhost);
			body.replace("@errormsg@", errorMsg);
			body.replace("@uri@", uri);
			body.replace("@stacktrace@", stackTrace);
			body.replace("@userid@", userID);
			body.replace("@remoteaddr@", remoteAddr);
			body.replace("@datetime@", ts);
			body.replace("@servletname@", servletName);

			Message msg = new MimeMessage(session);
			// The address list may hold several comma-separated recipients; false selects
			// non-strict parsing.
			InternetAddress[] toAddrs = InternetAddress.parse(to, false);
			msg.setRecipients(Message.RecipientType.TO, toAddrs);
			msg.setSubject(subject);
			msg.setFrom(new InternetAddress("", "Error Handler"));
			msg.setText(body.toString());
			Transport.send(msg);

		} else {
			throw new Exception("Can't send email - Servlet init parameters not found. Check the web.xml file (email-server, email-address and email-subject init parameters).");
		}
	}

	String getErrorPageTemplate(String servletName, String errorMsg, String rootException) throws Exception {
		Document doc = new Document(getAppTemplate("error-pages.xml"));
		Element root = doc.getRoot();
		// Only error elements whose servlet attribute equals servletName are tried, in document
		// order, and the first matching rule wins.
		Elements pages = root.getElements(new XPath("//error[@servlet='" + servletName + "']"));

		if (pages != null) {
			while (pages.hasMoreElements()) {
				Element page = pages.next();
				String template = page.getAttributeValue("template");
				String key = page.getAttributeValue("key");
				String type = page.getAttributeValue("type");

				// Key alone matches a substring of the message, type alone a substring of the root
				// exception, and both require both; e.g. type SQLException with key timeout
				// matches root "java.sql.SQLException" and message "Read timeout". Rules with
				// neither are skipped.
				if (type == null && key != null && errorMsg.indexOf(key) > -1) {
					return getFrontEnd(template);
				} else if (type != null && key == null && rootException.indexOf(type) > -1) {
					return getFrontEnd(template);
				} else if (type != null && key != null && rootException.indexOf(type) > -1 && errorMsg.indexOf(key) > -1) {
					return getFrontEnd(template);
				}
			}
		}

		// No servlet-specific rule matched, so the general error-template init parameter decides.
		return getAppTemplate(getInitParameter("error-template"));
	}

	private String getFrontEnd(String resource) throws Exception {
		// A leading slash marks a path to forward to, returned unchanged; other values are loaded
		// through getAppTemplate.
		if (resource.startsWith("/")) {
			return resource;
		} else {
			return getAppTemplate(resource);
		}
	}

}
