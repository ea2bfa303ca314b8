package com.calralix.ext.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import app.tabs.TextElement;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mink library start for other apps keeps the licence check: a host's key that is not valid shows the licence form, not the home form. */
@RunWith(RobolectricTestRunner.class)
public class MinkLicenceTest
{
	/** A host app's activity: it gives the library its settings and key, and nothing more. */
	public static class HostActivity extends LorsaNixMinkFragmentActivity
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			setMinkInit("", "http://127.0.0.1:8080/mink", "", "", "NOT-A-LICENSE-KEY");
			super.onCreate(savedInstanceState);
		}
	}

	/** The host's home form (README "Data files"): one page, one text control titled "Home". */
	static final int[] HOME = {
		0x01, 0x00, 0x41, 0x44, 0x00, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00,
		0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x01, 0x00, 0x00, 0x00, 0xFF, 0xFF,
		0x01, 0x00, 0xFE, 0xFF, 0x5A, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0xFE, 0xFF, 0x30, 0x01, 0x00, 0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0x10, 0x0E, 0xD0, 0x02,
		0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x04, 'H', 'o', 'm', 'e', 0x01, 0x00, 0x00, 0x00,
	};

	@Test
	public void aKeyThatIsNotValidShowsTheLicenceForm() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		new File(dir, "View").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "View/Start.mvf"))) {
			for (int b : HOME)
				out.write(b);
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		try {
			Robolectric.buildActivity(HostActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			CEditWnd wnd = CEditWnd.thisWnd;
			// syslicense's text control: "The licence is not valid." (cut, as every form's text is)
			String title = ((TextElement) wnd.currentPage.children.getAt(0)).m_str;
			assertTrue(title, title.length() > 0 && "The licence is not valid.".startsWith(title) && !"Home".startsWith(title));
		} finally {
			MyBuilderCoreView.licenseKey = "-1";
		}
	}
}
