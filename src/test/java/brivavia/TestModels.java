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
}
