/*
 * Starts the application in Jetty through Harness and requests two actions. The example action
 * must list its rows from the database with status 200. The bad-sql action must end in the error
 * servlet's debug page with status 500, and that page must show the failing text NOWHERE.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The start: the shipped example action and the error page, through the war in Jetty
class StartTest
{
	@BeforeAll
	static void start() throws Exception
	{
		Harness.start();
	}

	@Test
	void exampleActionListsItsRowsFromTheDatabase() throws Exception
	{
		HttpResponse<String> r = Harness.get("/action/example");
		assertEquals(200, r.statusCode());
		assertTrue(r.body().contains("Articulos (3)"), r.body());
		// The row must show the price with two decimals and the date as dd/MM/yyyy.
		assertTrue(r.body().contains("<td>2</td><td>Cuaderno</td><td>12.00</td><td>20/02/2024</td>"), r.body());
	}

	@Test
	void failingSqlShowsTheErrorServletPage() throws Exception
	{
		HttpResponse<String> r = Harness.get("/action/bad-sql");
		assertEquals(500, r.statusCode());
		assertTrue(r.body().contains("Error de aplicacion (debug)"), r.body());
		assertTrue(r.body().contains("NOWHERE"), r.body());
	}
}
