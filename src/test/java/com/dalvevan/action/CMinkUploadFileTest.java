package com.dalvevan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dalvevan.uploader.CFileManagerDefine;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CMinkUploadFileTest
{
	private HttpServer server;
	private volatile String contentType;
	private volatile String body;
	private String errorShown;

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/up", exchange -> {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			try (InputStream s = exchange.getRequestBody()) {
				s.transferTo(in);
			}
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = in.toString("UTF-8");
			byte[] answer = "attach=12\nattach=34\n".getBytes(StandardCharsets.UTF_8);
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

	private Activity upload(String filepath) throws Exception
	{
		return upload("/up", filepath);
	}

	private Activity upload(String path, String filepath) throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMinkUploadFile.class);
		intent.putExtra("formid", "F9");
		intent.putExtra("serverurl", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		intent.putExtra("filepath", filepath);
		CFileManagerDefine.FileUploadDialog texts = new CFileManagerDefine.FileUploadDialog();
		texts.setLocal_ok(android.R.string.ok);
		texts.setLocal_file_upload(android.R.string.untitled);
		texts.setLocal_file_upload_complete(android.R.string.copy);
		texts.setLocal_file_not_exist(android.R.string.unknownName);
		intent.putExtra("dialog_resources", texts);
		Activity activity = Robolectric.buildActivity(CMinkUploadFile.class, intent).setup().get();
		// the upload runs on an AsyncTask thread; its messages come back on the main looper
		long end = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			if (error != null && error.isShowing()) {
				errorShown = shadowOf(error).getMessage().toString();
				error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			Thread.sleep(20);
		}
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void filesArePostedAsMultipartParts() throws Exception
	{
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File first = new File(dir, "a.txt");
		File second = new File(dir, "b.bin");
		Files.write(first.toPath(), "first file".getBytes(StandardCharsets.UTF_8));
		Files.write(second.toPath(), "second file".getBytes(StandardCharsets.UTF_8));

		// flag 2: no progress or completion dialog, the result comes back at once
		Activity activity = upload(first.getAbsolutePath() + "^" + second.getAbsolutePath() + ":2");

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// the server's answer reaches the form: its attach ids after the form's id
		assertEquals("F9|12^34", shadowOf(activity).getResultIntent().getStringExtra("result"));
		assertEquals(null, errorShown);

		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		assertTrue(contentType, contentType.startsWith("multipart/form-data"));
		assertTrue(body, body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file0\"; filename=\""
				+ first.getAbsolutePath() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nfirst file\r\n"));
		assertTrue(body, body.contains("name=\"file1\"; filename=\"" + second.getAbsolutePath() + "\""));
		assertTrue(body, body.endsWith("--" + boundary + "--\r\n"));
	}

	@Test
	public void failuresEndEmptyAfterTheErrorDialog() throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c.txt");
		Files.write(file.toPath(), "c".getBytes(StandardCharsets.UTF_8));

		// the server fails: the error is shown, OK gives "formid|" with RESULT_OK
		Activity failed = upload("/broken", file.getAbsolutePath() + ":2");
		assertEquals("F9|", shadowOf(failed).getResultIntent().getStringExtra("result"));
		assertTrue(errorShown != null);

		// a missing file never reaches the server
		body = null;
		errorShown = null;
		Activity missing = upload(new File(file.getParent(), "none.txt").getAbsolutePath() + ":2");
		assertEquals("F9|", shadowOf(missing).getResultIntent().getStringExtra("result"));
		assertEquals(RuntimeEnvironment.getApplication().getString(android.R.string.unknownName), errorShown);
		assertEquals(null, body);
	}
}
