package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calralix.core.jcore.mb.CEditWnd;
import kr.co.lorsanix.ysu.LorsaNixActivity;
import kr.co.lorsanix.ysu.SplashScreen;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MacroScriptTest
{
	/**
	 * Starts the app as StartTest does and gives the form window on the home form, whose database
	 * (data source 0, the form's DBID) is an SQLite file of the Data folder with a table "item".
	 */
	static CEditWnd startForm() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Robolectric.buildActivity(LorsaNixActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		CEditWnd wnd = CEditWnd.thisWnd;

		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		RunTableSqliteTest.makeSource(dir, wnd.GetDBID());
		return wnd;
	}

	@Test
	public void aScriptSetsTheWindowsVariableAndReturnsWhatItsBranchEvaluates() throws Exception
	{
		CEditWnd wnd = startForm();

		// Parsed into one block as RunTable.runExpression makes it, run as a form's script block.
		MacroScript script = MacroScript.create(wnd,
				"var qty = select qty from item where name = 'apple'; if (qty > 5) return qty * 10; else return 0;", "(Runtime)");
		StringBuffer result = new StringBuffer();
		assertTrue(script.runScript(wnd, 1, result));
		assertEquals("7", wnd.GetData("qty").getM_str());
		assertEquals("70", result.toString());

		// The same text for the pear (3) takes the else branch; "name = select" sets a variable too.
		script = MacroScript.create(wnd,
				"qty = select qty from item where name = 'pear'; if (qty > 5) return qty * 10; else return 0;", "(Runtime)");
		assertTrue(script.runScript(wnd, 1, result));
		assertEquals("3", wnd.GetData("qty").getM_str());
		assertEquals("0", result.toString());
	}

	@Test
	public void aScriptThatDoesNotParseRunsNothing() throws Exception
	{
		CEditWnd wnd = startForm();

		// An if without its ")" and a block without its "}": the whole text is refused, so the
		// statement before the fault does not run either.
		assertNull(MacroScript.create(wnd, "if (1 < 2 return 5;", "(Runtime)"));
		// A while without its statement is refused as a for without one is (it would loop forever).
		assertNull(MacroScript.create(wnd, "var n = 1; while (n < 3)", "(Runtime)"));
		assertFalse(MacroScript.runScript(wnd, "var n = select qty from item where name = 'apple'; { return 1;"));
		assertEquals("", wnd.GetData("n").getM_str());
		// The same statement alone runs.
		assertTrue(MacroScript.runScript(wnd, "var n = select qty from item where name = 'apple';"));
		assertEquals("7", wnd.GetData("n").getM_str());
	}
}
