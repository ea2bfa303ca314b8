/*
 * Stand-in for androidx.fragment.app.FragmentActivity (AndroidX fragment library, not served by
 * Maven Central): an activity that owns one FragmentManager.
 */
package androidx.fragment.app;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity
{
	private FragmentManager mFragments;

	public FragmentManager getSupportFragmentManager()
	{
		if (mFragments == null)
			mFragments = new FragmentManager(this);
		return mFragments;
	}
}
