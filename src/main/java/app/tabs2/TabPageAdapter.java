/*
 * Feeds a tab pager. The page count is fixed from the host page's item count at construction, each
 * position gets a new TabPageFragment, and titles come from the text of the tab page at that
 * position.
 */
package app.tabs2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.grid3.NativeViewPager;

public class TabPageAdapter extends FragmentPagerAdapter
{
 private NativeViewPager host;
 private int count;

 public TabPageAdapter(FragmentManager fm, NativeViewPager host)
 {
  super(fm);
  this.host=host;
  // The size is read only here, so items added later are not counted.
  count= host.page.items.size();
 }


 public int getCount() { return count; }


 public Fragment getItem(int n)
 {
  return TabPageFragment.newInstance(n, host);
 }


 // atualiza as views de cada página quando há mudança de posição das tabs
 public int getItemPosition(Object object) { return POSITION_NONE; }


 public CharSequence getPageTitle(int position)
 {
  return host.page.getPage(position).text;
 }


 /**
  * Left empty and without calling super, so the pager never detaches a fragment when its page
  * scrolls away.
  */
 public void destroyItem(ViewGroup container, int position, Object object)
 {
 }

}
