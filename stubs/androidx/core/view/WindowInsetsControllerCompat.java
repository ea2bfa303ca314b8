/*
 * Stand-in for androidx.core.view.WindowInsetsControllerCompat (AndroidX core library, not served
 * by Maven Central): sets the light system bar appearance through the window's controller.
 */
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat
{
	private final Window mWindow;

	public WindowInsetsControllerCompat(Window window, View view)
	{
		mWindow = window;
	}

	private void setAppearance(int flag, boolean on)
	{
		WindowInsetsController controller = mWindow.getInsetsController();
		if (controller != null)
			controller.setSystemBarsAppearance(on ? flag : 0, flag);
	}

	public void setAppearanceLightStatusBars(boolean isLight)
	{
		setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, isLight);
	}

	public void setAppearanceLightNavigationBars(boolean isLight)
	{
		setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, isLight);
	}
}
