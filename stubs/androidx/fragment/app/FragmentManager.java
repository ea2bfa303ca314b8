/*
 * Stand-in for androidx.fragment.app.FragmentManager (AndroidX fragment library, not served by
 * Maven Central): it belongs to one FragmentActivity, attaches fragments to it and builds their
 * views, running onCreate, onCreateView and onActivityCreated in that order.
 */
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager
{
	final FragmentActivity mActivity;
	final List<Fragment> mAdded = new ArrayList<Fragment>();

	FragmentManager(FragmentActivity activity)
	{
		mActivity = activity;
	}

	void attach(Fragment fragment)
	{
		fragment.mFragmentManager = this;
		if (!mAdded.contains(fragment)) {
			mAdded.add(fragment);
			fragment.onCreate(null);
		}
	}

	View createView(Fragment fragment, ViewGroup container)
	{
		attach(fragment);
		if (fragment.mView == null) {
			fragment.mView = fragment.onCreateView(LayoutInflater.from(mActivity), container, null);
			fragment.onActivityCreated(null);
		}
		return fragment.mView;
	}

	void remove(Fragment fragment)
	{
		if (mAdded.remove(fragment)) {
			fragment.onDestroyView();
			fragment.mView = null;
			fragment.onDestroy();
		}
	}

	public List<Fragment> getFragments() { return new ArrayList<Fragment>(mAdded); }
}
