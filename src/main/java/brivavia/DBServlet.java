/*
 * Abstract base for the application's servlets. init loads application properties and resolves the
 * main and performance-log data sources. service runs the subclass's doRun under timing,
 * optionally opening the response writer first. It renders form errors or, for other failures,
 * stores error details as request attributes before rethrowing. Helpers load templates, set cache
 * headers, copy request parameters into a DataSet, locate the container temp directory and insert
 * one performance row per request.
 */
package brivavia;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Types;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public abstract class DBServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  /**
   * Default data source, assigned in init only when the "datasource" property is non-blank;
   * otherwise it stays null.
   */
  protected DataSource m_dso = null;
  DataSource m_dsoProfile = null;
  /**
   * True only when the "enable-perflog" property is exactly "true"; "TRUE" or a missing value
   * leaves it false.
   */
  protected boolean m_enableLog = false;

  /**
   * doRun()
   * @param req
   * @param res
   * @param out
   */
  public void doRun(HttpServletRequest req, HttpServletResponse res, PrintWriter out) throws Exception
  {
  }

  /**
   * init() - Medio ambiente de ejecucion del patron MVC.
   */
  public void init() throws ServletException
  {
    try {
      // Must run before any AppProperties.getProperty call below, since those read what this
      // loads.
      this.loadAppProperties(); // Esto es siempre la primera instruccion.

      String tmp = AppProperties.getProperty("enable-perflog");
      m_enableLog = (tmp != null && tmp.equals("true"));

      tmp = AppProperties.getProperty("datasource");
      if (tmp != null && tmp.trim().length() > 0) {
        m_dso = DataBase.getDataSource(tmp);
      }

      tmp = AppProperties.getProperty("datasource-perflog");
      if (tmp != null && tmp.trim().length() > 0) {
        m_dsoProfile = DataBase.getDataSource(tmp);
      }
    }
    catch (Throwable e) {
      // Any failure, including Errors, aborts servlet initialization rather than leaving a partly
      // configured instance.
      throw new ServletException(e);
    }
  }

  /**
   * service() - Se sobre escribe este metodo para implementar el patron Factory Bean llamado MVC.
   */
  public void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
  {
    String stamp = Util.getTime();
    boolean isError = false;
    PrintWriter pw = null;
    String openOStream = req.getParameter("framework.controller.outputstream.open");

    // Only a case-insensitive "false" skips the writer, so pw stays null and doRun must manage the
    // response output itself.
    if (openOStream == null || !openOStream.equalsIgnoreCase("false")) {
      pw = res.getWriter(); // The out has to be opened/closed explicitly in the child's doRun() method.
    }

    try {
      long t1 = 0, t2 = 0, tTotal = 0;
      t1 = System.currentTimeMillis();
      doRun(req, res, pw);
      t2 = System.currentTimeMillis();
      tTotal = t2 - t1; // Total elapsed time.
      // Reached only when doRun returns normally, so failed requests are never timed or logged.
      if (m_enableLog) this.savePerformanceLog(req.getRequestURI(), tTotal, stamp);
    }
    catch (FormException f) {
      try {
        res.setContentType("text/html");
        // Any failure while rendering the error page, including a null writer, is only logged, and
        // the request then completes without rethrowing.
        this.printFormErrors(pw, f.getErrors(), f.getErrNextUrl());
      } catch (Throwable e) {
        log("DBServlet: no se pudo mostrar los errores del formulario", e);
      }
    }
    catch (Throwable e) {
      // getRootCause here returns e itself, so rt.toString() gives the original throwable's class
      // name and message.
      Throwable rt = new ServletException(e).getRootCause();

      req.setAttribute("framework.error.root", rt.toString());
      try {
        req.setAttribute("framework.error.debug-mode", AppProperties.getProperty("debug-mode"));
      } catch (Exception e1) { }
      req.setAttribute("framework.error.message", e.getMessage());
      req.setAttribute("framework.error.stacktrace", this.getStackTrace(e));
      String user = null;
      // getSession(true) creates a session if none exists, so an anonymous request gets one just
      // to record the user name.
      ActionUser u = (ActionUser) req.getSession(true).getAttribute("framework.user.principal");
      if (u == null) user = "[NO IDENTIFICADO]";
      else user = u.getName();
      req.setAttribute("framework.error.username", user);

      // Keeps the finally block from closing the writer when the exception is passed up to the
      // container.
      isError = true;
      throw new ServletException(e);
    }
    finally {
      if (pw != null && !isError) pw.close();
    }

  }

  /**
   * getTemplate()
   */
  public String getTemplate(String fileName) throws Exception
  {
    String paramName = "template-dir";
    String path = this.getInitParameter(paramName);
    // The directory value must end with a slash, because fileName is appended to it directly.
    if (path == null || path.length() == 0) {
      throw new Exception("Configuration Error: Context parameter 'template-dir' is undefined in WEB.XML.");
    }

    return this.getResource(path + fileName);
  }

  /**
   * getAppTemplate()
   */
  public String getAppTemplate(String fileName) throws Exception
  {
    String paramName = "template-dir";
    // Same lookup as getTemplate, but the directory comes from the application properties instead
    // of the servlet's init parameters.
    String path = AppProperties.getProperty(paramName);
    if (path == null || path.length() == 0) {
      throw new Exception("Configuration Error: Context parameter 'template-dir' is undefined in WEB.XML.");
    }

    return this.getResource(path + fileName);
  }

  /**
   * forceExpiration()
   */
  public void forceExpiration(HttpServletResponse res)
  {
    res.setHeader("Pragma","no-cache");
    res.setHeader("Cache-Control","no-cache");
  }

  /**
   * setExpiration()
   * @param res
   * @param seconds Time in seconds
   */
  public void setExpiration(HttpServletResponse res, int seconds)
  {
    long currentTime = System.currentTimeMillis();
    // The long literal makes this a long multiplication, so 3600 seconds gives 3,600,000 ms with
    // no int overflow for large values.
    long cacheInterval = seconds * 1000L; // milliseconds

    res.setDateHeader("Expires", currentTime + cacheInterval);
  }

  /**
   * readForm() - Procesamiento de un form codificado en la URL (action=get)
   */
  public DataSet readForm(HttpServletRequest req, String xmlFileName) throws Exception
  {
    String[] values = null;
    // The XML template defines the fields, and one row is added, so every call returns a
    // single-row DataSet.
    DataSet ds = new DataSet(this.getTemplate(xmlFileName));

    ds.addNew();
    String[] f = ds.getFields();
    for ( int i = 0; i < f.length; i++ ) {
      try {
        values = req.getParameterValues(f[i]);
        // Only single-valued parameters are copied and trimmed; absent or multi-valued ones leave
        // the field untouched.
        if (values != null && values.length == 1) {
          ds.setValue(f[i], values[0].trim());
        }
      }
      catch (Throwable e) {
        log("DBServlet.readForm (" + this.getServletName() + ") -> Error leyendo del request el atributo " + f[i]);
      }
    }

    return ds;
  }

  /**
   * printFormErrors()
   * @param pw The out stream.
   * @param errors The data with the errors to be printed out.
   */
  public void printFormErrors(PrintWriter pw, DataSet errors) throws Exception
  {
    Page p = new Page(this.getAppTemplate("form-error.htm"));
    p.repeat(errors, "rows");
    pw.print(p);
  }

  /**
   * printFormErrors()
   * @param pw The out stream.
   * @param errors The data with the errors to be printed out.
   * @param errNextUrl URL a la que se envia al usuario despues de
   * oprimir el boton OK de la hoja de despliegue de errores. Si es
   * null, se ejecuta history.back().
   */
  public void printFormErrors(PrintWriter pw, DataSet errors, String errNextUrl) throws Exception
  {
    Page p = new Page(this.getAppTemplate("form-error.htm"));
    p.repeat(errors, "rows");

    if (errNextUrl != null) {
      // The URL is placed inside a single-quoted JavaScript string that redirects when the user
      // presses OK.
      p.replace("@errNextUrl@", "window.location='" + errNextUrl + "'");
    }
    else {
      p.replace("@errNextUrl@", "history.back();");
    }
    pw.print(p);
  }

  /**
   * getStackTrace()
   * @param e
   */
  public String getStackTrace(Throwable e)
  {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
  
  /**
   * getResource() - Se devuelve el contenido de un documento como un string.
   * @param path
   */
  public String getResource(String path) throws Exception
  {
    return ResourceLocator.getResource(this.getServletContext(), path, this);
  }

  /**
   * getTempDir()
  **/
  public String getTempDir() throws Exception
  {
    File temp = (File) this.getServletContext().getAttribute("javax.servlet.context.tempdir");
    // The trailing slash lets callers append a bare file name to get a full path inside the
    // container's temp directory.
    return temp.getCanonicalPath() + "/";
  }

  /**
   * savePerformanceLog()
   * @param uri
   * @param t
   * @param timestamp
   * @throws Exception
   */
  protected void savePerformanceLog(String uri, long t, String timestamp) throws Exception
  {
    // Percentage of the current heap that is free; for example, 64 MB free of 256 MB gives 25.0.
    String freeMem = String.valueOf((((double) Runtime.getRuntime().freeMemory()) / ((double) Runtime.getRuntime().totalMemory())) * 100D);
    String dsName = AppProperties.getProperty("datasource-perflog");
    // The data source is looked up by property name on every call instead of using m_dsoProfile.
    DataSource dbpool = DataBase.getDataSource(dsName);

    String sql = this.getResource("/WEB-INF/templates/logs_sql/mvc_profile.sql");
    DataSet ds = new DataSet();
      ds.append("log_date", Types.DATE);
      ds.append("log_time", Types.VARCHAR);
      ds.append("log_timestamp", Types.VARCHAR);
      ds.append("task", Types.VARCHAR);
      ds.append("thread_id", Types.INTEGER);
      ds.append("elapsed_time", Types.INTEGER);
      ds.append("free_memory", Types.DECIMAL);
      ds.append("mes", Types.INTEGER);
      ds.append("dia", Types.INTEGER);
      ds.append("ano", Types.INTEGER);
      ds.append("hora", Types.INTEGER);
      ds.addNew();
      ds.setValue("log_date", Util.getDate());
      ds.setValue("log_time", Util.getTime().substring(0, 8));
      ds.setValue("log_timestamp", timestamp);
      ds.setValue("task", uri);
      ds.setValue("thread_id", String.valueOf(Thread.currentThread().hashCode()));
      ds.setValue("elapsed_time", String.valueOf(t));
      ds.setValue("free_memory", freeMem);
      // Fixed substrings read the year from 0-3, the month from 5-6 and the day from 8-9, so
      // Util.getDate must return that layout.
      ds.setValue("mes", Util.getDate().substring(5, 7));
      ds.setValue("dia", Util.getDate().substring(8, 10));
      ds.setValue("ano", Util.getDate().substring(0, 4));
      ds.setValue("hora", Util.getTime().substring(0, 2));
      // Fills the SQL template with this row's values to build the final statement run below.
      sql = DataBase.sql(sql, ds);

    DataBase.exec(dbpool, sql);
  }

  private void loadAppProperties() throws Exception
  {
    // When called from init, m_dso has not been assigned yet.
    AppProperties.init(this.getServletContext(), m_dso);
  }

}
