/*
 * Exercises framework services through the server that Harness starts: the built-in action paths,
 * online debugging, profiling rows, error pages, mail and the logger. Tests change the running
 * setup with Harness.setProperty or by setting servlet init parameters through holder. After each
 * test, reload turns those two init parameters back off and calls framework-refresh, so the
 * settings are read from the files again. The roles seeded in start show up in the echo and
 * debugview output.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

// Native mappings, debug online, profiling, error pages and mail, logger
class ServicesTest
{
	@BeforeAll
	static void start() throws Exception
	{
		Harness.start();
		DataBase.exec(Harness.db(), "merge into msc_role key (msc_role_id) values (1, 'admin'), (2, 'guest')");
	}

	// Back to the settings of the files
	@AfterEach
	void reload() throws Exception
	{
		// Init parameters changed on the live holder take effect only after framework-refresh.
		// profilingWritesARowForEachRequest refreshes right after enabling the log for the same
		// reason.
		holder("action").setInitParameter("enable-log", "false");
		holder("error").setInitParameter("email-enabled", "no");
		Harness.get("/action/framework-refresh");
	}

	static ServletHolder holder(String name)
	{
		return Harness.context.getServletHandler().getServlet(name);
	}

	static String body(String path) throws Exception
	{
		return Harness.get(path).body();
	}

	@Test
	void nativeMappingsReloadProfileAndShowTheVersion() throws Exception
	{
		// The version page must equal version-log.txt exactly.
		assertEquals(new String(getClass().getResourceAsStream("version-log.txt").readAllBytes()), body("/action/framework-version"));
		// The profiler page lists its own request among the paths it has timed.
		assertTrue(body("/action/framework-profiler").contains("<td NOWRAP>/action/framework-profiler</td>"));
		assertTrue(body("/action/framework-profiler-clear").contains("Profiler cleaned.."));
		Harness.setProperty("debug-online", "true");
		// Path of the live app_properties.xml, which is broken on purpose below.
		Path file = Path.of(Harness.context.getServletContext().getRealPath("/WEB-INF/"), "app_properties.xml");
		String good = Files.readString(file);
		try
		{
			// A file that does not parse makes refresh report an error. The finally puts the good
			// text back before the next refresh, so later tests do not read the broken file.
			Files.writeString(file, "<properties>");
			assertTrue(body("/action/framework-refresh").contains("Configuration Reload Error."));
		}
		finally
		{
			Files.writeString(file, good);
		}
		assertTrue(body("/action/framework-refresh").contains("Framework Configuration Reloaded."));
		// debug-online was set to true by setProperty above; after the refresh it is back to the
		// file's value.
		assertEquals("false", AppProperties.getProperty("debug-online"), "the file is read again");
	}

	@Test
	void debugOnlineReportsEachActionUntilCleared() throws Exception
	{
		Harness.setProperty("debug-online", "true");
		// With debug-online on, each action page ends with an iframe pointing at foundation_debug.
		assertTrue(body("/action/echo").endsWith("<iframe src='../foundation_debug' id='_foundation_debug' width='800' height='570'></iframe>"));
		// the entry is added once the page has gone out
		String report = body("/foundation_debug");
		// Polls at most 50 times, 100 ms apart, so the wait is capped at about 5 seconds.
		for (int i = 0; i < 50 && !report.contains("ACTION: echo</A>"); i++)
		{
			Thread.sleep(100);
			report = body("/foundation_debug");
		}
		assertTrue(report.contains("ACTION: echo</A>"));
		// The delete parameter empties the report.
		body("/foundation_debug?__foudation.debug=delete");
		assertFalse(body("/foundation_debug").contains("ACTION: echo"));
		// Role 2, seeded in start, appears in the debugview row.
		assertTrue(body("/action/debugview").contains("<td>2</td><td>guest</td>"));
	}

	@Test
	void profilingWritesARowForEachRequest() throws Exception
	{
		holder("action").setInitParameter("enable-log", "true");
		body("/action/framework-refresh");
		// Counts the rows before the request, so rows left by earlier requests do not matter.
		int profiles = count("mvc_profile", "uri"), perflogs = count("perf_log", "task");
		body("/action/example");
		// the rows are written once the page has gone out
		for (int i = 0; i < 50 && count("perf_log", "task") == perflogs; i++)
			Thread.sleep(100);
		assertEquals(profiles + 1, count("mvc_profile", "uri"));
		assertEquals(perflogs + 1, count("perf_log", "task"));
	}

	static int count(String table, String column) throws Exception
	{
		String sql = "select count(*) as n from " + table + " where " + column + " = '/action/example'";
		// The count is read as element 1 of the first row returned by getData().
		return Integer.parseInt(DataBase.get(Harness.db(), sql).getData()[0][1]);
	}

	@Test
	void requestBodyReachesTheModelBehindTheHeartbeat() throws Exception
	{
		HttpResponse<String> r = Harness.client().send(HttpRequest.newBuilder(URI.create(Harness.base + "/action/echo-body"))
			.POST(HttpRequest.BodyPublishers.ofString("hola mundo")).build(), HttpResponse.BodyHandlers.ofString());
		// The posted text reaches the model's _reqBody unchanged.
		assertTrue(r.body().startsWith(" body=hola mundo "), r.body());
		r = Harness.client().send(HttpRequest.newBuilder(URI.create(Harness.base + "/action/echo-body")).timeout(java.time.Duration.ofSeconds(10))
			.POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
		// A POST with no body must give empty text, not null, so the echo shows "body= ".
		assertTrue(r.body().startsWith(" body= "), "an empty body is empty text: " + r.body());
	}

	@Test
	void errorPagesFollowTheirRules() throws Exception
	{
		// With debug-mode off the error servlet serves the configured pages rather than the debug
		// page that StartTest expects.
		Harness.setProperty("debug-mode", "false");
		// The message doubles as the error key. "%20%26" decodes to " & ", which the page escapes
		// as &amp;. "number" throws a NumberFormatException, which is matched by type and shows
		// its own message. An empty message throws with no message and gets the generic text.
		String[][] cases = { { "clave-uno", "por clave: clave-uno" }, { "clave-uno%20%26%20b", "por clave: clave-uno &amp; b" }, { "number", "por tipo: For input string" },
			{ "clave-dos", "por tipo y clave: clave-dos" }, { "clave-tres", "pagina estatica de error" },
			{ "clave-cuatro", "Lo sentimos, la aplicacion no pudo completar su pedido." },
			{ "", "Lo sentimos, la aplicacion no pudo completar su pedido." } };
		for (String[] c : cases)
		{
			HttpResponse<String> r = Harness.get("/action/fail?msg=" + c[0]);
			assertEquals(500, r.statusCode());
			// Some pages put the message first and others inside an h3, so either place passes.
			assertTrue(r.body().startsWith(c[1]) || r.body().contains("<h3>" + c[1]), c[0] + ": " + r.body());
		}
	}

	@Test
	void anErrorIsMailedOverSmtp() throws Exception
	{
		int port;
		// Binding port 0 gets a free port, which is released before GreenMail binds it.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", "smtp"));
		mail.start();
		try
		{
			// The mail session reads these system properties for the port and sender.
			System.setProperty("mail.smtp.port", "" + port);
			System.setProperty("mail.smtp.from", "brivavia@localhost");
			holder("error").setInitParameter("email-enabled", "yes");
			assertEquals(500, Harness.get("/action/fail?msg=correo").statusCode());
			MimeMessage[] got = mail.getReceivedMessages();
			// Exactly one message, sent by the single failing request.
			assertEquals(1, got.length);
			assertEquals("brivavia: error de aplicacion", got[0].getSubject());
			String text = (String) got[0].getContent();
			assertTrue(text.contains("Mensaje:  correo") && text.contains("URI:      /action/fail"), text);
		}
		finally
		{
			mail.stop();
		}
	}

	@Test
	void loggerWritesTracesOnlyWhileEnabled() throws Exception
	{
		// The path is relative to the working directory the tests run in.
		Path log = Path.of("logs/brivavia.log");
		Harness.setProperty("print-out-enabled", "true");
		Harness.setProperty("logger-enabled", "true");
		body("/action/echo?log=marca-uno");
		// The second trace is written after the logger is turned off, so only the first may be in
		// the file.
		Harness.setProperty("logger-enabled", "false");
		body("/action/echo?log=marca-dos");
		String text = Files.readString(log);
		assertTrue(text.contains("traza: marca-uno"));
		assertFalse(text.contains("traza: marca-dos"));
	}

	@Test
	void aLoggerWithNoPluginToLoadIsQuiet() throws Exception
	{
		// Logger's fields are static and shared by every test in the JVM, so they are saved here
		// and restored in finally.
		AbstractLogger log = Logger.Log;
		String plugin = Logger.LoggerPluging, fallback = Logger.defaultPlugin;
		try
		{
			Logger.Log = null;
			Logger.LoggerPluging = Logger.defaultPlugin = "brivavia.NoLogger";
			// With no logger set and both plugin names set to brivavia.NoLogger, a debug call must
			// not throw.
			assertDoesNotThrow(() -> Logger.debug(this, "sin plugin"));
		}
		finally
		{
			Logger.Log = log;
			Logger.LoggerPluging = plugin;
			Logger.defaultPlugin = fallback;
		}
	}

	@Test
	void propertiesSkipDisabledOnesFallBackToContextParamsAndListsAreRead() throws Exception
	{
		// A property that is disabled in the file reads as null, while template-dir still has a
		// value.
		assertNull(AppProperties.getProperty("framework.http.request-transfer-attributes"));
		assertEquals("/WEB-INF/templates/", AppProperties.getProperty("template-dir"));
		// The echo body is empty. The roles list gives both seeded roles, and the items list with
		// the filter "id > 1" gives Cuaderno and Regla.
		assertEquals("body= (admin)(guest)[Cuaderno][Regla]", body("/action/echo"));
	}
}
