/*
 * Checks DataSet built by hand, from SQL, from plain objects and from a saved file, along with its
 * cursor, sorting, cloning, paging and row removal. people() makes three rows, and column() walks
 * a DataSet from the start, joining one field's values with spaces and printing null where a value
 * is missing.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import org.junit.jupiter.api.Test;

// DataSet as an app's models use it
class DataSetTest
{
	static DataSet people() throws Exception
	{
		DataSet ds = new DataSet();
		ds.append("name", Types.VARCHAR);
		ds.append("age", Types.INTEGER);
		// Ages 9, 30 and 100 sort as text into 100, 30, 9, so the numeric sort below shows that
		// INTEGER columns compare by value.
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
		// A row with no name comes first in both ascending and descending order.
		ds.addNew();
		ds.setValue("age", "5");
		ds.sort("name");
		assertEquals("null ana bea carla", column(ds, "name"));
		ds.sort("name", false);
		assertEquals("null carla bea ana", column(ds, "name"));
	}

	@Test
	void fromSqlMapsTheTypesAndCapitalisesWhenAsked() throws Exception
	{
		DataSet ds = DataBase.get(Harness.db(), "select id, name, price, created from example_item where id = 1");
		// The leading INTEGER is the _row column that DataSet places before the selected ones;
		// dates come back as yyyy-MM-dd.
		assertArrayEquals(new int[] { Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.DATE }, ds.getTypes());
		ds.next();
		assertEquals("2024-01-15", ds.getValue("created"));
		// The third constructor argument capitalises each word of text values; the application
		// property does the same for DataBase.get, including the letter after a hyphen.
		ds = new DataSet(Harness.db(), "select 'la casa verde' as name", true);
		ds.next();
		assertEquals("La Casa Verde", ds.getValue("name"));
		Harness.start();
		Harness.setProperty("brivavia.fundacion2.dataset.capitalizar", "true");
		try
		{
			ds = DataBase.get(Harness.db(), "select 'ana de la sierra-pinto' as name");
			ds.next();
			assertEquals("Ana De La Sierra-Pinto", ds.getValue("name"));
		}
		finally
		{
			// Set back to false in finally, so other tests read text unchanged.
			Harness.setProperty("brivavia.fundacion2.dataset.capitalizar", "false");
		}
	}

	/**
	 * Its fields become columns in declaration order; sold has a fixed date so the rendered output
	 * can be compared.
	 */
	public static class Item
	{
		String name;
		Integer qty;
		Double price;
		java.sql.Date sold = java.sql.Date.valueOf("2019-11-30");

		Item(String name, Integer qty, Double price)
		{
			this.name = name;
			this.qty = qty;
			this.price = price;
		}
	}

	@Test
	void fromObjectsWithACursor() throws Exception
	{
		// Integer maps to INTEGER, Double to DECIMAL and java.sql.Date to DATE; a null qty stays
		// null.
		DataSet ds = new DataSet(new Object[] { new Item("lapiz", 2, 1.5), new Item("regla", null, 3.0) });
		assertArrayEquals(new String[] { "_row", "name", "qty", "price", "sold" }, ds.getFields());
		assertArrayEquals(new int[] { Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.DECIMAL, Types.DATE }, ds.getTypes());
		Page p = new Page("<r>@sold@ </r>");
		// repeat renders dates as dd-MM-yyyy and leaves the cursor at -1, before the first row, so
		// next() then visits both rows.
		p.repeat(ds, "r");
		assertEquals("30-11-2019 30-11-2019 ", p.getPage());
		assertEquals(-1, ds.cursorPos());
		assertTrue(ds.next() && ds.next());
		assertFalse(ds.next());
		assertNull(ds.getValue("qty"));
		ds.setCursorPos(0);
		assertEquals("lapiz", ds.getValue("name"));
		// Positions run from 0 to count-1, so 2 is out of range with two rows; an unknown field
		// and first() on a new empty DataSet also throw.
		assertThrows(Exception.class, () -> ds.setCursorPos(2));
		assertThrows(Exception.class, () -> ds.getValue("nothing"));
		assertThrows(Exception.class, () -> new DataSet().first());
	}

	@Test
	void cloneCopiesStructureWithOrWithoutData() throws Exception
	{
		DataSet ds = people();
		ds.first();
		ds.next();
		ds.setValue("name", null);
		ds.setCursorPos(2);
		ds.setValue("name", "Romeo & Julieta \"2\" <ed>");
		// clone(false) copies the rows: the _row numbers, the null and the text with quotes,
		// ampersand and angle brackets come through unchanged.
		DataSet copy = ds.clone(false);
		assertEquals(3, copy.count());
		assertEquals("1 2 3", column(copy, "_row"));
		assertEquals("null ana Romeo & Julieta \"2\" <ed>", column(copy, "name"));
		copy.first();
		copy.next();
		assertNull(copy.getValue("name"), "a null stays null");
		// clone(true) copies only the structure, _row, name and age, and the copy takes new rows
		// as usual.
		DataSet empty = ds.clone(true);
		assertEquals(0, empty.count());
		assertArrayEquals(java.util.Arrays.copyOf(ds.getFields(), 3), empty.getFields());
		empty.addNew();
		empty.setValue("age", "4");
		assertEquals("4", empty.getValue("age"));
	}

	@Test
	void pagesAndRowRemoval() throws Exception
	{
		DataSet ds = people();
		// Three rows in pages of 2 give 2 pages, the second holding carla alone; page 3 and a page
		// size of 0 throw.
		ds.setPageSize(2);
		assertEquals(2, ds.getPageCount());
		assertEquals("carla", column(ds.getPage(2), "name"));
		assertThrows(Exception.class, () -> ds.getPage(3));
		assertThrows(Exception.class, () -> ds.setPageSize(0));
		// removeRow takes the one-based _row number: removing 2 drops ana and renumbers the
		// remaining rows 1 and 2.
		ds.removeRow(2);
		assertEquals("bea carla", column(ds, "name"));
		assertEquals("1 2", column(ds, "_row"));
		ds.removeRow(2);
		ds.removeRow(1);
		assertEquals(0, ds.count());
	}

	@Test
	void savedAndLoadedBack() throws Exception
	{
		java.io.File f = java.io.File.createTempFile("dataset", ".dat");
		// save writes the DataSet to a file and DataBase.loadDataSet reads it back with its rows
		// in the same order.
		people().save(f.getPath());
		DataSet back = DataBase.loadDataSet(f.getPath());
		assertEquals("bea ana carla", column(back, "name"));
		f.delete();
	}
}
