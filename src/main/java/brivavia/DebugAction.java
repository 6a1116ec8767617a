/*
 * Collects debug output for the framework in two static buffers shared by every request and
 * instance: text lines from print, kept only while enabled is true, and HTML blocks from debug,
 * kept newest first. getDebug renders both as one HTML fragment whose collapsible sections rely on
 * a script function _ObjVisible defined by the page around it. An instance wraps one request,
 * model, config and record XML, and getInfoHtml builds a block of that kind from session,
 * parameter, record, config, dataset, record XML and HTTP sections. clearPrint and clearDebug
 * empty the buffers.
 */
package brivavia;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DebugAction {

	 /**
	  * Line separator used by getInfoModel, getInfoRequest and getInfoParameters; setLF replaces
	  * it for this instance only.
	  */
	 String LF = "\r\n";
	 HttpServletRequest _req;
	 AbstractModel _model;
	 ActionConfig _config;
	 String _recordXML;
	 /**
	  * Blocks from debug, newest at index 0; static, so shared by every instance and request until
	  * clearDebug swaps in a new vector.
	  */
	 static Vector debugContainer=new Vector();
	 /**
	  * Lines from print in arrival order, shown in the Prints section of getDebug; reset by
	  * clearPrint.
	  */
	 static Vector debugPrints=new Vector();
	 /**
	  * Gates print only; debug stores its argument whatever this flag holds.
	  */
	 static boolean enabled=false;
	 /**
	  * Relative URL of the debug page, used as the clear-link target in getDebug and as the iframe
	  * source in displayDebug.
	  */
	 public static String servletDebug="foundation_debug";

	  public DebugAction(HttpServletRequest req,AbstractModel model, ActionConfig config,String recordXML){
		  _req=req;
		  _model=model;
		  _config=config;
		  _recordXML=recordXML;
	  }

	public static void print(String log) {
		if(!enabled)return;
		// Concatenating "" turns a null argument into the text "null" before it reaches
		// Util.replace.
		log = log + "";
		// CRLF pairs become <br> so multi-line text keeps its breaks when shown as HTML.
		log=Util.replace(log,"\r\n","<br>");
		debugPrints.addElement(log);
	}
	public static void clearPrint(){
		// Swaps in a new empty vector; the old entries go with the old reference.
		debugPrints= new Vector();
	}

	public static void debug(String log) {
		// Inserting at the front keeps the newest block first, so getDebug lists blocks from most
		// recent to oldest.
		debugContainer.add(0,log);
	}
	/**
	 * Mostrar debug
	 * @return
	 */
	  public static String getDebug(){
		  // Output order is a header with a clear link, a collapsed Prints section filled by
		  // getPrints, then every stored block as is.
		  StringBuffer inf=new StringBuffer();
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B>FOUNDATION 2 RELEASE 6 - DEBUG ONLINE</B></TD></TR>");
		  // DebugServlet checks only that this parameter is present; the value delete is never
		  // read.
		  inf.append("<TR><TD><A HREF='"+servletDebug+"?__foudation.debug=delete'>Limpiar Debug Online</A></TD></TR>");
		  inf.append("</TABLE>");
		  // A fixed id prefix works here because each page has one Prints section, unlike the
		  // time-based ids in getInfoHtml.
		  String uid="_framewprints";
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_DebugPrints');\">Prints</A></B></TD></TR>");
		  inf.append("<TR id='"+uid+ "_DebugPrints' style='display:none'><TD>"+ (getPrints()) + "</TD></TR>");
		  inf.append("</TABLE>");
		  // toArray copies the vector, so blocks added while this loop runs do not affect it.
		  Object[] blocks = debugContainer.toArray();
		  for(int i=0;i<blocks.length;i++)
			  inf.append(blocks[i]);
		  return inf.toString();
	}
	  /**
	   * Limpiar Debug
	   */
	  public static void clearDebug() {
		  debugContainer=new Vector();
	}
	  /**
	   * Retorno de caracter EOL
	   * @param LF
	   */
	  public void setLF(String LF){
		  this.LF=LF;
	  }

	  public static String displayDebug(){
		  StringBuffer inf=new StringBuffer();
		  // The ../ prefix resolves servletDebug one path level above the page that embeds the
		  // iframe.
		  inf.append("<iframe src='../"+servletDebug+"' id='_foundation_debug' width='800' height='570'></iframe>");
		  return inf.toString();
	  }

	  /**
	   * Informacion general del MODELO, VIEW y REQUEST
	   * @return
	   */
	  public String getInfoHtml(){
		  // Without a request nothing is rendered; the section getters below also check their own
		  // sources for null.
		  if(_req==null)return "";
		  StringBuffer inf=new StringBuffer();
		  // The trailing space keeps substring(1) from failing on empty path info: "/login"
		  // becomes "login " then "login", and no path info gives " " then "".
		  String act=(_req.getPathInfo()==null ? "" : _req.getPathInfo())+" ";
		  act=act.substring(1,act.length());
		  act=act.trim();
		  // A millisecond timestamp as id prefix keeps the element ids of blocks written at
		  // different times apart, so each link toggles its own block.
		  String uid=new Date().getTime()+"";
		  inf.append("<BR><Font color='red' >---------------------- Time: " + Util.getTime()+ " --------------------------</font>");
		  inf.append("<BR>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B><A HREF=\"javascript:_ObjVisible('"+uid+"_infoAction');\">ACTION: "+escapeHtml(act)+"</A></B></TD></TR>");
		  // The whole action block starts hidden; the ACTION link above expands it.
		  inf.append("<TR id='"+uid+ "_infoAction' style='display:none'><TD>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_infoSession');\">Objetos en Sesi\u00f3n</A></B></TD></TR>");
		  inf.append("<TR id='"+uid+ "_infoSession' style='display:none'><TD>"+ (getSessionObjects()) + "</TD></TR>");
		  inf.append("</TABLE>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_infoParameters');\">Par\u00e1metros en Request</A></B></TD></TR>");
		  // Parameter text is escaped so values containing markup cannot end the textarea early.
		  inf.append("<TR id='"+uid+ "_infoParameters' style='display:none'><TD><textarea rows='14' cols='90'>" + escapeHtml(getInfoParameters()) + "</textarea></TD></TR>");
		  inf.append("</TABLE>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_infoDS_Record');\">DataSet _Record</A></B></TD></TR>");
		  // Record, config and dataset output go in unescaped, as these getters return HTML
		  // fragments with <BR> tags.
		  inf.append("<TR id='"+uid+ "_infoDS_Record' style='display:none'><TD>"+ (getInfoRecord()) + "</TD></TR>");
		  inf.append("</TABLE>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_infoConfigXML');\">Config.xml</A></B></TD></TR>");
		  inf.append("<TR id='"+uid+ "_infoConfigXML' style='display:none'><TD>" + (getInfoConfig()) + "</TD></TR>");
		  inf.append("</TABLE>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_StoredDS');\">Stored DataSet</A></B></TD></TR>");
		  inf.append("<TR id='"+uid+ "_StoredDS' style='display:none'><TD>" + (getInfoModel()) + "</TD></TR>");
		  inf.append("</TABLE>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_infoRecordXML');\">Record.xml</A></B></TD></TR>");
		  // Despite the Record.xml label, this comes from getInfoConfigXML, which returns the
		  // record XML passed to the constructor.
		  inf.append("<TR id='"+uid+ "_infoRecordXML' style='display:none'><TD><textarea rows='14' cols='90'>" + escapeHtml(getInfoConfigXML()) + "</textarea></TD></TR>");
		  inf.append("</TABLE>");
		  inf.append("<TABLE>");
		  inf.append("<TR><TD><B> - <A HREF=\"javascript:_ObjVisible('"+uid+"_infoRequest');\">Informaci\u00f3n HTTP</A></B></TD></TR>");
		  inf.append("<TR id='"+uid+ "_infoRequest' style='display:none'><TD><textarea rows='14' cols='90'>" + escapeHtml(getInfoRequest()) + "</textarea></TD></TR>");
		  inf.append("</TABLE>");
		  inf.append("</TD></TR></TABLE>");
		  return inf.toString();
	  }

	  /**
	   * Devuelve el contenido (en formato XML ) para el .xml del modelo
	   * @return
	   */
	  public String getInfoConfigXML(){
		  // Returns the stored XML only when the model has a record, so XML given for a model
		  // without one is never shown.
		  if(_model==null || _model._record==null)return "";
		  return _recordXML + "<BR>";
	  }

	  /**
	   * Devuelve los elementos del dataset _Record
	   * @return
	   */
	   public String getInfoRecord(){
		  if(_model==null || _model._record==null)return "";
		  return _model._record.toString() + "<BR>";
	   }

	   /**
	    * Ejecutar el metodo toString() del objeto de configuracion
	    * @return
	    */
	   public String getInfoConfig(){
		  if(_config==null)return "";
		  return _config.toString();
	  }
	  /**
	   * Listar los DataSet almacenados por el modelo
	   * @return
	   */
	  public String getInfoModel(){
		  if(_model==null)return "";
		  StringBuffer inf=new StringBuffer();
		  inf.append("<B>----- DATASET ALMACENADOS POR EL MODELO</B>" + LF);
		  // Keys are cast to String and values to DataSet; any other type in the table throws
		  // ClassCastException here.
		  Hashtable t=_model.getAllDatasets();
		  Enumeration e=t.keys();
		  String name="";
		  while(e.hasMoreElements()){
			inf.append("<br>");
		    name=(String)e.nextElement();
		    DataSet ds=(DataSet)(t.get(name));
		    inf.append("<U>DataSet: "+name+"</U>" + LF);
		    // Each dataset shows its row count before its own toString dump.
		    inf.append("<BR>Total de Registros: "+ds.count()+"</U>" + LF);
		    inf.append("<br>"+ds.toString());
		  }
	    return inf.toString();
	  }
	  /**
	   * Obtener los elementos del request, mas todos los elementos de Info
	   * @return
	   */
	  public String getInfoRequest(){
		  if(_req==null)return "";
		  StringBuffer inf=new StringBuffer();
		  // Each line begins with LF, so the text starts with a separator; null request values
		  // print as "null".
		  inf.append(LF +  " Request method      :"+_req.getMethod());
		  inf.append(LF +  " Request URI         :"+_req.getRequestURI());
		  inf.append(LF +  " Servlet Path        :"+_req.getServletPath());
		  inf.append(LF +  " Path Info           :"+_req.getPathInfo());
		  inf.append(LF +  " Path translated     :"+_req.getPathTranslated());
		  inf.append(LF +  " Query String        :"+_req.getQueryString());
		  inf.append(LF +  " Request protocol    :"+_req.getProtocol());
		  inf.append(LF +  " Server Name         :"+_req.getServerName());
		  inf.append(LF +  " Server Port         :"+_req.getServerPort());
		  inf.append(LF +  " Remote User         :"+_req.getRemoteUser());
		  inf.append(LF +  " Remote Address      :"+_req.getRemoteAddr());
		  inf.append(LF +  " Remote Host         :"+_req.getRemoteHost());
		  inf.append(LF +  " Authorization scheme:"+_req.getAuthType());
		  inf.append(LF);
		  return inf.toString();
	  }

	  /**
	   * Obtener los parametros pasados al request
	   * @return
	   */
	  public String getInfoParameters(){
		  if(_req==null)return "";
		  StringBuffer inf=new StringBuffer();
	      Enumeration e=_req.getParameterNames();
		  // The leading separator is written only when a parameter exists, so a request without
		  // parameters gives "".
		  if(e.hasMoreElements()){
			  inf.append(LF);
			  while(e.hasMoreElements()){
				String name=(String)e.nextElement();
				String[] vals=_req.getParameterValues(name);
				// All values of one parameter are shown bracketed side by side, e.g. a=1&a=2 gives
				// " a = [1][2]"; a null value array leaves only a line break.
				if(vals!=null){
					inf.append(" " + name +" = ");
					inf.append("["+vals[0]+"]");
					for(int i=1;i<vals.length;i++){
						inf.append("["+vals[i]+"]");
					}
				}
				inf.append(LF);
			}
	      }
	      return inf.toString();
	  }

	  /**
	   * Obtener los atributos guardados en sesion
	   * @return
	   */
	  public  String getSessionObjects(){
		  if(_req==null)return "";
		  StringBuffer inf=new StringBuffer();
		  // Passing false keeps the debug view from creating a session as a side effect.
		  HttpSession s=_req.getSession(false);
		  if(s==null)return "Sesi\u00f3n No Creada.";
		  Enumeration sa=s.getAttributeNames();
		  inf.append("<TABLE BORDER='1' CELLSPACING='0'>");
		  inf.append("<TR>");
		  inf.append("<TD><B><FONT SIZE='-1'>ATRIBUTO</FONT><B></TD>");
		  inf.append("<TD><B><FONT SIZE='-1'>VALOR</FONT><B></TD>");
		  inf.append("</TR>");
		  while(sa.hasMoreElements()){
		    String name=(String)sa.nextElement();
		    inf.append("<TR>");
		    inf.append("<TD><FONT SIZE='-1'>"+escapeHtml(name)+"</FONT></TD>");
		    // Values appear through String.valueOf, so their toString text shows, and null shows
		    // as "null".
		    inf.append("<TD><FONT SIZE='-1'>"+escapeHtml(s.getAttribute(name))+"</FONT></TD>");
		    inf.append("</TR>");
	      }
		  inf.append("</TABLE>");
	     return inf.toString();
	  }

	  /**
	   * Replaces the five HTML-special characters with entities, e.g. a<b & "c" becomes a&lt;b
	   * &amp; &quot;c&quot;; null input is rendered as "null".
	   */
	  private static String escapeHtml(Object o){
		  String s=String.valueOf(o);
		  StringBuffer b=new StringBuffer(s.length());
		  for(int i=0;i<s.length();i++){
			  char c=s.charAt(i);
			  switch(c){
				  case '&': b.append("&amp;"); break;
				  case '<': b.append("&lt;"); break;
				  case '>': b.append("&gt;"); break;
				  case '"': b.append("&quot;"); break;
				  case '\'': b.append("&#39;"); break;
				  default: b.append(c);
			  }
		  }
		  return b.toString();
	  }
	  /**
	   * Devolver todos los prints almacenados
	   * @return
	   */
	  public static String getPrints(){
		  StringBuffer inf=new StringBuffer();
		  Object[] prints = debugPrints.toArray();
		  for(int i=0;i<prints.length;i++){
			String x = "" + prints[i];
			// Entries containing a table tag keep their spaces, since &nbsp; inside tags like
			// <table border='1'> would break the markup; other text gets non-breaking spaces so
			// its alignment survives.
			if (x.toLowerCase().indexOf("<table")==-1)
				x=Util.replace(x, " ", "&nbsp;");
			inf.append(x + "<BR>");
		  }
		  return inf.toString();
	  }
}
