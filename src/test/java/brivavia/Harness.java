/*
 * start() builds the server once and sets base, from which get(), post() and FilesTest build their
 * URLs. client() gives clients that keep their own cookies, which tests use to carry a session,
 * and db() reaches the same database directly for setup and checks. setProperty writes into the
 * running app's properties.
 */
package brivavia;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.sql.DataSource;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.h2.jdbcx.JdbcDataSource;

/**
 * The war as `mvn jetty:run` serves it (src/main/webapp, its web.xml and
 * jetty-env.xml), with src/test/webapp laid over it for the test actions and an
 * in-memory H2 in place of the file database. One server for the whole run.
 */
public class Harness
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even with no
	 * connection open, so the server and db() see the same data; H2 runs the INIT script on each
	 * new connection.
	 */
	static final String DB_URL = "jdbc:h2:mem:brivavia;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:brivavia/schema.sql'";
	static Server server;
	static WebAppContext context;
	static String base;

	static synchronized void start() throws Exception
	{
		// The synchronized check lets every test class call start(); only the first call builds
		// the server.
		if (server != null)
			return;
		// Set before the server starts, so the web app reads this URL when it configures its
		// database.
		System.setProperty("brivavia.db.url", DB_URL);
		// Port 0 takes any free port; base is built from the actual port once the server is
		// running.
		server = new Server(0);
		context = new WebAppContext();
		context.setContextPath("/");
		// Resources are looked up in src/test/webapp first, so a test file shadows a main file
		// with the same path.
		context.setBaseResource(new ResourceCollection(new String[] { "src/test/webapp", "src/main/webapp" }));
		// The web app loads classes from the test classpath first, so the AppProperties that
		// setProperty reaches is the one the app reads.
		context.setParentLoaderPriority(true);
		// These configurations read web.xml and jetty-env.xml and set up the JNDI resources
		// declared there.
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
			new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	static DataSource db()
	{
		// Each call returns a new DataSource for user sa on the same URL.
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(DB_URL);
		ds.setUser("sa");
		return ds;
	}

	// A browser: its own cookies, redirects not followed
	static HttpClient client()
	{
		// Each call makes a client with an empty cookie store, so a session lasts as long as a
		// test keeps the same client.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
	}

	static HttpResponse<String> get(HttpClient c, String path) throws Exception
	{
		return c.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> get(String path) throws Exception
	{
		return get(client(), path);
	}

	/**
	 * Sends form as a urlencoded body through the given client, keeping its cookies.
	 */
	static HttpResponse<String> post(HttpClient c, String path, String form) throws Exception
	{
		return c.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	// Sets an application property while the server runs (as app_properties.xml would)
	static void setProperty(String name, String value)
	{
		((AppPropertiesFile) AppProperties.appProperties).properties.setProperty(name, value);
	}
}
