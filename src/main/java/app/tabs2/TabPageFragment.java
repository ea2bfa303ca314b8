/*
 * Shows one tab of a NativeViewPager. newInstance maps the tab number to the page index held in
 * that tab item's kind and records the pair in the pager's pageIndexMap. onCreateView reuses the
 * pager's existing page host for tab 0 when it has one, and otherwise builds a new TabPageView. It
 * then points each control of that page at the view and stores the view in pageViews at the tab's
 * slot. onActivityCreated runs the initial page unless a configuration change is pending.
 */
package app.tabs2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calralix.core.jcore.D;

import app.grid.ControlBase;
import app.grid3.NativeViewPager;
import app.tabs.TabItem;

import java.util.Iterator;

public final class TabPageFragment extends Fragment
{
 private NativeViewPager host=null;

 private int pageIndex; // page number
 private int tabIndex;  // tab number

 private boolean first;

 TabPageView view;


 public static TabPageFragment newInstance(int tabNo, NativeViewPager pager)
 {
  TabPageFragment fragment= new TabPageFragment();

  // Tab and page numbers can differ, e.g. tab 1 whose item kind is 4 shows page 4.
  fragment.pageIndex= ((TabItem)(pager.page.items.getAt(tabNo))).kind;
  fragment.host= pager;
  fragment.tabIndex= tabNo;
  if(tabNo==0)
   fragment.first= true;
  pager.pageIndexMap.put(tabNo, fragment.pageIndex);

  return fragment;
 }


 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
  if(savedInstanceState!=null)
  {
   if (savedInstanceState.containsKey("JFragment:Content"));
  }
 }


 public void onActivityCreated(Bundle state)
 {
  // Errors from running the initial page are swallowed so creation still completes.
  try {
   if(!host.editWnd.configPending)
    host.runInitialPage();
  } catch(Exception ex) {
  }
  super.onActivityCreated(state);
 }


 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 {
  try {
   if(first && host.pageHost!=null) {
    // The shared host is retargeted to this page rather than a new view being built.
    host.pageHost.setPage(pageIndex);
    view= host.pageHost;
   } else {
    try { view= new TabPageView(host.activity, host.page, pageIndex); }
    catch(Exception ex) { D.err(ex); }
   }

   // If the TabPageView constructor threw, view is null here, and the outer catch logs the error
   // and returns no view.
   view.setContentDescription("CCtlTab page "+"JFragment:Content"+pageIndex);


         Iterator children= host.page.getEditWnd().GetPageList().getItem(pageIndex).getChildren().iterator();
         while(children.hasNext())
          ((ControlBase)children.next()).hostLayout= view;

   host.pageViews.setElementAt(view, tabIndex);
  } catch(Exception ex) {
   D.err(ex);
   return null;
  }

  return view;
 }


 public void onSaveInstanceState(Bundle outState)
 {
  super.onSaveInstanceState(outState);
  // Saves the page index, not the tab number, as text.
  String sState= ""+pageIndex;
  outState.putString("JFragment:Content", sState);
 }

 
}
