/*
 * Supplies pages to a fragment pager, with one new GridPageFragment for each position, built from
 * the shared GridPager.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.grid3.GridPager;

public class GridPageAdapter extends FragmentPagerAdapter
{
 private GridPager pageSource;
 /**
  * Public and read on every getCount call, so assigning it changes how many pages the pager
  * reports.
  */
 public int pageCount;

 public GridPageAdapter(FragmentManager fm, GridPager pager, int count)
 {
  super(fm);
  pageSource= pager;
  pageCount= count;
 } // GridPageAdapter


 public int getCount()
 {
  return pageCount;
 }


 public Fragment getItem(int position)
 {
  return GridPageFragment.newInstance(position, pageSource);
 }


 public CharSequence getPageTitle(int position)
 {
  return "";
 }


 public int getItemPosition(Object object)
 {
  // POSITION_NONE makes the pager treat each existing page as gone on a data-set change, so the
  // page is rebuilt, not reused.
  return POSITION_NONE;
 }

}
