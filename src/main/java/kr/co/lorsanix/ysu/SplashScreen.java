package kr.co.lorsanix.ysu;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.calralix.core.jcore.MyBuilderCoreView;

import kr.co.lorsanix.define.LorsaNixRes;

public class SplashScreen extends FragmentActivity {
	// Activity life cycle -----------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// A push's notification: its icon and title, and the splash as what its tap starts
		// (callNotifyActivity opens package + "." + class).
		LorsaNixRes.instance().setPushSetting(this, R.string.svr_url, R.string.SENDER_ID, R.string.app_id, com.calralix.viewer.R.string.gcm_clsnm, R.string.app_name, R.drawable.icon);
		// Root, user, Wi-Fi and offline options are all off. Startup goes straight to normal(),
		// and no connection ends with a message.
		SplashInit.CheckAppConfiguration(this, LorsaNixActivity.class, false, false, false, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-inflates the splash layout so it fits the new configuration.
		setContentView(R.layout.splash);
	}

	static public void SetDialogStyle(Activity act)
	{
		MyBuilderCoreView.SetTheme(act, 3);
	}
}
