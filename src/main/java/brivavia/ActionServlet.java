/*
 * Front controller servlet that runs every web action of the framework. init reads application
 * properties and /WEB-INF/security.xml, and may load the login and user-info plugins. doRun first
 * serves the framework's own URIs: configuration reload, profiler view and clear, version, manual
 * login and logout. For any other URI it asks an access plugin for the action, checks the action's
 * security constraint, parses the action's config.xml and reads form fields into a DataSet. It
 * then builds the model and view classes by name, runs them, and either writes the view output or
 * redirects or forwards to the next action. Each request records phase timings in an MvcProfile
 * that sits in performanceSnapShot while the request is running. init must have run first, because
 * doRun reads securityXML and the plugin fields it sets.
 */
package brivavia;

import electric.xml.Document;
import electric.xml.Element;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import upload.UploadRequest;

/**
 * m_dso, m_dsoProfile, m_enableLog, getResource and getTempDir are used here but not declared in
 * this class, so they come from DBServlet.
 */
public class ActionServlet extends DBServlet 
{
	private static final long serialVersionUID = 1L;

	// Flag para indicar si se activado el registro de LOG de MVC
	boolean _enableMvcLog = false;
	/**
	 * doRun re-reads this from the debug-online property on every request, so it is a single value
	 * shared by all requests on this servlet instance.
	 */
	boolean _enableDebug = false;
	boolean _enableLoginTrace = false;
	/**
	 * Each mapping is a URI suffix for a built-in service; null turns that service off.
	 */
	String  mappingRefresh  = null;
	String  mappingProfilerView = null;
	String  mappingProfilerClear = null;
	String  mappingFundacionVersion = null;

	// Login Module
	AbstractLogin _loginModule = null;
	/**
	 * Parsed once in init and read on every request by doRun, getActionAccess and the access
	 * plugin's isAuthorized.
	 */
	Document securityXML = null;
	
	/**
	 * Keyed by MvcProfile._id. doRun puts an entry in when a request starts and removes it in
	 * finally, so the table only holds requests still in progress.
	 */
	Hashtable performanceSnapShot = new Hashtable(); 
	
	boolean explicitRedirect = false;

	/**
	 * Also called again by the refresh mapping at runtime, which re-runs super.init and
	 * Logger.init and reloads both plugins.
	 */
	public void init() throws ServletException 
	{
		super.init();
		// Inicializar el Logger
    	Hashtable ht = new Hashtable();
    	ht.put("ServletContextApp", getServletContext());			
		Logger.init(ht);
		Logger.debug(this, "Iniciando el Logger desde el Action Servlet");
		// Verifica si está activado el modo de trace de las acciones del framework
		String tmp = getInitParameter("enable-log");
		// Comes from the servlet init parameter, not AppProperties; it decides whether doRun saves
		// each profile through savePerformanceLog.
		_enableMvcLog = (tmp != null && tmp.equals("true"));
		try {
			tmp = AppProperties.getProperty("enable-login-trace");
			_enableLoginTrace = (tmp!=null && tmp.equals("true"));
			tmp = AppProperties.getProperty("framework.controller.explicit-redirect");
			explicitRedirect = (tmp!=null && tmp.equals("true"));
			mappingRefresh = 	AppProperties.getProperty("framework.mapping.properties.refresh");
			// Blank values become null. Without this, a property set to "" would make
			// URI.endsWith("") true for every request, and the refresh service would take over all
			// traffic.
			if(mappingRefresh!=null &&  mappingRefresh.trim().length()<=0)
				mappingRefresh = null;
			mappingProfilerView = AppProperties.getProperty("framework.mapping.profiler.view");		
			if(mappingProfilerView!=null && mappingProfilerView.trim().length() <= 0)
				mappingProfilerView = null;	
			mappingProfilerClear = AppProperties.getProperty("framework.mapping.profiler.clear");
			if(mappingProfilerClear!=null && mappingProfilerClear.trim().length() <= 0)
				mappingProfilerClear = null;	
			mappingFundacionVersion = AppProperties.getProperty("framework.mapping.framework.version.view");
			if(mappingFundacionVersion!=null && mappingFundacionVersion.trim().length() <= 0)
				mappingFundacionVersion = null;	
			// Any failure from here on, including a missing or malformed security.xml, is rethrown
			// as ServletException, so the servlet does not start.
			securityXML = new Document(getResource("/WEB-INF/security.xml"));
			Element root = securityXML.getRoot();
			String enablePlugin = root.getElement("enable-login-plugin").getTextString();
			// Plugins UserInfo-Login
			if(enablePlugin.equals("true")) 
			{
				String pluginName = root.getElement("userinfo-plugin").getTextString();
				String pluginFile = root.getElement("userinfo-config").getTextString();
				String config = getResource(pluginFile);
				// Plugin classes are loaded by name through the context class loader and built
				// with newInstance, so each needs a public no-arg constructor. The user-info
				// provider is shared through the context attribute "framework.user.infoprovider".
				AbstractUserInfo uinfo = (AbstractUserInfo)Thread.currentThread().getContextClassLoader().loadClass(pluginName).newInstance();
				uinfo.init(config);
				getServletContext().setAttribute("framework.user.infoprovider",uinfo);	
				// Login
				pluginName = root.getElement("login-plugin").getTextString();
				pluginFile = root.getElement("login-config").getTextString();
				config = getResource(pluginFile);
				_loginModule = (AbstractLogin)Thread.currentThread().getContextClassLoader().loadClass(pluginName).newInstance();
				_loginModule.init(config);
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
			throw new ServletException("Error leyendo la configuracion de plugins UserInfo/Login en el archivo /WEB-INF/security.xml: " + e.getMessage());
		}
	}

	/**
	 * Each phase stores its elapsed milliseconds in a prof.t_* field and sets the matching b_*
	 * flag, so the profiler can tell which phases actually ran. Built-in services return early and
	 * never record a total time.
	 */
	public void doRun(HttpServletRequest _req, HttpServletResponse res, PrintWriter pw) throws Exception
	{
		// Verifica si está activado el modo de debug / desarrollo
		String tmp = AppProperties.getProperty("debug-online");
		_enableDebug = (tmp != null && tmp.equals("true"));
		String URI = null;
		// Control de Tiempo
		long t1=0, t2=0, total_t1=0, total_t2=0; 
		// Objeto para el Perfilamiento
		MvcProfile prof = null; 

		total_t1 = System.currentTimeMillis();
		
		// This is a static field, so the value last set by any request applies to all of them.
		DebugAction.enabled = _enableDebug;
		// Datos temporales para el modelo/vista
		String template = null;
		AbstractModel model    = null;
		AbstractView view			= null;
		DataSet formValues	= null;
		ActionConfig config = null;
		ActionMap action		= null;
		AbstractAccessMap access	= null;
		HTTPRequestWrapper req = null;
		MonitorThread monitor = null;
		
		try {
			// Control de tiempo
			t1 = System.currentTimeMillis();
			// Set on the raw request before wrapping; the same request is later passed to
			// getRequestPost, login and getReqParams without the wrapper.
			_req.setAttribute("framework.temp.dir", getTempDir()); 
			req = new HTTPRequestWrapper(_req);
			t2 = System.currentTimeMillis();
			// Obtengo el URI a ejecutar
			URI = req.getRequestURI();
			
			// Perfilamiento MVC en tiempo de ejecución
			prof = new MvcProfile(URI);
			// When 1000 requests are in flight, later requests still get profiled but do not
			// appear in the profiler view.
			if(performanceSnapShot.size()<1000)  // Solo se registran hasta 1000 requests sin limpiar
				performanceSnapShot.put(prof._id, prof);
			
			// Capturo el tiempo de construcción del request en el Profiler
			prof.t_buildreq = (int)(t2-t1);
			prof.b_buildreq = true;
			
			Element securityRoot = securityXML.getRoot();
			String host    = req.getHeader("HOST");
			String context = req.getContextPath();
			// protocol, the Host header and the context path are joined to build every absolute
			// redirect below, e.g. "https" + "://" + host + "/app" + loginForm.
			String protocol = securityRoot.getElement("protocol").getTextString();										
			t2 = System.currentTimeMillis();
			// Capturo el tiempo de carga del archivo security.xml en el Profiler
			prof.t_loadsecurity = (int)(t2-t1);
			prof.b_loadsecurity = true;
			
			// Verificación de Mapeos y Servicios Nativos del Framework
			if((mappingRefresh!=null) && URI.endsWith(mappingRefresh)) 
			{
				res.setContentType("text/html");
				res.setHeader("Cache-Control", "max-age=0");
				String configMsg = null;
				try {
					// Reparses security.xml and re-instantiates the plugins; on failure only a
					// short message is printed, with the exception text inside an HTML comment.
					init();
					configMsg = "Framework Configuration Reloaded.";
					pw.print("<html><head><STYLE TYPE='text/css'><!-- .boldtable, .boldtable TD, .boldtable TH {font-family:sans-serif; font-size:10pt; color:navy; background-color:white; } --></STYLE></head>");
					pw.print("<body><B><font face='Arial' size='2' color='blue'>Ejemplo Corp.<BR> Fundación II - R6: Actions Profiler<BR></B><BR>");
					pw.print("<br>Current Date/Time:"+Util.getTimeStamp()+"<br><br>");
					pw.print(configMsg);
					pw.print("</body></html>");
				}catch(Exception e){
					configMsg = "Configuration Reload Error."+ "<!--"+e.getMessage()+"-->";
					pw.print(configMsg);
				}
				pw.flush();
				return;
			}
			else if((mappingProfilerView!=null) && URI.endsWith(mappingProfilerView)) 
			{
				res.setContentType("text/html");
				res.setHeader("Cache-Control", "max-age=0");
				try {
					pw.print("<html><head><STYLE TYPE='text/css'><!-- .boldtable, .boldtable TD, .boldtable TH {font-family:sans-serif; font-size:10pt; color:navy; background-color:white; } --></STYLE></head>");
					pw.print("<body><B><font face='Arial' size='2' color='blue'>Ejemplo Corp.<BR> Fundación II - R6: Actions Profiler<BR></B><BR>");
					pw.print("<BR>Current Date/Time:" + Util.getTimeStamp() + "<BR><BR>");
					
					pw.print("<table class='boldtable'  border='1' cellspacing='0'><tr>");
					pw.print("<td NOWRAP><b>Thread ID</b></td>");
					pw.print("<td NOWRAP><b>Start Time</b></td>");
					pw.print("<td NOWRAP><b>Current Enlapse Time (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Total Time (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Model Create (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Model Execution (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>View Create (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>View Execution (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Form Reading (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Load Security (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Preprare Action (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Request's Build (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>Authentication (ms)</b></td>");
					pw.print("<td NOWRAP colspan='2'><b>URI</b></td>");
					
					pw.print("</tr>");
					
					// Shows the in-flight requests, including this profiler request, which is
					// still in the table until its own finally block runs.
					Enumeration e = performanceSnapShot.elements();
					MvcProfile profiler;
					while(e.hasMoreElements())
					{
						profiler = (MvcProfile)e.nextElement();
						pw.print("<tr>");
						
						pw.print("<td NOWRAP>"+profiler._id+"</td>");
						pw.print("<td NOWRAP>"+profiler._startTimeStamp+"</td>");
						// Tiempo transcurrido desde el inicio del request
						pw.print("<td NOWRAP>"+(System.currentTimeMillis()-profiler._start) + "</td>");
						// Each phase takes two cells: whether it ran, then its milliseconds. A
						// phase that has not run shows false and the field's current value.
						pw.print("<td NOWRAP>"+profiler.b_totaltime+"</td><td align='right'>"+profiler.t_totaltime+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_modelcreate+"</td><td align='right'>"+profiler.t_modelcreate+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_modelexec+"</td><td align='right'>"+profiler.t_modelexec+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_viewcreate+"</td><td align='right'>"+profiler.t_viewcreate+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_viewexec+"</td><td align='right'>"+profiler.t_viewexec+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_readform+"</td><td align='right'>"+profiler.t_readform+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_loadsecurity+"</td><td align='right'>"+profiler.t_loadsecurity+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_prepareaction+"</td><td align='right'>"+profiler.t_prepareaction+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_buildreq+"</td><td align='right'>"+profiler.t_buildreq+"</td>");
						pw.print("<td NOWRAP>"+profiler.b_verifyauth+"</td><td align='right'>"+profiler.t_verifyauth+"</td>");
						// The URI comes from the client, so it is HTML-escaped before being
						// written into the page.
						pw.print("<td NOWRAP>"+htmlEscape(String.valueOf(profiler._uri))+"</td>");
						
						pw.print("</tr>");								
					}
					
					pw.print("</table>");
					
					// Leyenda
					pw.print("<BR>");
					pw.print("<BR>");
					pw.print("Thread ID  = Identificados del Thread en el Framework.<BR>");
					pw.print("Start Time = Fecha y Hora de inicio del request.<BR>");
					pw.print("Current Enlapse Time (ms)= Tiempo acumulado de procesamiento.<BR>");
					pw.print("Total Time = Tiempo Total de Ejecución del Request.<BR>");
					pw.print("Model Create = Tiempo de Creación del Modelo.<BR>");
					pw.print("Model Execution = Tiempo de ejecución del Modelo.<BR>");
					pw.print("View Create = Tiempo de creación de la Vista.<BR>");
					pw.print("View Execution = Tiempo de Ejecución de la Vista.<BR>");
					pw.print("Form Reading = Tiempo de creación de _Record, solo si tiene recod.xml habilitado.<BR>");
					pw.print("Load Security = Tiempo de Carga de Seguridad.<BR>");
					pw.print("Preprare Action = Tiempo de configuración del Action (Config.xml).<BR>");
					pw.print("Request's Build = Tiempo de Preparación del Request Wrapper.<BR>");
					pw.print("Authentication = Tiempo de verificación de credenciales y accesos.<BR>");
					pw.print("URI = Action invocado.<BR><BR>");								
					pw.print("<B>JVM Total Memory (Bytes): </B>" + Runtime.getRuntime().totalMemory());
					pw.print("<BR>");
					pw.print("<B>JVM Free  Memory (Bytes): </B>" + Runtime.getRuntime().freeMemory());
					pw.print("<BR>");
					pw.print("<BR>");
					pw.print("<B>System Properties:</B>");
					pw.print("<BR>");
					String p = null;
					// Lists every JVM system property name with its value, unescaped.
					Enumeration e1 = System.getProperties().propertyNames();
				    while(e1.hasMoreElements())
				    {
				        p = (String) e1.nextElement();
				        pw.print(p + "=" + System.getProperty(p));
				        pw.print("<BR>");
				    }

					pw.print("</body></html>");					
				}catch(Exception e) {
					pw.print("Profiler no disponible."+ "<!--"+e.getMessage()+"-->");
				}
				pw.flush();
				return;
			}
			else if((mappingProfilerClear!=null) && URI.endsWith(mappingProfilerClear)) 
			{
				res.setContentType("text/plain");
				res.setHeader("Cache-Control", "max-age=0");
				String txt=null;
				try {
					// Removes every in-flight entry; the finally blocks of those requests then
					// remove keys that are no longer present.
					if(this.performanceSnapShot!=null) this.performanceSnapShot.clear();
					txt="<html><head></head><body><font face='Arial' size='1'>Ejemplo Corp.<BR> Fundación II - R6: Actions Profiler<BR><BR>Profiler cleaned..</font></body></html>";
				}catch(Exception e){
					txt="<html><head></head><body><font face='Arial' size='1'>Ejemplo Corp.<BR> Fundación II - R6: Actions Profiler<BR><BR>Profiler could not be cleaned.." + "<!--"+e.getMessage()+"-->"+"</font></body></html>";
				}
				pw.print(txt);
				pw.flush();
				txt=null;
				return;
			}
			else if((mappingFundacionVersion != null) && URI.endsWith(mappingFundacionVersion)) 
			{
				res.setContentType("text/plain");
				res.setHeader("Cache-Control", "max-age=0");
				String txt=null;
				try {
					// Any failure to read version-log.txt prints the fixed fallback text instead.
					txt = getResource("version-log.txt");
				}catch(Exception e){
					txt="Fundación II - R6. Build ???.  El archivo de versión no pudo ser encontrado.";
				}
				pw.print(txt);
				pw.flush();
				txt=null;
				return;
			}
			// Servicios Nativos del Frameworks
			// ActionServlet "MANUAL" login service
			else if(URI.endsWith("/j_login")) 
			{
				String userid = _req.getParameter("j_username");
				String password = _req.getParameter("j_password");
				// Returns null for rejected credentials and throws if no login plugin was loaded.
				// On success the session has already been replaced by renewSession.
				ActionUser u = login(_req,userid,password);				
				if(u != null) 				
				{
					String URL	= null;
					// renewSession copied the old session's attributes, so a redirect_url stored
					// before login can still be read from this new session.
					HttpSession s = req.getSession(true);
					s.setAttribute("framework.user.principal", u);
					String uri = (String)s.getAttribute("framework.user.redirect_url");
					String frame = (String)s.getAttribute("framework.user.redirect_frame");
					// Order of choice: a saved frame starting with "/" gives an absolute URL under
					// the context; otherwise the saved URL is used as is; with no saved URL,
					// after-login from security.xml is used.
					if(uri != null)
					{
						// Se debe abrir dentro de un frame
						if(frame!=null && frame.startsWith("/")) 
						{
							URL = protocol + "://" + host + context + frame;
						}
						else {
							URL = uri;
						}
					}
					else 
					{	
						String afterLogin = securityRoot.getElement("after-login").getTextString();
						URL = protocol + "://" + host + context + afterLogin;
					}
					res.sendRedirect(URL);
					return;
				}
				else {					
					// Only the user id and a timestamp are logged; the password is not.
					System.err.println("LOGIN FAILED: " + userid + " - " + Util.getTimeStamp());
					String loginErrorForm = securityRoot.getElement("login-error").getTextString();
					String URL	= protocol + "://" + host + context + loginErrorForm;
					res.sendRedirect(URL);
					return;
				}
			}
			// ActionServlet "MANUAL" logout service
			else if(URI.endsWith("/j_logout")) 
			{
				// getSession(true) makes sure there is always a session to invalidate, even when
				// the user had none.
				HttpSession s = req.getSession(true);
				s.removeAttribute("framework.user.principal");
				s.invalidate();
				String afterLogout = securityRoot.getElement("after-logout").getTextString();
				String URL	= protocol + "://" + host + context + afterLogout;
				res.sendRedirect(URL);
				return;
			}
			// Resto de los Servicios 
			// Voy a obtener los datos del action mapping, incluyendo control de seguridad.			
			t1 = System.currentTimeMillis();
			// Plugin que determina el acceso al action
			access = getActionAccess(req);
			action = access.getActionInfo();
			
			t2 = System.currentTimeMillis();
			// Capturo el tiempo de preparación de la accion en el Profiler
			prof.t_prepareaction = (int)(t2-t1);
			prof.b_prepareaction = true;
						
			// ActionServlet determina seguridad, si hay restricción
			if(action.constraint != null)					
			{																				
				ActionUser user = (ActionUser)req.getUserPrincipal();
				if(user == null) 	// Para determinar si redirecciono a la pagina de login en caso de que no se encuentre autenticado 
				{
					String jredirect = req.getParameter("j_pthru");
					String jframe = req.getParameter("j_frame");

					// With j_pthru=true the full current URL and query string are saved in the
					// session, so a later j_login returns there instead of to after-login; j_frame
					// is saved next to it.
					if(jredirect!=null && jredirect.equals("true")) 
					{	
						String params = getReqParams(_req);		
						String  uri = protocol + "://" + host + req.getRequestURI() + params;
						HttpSession s = req.getSession(true);
						s.setAttribute("framework.user.redirect_url",uri);
						s.setAttribute("framework.user.redirect_frame", jframe);

					}
					String loginForm = securityRoot.getElement("login-form").getTextString();
					String URL	= protocol + "://" + host + context + loginForm;
					res.sendRedirect(URL);
					return; // Redirecciona a la página de login
				}
				// Está conectado, verifico la otra parte
				else {
					t1 = System.currentTimeMillis();
					// Calcular si esta autorizado a ejecutar el action					
					if(!access.isAuthorized(securityXML, user, action))
					{
						res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					}
					if(protocol.equals("https") && !req.isSecure()) 
					{
						res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
						return;
					}
					t2 = System.currentTimeMillis();
					// Capturo el tiempo de autenticación en el Profiler
					prof.t_verifyauth = (int)(t2-t1);
					prof.b_verifyauth = true;
				}
			}
			// Obtengo el archivo de la configuración del action
			String fileName = action.configDir + "config.xml";
			// Decodifica el archivo de descripcion del Action.
			config = new ActionConfig(getResource(fileName),action.configDir, fileName);
			// Only "false", in any letter case, turns the wrapper's filter off; a missing property
			// leaves it as it is.
			if(config.getProperty("request-filter")!=null && config.getProperty("request-filter").equalsIgnoreCase("false")  ) // Desactiva el filtro de requests si así se configura
					req.setHttpFilter(false);
			// Capturo el request post (se puede especificar solo si lo necesito)
			String _reqBody = null;
			// The body is read only when the action asks for it, and it reaches the model through
			// model._reqBody.
			if(action.includeRequestBody)
				_reqBody = getRequestPost(req);
			// Leo los valores del formulario según la definición del record
			if(config.recordDef != null) 
			{
				t1 = System.currentTimeMillis();
				// Instancia el form
				formValues = getFormValues(req, res, action.configDir + config.recordDef);
				t2 = System.currentTimeMillis();
				// Capturo tiempo de carga de la definición del record en el Profiler
				prof.t_readform = (int)(t2-t1);
				prof.b_readform = true;
			}
			
			// Launch HeartBeat Thread ( Each 30 seconds sends a space )
			if(action.keepAlive)
			{
				monitor = new MonitorThread();
				monitor.setDaemon(true);
				monitor.setName("Monitor-Thread");
				monitor.init(pw);
				monitor.start();
			}				
			// Creo el modelo
			if(config.modelClass != null) 
			{
				t1 = System.currentTimeMillis();
				// An empty one-row DataSet ensures model.init never receives null form values.
				if(formValues==null) formValues = new DataSet(1); //vacio
				// Instancia el modelo, inicializa y ejecuta.
				model = (AbstractModel)Thread.currentThread().getContextClassLoader().loadClass(config.modelClass).newInstance();
				model.init(getServletContext(), req, m_dso, formValues, config);
				// Cargo el response para poder ejecutar streaming de datos desde el modelo
				model._res = res;
				// Capturo el threadId
				model.threadID = prof._id;
				
				// Capturo el request post
				model._reqBody = _reqBody;								
				
				t2 = System.currentTimeMillis();
				// Capturo tiempo de creación del modelo en el Profiler
				prof.t_modelcreate = (int)(t2-t1);
				prof.b_modelcreate = true;

				// An invalid model stops the request before execute and before any view, by
				// throwing FormException carrying the model's errors and the err-next-url
				// property.
				if(!model.isValid())
				{
					throw new FormException(model.getErrors(), model._config.getProperty("err-next-url")); // Aquí se maneja el redirect de un FormException
				}
				t1 = System.currentTimeMillis();
				model.execute();
				t2 = System.currentTimeMillis();
				// Capturo tiempo de ejecuci'n del modelo en el Profiler
				prof.t_modelexec = (int)(t2-t1);
				prof.b_modelexec = true;
			}
			// Chequo si hay una vista
			if(config.viewClass != null)
			{
				// Leo la plantilla para la vista
				if(config.template != null)
					template = getResource(action.configDir + config.template);
				t1 = System.currentTimeMillis();
				// Instancia la vista.
				view = (AbstractView)Thread.currentThread().getContextClassLoader().loadClass(config.viewClass).newInstance();
				// Inicia la vista
				view.init(getServletContext(), req, model, template,config);
				// Capturo tiempo de creación de la vista en el Profiler
				t2 = System.currentTimeMillis();
				prof.t_viewcreate = (int)(t2-t1);
				prof.b_viewcreate = true;
				
				t1 = System.currentTimeMillis();
				// Resuelve las partes de la planilla.
				view.resolveParts(m_dso, model != null ? model._record : formValues);
				// Ejecuto la vista
				view.execute();
				// Escribo el HTML en el buffer
				String output = view.toString();
				// Si hay un debug
				if(_enableDebug && action.debug) 
					output += DebugAction.displayDebug();
				// Capturo tiempo de ejecución de la vista en el Profiler
				t2 = System.currentTimeMillis();
				prof.t_viewexec = (int)(t2-t1);
				prof.b_viewexec = true;
				// Emito el tipo de contenido y el resto de las propiedades
				res.setContentType(config.contentType);
				res.setContentLength(output.length());
							
				// setHeader replaces earlier values, so when cache is false the no-cache header
				// overrides any max-age set from expires.
				if(config.expires != null)
					res.setHeader("Cache-Control", "max-age=" + config.expires);
				if(!config.cache)
					res.setHeader("Cache-Control", "no-cache");

				if(m_enableLog) 
				{
					// These headers depend on m_enableLog from the superclass, not on
					// _enableMvcLog.
					res.setHeader("profile-server-thread", Thread.currentThread().hashCode() + "_" + URI);
					res.setHeader("profile-server-date", Util.getDate());
					res.setHeader("profile-server-time", Util.getTime());
				}								
				
				try {
					pw.print(output);
				}
				catch(Exception e) {
					throw new Exception("No existe el PrintWriter. Si está utilizando Streaming desde el Modelo, " +
							"debe especificar el parámetro 'framework.controller.outputstream.open=false' en el request " +
							"para evitar que el framework ejecute HTTPServletResponse.getPrintWriter() y obtener el OutputStream o Printwriter " +
							"dentro de este . Si el action no hace Streaming directo debe omitirse este parámetro en el request para " +
							"que el Framework se encargue de abrir el PrintWriter." + e.getMessage());
				}
			}
			// Chequeo si hay que ejecutar la siguiente accion.
			else if(config.nextAction != null)
			{
				// Si hay una redirección, emito el URI.
				if(config.nextActionType.equals("redirect"))
				{
					// Obtengo nuevamente los parámetros
					String params = model.getRedirectParameters();
					// Example: parameters "a=1&b=2" become "?a=1&b=2", and the redirect goes to
					// context + "/action/" + nextAction + "?a=1&b=2"; empty parameters add
					// nothing.
					if(params.length() > 0)
						params = "?" + params;
					String url = null;
					if(explicitRedirect)
					{
						url	= protocol + "://" + host + context + "/action/" + config.nextAction + params;
					}
					else
					{
						url	= context + "/action/" + config.nextAction + params;
					}
					res.sendRedirect(url);
				}
				else
				{
					// Envío un forward.
					RequestDispatcher rd = getServletContext().getRequestDispatcher(config.nextAction);
					
					// Obtengo la propiedad de request transfer
					tmp = AppProperties.getProperty("framework.http.request-transfer-attributes");
					
					// Any value other than "false" forwards directly and wraps a failure in a
					// message about this property; a missing or "false" value copies attributes
					// and then forwards.
					if(tmp!=null && !tmp.equals("false"))
					{
						try {
							rd.forward(req, res);
						} catch(Throwable e) {
							e.printStackTrace();
							throw new Exception("No se pudo ejecutar el Forward. Si el servidor de bas de datos es WebSphere 6.x se debe definir la propiedad 'framework.http.request-transfer-attributes' con valor 'true' en 'app_properties.xml'. " + e.getMessage());
						}
					}
					else
					{
						copyAttributes(req,req);
						rd.forward(req, res);
					}
				}
			}
			total_t2 = System.currentTimeMillis();
			// Almaceno el tiempo de ejecución total.
			prof.t_totaltime = (int)(total_t2 - total_t1);
			prof.b_totaltime = true;
			// Almaceno el resultado en la BD
			if(this._enableMvcLog)
				prof.savePerformanceLog(this.m_dsoProfile);
		}
		finally {
			// Runs on every exit, including built-in services, early redirects and exceptions, so
			// the profile entry never outlives its request.
			try { 
				// TUNNING and mem leaks
				if(performanceSnapShot!=null && prof!=null)
					performanceSnapShot.remove(prof._id); 
			}
			catch(Exception e) { 
				System.err.println("Info: ActionServelet could not remove Profiler key. " + e.getMessage());
			}
			prof=null;
			// stopThread only clears a flag; the heartbeat thread notices it on its next loop
			// check, which can be up to 30 seconds later.
			if(monitor!=null)
				monitor.stopThread();
			// Debug de info de sesión.
			if(_enableDebug) 
			{
				// In debug mode the record definition is read again so DebugAction can show it
				// along with the request, model and config.
				String recordXML = "";
				if(config != null && config.recordDef != null) 
					recordXML = getResource(action.configDir + config.recordDef);
				DebugAction inf = new DebugAction(req,model,config,recordXML);
				DebugAction.debug(inf.getInfoHtml());
			}
			// Model and view are freed here rather than in the main flow, so they are also
			// released when an exception was thrown.
			if(model != null) model.free();
			if(view != null) view.free();
			// Libero objetos en el finally para
			// contemplar cualquier exception
			template = null;
			model = null;
			view = null;
			formValues = null;
			config = null;
		}
	}

	/**
	* Obtiene el objeto manejador para el acceso a la acción
	* del modelo. 
	**/
	private AbstractAccessMap getActionAccess(HttpServletRequest req) throws Exception 
	{
		// If security.xml has no accessmap-plugin element, brivavia.SecurityActionAccess is used.
		Element rt = securityXML.getRoot().getElement("accessmap-plugin");
		String pluginName = null;
		if(rt==null)
			pluginName = "brivavia.SecurityActionAccess";
		else
			pluginName = rt.getTextString();
		AbstractAccessMap accessMap = (AbstractAccessMap)Thread.currentThread().getContextClassLoader().loadClass(pluginName).newInstance();
		accessMap.init(req, this.getServletContext());
		return accessMap;
	}	
	/**
	 * Builds a DataSet from the record XML, adds one row, and fills that row by field name from
	 * the request. Errors on a single field are logged and that field is skipped.
	 */
	private DataSet getFormValues(HttpServletRequest req, HttpServletResponse res, String xmlFileName) throws Exception
	{
		String[] values = null;
		DataSet ds = new DataSet(getResource(xmlFileName));
		ds.addNew();
		String formEncoding = req.getContentType();
		// Nuevo esquema para form con upload
		if(formEncoding!=null && formEncoding.indexOf("multipart/form-data")>=0) 
		{
			UploadRequest u = new UploadRequest();
			// For multipart forms, values are taken from request attributes after acceptFiles;
			// they are trimmed but not passed through formatValue.
			u.acceptFiles(this, req, res);
			String[] f = ds.getFields();
			for(int i=0; i<f.length; i++) { 
				try { 
					String value = (String)req.getAttribute(f[i]);
					if(value!=null) {
						ds.setValue(f[i], value.trim());
					}
				}
				catch(Throwable e) { 
					log("DBServlet.readForm (" + getServletName() + ") -> Error leyendo del request el atributo " + f[i]);
				}
			}
			return ds;
		}
		else 
		{
			String[] f = ds.getFields();
			for(int i=0; i<f.length; i++) { 
				try { 
					values = req.getParameterValues(f[i]);
					// Only fields with exactly one value are set. A field sent twice, such as two
					// checked boxes with the same name, or not sent at all, keeps its default.
					if(values!=null && values.length==1)
						ds.setValue(f[i], formatValue(values[0].trim(), ds.getColType(f[i])));
				}catch(Throwable e) {
					log("DBServlet.readForm (" + getServletName() + ") -> Error leyendo del request el atributo " + f[i]);
				}
			}
		}
		return ds;
	}
	/**
	 * Normalizes numeric input for the decimal, double, float, numeric and real column types only.
	 * With separator ",", "1.234,56" becomes "1234.56"; with any other separator, "1,234.56"
	 * becomes "1234.56". Other types, or no input-decimal-separator init parameter, return the
	 * value unchanged.
	 */
	private final String formatValue(String value, int colType) throws Exception 
	{
		String decimalSeparator = getInitParameter("input-decimal-separator");
		// Solo se normalizan los tipos de columna numéricos
		if(decimalSeparator!=null && (colType==Types.DECIMAL || colType==Types.DOUBLE || colType==Types.FLOAT || colType==Types.NUMERIC || colType==Types.REAL)) {
			if(decimalSeparator.equals(","))  
			{
				// Quito el punto separador de miles
				value = Util.replace(value, ".", "");
				// Cambio la coma por punto como signo decimal
				value = Util.replace(value, ",", ".");
			}
			else 
			{ 
				value = Util.replace(value, ",", "");
			}
		}
		return value;
	}

	/**
	 * Delegates the credential check to the login plugin. On success it replaces the session and,
	 * when login tracing is on, writes one active-session row and one login-history row.
	 */
	private ActionUser login(HttpServletRequest req, String userid, String password) throws Exception 
	{
		if(_loginModule==null) 
			throw new Exception("El plugin de Login no fue cargado - error de configuracion en /WEB-INF/security.xml. Si va a utilizar mecanismo de seguridad del framework tiene que configurar este plugin en WEB-INF/security.xml.");
		
		ActionUser u = _loginModule.login(userid, password,req);
		if(u!=null) 
		{
			renewSession(req);
			if(this._enableLoginTrace) 
			{
				// datasource-security is only needed when login tracing is enabled.
				String dsName = AppProperties.getProperty("datasource-security");
				if(dsName==null) 
					throw new Exception("No se encuentra definida o activada la propiedad de aplicación 'datasource-security' para ejecutar el Login. Defina la fuente de datos antes de activar la seguridad.");
				DataSource dbpool = DataBase.getDataSource(dsName);
				
				// Crear o actualizar la sesion
				HttpSession s = req.getSession(true);
				// Sesiones activas e historial de login
				String sql1 = getResource("/WEB-INF/templates/logs_sql/active_sessions.sql");
				String sql2 = getResource("/WEB-INF/templates/logs_sql/login_history.sql");
				// Sesiones activas
				sql1 = Util.replace(sql1,"%1",s.getId());
				sql1 = Util.replace(sql1,"%2",sqlEscape(userid));
				sql1 = Util.replace(sql1,"@d@",Util.getDate());
				// Only the first eight characters of Util.getTime() are kept.
				sql1 = Util.replace(sql1,"%3",Util.getTime().substring(0,8));
				sql1 = Util.replace(sql1,"%4",req.getRemoteAddr());
				sql1 = Util.replace(sql1,"%5",sqlEscape(req.getServerName() + req.getRequestURI()));
				// Historial de login
				sql2 = Util.replace(sql2,"%1",sqlEscape(userid));
				sql2 = Util.replace(sql2,"%2",Util.getDate());
				sql2 = Util.replace(sql2,"@ts@",Util.getTime().substring(0,8));
				sql2 = Util.replace(sql2,"%3",sqlEscape(req.getHeader("User-Agent")));
				sql2 = Util.replace(sql2,"%4",Util.getMonth());
				sql2 = Util.replace(sql2,"%5",Util.getDate().substring(8,10));
				sql2 = Util.replace(sql2,"%6",Util.getYear());
				sql2 = Util.replace(sql2,"%7",Util.getTimeStamp().substring(11,13));
				sql2 = Util.replace(sql2,"%8",req.getRemoteAddr());
				sql2 = Util.replace(sql2,"%9",sqlEscape(req.getServerName() + req.getRequestURI()));
				// Se ejecuta en un solo batch (dos sentencias)
				String[] cmd={sql1,sql2};
				DataBase.execBatch(dbpool, cmd);
			}
			return u;			
		}
		else 
		{
			return null;
		}
	}

	// Cambia la sesion por una nueva con sus mismos atributos, para que el id anterior al login no siga valiendo
	private void renewSession(HttpServletRequest req)
	{
		// With no existing session there is nothing to carry over, and none is created.
		HttpSession old = req.getSession(false);
		if(old == null)
			return;
		// Attributes are copied before invalidate, because reading them from an invalidated
		// session throws IllegalStateException.
		Hashtable kept = new Hashtable();
		for(Enumeration e = old.getAttributeNames(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			kept.put(name, old.getAttribute(name));
		}
		old.invalidate();
		HttpSession s = req.getSession(true);
		for(Enumeration e = kept.keys(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			s.setAttribute(name, kept.get(name));
		}
	}

	// Codifica los caracteres especiales de HTML de un texto plano
	static String htmlEscape(String value)
	{
		if(value==null)
			return null;
		StringBuffer sb = new StringBuffer(value.length());
		for(int i=0; i<value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Duplica las comillas simples de un valor que se inserta en un literal SQL
	private static String sqlEscape(String value)
	{
		if(value==null)
			return null;
		// Doubles each single quote, e.g. "it's" becomes "it''s"; null returns null.
		return value.replace("'", "''");
	}

	/**
	 * Builds "?name=value&..." with URL-encoded names and values, e.g. a=1 and b="x y" give
	 * "?a=1&b=x+y"; no parameters give "". getParameter keeps only the first value of each name.
	 */
	private String getReqParams(HttpServletRequest r) throws Exception 
	{
		Enumeration e = r.getParameterNames();
		String params=""; 
		String n=null,v=null; 
		while(e.hasMoreElements()) 
		{
			n=(String)e.nextElement(); 
			v=r.getParameter(n);
			// Codifica el nombre y el valor para el URL
			params += URLEncoder.encode(n, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") + "&";
		}
		if(params.length()>0) 
			params = "?" + params.substring(0,params.length()-1);
		return params;
	}

	/**
	 * Returns the part of the URI from its last "/" onward, e.g. "/app/action/list" gives "/list".
	 */
	private String getActionID(HttpServletRequest req) throws Exception 
	{
		String path = req.getRequestURI();
		path = path.substring(path.lastIndexOf("/"));
		return path;		
	} 
	/**
	 * Obtiene el cuerpo del HTTP Request como texto UTF-8.
	 */
	public String getRequestPost(HttpServletRequest request) throws Exception 
	{
		BufferedReader r = null;
	    try {
			final int BUFFER_SIZE = 5000;
			int size = request.getContentLength();
			if (size <= 0)
				size = BUFFER_SIZE;
			char[] b = new char[size];
			r = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
			int i = 0, count = 0;
			StringBuffer postXml = new StringBuffer();
			while (i > -1) {
				i = r.read(b, 0, b.length);
				if (i > -1) {
					count += i;
					// The whole buffer is appended and then cut back to count, which keeps only
					// the characters read so far. E.g. a 5000-char buffer with a 120-char first
					// read appends 5000 and deletes from index 120.
					postXml.append(new String(b));
					postXml.delete(count, postXml.length());
				}
			}
			return postXml.toString();
	    } catch(Exception e) { 
	    	e.printStackTrace();
	    	throw new Exception("Exception obtaining Body from Request. " + e.getMessage()) ;
	    }
	    finally { if(r!=null) r.close(); }
	}
	
	/**
	 * Keeps a long-running response alive by writing a space to the request's PrintWriter about
	 * every 30 seconds until stopped.
	 */
	private class MonitorThread extends Thread
	{
		/**
		 * volatile makes stopThread's write visible to the heartbeat thread without locking.
		 */
		public volatile boolean worksThread = true;
		PrintWriter pwx = null;
		
		public void init(PrintWriter pwx)
		{
			System.out.println("INIT Heartbeat..." + pwx);
			this.pwx = pwx;
		}
		public void stopThread()
		{
			worksThread = false;
		}
		
		public void run()
		{
			System.out.println("Starting Heartbeat...");
			try{

				// The flag is checked before each write, so after stopThread the loop ends at its
				// next check, following the current sleep.
				while(worksThread && pwx!=null)
				{
					System.out.println("Heartbeat...");
					pwx.write(" ");
					pwx.flush();
					Thread.sleep(30000);
				}
			}catch(Exception e){e.printStackTrace();}
			finally{System.err.println("Heartbeat...Finally");}
		}
	}
	
	/**
	 * Copies every attribute name and value from one request onto the other.
	 */
	private void copyAttributes(HttpServletRequest from, HttpServletRequest to)
	{
		Enumeration atts = from.getAttributeNames();
		String attName = "";
		while(atts.hasMoreElements())
		{
			attName = (String)atts.nextElement();
			to.setAttribute(attName, from.getAttribute(attName));
		}
	}
}
