/*
 * Stand-in for androidx.core.view.ViewCompat (AndroidX core library, not served by Maven
 * Central): the framework calls that it wraps.
 */
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

public class ViewCompat
{
	protected ViewCompat() { }

	public static void setOnApplyWindowInsetsListener(View view, final OnApplyWindowInsetsListener listener)
	{
		if (listener == null) {
			view.setOnApplyWindowInsetsListener(null);
			return;
		}
		view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
			{
				return listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets();
			}
		});
	}
}
