/*
 * Stand-in for androidx.fragment.app.FragmentPagerAdapter (AndroidX fragment library, not served
 * by Maven Central): each page is the view of the fragment that getItem gives for its position.
 */
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter
{
	private final FragmentManager mFragmentManager;

	public FragmentPagerAdapter(FragmentManager fm)
	{
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Fragment fragment = getItem(position);
		View view = mFragmentManager.createView(fragment, container);
		if (view != null && view.getParent() == null)
			container.addView(view);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		if (fragment.getView() != null)
			container.removeView(fragment.getView());
		mFragmentManager.remove(fragment);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return ((Fragment) object).getView() == view;
	}
}
