package com.calralix.ext.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A host app reads its SQLite file through the library (Util.QueryLorsaNix -> CSQLite3DB.Query). */
@RunWith(RobolectricTestRunner.class)
public class HostQueryTest
{
	@Test
	public void aNullColumnComesBackEmpty() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		File db = new File(dir, "Data/host.sqlit");
		db.getParentFile().mkdirs();
		assertTrue(db.createNewFile());
		Util.ExcuteLorsaNix(app, "/Data/host.sqlit", "create table person (phone text, name text)");
		Util.ExcuteLorsaNix(app, "/Data/host.sqlit", "insert into person values (null, 'Ann')");
		Vector<String[]> rows = Util.QueryLorsaNix(app, "/Data/host.sqlit", "select phone, name from person");
		assertEquals(1, rows.size());
		assertEquals("", rows.get(0)[0]);
		assertEquals("Ann", rows.get(0)[1]);
	}
}
