/*
 * Stand-in for androidx.core.view.WindowInsetsCompat (AndroidX core library, not served by Maven
 * Central): wraps the framework's WindowInsets.
 */
package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat
{
	private final WindowInsets mInsets;

	WindowInsetsCompat(WindowInsets insets)
	{
		mInsets = insets;
	}

	public Insets getInsets(int typeMask)
	{
		android.graphics.Insets i = mInsets.getInsets(typeMask);
		return Insets.of(i.left, i.top, i.right, i.bottom);
	}

	public WindowInsets toWindowInsets() { return mInsets; }

	public static final class Type
	{
		private Type() { }

		public static int systemBars() { return WindowInsets.Type.systemBars(); }

		public static int displayCutout() { return WindowInsets.Type.displayCutout(); }
	}
}
