package com.dalvevan.action;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CMinkPlayer as a host app starts it: the "android=" path and its three message strings. */
@RunWith(RobolectricTestRunner.class)
public class CMinkPlayerTest
{
	@Test
	public void aValidLaunchKeepsThePlayerOpen()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMinkPlayer.class);
		intent.putExtra("params", "ios=a.mp4|android=/sdcard/DCIM/clip.mp4");
		intent.putExtra("resources", new int[] {android.R.string.ok, android.R.string.cancel, android.R.string.untitled});
		Activity player = Robolectric.buildActivity(CMinkPlayer.class, intent).setup().get();
		assertFalse(player.isFinishing());
	}
}
