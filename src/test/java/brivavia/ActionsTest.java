/*
 * Drives the test actions over HTTP against the running server and checks the rendered pages: the
 * bindings of a query, the on-empty template, validation errors, redirects and forwards, session
 * paging and sorting, and a master-detail report. Tests that rely on session state share one
 * HttpClient, whose cookie manager carries the session between requests; the others get a fresh
 * client per call.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Actions through ActionServlet in Jetty
class ActionsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		Harness.start();
		// merge keeps the keyed rows stable when the shared database already holds them;
		// order_line has no key, so it is emptied before the insert. The report totals below come
		// from these rows: Ana 10+20=30, Luis 5, total 35.
		String[] sql = {
			"merge into msc_role key (msc_role_id) values (1, 'admin')",
			"merge into msc_role key (msc_role_id) values (2, 'guest')",
			"create table if not exists orders (id integer primary key, customer varchar(20), total decimal(10,2))",
			"create table if not exists order_line (order_id integer, product varchar(20), amount decimal(10,2))",
			"merge into orders key (id) values (1, 'Ana', 30), (2, 'Luis', 5)",
			"delete from order_line",
			"insert into order_line values (1, 'pan', 10), (1, 'vino', 20), (2, 'sal', 5)" };
		DataBase.execBatch(Harness.db(), sql);
	}

	@Test
	void queryActionBindsEachKindOfBinding() throws Exception
	{
		// With id=2 the page lists items 2 and 3 with two decimals, dd/MM/yyyy dates and
		// zero-padded codes, plus both roles. Value 2 is marked in the single select, checkbox and
		// radio bindings, and values 2 and 3 in the multi-value ones.
		HttpResponse<String> r = Harness.get("/action/query?id=2");
		String b = r.body();
		assertEquals(200, r.statusCode(), b);
		assertEquals("max-age=60", r.headers().firstValue("Cache-Control").orElse(""));
		assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		assertTrue(b.contains("[2|Cuaderno|12.00|20/02/2024|002][3|Regla|3.25|05/03/2024|003]"), b);
		assertTrue(b.contains("(admin)(guest)"), b);
		assertTrue(b.contains("one=Cuaderno 12.0 20-02-2024"), b);
		assertTrue(b.contains("<OPTION VALUE=\"1\">1</OPTION><OPTION VALUE=\"2\" SELECTED>"), b);
		assertTrue(b.contains("VALUE=\"1\"><INPUT TYPE=\"CHECKBOX\" NAME=\"chk\" VALUE=\"2\" CHECKED><INPUT TYPE=\"CHECKBOX\" NAME=\"chk\" VALUE=\"3\" CHECKED>"), b);
		assertTrue(b.contains("NAME=\"rad\" VALUE=\"1\"><INPUT TYPE=\"RADIO\" NAME=\"rad\" VALUE=\"2\" CHECKED>"), b);
		assertTrue(b.contains("<OPTION VALUE=\"1\">1</OPTION><OPTION VALUE=\"2\" SELECTED>2</OPTION><OPTION VALUE=\"3\" SELECTED>3"), b);
	}

	@Test
	void emptyResultShowsTheOnEmptyTemplate() throws Exception
	{
		// id=9 matches no rows, so the on-empty template is sent instead of the main one.
		assertEquals("Sin datos", Harness.get("/action/query?id=9").body().trim());
	}

	@Test
	void badInputListsEachErrorWithTheNextUrl() throws Exception
	{
		// A non-numeric id fails validation; the error page names the field by its record.xml
		// description and its button goes to /action/example. For /action/pages without pagenumber
		// the button falls back to history.back().
		String b = Harness.get("/action/query?id=x").body();
		assertTrue(b.contains("<tr><td>Desde</td><td>Cifra con formato incorrecto; use solo n"), b);
		assertTrue(b.contains("onclick=\"window.location='/action/example'\""), b);
		b = Harness.get("/action/pages").body();
		assertTrue(b.contains("<tr><td>Pagina</td><td>Este campo es obligatorio.</td></tr>"), b);
		assertTrue(b.contains("onclick=\"history.back();\""), b);
	}

	@Test
	void nextActionRedirectsOrForwards() throws Exception
	{
		// A redirect answers 302 with Location, while a forward runs the target in the same
		// request and returns its page with status 200. jump takes target and type from the query,
		// and any type other than forward or redirect is reported with its quotes HTML-escaped.
		HttpResponse<String> r = Harness.get("/action/next");
		assertEquals(302, r.statusCode());
		assertTrue(r.headers().firstValue("Location").get().endsWith("/action/example"));
		r = Harness.get("/action/forward");
		assertEquals(200, r.statusCode());
		assertTrue(r.body().contains("Articulos (3)"), r.body());
		r = Harness.get("/action/jump?to=example&type=redirect");
		assertEquals(302, r.statusCode());
		assertTrue(r.headers().firstValue("Location").get().endsWith("/action/example"));
		assertTrue(Harness.get("/action/jump?to=/action/example&type=forward").body().contains("Articulos (3)"));
		assertTrue(Harness.get("/action/jump?to=example&type=bounce").body().contains("solo puede ser &#39;forward&#39; o &#39;redirect&#39;"));
	}

	@Test
	void pagingKeepsThePageAndTheRecordInTheSession() throws Exception
	{
		HttpClient c = Harness.client();
		// pagestart=true starts paging over the record with id=1: 3 rows in pages of 2. Later
		// requests without pagestart reuse the stored page and record; a new pagestart with id=2
		// replaces the record, and page 7 is past the end, so the last page is shown.
		String b = Harness.get(c, "/action/paged?pagestart=true&id=1").body();
		assertTrue(b.startsWith("[1][2]"), b);
		assertTrue(b.contains("Pagina 1 de 2 (3 registros)"), b);
		assertTrue(b.contains("<b>1</b> <a href=\"?pagenumber=2\">2</a>"), b);
		b = Harness.get(c, "/action/paged?pagenumber=2").body();
		assertTrue(b.startsWith("[3]"), b);
		assertTrue(b.contains("Pagina 2 de 2") && b.contains("<li>admin</li>"), "with its part: " + b);
		b = Harness.get(c, "/action/paged").body();
		assertTrue(b.startsWith("[3]"), "the page stays in the session: " + b);
		b = Harness.get(c, "/action/paged?pagestart=true&id=2&pagenumber=1").body();
		assertTrue(b.startsWith("[2][3]") && b.contains("Pagina 1 de 1"), "a restart takes the new record: " + b);
		b = Harness.get(c, "/action/paged?pagenumber=7").body();
		assertTrue(b.startsWith("[2][3]"), "past the last page shows the last: " + b);
	}

	@Test
	void sessionDataSetsAreSortedAndPagedWithPartsInThePage() throws Exception
	{
		HttpClient c = Harness.client();
		// store keeps the items DataSet in the session and redirects to sort; the same sort URL
		// from a new client, which has no session, gets Invalid Session.
		HttpResponse<String> r = Harness.get(c, "/action/store");
		assertEquals(302, r.statusCode());
		assertTrue(r.headers().firstValue("Location").get().endsWith("/action/sort?dataset=items&column=name"));
		String b = Harness.get(c, "/action/sort?dataset=items&column=name").body();
		assertTrue(b.startsWith("[Cuaderno][Lapiz][Regla]"), b);
		assertTrue(b.contains("<ul><li>admin</li><li>guest</li></ul>"), "the part: " + b);
		b = Harness.get(c, "/action/pages?pagenumber=2").body();
		// Three items in pages of 2 leave only Regla on page 2; next is given as 2, the last page
		// itself.
		assertEquals("[Regla] 2/2 of 3 prev=1 next=2", b.trim());
		assertTrue(Harness.get("/action/sort?dataset=items&column=name").body().contains("Invalid Session"));
	}

	@Test
	void masterDetailReportShowsSubTotalsAndTheGrandTotal() throws Exception
	{
		// Order lines are grouped per customer, each group with its subtotal, and a grand total
		// closes the report: 10+20=30 for Ana, 5 for Luis, 35 overall.
		String b = Harness.get("/action/report").body();
		assertEquals("<h4>Ana</h4>{pan 10.00}{vino 20.00}Subtotal 30.00\n<h4>Luis</h4>{sal 5.00}Subtotal 5.00\nTotal 35.00", b.trim());
	}
}
