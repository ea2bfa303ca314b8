/*
 * Stand-in for androidx.fragment.app.Fragment (AndroidX fragment library, not served by Maven
 * Central). A fragment here is a piece of an activity's window: its FragmentManager creates the
 * view through onCreateView and runs the lifecycle calls that the app's fragments rely on.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment
{
	FragmentManager mFragmentManager;
	View mView;
	private Bundle mArguments;
	private Fragment mTarget;
	private int mTargetRequestCode;
	private boolean mRetainInstance;

	public Fragment()
	{
	}

	public static Fragment instantiate(Context context, String fname, Bundle args)
	{
		try {
			Fragment f = (Fragment) Class.forName(fname, true, context.getClassLoader()).getConstructor().newInstance();
			if (args != null) {
				args.setClassLoader(f.getClass().getClassLoader());
				f.setArguments(args);
			}
			return f;
		} catch (Exception e) {
			throw new RuntimeException("Unable to instantiate fragment " + fname, e);
		}
	}

	public void setArguments(Bundle args) { mArguments = args; }
	public final Bundle getArguments() { return mArguments; }

	public final FragmentActivity getActivity() { return mFragmentManager == null ? null : mFragmentManager.mActivity; }
	public Context getContext() { return getActivity(); }
	public final Resources getResources() { return getActivity().getResources(); }
	public final String getString(int resId) { return getResources().getString(resId); }
	public final FragmentManager getFragmentManager() { return mFragmentManager; }
	public final boolean isAdded() { return mFragmentManager != null; }
	public View getView() { return mView; }

	public void setTargetFragment(Fragment fragment, int requestCode)
	{
		mTarget = fragment;
		mTargetRequestCode = requestCode;
	}
	public final Fragment getTargetFragment() { return mTarget; }
	public final int getTargetRequestCode() { return mTargetRequestCode; }

	public void setRetainInstance(boolean retain) { mRetainInstance = retain; }
	public final boolean getRetainInstance() { return mRetainInstance; }

	public void onCreate(Bundle savedInstanceState) { }
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
	public void onActivityCreated(Bundle savedInstanceState) { }
	public void onSaveInstanceState(Bundle outState) { }
	public void onDestroyView() { }
	public void onDestroy() { }
}
