package kr.co.lorsanix.ysu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.Layout2;
import app.tabs.TextElement;
import com.calralix.core.jcore.mb.CEditWnd;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** Starts the app as Android does with the given intent (the launcher's when null): the splash, then the form activity it asks for. */
	public static LorsaNixActivity start(Intent launch) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashScreen.class, launch).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(app).getNextStartedActivity();
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		LorsaNixActivity form = Robolectric.buildActivity(LorsaNixActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	@Test
	public void splashUnpacksTheFormsAndOpensTheFormWindow() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the splash starts the form activity", next);
		assertEquals(LorsaNixActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		assertTrue(new File(dir, "View/Start.mvf").isFile());
		assertTrue(new File(dir, "Data").isDirectory());

		// A device always has an ANDROID_ID; Robolectric leaves it unset.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		LorsaNixActivity form = Robolectric.buildActivity(LorsaNixActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CEditWnd wnd = form.mybuilder.GetEditWnd();
		// The home form from basic.zip: one page holding one text control titled "Start" (its
		// title comes out cut, see the README's Known limits).
		assertEquals(1, wnd.GetPageList().getCount());
		assertEquals(1, wnd.currentPage.children.getCount());
		String title = ((TextElement) wnd.currentPage.children.getAt(0)).m_str;
		assertTrue(title, title.length() > 0 && "Start".startsWith(title));
	}

	@Test
	public void withNoNetworkTheSplashSaysSoAndItsButtonEndsIt() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Layout2 dialog = null;
		for (Fragment f : splash.getSupportFragmentManager().getFragments())
			if (f instanceof Layout2)
				dialog = (Layout2) f;
		assertNotNull("a dialog says there is no connection", dialog);
		TextView message = dialog.getView().findViewById(com.calralix.viewer.R.id.sdl__message);
		assertEquals("There is no network connection.", message.getText().toString());
		assertNull("the form activity is not started", shadowOf(app).getNextStartedActivity());

		dialog.getView().findViewById(com.calralix.viewer.R.id.sdl__positive_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
