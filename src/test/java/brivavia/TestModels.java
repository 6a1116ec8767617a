package brivavia;

// What the framework leaves to an app: models used by the test actions
public class TestModels
{
	// Puts DataSets in the session for GenericSortModel ("items") and GenericPagedModel ("dataset")
	public static class Store extends AbstractModel
	{
		public void execute() throws Exception
		{
			DataSet items = DataBase.get(_dso, "select id, name, price from example_item order by id");
			setSessionDataSet("items", items);
			DataSet paged = DataBase.get(_dso, "select id, name from example_item order by id");
			paged.setPageSize(2);
			setSessionDataSet("dataset", paged);
		}
	}

	// Chooses the next action at run time
	public static class Jump extends AbstractModel
	{
		public void execute() throws Exception
		{
			setNextAction(_req.getParameter("to"), _req.getParameter("type"));
		}
	}

	// Orders with their lines, and the grand total
	public static class Report extends AbstractMasterDetail
	{
		public DataSet getMaster() throws Exception
		{
			return DataBase.get(_dso, _sqlMaster);
		}

		public DataSet getGranTotal() throws Exception
		{
			return DataBase.get(_dso, "select sum(total) as total from orders");
		}
	}

	// Answers who the framework says the user is, through the model and ActionRequestModel
	public static class Whoami extends AbstractModel
	{
		public void execute() throws Exception
		{
			ActionRequestModel raw = new ActionRequestModel((javax.servlet.http.HttpServletRequest) ((HTTPRequestWrapper) _req).getRequest());
			String[] fields = { "user", "admin", "guest", "display", "email", "q1", "q2", "raw" };
			DataSet who = new DataSet();
			for (String f : fields)
				who.append(f, java.sql.Types.VARCHAR);
			who.addNew();
			who.setValue("user", getUserName());
			who.setValue("admin", "" + isUserInRole("admin"));
			who.setValue("guest", "" + raw.isUserInRole("guest"));
			who.setValue("display", getUserDisplayName());
			who.setValue("email", getUserEmail());
			who.setValue("q1", _req.getParameter("q") + "/" + ((String[]) _req.getParameterMap().get("q"))[0]);
			who.setValue("q2", raw.getParameterValues("q")[0] + "/" + ((String[]) raw.getParameterMap().get("q"))[0] + "/" + raw.getRemoteUser());
			raw.setHttpFilter(false);
			who.setValue("raw", raw.getParameter("q"));
			storeDataSet("who", who);
		}
	}

	// Echoes the request body, writes a trace and reads list-manager.xml lists
	public static class Echo extends AbstractModel
	{
		public void execute() throws Exception
		{
			DataSet echo = new DataSet();
			echo.append("body", java.sql.Types.VARCHAR);
			echo.addNew();
			echo.setValue("body", _reqBody);
			storeDataSet("echo", echo);
			_printOut("traza: " + _req.getParameter("log"));
			storeDataSet("roles", getList("roles"));
			storeDataSet("items", getList("items", "id > 1"));
		}
	}

	// Fails with the message given, with none when it is empty, or with a NumberFormatException
	public static class Fail extends AbstractModel
	{
		public void execute() throws Exception
		{
			String msg = _req.getParameter("msg");
			if (msg.isEmpty())
				throw new IllegalStateException();
			if (msg.equals("number"))
				Integer.parseInt(msg);
			throw new Exception(msg);
		}
	}

	// Lists the uploaded files beside the record
	public static class Uploads extends AbstractModel
	{
		public void execute() throws Exception
		{
			storeDataSet("_record", _record);
			storeDataSet("files", getUploadFileList(_req));
		}
	}

	// Writes a file and hands it to FileServer through the request attributes
	public static class Download extends AbstractModel
	{
		public void execute() throws Exception
		{
			java.nio.file.Path file = java.nio.file.Path.of(getTemporalDir(), "servido.txt");
			java.nio.file.Files.writeString(file, "contenido del archivo");
			_req.setAttribute("filename", _req.getParameter("missing") == null ? file.toString() : file + ".no");
			_req.setAttribute("content-type", "text/plain");
			_req.setAttribute("expire", "5");
			_req.setAttribute("content-disposition", "attachment; filename=servido.txt");
		}
	}
}
