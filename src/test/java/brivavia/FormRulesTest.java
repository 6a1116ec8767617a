/*
 * Validates one-row DataSets built from RECORD and checks which values DataSet.isValid accepts,
 * how it rewrites dates, and the field description and message it lists for each error. record()
 * sets every field of one new row, so a null argument leaves that field empty.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// DataSet.isValid over a record.xml: each type, nullable, size and regexp
class FormRulesTest
{
	/**
	 * name is required and holds at most 5 characters; code is also matched against the regexp,
	 * whose on-error-msg is its error text.
	 */
	static final String RECORD = "<record>"
		+ "<field name='name' type='varchar' description='Nombre' nullable='0' size='5'/>"
		+ "<field name='qty' type='integer' description='Cantidad' nullable='1' size='10'/>"
		+ "<field name='price' type='decimal' description='Precio' nullable='1' size='10'/>"
		+ "<field name='day' type='date' description='Fecha' nullable='1' size='10'/>"
		+ "<field name='code' type='varchar' description='Codigo' nullable='1' size='10'/>"
		+ "<regexp field='code' mask='^[A-Z]+$' on-error-msg='Solo mayusculas'/>"
		+ "</record>";

	static DataSet record(String name, String qty, String price, String day, String code) throws Exception
	{
		DataSet ds = new DataSet(RECORD);
		ds.addNew();
		ds.setValue("name", name);
		ds.setValue("qty", qty);
		ds.setValue("price", price);
		ds.setValue("day", day);
		ds.setValue("code", code);
		return ds;
	}

	@Test
	void goodValuesPassAndEveryDateFormBecomesIsoDate() throws Exception
	{
		// dd-mm-aaaa with any of the four separators, and the stored aaaa-mm-dd, are each
		// rewritten to 2024-12-31 by isValid.
		for (String day : new String[] { "31-12-2024", "31/12/2024", "31.12.2024", "31,12,2024", "2024-12-31" })
		{
			DataSet ds = record("Ana", "-3", "1.50", day, "ABC");
			assertTrue(ds.isValid(), day);
			assertEquals("2024-12-31", ds.getValue("day"));
			assertEquals(0, ds.getErrors().count());
		}
		assertTrue(record("Ana", null, null, null, null).isValid(), "nullable fields may stay empty");
	}

	@Test
	void eachBadValueIsListedWithItsFieldAndMessage() throws Exception
	{
		// Each field fails once: a missing name, a decimal point in an integer, a comma in a
		// decimal, 30 February, which 2024 does not have, and lower case against the regexp.
		// Errors are listed in field order.
		DataSet ds = record(null, "1.5", "1,5", "30-02-2024", "abc");
		assertFalse(ds.isValid());
		assertErrors(ds.getErrors(), "Nombre", "Este campo es obligatorio.",
			"Cantidad", "Cifra con formato incorrecto; use solo números SIN punto decimal",
			"Precio", "Cifra con formato incorrecto; use solo números o punto decimal",
			"Fecha", "Formato incorrecto de fecha; use dd-mm-aaaa",
			"Codigo", "Solo mayusculas");

		// Demasiado has 9 characters, more than the size of 5, and is the only error.
		ds = record("Demasiado", "7", "2", "1-1-2024", "ABC");
		assertFalse(ds.isValid());
		assertErrors(ds.getErrors(), "Nombre", "Este campo no puede contener tantos caracteres; elimine algo de texto.");
	}

	/**
	 * Checks the error count first, then compares the rows in order against alternating
	 * description and message pairs.
	 */
	static void assertErrors(DataSet errors, String... pairs) throws Exception
	{
		assertEquals(pairs.length / 2, errors.count());
		errors.first();
		for (int i = 0; errors.next(); i += 2)
		{
			assertEquals(pairs[i], errors.getValue("campo"));
			assertEquals(pairs[i + 1], errors.getValue("error"));
		}
	}
}
