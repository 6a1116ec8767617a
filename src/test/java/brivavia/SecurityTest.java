/*
 * Drives login, roles and logout over HTTP against the server that Harness starts, with users
 * seeded once before all tests. Each user row holds a hash of the user id and password, a date and
 * a role id. Two refusal cases need the user "old", dated 100 days back, and "nodate", with a null
 * date. login clears the user's active sessions first, so a session left by another test does not
 * refuse the new login. Redirects are read through location, which also asserts the 302.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.CookieManager;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Login, roles, logout, the user through the framework's requests, and the password rules
class SecurityTest
{
	/**
	 * merge on the key lets the seeding run again over existing rows without duplicate-key errors.
	 */
	@BeforeAll
	static void users() throws Exception
	{
		Harness.start();
		String[] sql = {
			"merge into msc_role key (msc_role_id) values (1, 'admin'), (2, 'guest')",
			user("ana", "secreto1", "current_date", 1), user("luis", "secreto2", "current_date", 2),
			user("old", "secreto3", "current_date - 100", 1), user("nodate", "secreto4", "null", 1),
			"merge into portal_user key (userid) values ('ana', 'Ana Torres', 'ana@example.com')" };
		DataBase.execBatch(Harness.db(), sql);
	}

	static String user(String id, String password, String date, int role) throws Exception
	{
		// Stores the hash from Util.getPasswordHash of the id and password, so the plain password
		// sent by the form must give the same hash at login.
		return "merge into msc_user key (userid) values ('" + id + "', '" + Util.getPasswordHash(id, password) + "', " + date + ", " + role + ")";
	}

	// Logs in from a new browser, the user's earlier sessions closed
	static HttpResponse<String> login(HttpClient c, String user, String password) throws Exception
	{
		// Without this delete, a session still active for the user makes a new login fail with
		// FWRK-SEC-0001, the refusal checked at the end of eachLoginRuleRefuses.
		DataBase.exec(Harness.db(), "delete from active_sessions where userid = '" + user + "'");
		return Harness.post(c, "/action/j_login", "j_username=" + user + "&j_password=" + password);
	}

	static String location(HttpResponse<String> r)
	{
		// The body is the failure message, so a page sent instead of a redirect shows what went
		// wrong.
		assertEquals(302, r.statusCode(), r.body());
		return r.headers().firstValue("Location").get();
	}

	@Test
	void loginKeepsTheAddressAndTheModelKnowsTheUserUntilLogout() throws Exception
	{
		HttpClient c = Harness.client();
		// q holds a quote and a '<', so whoami shows how each path escapes a parameter.
		String q = URLEncoder.encode("x'y<z", "UTF-8");
		// An anonymous request is sent to the login page. j_pthru=true keeps its address, and the
		// login response redirects back to that address.
		assertTrue(location(Harness.get(c, "/action/whoami?j_pthru=true&q=" + q)).endsWith("/login.htm"));
		String anonymous = cookies(c);
		String kept = location(login(c, "ana", "secreto1"));
		assertTrue(kept.contains("/action/whoami?") && kept.contains("j_pthru=true"), kept);
		assertNotEquals(anonymous, cookies(c), "a new session after login");
		// ana has role 1, so admin is true and guest is false. The display name and email come
		// from portal_user. The filtered reads double the quote and turn < into &lt;, and the raw
		// read taken after setHttpFilter(false) gives the text unchanged.
		assertEquals("ana|true|false|Ana Torres|ana@example.com|x''y&lt;z/x''y&lt;z|x''y&lt;z/x''y&lt;z/ana|x'y<z", Harness.get(c, "/action/whoami?q=" + q).body());
		// Exactly one active session row and a login_history row dated today.
		assertEquals(1, DataBase.get(Harness.db(), "select * from active_sessions where userid = 'ana'").count());
		assertTrue(DataBase.get(Harness.db(), "select * from login_history where userid = 'ana' and login_date = current_date").count() > 0);
		assertTrue(location(Harness.get(c, "/action/j_logout")).endsWith("/login.htm"));
		// After logout the same client's cookies no longer pass, so it is sent to login again.
		assertTrue(location(Harness.get(c, "/action/whoami")).endsWith("/login.htm"));
	}

	static String cookies(HttpClient c)
	{
		return ((CookieManager) c.cookieHandler().get()).getCookieStore().getCookies().toString();
	}

	@Test
	void aFrameKeptBeforeLoginIsAPathOfTheApplication() throws Exception
	{
		HttpClient c = Harness.client();
		Harness.get(c, "/action/whoami?j_pthru=true&j_frame=/frames.htm");
		// A frame path starting with '/' becomes the redirect after login, prefixed with the
		// application base.
		assertEquals(Harness.base + "/frames.htm", location(login(c, "ana", "secreto1")));
		c = Harness.client();
		Harness.get(c, "/action/whoami?j_pthru=true&j_frame=frames.htm");
		// Without the leading '/' the frame is not used, and the kept action address is used
		// instead.
		assertTrue(location(login(c, "ana", "secreto1")).startsWith(Harness.base + "/action/whoami?"));
	}

	@Test
	void aRoleOutsideTheConstraintIsForbidden() throws Exception
	{
		HttpClient c = Harness.client();
		// With no address kept, luis lands on /action/example. His guest role is then refused
		// whoami with 403.
		assertTrue(location(login(c, "luis", "secreto2")).endsWith("/action/example"));
		assertEquals(403, Harness.get(c, "/action/whoami").statusCode());
	}

	@Test
	void eachLoginRuleRefuses() throws Exception
	{
		// A wrong password and an unknown user each redirect to the error page instead of failing
		// with 500.
		assertTrue(location(login(Harness.client(), "ana", "secreto9")).endsWith("/login-error.htm"));
		assertTrue(location(login(Harness.client(), "nobody", "secreto1")).endsWith("/login-error.htm"));
		String[][] cases = { { "ana", "abc1", "FWRK-SEC-0002" }, { "ana", "a1234567890123456789012345678901", "FWRK-SEC-0003" },
			{ "ana", "secreto", "FWRK-SEC-0004" }, { "nodate", "secreto4", "FWRK-SEC-0005" }, { "old", "secreto3", "FWRK-SEC-0006" } };
		// Each pair must give status 500 with its own code in the body.
		for (String[] k : cases)
		{
			HttpResponse<String> r = login(Harness.client(), k[0], k[1]);
			assertEquals(500, r.statusCode());
			assertTrue(r.body().contains(k[2]), k[2] + ": " + r.body());
		}
		login(Harness.client(), "ana", "secreto1");
		// The first login's session is still active, and this post goes straight to j_login
		// without the delete that login does, so it is refused.
		HttpResponse<String> second = Harness.post(Harness.client(), "/action/j_login", "j_username=ana&j_password=secreto1");
		assertTrue(second.body().contains("FWRK-SEC-0001"), second.body());
	}
}
