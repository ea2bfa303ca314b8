package com.dalvevan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import app.tabs.TextElementTouchTest;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.viewer.R;
import com.dalvevan.contacts.util.ContactUtility;
import com.dalvevan.sign.SignActivity;
import kr.co.lorsanix.ysu.LorsaNixActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Device commands sent from a form's web view panel: the panel's WebViewClient takes the
 * wcrea:/wcrearesult: link (MinkScriptBridge -> MinkConnect.runMink), and a started activity's
 * answer comes back through LorsaNixActivity.onActivityResult into the window's _MOBILE_.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPanelLinkTest
{
	/**
	 * The home form of README "Data files" with a web view panel (type 49, mask 0x81: its
	 * rectangle and the name "W") in place of the text control; its flags 0: no address.
	 */
	static final int[] FORM = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x31, 0x81, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x01, 'W',
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00,
	};

	/** Opens the form with the web panel and draws the window, which puts the panel's WebView in it. */
	public static LorsaNixActivity open() throws Exception
	{
		LorsaNixActivity activity = TextElementTouchTest.open(FORM);
		View wnd = CEditWnd.thisWnd;
		wnd.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		wnd.layout(0, 0, 480, 800);
		wnd.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		return activity;
	}

	public static WebView find(View view)
	{
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Hands the link to the panel's WebViewClient as WebView does; returns what the page was given to load. */
	public static String link(Activity activity, String url)
	{
		WebView web = find(activity.getWindow().getDecorView());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Hands the finished activity's result back to the form activity that started it. */
	public static void answer(Activity form, ShadowActivity.IntentForResult started, Activity done)
	{
		assertTrue(done.isFinishing());
		shadowOf(form).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String mobile()
	{
		return CEditWnd.thisWnd.GetItemData("_MOBILE_").getM_str();
	}

	/** The media store of the device: each picked image's file. */
	public static class Media extends ContentProvider
	{
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
			return cursor;
		}
	}

	@Test
	public void picksOfAVideoAndOfSeveralPhotosReachTheForm() throws Exception
	{
		LorsaNixActivity form = open();

		// Video: CMinkVideo asks the gallery for a video and answers "formid|path"
		link(form, "wcrea:command=Video&params=&formid=V");
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(CMinkVideo.class.getName(), started.intent.getComponent().getClassName());
		CMinkVideo video = Robolectric.buildActivity(CMinkVideo.class, started.intent).setup().get();
		ShadowActivity.IntentForResult gallery = shadowOf(video).getNextStartedActivityForResult();
		shadowOf(video).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/clip.mp4")));
		answer(form, started, video);
		assertEquals("/sdcard/DCIM/clip.mp4", mobile());

		// Album with "multi": the photo picker is asked for up to 5 images, and both picks arrive
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		link(form, "wcrea:command=Album&params=Image|multi|5&formid=A");
		started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.getAction());
		assertEquals(5, started.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1));
		ClipData picked = ClipData.newRawUri("", Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/11"));
		picked.addItem(new ClipData.Item(Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/12")));
		Intent pick = new Intent();
		pick.setClipData(picked);
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, pick);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/sdcard/DCIM/11.jpg|/sdcard/DCIM/12.jpg", mobile());
	}

	/** The media store after a recording: clip 12 is new, clip 5 older; with no order asked, the older comes last. */
	public static class Videos extends Media
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID});
			Object[] newer = {"/sdcard/DCIM/new.mp4", 12}, older = {"/sdcard/DCIM/old.mp4", 5};
			if (uri.getLastPathSegment().equals("12")) {
				cursor.addRow(newer);
				return cursor;
			}
			cursor.addRow(order == null ? newer : older);
			cursor.addRow(order == null ? older : newer);
			return cursor;
		}
	}

	@Test
	public void aRecordedVideoAnswersItsOwnPath() throws Exception
	{
		Robolectric.buildContentProvider(Videos.class).create(MediaStore.AUTHORITY);
		LorsaNixActivity form = open();

		link(form, "wcrea:command=Videorecord&params=&formid=R");
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		CMinkVideoRecord record = Robolectric.buildActivity(CMinkVideoRecord.class, started.intent).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(record).getNextStartedActivityForResult();
		shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/12")));
		answer(form, started, record);
		assertEquals("/sdcard/DCIM/new.mp4", mobile());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void deviceInfoOnATaiwanPhoneNamesTraditionalChinese() throws Exception
	{
		LorsaNixActivity form = open();

		link(form, "wcrea:command=DeviceInfo&params=&formid=D");
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		CMinkDeviceInfo info = Robolectric.buildActivity(CMinkDeviceInfo.class, started.intent).setup().get();
		answer(form, started, info);
		assertEquals("Chinese Traditional", mobile().split("\\^")[3]);
	}

	@Test
	public void aLinkWithOnlyItsCommandStillRunsIt() throws Exception
	{
		LorsaNixActivity form = open();

		link(form, "wcrea:command=DeviceInfo");
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(CMinkDeviceInfo.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void linkValuesKeepWhatFollowsTheirFirstEqualsSign() throws Exception
	{
		LorsaNixActivity form = open();

		// Web: the address keeps its query
		link(form, "wcrea:command=Web&params=https://example.com/search?q=lorsanix&formid=W");
		Intent view = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/search?q=lorsanix", view.getDataString());

		// Streaming: the player takes the address after "android="
		link(form, "wcrea:command=Streaming&params=ios=http://127.0.0.1/v.m3u8|android=http://127.0.0.1/v.mp4&formid=W");
		Intent play = shadowOf(form).getNextStartedActivity();
		CMinkPlayerVideo player = Robolectric.buildActivity(CMinkPlayerVideo.class, play).setup().get();
		VideoView screen = player.findViewById(R.id.surface_view);
		assertEquals("http://127.0.0.1/v.mp4", shadowOf(screen).getVideoPath());
	}

	/** The contacts of the device: one person with a mobile number. */
	public static class Contacts extends ContentProvider
	{
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			Map<String, Object> row = new HashMap<>();
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				row.put(ContactsContract.Contacts._ID, "1");
				row.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee");
			} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "010-1234-5678");
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			} else if (args != null && ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(args[0])) {
				row.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Ann");
				row.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "Lee");
			} else if (uri.equals(ContactsContract.Data.CONTENT_URI) && args == null) {
				// all data rows: the person's name row with its columns data1 to data9
				for (int i = 1; i <= 9; i++)
					row.put("data" + i, null);
				row.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Ann");
				row.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "Lee");
				row.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, "An");
				row.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, "Li");
			}
			String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
			MatrixCursor cursor = new MatrixCursor(columns);
			if (!row.isEmpty()) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row.get(columns[i]);
				cursor.addRow(values);
			}
			return cursor;
		}
	}

	@Test
	public void readingAllContactsStoresThemAndAnswersTheirCount() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// the Data folder SplashInit makes before the window opens
		new File(app.getExternalFilesDir(null), "Data").mkdirs();
		LorsaNixActivity form = open();

		link(form, "wcrea:command=Contacts&params=readall&formid=C");
		// the contacts are read and stored on a background thread; the count comes back on the main one
		long end = System.currentTimeMillis() + 10000;
		while (!"1".equals(mobile()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("1", mobile());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getExternalFilesDir(null), "Data/LORSANIX_CM.sqlit").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor stored = db.rawQuery("select name, phoneno from LORSANIX_CONTACT", null)) {
			assertTrue(stored.moveToFirst());
			assertEquals("AnnLee", stored.getString(0));
			assertEquals("010-1234-5678", stored.getString(1));
		} finally {
			db.close();
		}
	}

	@Test
	public void exportedContactsKeepGivenAndFamilyNamesInTheirPlaces() throws Exception
	{
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		JSONObject ann = new JSONObject(ContactUtility.getContactInfo(RuntimeEnvironment.getApplication().getContentResolver())).getJSONObject("contact0");
		assertEquals("Ann", ann.getString("firstName"));
		assertEquals("Lee", ann.getString("lastname"));
		assertEquals("An", ann.getString("phoneticFirstName"));
		assertEquals("Li", ann.getString("phoneticLastName"));
	}

	@Test
	public void aSignatureWithTooFewFieldsEndsWithNoAnswer() throws Exception
	{
		LorsaNixActivity form = open();

		// "formID|fileName|size" with the size missing
		link(form, "wcrea:command=Sign&params=S|sign1.png&formid=S");
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, started.intent).setup().get();
		answer(form, started, sign);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
	}
}
