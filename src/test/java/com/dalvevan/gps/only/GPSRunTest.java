package com.dalvevan.gps.only;

import static org.junit.Assert.assertFalse;

import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** GPSRun on a device, as most are, where the app may not add mock location providers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSRunTest.MockLocationsDenied.class)
public class GPSRunTest
{
	/** The device's answer to an app that is not the mock location app. */
	@Implements(LocationManager.class)
	public static class MockLocationsDenied extends ShadowLocationManager
	{
		@Implementation
		protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
				boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing,
				int powerRequirement, int accuracy)
		{
			throw new SecurityException("not allowed to perform MOCK_LOCATION");
		}
	}

	@Test
	public void mockLocationsNotPermittedIsNoFakeGps()
	{
		GPSRun gps = new GPSRun();
		gps.onGpsStart(RuntimeEnvironment.getApplication());
		assertFalse(gps.isFakeGps());
	}
}
