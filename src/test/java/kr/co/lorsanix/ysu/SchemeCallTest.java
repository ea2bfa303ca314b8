package kr.co.lorsanix.ysu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calralix.core.jcore.mb.CEditWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link in the app's own scheme (an implicit VIEW intent, as a browser sends it) opens the app and hands the form window its address. */
@RunWith(RobolectricTestRunner.class)
public class SchemeCallTest
{
	@Test
	public void aLinkInTheAppsSchemeReachesTheFormWindow() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("lorsanix://open?name=a%20b"));
		view.addCategory(Intent.CATEGORY_BROWSABLE);

		// Android picks the activity whose filter takes the link.
		ResolveInfo target = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
		assertNotNull("an activity takes the link", target);
		assertEquals(SplashScreen.class.getName(), target.activityInfo.name);
		view.setClassName(target.activityInfo.packageName, target.activityInfo.name);

		LorsaNixActivity form = StartTest.start(view);
		CEditWnd wnd = form.mybuilder.GetEditWnd();
		assertEquals("schemecall:open?name=a b", wnd.GetData("_NOTIFY_").getM_str());
	}
}
