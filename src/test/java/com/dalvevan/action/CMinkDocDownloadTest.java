package com.dalvevan.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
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

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestURI().getRawQuery());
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
}
