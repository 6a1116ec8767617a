/*
 * Tests Page, a template whose @name@ tags are filled from single values or from DataSet rows.
 * items() builds a two-row DataSet, the second row with a null price and date, and the repeat and
 * select tests share it. Each test builds a Page from inline text, calls the fill methods,
 * compares getPage() with the exact result, and then checks that one bad input throws.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import org.junit.jupiter.api.Test;

// Page templates
class PageTest
{
	/**
	 * The values go in as text even for the DECIMAL and DATE columns, so the tests show how Page
	 * parses and formats them per column type.
	 */
	static DataSet items() throws Exception
	{
		DataSet ds = new DataSet();
		ds.append("name", Types.VARCHAR);
		ds.append("price", Types.DECIMAL);
		ds.append("day", Types.DATE);
		String[][] rows = { { "lapiz", "1234.5", "2024-03-05" }, { "regla", null, null } };
		for (String[] r : rows)
		{
			// addNew opens the row that the following setValue calls fill, so each template row
			// gets its own values.
			ds.addNew();
			ds.setValue("name", r[0]);
			ds.setValue("price", r[1]);
			ds.setValue("day", r[2]);
		}
		return ds;
	}

	@Test
	void replaceAppliesTheTagsMaskOrNullValue() throws Exception
	{
		// replace is given the bare tag while the template tags carry attributes, so tags match by
		// name. In en-US, the mask '#,##0.0' turns 1234.5 into 1,234.5. A date with no mask comes
		// out as 05-03-2024. null-value turns a null into n/a, and a null with no null-value
		// leaves nothing.
		Page p = new Page("@price format-mask='#,##0.0'@|@day@|@day format-mask='yyyy/MM/dd'@|@none null-value='n/a'@|@gone@");
		p.setLocale("en", "US");
		p.replace("@price@", "1234.5", Types.DECIMAL);
		p.replace("@day@", "2024-03-05", Types.DATE);
		p.replace("@none@", null, Types.VARCHAR);
		p.replace("@gone@", null, Types.VARCHAR);
		assertEquals("1,234.5|05-03-2024|2024/03/05|n/a|", p.getPage());
		// A DECIMAL that does not parse makes replace throw.
		Page bad = new Page("@price format-mask='0.0'@");
		assertThrows(Exception.class, () -> bad.replace("@price@", "abc", Types.DECIMAL));
	}

	@Test
	void repeatFormatsByMasksAndLocale() throws Exception
	{
		// The <r> block is written once per row with its tags dropped, and @rc@ outside it becomes
		// the row count, 2. "@@" stays as a plain @. Under es-ES an unmasked decimal shows as
		// 1.234,50. The day takes its mask from setFormats. A null with no null-value becomes
		// &nbsp;.
		Page p = new Page("<h>@rc@</h><r>[@name@ @@ @price@|@day@|@price null-value='-'@]</r>");
		p.setFormats("<formats><format field-name='day' mask='dd MMMM yyyy'/></formats>");
		p.setLocale("es", "ES");
		p.repeat(items(), "r");
		assertEquals("<h>2</h>[lapiz @ 1.234,50|05 marzo 2024|1.234,50][regla @ &nbsp;|&nbsp;|-]", p.getPage());
		// repeat throws when the template has no block with that name.
		assertThrows(Exception.class, () -> new Page("<x></x>").repeat(items(), "r"));
	}

	@Test
	void repeatCurrentAndFormValuesTakeTheCurrentRow() throws Exception
	{
		DataSet ds = items();
		// Puts the current row on lapiz, the row both calls read.
		ds.setCursorPos(0);
		Page p = new Page("<one>@name@ @price@</one> <input value='@name@'> @day@");
		p.setLocale("en", "US");
		// repeatCurrent fills only the <one> block from the current row. setFormValues then fills
		// every remaining tag from the same row, inside the input and outside it.
		p.repeatCurrent(ds, "one");
		p.setFormValues(ds);
		assertEquals("lapiz 1,234.50 <input value='lapiz'> 05-03-2024", p.getPage());
		// setFormValues on a DataSet with no columns or rows throws.
		assertThrows(Exception.class, () -> new Page("@name@").setFormValues(new DataSet()));
	}

	@Test
	void clearFormEmptiesOnlyThatForm() throws Exception
	{
		// The form is found by its name even with the tag in upper case. Only tags inside it are
		// emptied, so @keep@ in f2 stays.
		Page p = new Page("<FORM name='altaLibro'><input value='@name@'></FORM><form name='f2'>@keep@</form>");
		p.clearForm("altaLibro");
		assertEquals("<FORM name='altaLibro'><input value=''></FORM><form name='f2'>@keep@</form>", p.getPage());
		// clearForm throws on a form name that is not in the page.
		assertThrows(Exception.class, () -> p.clearForm("f3"));
	}

	@Test
	void selectsMarkOptionsBoxesAndRadios() throws Exception
	{
		DataSet ds = items();
		Page p = new Page("<SELECT NAME=\"a\"><OPTION VALUE=\"lapiz\">x<OPTION VALUE=\"regla\">y</SELECT>"
			+ "<SELECT NAME=\"b\" MULTIPLE><OPTION VALUE=\"lapiz\">x<OPTION VALUE=\"regla\">y<OPTION VALUE=\"goma\">z</SELECT>"
			+ "<INPUT TYPE=\"CHECKBOX\" NAME=\"c\" VALUE=\"regla\"><INPUT TYPE=\"CHECKBOX\" NAME=\"c\" VALUE=\"goma\">"
			+ "<INPUT TYPE=\"RADIO\" NAME=\"r\" VALUE=\"lapiz\" CHECKED><INPUT TYPE=\"RADIO\" NAME=\"r\" VALUE=\"regla\">");
		// Given a single value, selectItem marks the matching OPTION. Given a DataSet column, it
		// marks every row's value in the MULTIPLE select. selectCheckBox checks the boxes whose
		// value is in the column. selectRadio moves CHECKED and leaves a space where the old mark
		// was.
		p.selectItem("a", "regla");
		p.selectItem("b", ds, "name");
		p.selectCheckBox("c", ds, "name");
		p.selectRadio("r", "regla");
		assertEquals("<SELECT NAME=\"a\"><OPTION VALUE=\"lapiz\">x<OPTION VALUE=\"regla\" SELECTED>y</SELECT>"
			+ "<SELECT NAME=\"b\" MULTIPLE><OPTION VALUE=\"lapiz\" SELECTED>x<OPTION VALUE=\"regla\" SELECTED>y<OPTION VALUE=\"goma\">z</SELECT>"
			+ "<INPUT TYPE=\"CHECKBOX\" NAME=\"c\" VALUE=\"regla\" CHECKED><INPUT TYPE=\"CHECKBOX\" NAME=\"c\" VALUE=\"goma\">"
			+ "<INPUT TYPE=\"RADIO\" NAME=\"r\" VALUE=\"lapiz\" ><INPUT TYPE=\"RADIO\" NAME=\"r\" VALUE=\"regla\" CHECKED>", p.getPage());
	}

	@Test
	void partsAreListedInOrder() throws Exception
	{
		// getParts gives the @part:name@ names in template order. A name with a space in it, or a
		// tag that is never closed, throws.
		assertArrayEquals(new String[] { "menu", "pie" }, new Page("a @part:menu@ b @part:pie@").getParts());
		assertThrows(Exception.class, () -> new Page("@part:a b@").getParts());
		assertThrows(Exception.class, () -> new Page("@part:abierto").getParts());
	}
}
