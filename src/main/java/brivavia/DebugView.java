/*
 * View that ignores its template and renders every dataset held by the model, each followed by
 * <br>, as the page content.
 */
package brivavia;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class DebugView extends AbstractView {

	@Override
	public void init(ServletContext app, HttpServletRequest req, AbstractModel model, String template, ActionConfig config) throws Exception {
			_app = app;
	        _req = req;
	        _model = model;
	        _template = template;
	        // The page starts empty; execute later replaces its template text.
	        _page = new Page("");
	        _config = config;
	}
	
	@Override
	public void execute() throws Exception {

			Hashtable t=_model.getAllDatasets();
			StringBuffer buf=new StringBuffer();
			// Datasets come out in Hashtable enumeration order, not the order they were stored.
			for(Enumeration e=t.elements();e.hasMoreElements();){
				DataSet ds=(DataSet)e.nextElement();
				buf.append(ds.toString() + "<br>");
			}
			_page.setTemplate(buf.toString());
	}

}
