/*
 * Sorts the session DataSet named by the "dataset" parameter on the "column" parameter and stores
 * it back under the same name; a missing session object raises an exception.
 */
package brivavia;

import javax.servlet.http.HttpSession;

public class GenericSortModel extends AbstractModel
{

	public GenericSortModel()
	{
	}

	public void execute() throws Exception
	{
	  String name = _req.getParameter("dataset");
	  String col = _req.getParameter("column");
		HttpSession s = _req.getSession();
		DataSet ds = (DataSet)s.getAttribute(name);
	  if (ds == null)
	  	throw new Exception("Invalid Session: object no longer in session attributes ("+name+")");
		ds.sort(col);
		storeDataSet(name, ds);
	}
}
