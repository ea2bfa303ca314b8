package com.dalvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalvevan.gcm.GCMDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMinkConfigTest
{
	@Test
	public void settingsPersistAcrossInstancesAndInitWritesDefaults()
	{
		Application app = RuntimeEnvironment.getApplication();
		CMinkConfig config = new CMinkConfig(app);
		assertEquals("", config.getConfigValue("serverurl"));
		assertFalse(config.isInitPreferences());
		assertEquals(-1, config.getConfigInt("count"));

		config.setConfigValue("serverurl", "http://example.invalid/mink");
		config.setIsConfigValue("pushbadge", true);
		config.setConfigInt("count", 3);
		config.initPreferences(app);

		CMinkConfig again = new CMinkConfig(app);
		assertEquals("http://example.invalid/mink", again.getConfigValue("serverurl"));
		assertEquals("1", again.getConfigValue("pushbadge"));
		assertTrue(again.getIsConfigValue("pushbadge"));
		assertEquals(3, again.getConfigInt("count"));
		assertTrue(again.isInitPreferences());
		assertEquals("2", again.getConfigValue(CMinkConfig.PREF_CONFIG_NAME_IS_DIALOGSTYLE));
		assertEquals(GCMDefine.isPushSound(), again.getIsConfigValue(CMinkConfig.PREF_CONFIG_NAME_IS_PUSHSOUND));
		assertEquals("0", again.getConfigValue(CMinkConfig.PREF_CONFIG_NAME_IS_LOSTPHONE));

		again.clearPreferences();
		assertFalse(config.isInitPreferences());
		assertEquals("", config.getConfigValue("serverurl"));
	}
}
