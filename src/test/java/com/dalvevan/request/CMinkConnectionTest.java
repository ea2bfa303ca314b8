package com.dalvevan.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalvevan.comm.CGlobalCookie;
import com.dalvevan.exception.CNetworkException;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CMinkConnectionTest
{
	private HttpServer server;
	private String received;

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mink", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			received = exchange.getRequestMethod() + " " + body.toString("UTF-8");
			byte[] answer = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.createContext("/broken", exchange -> {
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

	private CMinkConnection connectionTo(String path) throws Exception
	{
		CMinkParams params = new CMinkParams();
		params.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		params.setMidasParams("lorsanix=no&id=7");
		CMinkConnection connection = new CMinkConnection(RuntimeEnvironment.getApplication());
		connection.setMinkParamsData(params);
		return connection;
	}

	@Test
	public void plainRequestIsPostedAndItsAnswerRead() throws Exception
	{
		assertEquals("first line\nsecond line", connectionTo("/mink").sendData());
		assertEquals("POST lorsanix=no&id=7", received);
	}

	/** A login answer whose cookie names this host after its Path (written raw: HttpServer would rename the header). */
	@Test
	public void sessionCookieForThisHostIsKept() throws Exception
	{
		try (ServerSocket login = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = login.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					int length = 0;
					for (String line; !(line = in.readLine()).isEmpty(); )
						if (line.toLowerCase().startsWith("content-length:"))
							length = Integer.parseInt(line.substring(15).trim());
					in.read(new char[length]);
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: SID=abc; Path=/; Domain=127.0.0.1\r\n"
							+ "Content-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// the client reports it
				}
			}).start();
			CGlobalCookie.setCookie("");
			CMinkParams params = new CMinkParams();
			params.setUrl("http://127.0.0.1:" + login.getLocalPort() + "/login");
			params.setMidasParams("lorsanix=no&id=7");
			CMinkConnection connection = new CMinkConnection(RuntimeEnvironment.getApplication());
			connection.setMinkParamsData(params);
			connection.sendData();
			assertEquals("SID=abc; Path=/; Domain=127.0.0.1", CGlobalCookie.getCookie());
		} finally {
			CGlobalCookie.setCookie("");
		}
	}

	@Test
	public void passwordWithAmpersandKeepsTheRequestXmlWellFormed() throws Exception
	{
		CMinkParams params = new CMinkParams();
		params.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/mink");
		params.setPassword("tom&jerry<1>");
		params.setMidasParams("lorsanix=yes&id=7");
		CMinkConnection connection = new CMinkConnection(RuntimeEnvironment.getApplication());
		connection.setMinkParamsData(params);
		Element mink = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(connection.getMakeXml()))).getDocumentElement();
		assertEquals("tom&jerry<1>", mink.getAttribute("password"));
	}

	@Test
	public void serverFailureBecomesNetworkException() throws Exception
	{
		try {
			connectionTo("/broken").sendData();
			fail("expected CNetworkException");
		} catch (CNetworkException e) {
			// the error code of an unexpected HTTP status
		}
	}

	/** CMinkXmlVO has no getters (nothing in the code base reads an answer item), so its error is read by name. */
	@Test
	public void serverFailureReachesTheXmlAnswersError() throws Exception
	{
		CMinkXmlVO item = connectionTo("/broken").sendDataMinkXml();
		java.lang.reflect.Field error = CMinkXmlVO.class.getDeclaredField("systemerror");
		error.setAccessible(true);
		assertEquals("Internal Server Error", error.get(item));
	}
}
