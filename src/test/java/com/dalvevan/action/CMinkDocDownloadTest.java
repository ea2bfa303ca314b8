package com.dalvevan.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Docdownload command from a form's web panel: each listed file is asked of the document server. */
@RunWith(RobolectricTestRunner.class)
public class CMinkDocDownloadTest
{
	private HttpServer server;
	private final List<String> asked = new CopyOnWriteArrayList<>();
	private volatile byte[] answer;

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestURI().getRawQuery());
			if (answer != null) {
				exchange.sendResponseHeaders(200, answer.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(answer);
				}
				return;
			}
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void everyListedFileIsAskedForEvenWhenOneFails() throws Exception
	{
		LorsaNixActivity form = WebPanelLinkTest.open();
		WebPanelLinkTest.link(form, "wcrea:command=Docdownload&params=http://127.0.0.1:" + server.getAddress().getPort()
				+ "/doc/svc|docs/a b(1).pdf^docs/c.pdf|10&formid=W");
		long end = System.currentTimeMillis() + 20000;
		while (asked.size() < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// the service is the URL's path; the last path part of each file name is URL-encoded
		assertEquals(2, asked.size());
		assertEquals(true, asked.get(0).startsWith("/doc/svc command=documentview&what="));
		String first = URLDecoder.decode(asked.get(0).substring(asked.get(0).indexOf("&what=") + 6), "UTF-8");
		String second = URLDecoder.decode(asked.get(1).substring(asked.get(1).indexOf("&what=") + 6), "UTF-8");
		assertEquals(true, first.startsWith("D,docs/a%20b%281%29.pdf,") && first.endsWith(",1-30"));
		assertEquals(true, second.startsWith("D,docs/c.pdf,") && second.endsWith(",1-30"));
	}

	private static File find(File dir, String name)
	{
		File[] files = dir == null ? null : dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File found = files[i].isDirectory() ? find(files[i], name) : (files[i].getName().equals(name) ? files[i] : null);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void storedPageCountIsTheServersCount() throws Exception
	{
		// the server's answer: total pages 5 ('S', 10-digit body length, body), then end of contents ('C')
		answer = "S00000000015C0000000000".getBytes(StandardCharsets.US_ASCII);
		LorsaNixActivity form = WebPanelLinkTest.open();
		WebPanelLinkTest.link(form, "wcrea:command=Docdownload&params=http://127.0.0.1:" + server.getAddress().getPort()
				+ "/doc/svc|docs/c.pdf|10&formid=W");
		File profile = null;
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && (profile == null || Files.readAllLines(profile.toPath()).size() < 2)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			profile = find(form.getExternalFilesDir(null), "Profile.txt");
			if (profile == null)
				profile = find(form.getCacheDir(), "Profile.txt");
		}
		Thread.sleep(500);
		List<String> lines = Files.readAllLines(profile.toPath());
		// the server id line, the total, then one line per page
		assertEquals("5", lines.get(1));
		assertEquals(2 + 5, lines.size());
	}
}
