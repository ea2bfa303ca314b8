package kr.co.lorsanix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushDatabaseManagerTest
{
	@Test
	public void storedPushesAreFoundByTheirCol7Key()
	{
		PushDatabaseManager db = new PushDatabaseManager(RuntimeEnvironment.getApplication());
		db.createDatabaseLorsaNix();
		assertNull(db.selectData(""));

		db.insertData("P", "it's", "2", "3", "4", "5", "6", "key-1", "8", "9");
		db.insertData("P", "b", "2", "3", "4", "5", "6", "key-2", "8", "9");

		ArrayList<String[]> rows = db.selectData("key-1");
		assertEquals(1, rows.size());
		assertEquals("it's", rows.get(0)[1]);
		assertEquals(2, db.selectData(null).size());
		assertNull(db.selectData("o'clock"));
		db.close();
	}
}
