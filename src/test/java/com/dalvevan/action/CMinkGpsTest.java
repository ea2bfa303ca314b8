package com.dalvevan.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import kr.co.lorsanix.ysu.LorsaNixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GPS command from a form's web panel: the position goes back to the page's wcreaFromLorsanix. */
@RunWith(RobolectricTestRunner.class)
public class CMinkGpsTest
{
	@Test
	public void positionIsAnsweredAsLatitudeSemicolonLongitude() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		LorsaNixActivity form = WebPanelLinkTest.open();

		// location switched off: "0;0" (';' is written as \u003b in the script)
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals("javascript:wcreaFromLorsanix( '0\\u003b0')",
				WebPanelLinkTest.link(form, "wcrearesult:command=GPS&params=&formid=W"));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.5665);
		here.setLongitude(126.978);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		assertEquals("javascript:wcreaFromLorsanix( '37.5665\\u003b126.978')",
				WebPanelLinkTest.link(form, "wcrearesult:command=GPS&params=&formid=W"));
	}
}
