/*
 * Stand-in for androidx.core.view.OnApplyWindowInsetsListener (AndroidX core library, not served
 * by Maven Central).
 */
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener
{
	WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
