package com.calralix.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.names.TextUtils2;

import com.calralix.core.def.CProfile;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VDataTest
{
	/** starts the settings as SplashInit and MyBuilderCoreView do; control is MyForm.inf's [Control] */
	static void start(String control) throws Exception
	{
		File home = RuntimeEnvironment.getApplication().getFilesDir();
		File inf = new File(home, "Data/" + CProfile.myFormInfName);
		inf.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(inf)) {
			out.write(("[Control]\r\n" + control + "\r\n").getBytes("UTF-8"));
		}
		CProfile.SetHomePath(home.getPath());
		CProfile.ReloadMyFormInf();
	}

	@Test
	public void numbersAndTextConvertAndCompareAsTheScriptUsesThem() throws Exception
	{
		start("");
		// number -> text
		assertEquals("2.5", new VData(2.5).getM_str());
		assertEquals("4", new VData(4.0).getM_str());
		assertEquals("3", new VData().Number(2.6).getM_str());
		assertEquals("", new VData(false).getM_str());
		// text -> number
		VData weight = new VData("12.5kg");
		assertEquals(12.5, weight.getDouble(), 0);
		assertEquals(12, weight.getM_int());
		assertEquals(3, new VData(2.5).getM_int());
		VData amount = new VData("-1,234.5 USD");
		amount.ToNumber(true);
		assertTrue(amount.IsNumber());
		assertEquals(-1234.5, amount.getDouble(), 0);
		// operators
		assertEquals("12", new VData(1).operatorOr(new VData(2)).getM_str());
		assertEquals("2.5", new VData(10).operatorDiv(new VData(4)).getM_str());
		assertEquals("0", new VData(10).operatorDiv(new VData(0)).getM_str());
		assertTrue(new VData("0").IsTrue());
		assertFalse(new VData("FALSE").IsTrue());
		// comparisons: numeric text against a number compares as numbers, text against text as text
		assertTrue(new VData("10").operatorBigger(new VData(9)));
		assertTrue(new VData("10").operatorSmaller(new VData("9")));
		assertTrue(new VData(2.5).equals(new VData("2.50")));
		assertTrue(new VData("abc").operatorNotEquals(new VData("ABC")));
		// without UseNull an empty value is 0 and matches null
		VData empty = new VData("");
		empty.ToNumber();
		assertEquals("0", empty.getM_str());
		assertTrue(new VData().equals(new VData(0)));
	}

	/** A value encrypted under the name AES256 with no HTTP key set is read back by decrypt. */
	@Test
	public void aValueEncryptedWithTheDefaultAesKeyIsDecrypted() throws Exception
	{
		start("");
		assertEquals("abc", TextUtils2.decrypt(TextUtils2.encrypt("abc", "AES256"), "AES256"));
	}

	@Test
	public void useNullInTheProfileKeepsEmptyValuesNull() throws Exception
	{
		start("UseNull=1");
		VData empty = new VData("");
		empty.ToNumber();
		assertTrue(empty.IsNull());
		assertTrue(new VData().equals(new VData("")));
		assertTrue(new VData().operatorSmaller(new VData(0)));
	}

	/** Text with a digit is not letters only, but is letters or digits. */
	@Test
	public void textWithADigitIsLettersOrDigitsButNotLetters()
	{
		assertFalse(TextUtils2.isLetters("ab1"));
		assertTrue(TextUtils2.isLettersOrDigits("ab1"));
	}
}
