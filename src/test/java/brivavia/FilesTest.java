/*
 * Covers the file side of the web app over HTTP: a multipart upload through an action, charts that
 * ChartServlet draws from a DataSet the chart action saves to a file, and an action that serves a
 * file with its headers. bytes() keeps bodies as raw bytes for the JPEG and gzip checks. The last
 * test calls ChartServlet.setExpiration directly on a proxy response that records setDateHeader.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Upload, charts and FileServer
class FilesTest
{
	@BeforeAll
	static void start() throws Exception
	{
		Harness.start();
	}

	static HttpResponse<byte[]> bytes(String path, String... headers) throws Exception
	{
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(Harness.base + path));
		// HttpRequest.Builder.headers takes alternating names and values, so the varargs must come
		// in pairs.
		if (headers.length > 0)
			b.headers(headers);
		return Harness.client().send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	void uploadFillsTheRecordAndListsTheFiles() throws Exception
	{
		// The boundary XYZ matches the Content-Type header below; the spaces around the title are
		// trimmed in the record, and the 12 bytes of the file part are saved to the path the page
		// reports.
		String body = "--XYZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n Informe \r\n"
			+ "--XYZ\r\nContent-Disposition: form-data; name=\"copies\"\r\n\r\n3\r\n"
			+ "--XYZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"notas.txt\"\r\nContent-Type: text/plain\r\n\r\nhola archivo\r\n"
			+ "--XYZ--\r\n";
		String page = Harness.client().send(HttpRequest.newBuilder(URI.create(Harness.base + "/action/upload"))
			.header("Content-Type", "multipart/form-data; boundary=XYZ").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
			HttpResponse.BodyHandlers.ofString()).body();
		Matcher m = Pattern.compile("title=Informe copies=3 \\[notas.txt\\|text/plain\\|12\\|(.+)\\]").matcher(page);
		assertTrue(m.matches(), page);
		assertEquals("hola archivo", Files.readString(Path.of(m.group(1))));
	}

	// The chart action's page: an img pointing ChartServlet at the saved DataSet's file
	static String dataFile() throws Exception
	{
		String page = Harness.get("/action/chart-items").body();
		// The whole page must be this single img tag; the captured file name is what ChartServlet
		// is then asked to draw.
		Matcher m = Pattern.compile("<img src=\"\\.\\./chart\\?datafile=(.+\\.dat)&config=items-bar\">").matcher(page);
		assertTrue(m.matches(), page);
		return m.group(1);
	}

	@Test
	void aPersistedDataSetIsDrawnAsAJpegChartOnce() throws Exception
	{
		String data = "/chart?datafile=" + dataFile();
		HttpResponse<byte[]> r = bytes(data + "&config=items-bar");
		assertEquals("image/jpeg", r.headers().firstValue("Content-Type").get());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.body()));
		// The items-bar config gives a 500 by 300 image.
		assertEquals(500, img.getWidth());
		assertEquals(300, img.getHeight());
		// A second request for the same file fails, so each chart needs a fresh dataFile() call.
		assertEquals(500, bytes(data + "&config=items-bar").statusCode(), "the data file is deleted once drawn");
		assertArrayEquals(r.body(), bytes("/chart?datafile=" + dataFile() + "&config=items-all").body(), "with no datay each field but datax and _row");
	}

	@Test
	void chartRefusesABadFileConfigOrType() throws Exception
	{
		// Only line and pie are drawn; the bad and nada configs get 500.
		for (String type : new String[] { "line", "pie", "bad", "nada" })
		{
			HttpResponse<byte[]> r = bytes("/chart?datafile=" + dataFile() + "&config=items-" + type);
			assertEquals(type.equals("line") || type.equals("pie") ? 200 : 500, r.statusCode(), type);
		}
		// A datafile path that climbs out with ../ is refused with 500.
		assertEquals(500, bytes("/chart?datafile=../../etc/passwd&config=items-bar").statusCode());
	}

	@Test
	void fileServerSendsTheFileWithItsHeadersGzippedOr404() throws Exception
	{
		String path = "/action/download?framework.controller.outputstream.open=false";
		HttpResponse<byte[]> r = bytes(path);
		assertEquals("contenido del archivo", new String(r.body()));
		assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/plain"));
		assertEquals("attachment; filename=servido.txt", r.headers().firstValue("Content-Disposition").get());
		// Expires is parsed as an RFC 1123 date and must lie about 300 seconds ahead, within 60
		// seconds either way.
		long expires = java.time.ZonedDateTime.parse(r.headers().firstValue("Expires").get(),
			java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
		assertTrue(Math.abs(expires - System.currentTimeMillis() / 1000 - 300) < 60);
		// With Accept-Encoding gzip the same body comes compressed and marked with
		// Content-Encoding gzip.
		r = bytes(path, "Accept-Encoding", "gzip");
		assertEquals("gzip", r.headers().firstValue("Content-Encoding").get());
		assertEquals("contenido del archivo", new String(new GZIPInputStream(new ByteArrayInputStream(r.body())).readAllBytes()));
		assertEquals(404, bytes(path + "&missing=true").statusCode());
	}

	@Test
	void aMonthsExpirationIsAMonthAhead() throws Exception
	{
		long[] expires = new long[1];
		// A dynamic proxy implements HttpServletResponse: every call returns null, and the value
		// passed to setDateHeader is kept in expires[0].
		javax.servlet.http.HttpServletResponse res = (javax.servlet.http.HttpServletResponse) java.lang.reflect.Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class[] { javax.servlet.http.HttpServletResponse.class }, (proxy, m, args) -> {
				if (m.getName().equals("setDateHeader"))
					expires[0] = (Long) args[1];
				return null;
			});
		new ChartServlet().setExpiration(res, 30 * 24 * 3600);
		// 30 days in seconds are passed in; the header must be more than 29 days ahead in
		// milliseconds, which leaves a day of margin.
		assertTrue(expires[0] > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
	}
}
