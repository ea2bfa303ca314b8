package com.dalvevan.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalvevan.exception.CNetworkException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
