package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import org.junit.jupiter.api.Test;

// Job 18: DataSet as an app's models use it
class DataSetTest
{
	static DataSet people() throws Exception
	{
		DataSet ds = new DataSet();
		ds.append("name", Types.VARCHAR);
		ds.append("age", Types.INTEGER);
		String[][] rows = { { "bea", "9" }, { "ana", "30" }, { "carla", "100" } };
		for (String[] r : rows)
		{
			ds.addNew();
			ds.setValue("name", r[0]);
			ds.setValue("age", r[1]);
		}
		return ds;
	}

	static String column(DataSet ds, String field) throws Exception
	{
		StringBuilder b = new StringBuilder();
		ds.first();
		while (ds.next())
			b.append(ds.getValue(field)).append(' ');
		return b.toString().trim();
	}

	@Test
	void sortsTextAndNumbersBothWays() throws Exception
	{
		DataSet ds = people();
		ds.sort("age");
		assertEquals("9 30 100", column(ds, "age"));
		ds.sort("age", false);
		assertEquals("100 30 9", column(ds, "age"));
		ds.sort("name", true);
		assertEquals("ana bea carla", column(ds, "name"));
		ds.sort("name", false);
		assertEquals("carla bea ana", column(ds, "name"));
	}
}
