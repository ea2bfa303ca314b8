package com.dalvevan.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvevan.GlobalCommonData;
import com.dalvevan.action.WebPanelLinkTest;
import com.dalvevan.comm.CGlobalCookie;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CDownloadTest
{
	private HttpServer server;
	private final byte[] payload = new byte[10000];
	private volatile String headers;
	private final List<Integer> messages = new ArrayList<>();
	private Activity activity;

	@Before
	public void startServer() throws Exception
	{
		for (int i = 0; i < payload.length; i++)
			payload[i] = (byte) (i * 7);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			headers = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Unit")
					+ " " + exchange.getRequestHeaders().getFirst("Cookie");
			exchange.sendResponseHeaders(200, payload.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(payload);
			}
		});
		server.createContext("/chunked.apk", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(payload);
			}
		});
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalCommonData.instance().setApkFiledownloadDir("Down");
		GlobalCommonData.instance().setApkName("update");
		GlobalCommonData.instance().setApkDownDialogStyle(0);
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));

	/** Runs one download and returns the handler's message codes once the task has ended. */
	private List<Integer> download(String path) throws Exception
	{
		new CDownload(activity, handler).download("http://127.0.0.1:" + server.getAddress().getPort() + path);
		return waitForMessages();
	}

	private List<Integer> waitForMessages() throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (messages.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		return messages;
	}

	@Test
	public void fileIsStoredUnderTheApkNameWithHeadersAndCookie() throws Exception
	{
		GlobalCommonData.instance().setHttpheader("X-Unit=42&broken&A=b=c");
		CGlobalCookie.setCookie("SID=abc");

		assertEquals(List.of(10000), download("/app.apk"));

		File stored = new File(activity.getExternalFilesDir(null), "Down/update.apk");
		assertArrayEquals(payload, Files.readAllBytes(stored.toPath()));
		assertEquals("GET 42 SID=abc", headers);

		// no Content-Length: no percentage on the way, still one completion at the end
		messages.clear();
		stored.delete();
		assertEquals(List.of(10000), download("/chunked.apk"));
		assertArrayEquals(payload, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void missingFileIsReportedAndNothingStored() throws Exception
	{
		GlobalCommonData.instance().setHttpheader("");
		CGlobalCookie.setCookie("");

		assertEquals(List.of(10001), download("/gone.apk"));
		assertFalse(new File(activity.getExternalFilesDir(null), "Down/update.apk").exists());
	}

	/** The update prompt: OK downloads the given file, cancel says whether the update was forced. */
	@Test
	public void updatePromptDownloadsOnOkAndReportsCancel() throws Exception
	{
		GlobalCommonData.instance().setHttpheader("");
		int[] texts = { android.R.string.dialog_alert_title, android.R.string.ok, android.R.string.cancel,
				android.R.string.unknownName, android.R.string.copy };
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";

		new CDownload(activity, handler, texts).checkUpdateApk(url, false);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of(10000), waitForMessages());
		assertArrayEquals(payload, Files.readAllBytes(new File(activity.getExternalFilesDir(null), "Down/update.apk").toPath()));

		messages.clear();
		new CDownload(activity, handler, texts).checkUpdateApk(url, false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		new CDownload(activity, handler, texts).checkUpdateApk(url, true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(CDownload.DIALOG_CANCEL, CDownload.DIALOG_CANCEL_AND_EXIT), messages);
	}

	/** A page's download in a form's web panel (FileDownloader.downloadWithDialog): a failed one is logged with its cause. */
	@Test
	public void webPanelDownloadFailureKeepsItsCause() throws Exception
	{
		WebView web = WebPanelLinkTest.find(WebPanelLinkTest.open().getWindow().getDecorView());
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk";
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "", 0);
		String cause = "FileNotFoundException: " + url;
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("mybuilder_error").stream().noneMatch(l -> l.msg.contains(cause)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(ShadowLog.getLogsForTag("mybuilder_error").stream().anyMatch(l -> l.msg.contains(cause)));
	}
}
