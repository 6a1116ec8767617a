/*
 * Exercises the static DataBase helpers and a DataBase instance against the shared H2 database:
 * queries with an optional row limit, updates, all-or-nothing batches, SQL literals built from a
 * DataSet, sequences, metadata and transactions. table() recreates lib_t with three rows and sets
 * its sequence counter to 10, and count() reads rows back through DataBase.get.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// DataBase against H2
class DataBaseTest
{
	static DataSource db = Harness.db();

	@BeforeAll
	static void table() throws Exception
	{
		// Dropped first so that rows left in the same database by an earlier run of these tests,
		// such as id 6 from the transaction test, do not clash with the primary key.
		DataBase.execBatch(db, new String[] { "drop table if exists lib_t",
			"create table lib_t (id integer primary key, name varchar(20), amount decimal(10,2), fecha date)",
			"insert into lib_t values (1, 'uno', 1.5, date '2024-01-02'), (2, 'dos', null, null), (3, 'tres', 3, date '2024-03-04')",
			"merge into sequence_numbers key (table_name) values ('lib_t', 10)" });
	}

	static int count(String where) throws Exception
	{
		return DataBase.get(db, "select * from lib_t where " + where).count();
	}

	@Test
	void getExecAndABatchThatFailsWhole() throws Exception
	{
		assertEquals(3, DataBase.get(db, "select * from lib_t").count());
		// The third argument caps the rows read: 2 of 3.
		assertEquals(2, DataBase.get(db, "select * from lib_t", 2).count());
		assertEquals(1, DataBase.exec(db, "update lib_t set name = 'one' where id = 1"));
		// The second statement fails on a missing table, so the first insert must not remain.
		Exception e = assertThrows(Exception.class, () -> DataBase.execBatch(db,
			new String[] { "insert into lib_t (id, name) values (4, 'cuatro')", "insert into nowhere values (1)" }));
		assertTrue(e.getMessage().startsWith("execBatch():"), e.getMessage());
		assertEquals(0, count("id = 4"), "the batch is rolled back");
		assertThrows(Exception.class, () -> DataBase.exec(db, "update nowhere set x = 1"));
	}

	@Test
	void sqlPutsEachTypeInItsLiteral() throws Exception
	{
		DataSet ds = new DataSet();
		ds.append("name", Types.VARCHAR);
		ds.append("id", Types.INTEGER);
		ds.append("amount", Types.DECIMAL);
		ds.append("fecha", Types.DATE);
		ds.addNew();
		ds.setValue("name", "O'Brien");
		ds.setValue("id", "7");
		ds.setValue("fecha", "2024-03-04");
		// Text is quoted with inner quotes doubled, an integer goes in bare, an unset decimal
		// becomes NULL and a date becomes a JDBC escape {d '...'}.
		assertEquals("'O''Brien' 7 NULL {d '2024-03-04'}", DataBase.sql("@name@ @id@ @amount@ @fecha@", ds));
		assertEquals(1, DataBase.get(db, DataBase.sql("select * from lib_t where fecha = @fecha@", ds)).count());
		// A value that is not a plain number in an INTEGER column makes sql() throw instead of
		// putting it into the statement.
		ds.setValue("id", "7; drop table lib_t");
		assertThrows(Exception.class, () -> DataBase.sql("@id@", ds));
	}

	@Test
	void sqlListListsAColumnAsAnSqlSet() throws Exception
	{
		DataSet ds = DataBase.get(db, "select id, name, fecha from lib_t where id in (1, 3) order by id");
		assertEquals("(1,3)", DataBase.sqlList(ds, "id"));
		// The name of id 1 is taken from the query because another test may already have renamed
		// it to 'one'.
		assertEquals("('" + ds.getData()[0][2] + "','tres')", DataBase.sqlList(ds, "name"));
		assertEquals("({d '2024-01-02'},{d '2024-03-04'})", DataBase.sqlList(ds, "fecha"));
		assertEquals(2, count("fecha in " + DataBase.sqlList(ds, "fecha")));
		// A null in a text or a date column is listed as NULL, not as a quoted string.
		ds = DataBase.get(db, "select cast(null as varchar) as v, fecha from lib_t where id = 2");
		assertEquals("(NULL)", DataBase.sqlList(ds, "v"));
		assertEquals("(NULL)", DataBase.sqlList(ds, "fecha"));
	}

	@Test
	void sequenceRowSetAndMetadata() throws Exception
	{
		// The counter set to 10 in table() is incremented and returned as a double on each call:
		// 11, then 12. An unknown table throws.
		assertEquals(11.0, DataBase.getSequence(db, "lib_t"));
		assertEquals(12.0, DataBase.getSequence(db, "lib_t"));
		assertThrows(Exception.class, () -> DataBase.getSequence(db, "nothing"));
		CachedRowSet rs = new DataBase(db).getRowSet(db, "select name from lib_t where id = 3");
		assertTrue(rs.next());
		assertEquals("tres", rs.getString(1));
		assertTrue(DataBase.getInfo(db).contains("<TD bgcolor=lightgrey>H2</TD>"));
		// Table names come back upper case, as H2 stores unquoted identifiers, while column names
		// below are compared in lower case.
		DataSet tables = DataBase.getTables(db);
		boolean found = false;
		tables.first();
		while (tables.next())
			found |= tables.getValue("name").equals("LIB_T");
		assertTrue(found);
		DataSet cols = DataBase.getColumns(db, "LIB_T");
		assertEquals(4, cols.count());
		// Position 2 is the third column, amount, so cursor positions start at 0.
		cols.setCursorPos(2);
		assertEquals("amount", cols.getValue("name"));
		assertEquals("DECIMAL", cols.getValue("typename"));
		assertEquals("2", cols.getValue("decimals"));
		DataSet keys = DataBase.getPKeys(db, "LIB_T");
		keys.next();
		assertEquals("id", keys.getValue("name"));
	}

	@Test
	void aTransactionCommitsOrRollsBack() throws Exception
	{
		// The insert is visible through t before rollback and gone after it. The next insert is
		// committed and then seen by count(), which queries through the DataSource.
		DataBase t = new DataBase(db);
		t.beginTrans();
		t.exec("insert into lib_t (id, name) values (5, 'cinco')");
		assertEquals(1, t.get("select * from lib_t where id = 5").count());
		t.rollback();
		assertEquals(0, count("id = 5"));
		t.exec("insert into lib_t (id, name) values (6, 'seis')");
		t.commit();
		t.closeConnection();
		assertEquals(1, count("id = 6"));
	}
}
