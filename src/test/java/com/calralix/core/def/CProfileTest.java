package com.calralix.core.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.draw.ActionContext;
import app.names.TextUtils2;

import com.calralix.core.jcore.MyBuilderCoreView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CProfileTest
{
	static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }); // the UTF-8 mark an .inf starts with
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void myFormInfInTheFilesFolderIsReadAsTheStartReadsIt() throws Exception
	{
		File home = RuntimeEnvironment.getApplication().getFilesDir();
		File inf = new File(home, "Data/" + CProfile.myFormInfName);
		write(inf, "; settings\r\n[Mobile]\r\n  Title = Home  Page \r\n;Hidden=1\r\nQuoted=\"a b\"\r\nRows=12\r\n[ Empty ]\r\n");

		// SplashInit sets the home folder, MyBuilderCoreView.initProfile loads the (downloaded) file.
		CProfile.SetHomePath(home.getPath());
		String localFile = home.getPath() + MyBuilderCoreView.DEL_ANDROID + "Data" + MyBuilderCoreView.DEL_ANDROID + CProfile.myFormInfName;
		CProfile.LoadProfile(localFile);

		assertEquals("Home  Page", CProfile.GetString("mobile", "TITLE"));
		assertEquals("a b", CProfile.GetString("Mobile", "Quoted"));
		assertEquals(12, CProfile.GetInt("Mobile", "Rows", 3));
		assertEquals("", CProfile.GetString("Mobile", ";Hidden"));
		assertEquals("none", CProfile.GetString("Mobile", "Missing", "none"));
		assertEquals("none", CProfile.GetString("Empty", "Title", "none"));
		assertEquals(3, CProfile.GetInt("Other", "Rows", 3));

		// A new download replaces what was loaded before.
		write(inf, "[Mobile]\r\nTitle=Second\r\n");
		CProfile.LoadProfile(localFile);
		assertEquals("Second", CProfile.GetString("Mobile", "Title"));
		assertEquals(3, CProfile.GetInt("Mobile", "Rows", 3));
	}

	@Test
	public void clientInfInTheWorkFolderIsReadThroughGetData() throws Exception
	{
		File home = RuntimeEnvironment.getApplication().getFilesDir();
		write(new File(home, "Work/" + CProfile.clientInfName), "[System]\r\nKeyboardHeight=310\r\nNote=one\\ntwo\r\n");

		CProfile.SetHomePath(home.getPath());
		// MyBuilderCoreView reads the keyboard height so; "\\n" in a value is a line break.
		assertEquals("310", CProfile.GetData("system", "keyboardheight", "", CProfile.clientInfName));
		assertEquals("one\r\ntwo", CProfile.GetData("System", "Note", "", "Client"));
		assertEquals("", CProfile.GetData("System", "Missing", "", CProfile.clientInfName));
		// the same section in MyForm.inf (not there) is not Client.inf's
		assertEquals("-", CProfile.GetString("System", "KeyboardHeight", "-"));
	}

	@Test
	public void anEncryptedClientInfIsSavedEncrypted() throws Exception
	{
		File home = RuntimeEnvironment.getApplication().getFilesDir();
		File inf = new File(home, "Work/" + CProfile.clientInfName);
		byte[] text = "[System]\r\nNote=one\r\n".getBytes("UTF-8");
		TextUtils2.rc4Crypt(text, text.length, "INF_ENCODING_KEY");
		inf.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(inf)) {
			out.write(new byte[] { 0x04, 0x00, 0x44, 0x45, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }); // an encoded .inf's header
			out.write(text);
		}
		CProfile.SetHomePath(home.getPath());
		CProfile.RemoveProfile(CProfile.clientInfPath);
		assertEquals("one", CProfile.GetData("System", "Note", "", CProfile.clientInfName));

		// a setting changed and saved as the form window does
		CProfile.SetProfileClient("System", "Note", "two");
		CProfile.SaveProfileClient();
		ActionContext saved = new ActionContext();
		assertTrue(saved.open(inf.getPath(), 0x20));
		assertEquals(0x45440004L, saved.getSignature());
		saved.close();
		CProfile.RemoveProfile(CProfile.clientInfPath);
		assertEquals("two", CProfile.GetData("System", "Note", "", CProfile.clientInfName));
	}
}
