/*
 * Hosts one grid page inside a pager. newInstance records the page index and the GridPager, and
 * onCreateView builds a GridPageView from that pager's activity and host for the index. If
 * building the view throws, the error is logged, and the editing window's activity is finished and
 * restarted with its own intent. If that restart throws, the splash activity is started instead,
 * and the fragment returns no view. The page index is written to saved state as text under the
 * content key.
 */
package app.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;

import app.grid3.GridPager;

public final class GridPageFragment extends Fragment
{
 private GridPager pageSource=null;

 private int pageIndex;

 public static GridPageFragment newInstance(int idx, GridPager pager)
 {
  GridPageFragment fragment= new GridPageFragment();
  fragment.pageIndex= idx;
  fragment.pageSource= pager;
  return fragment;
 }

 
 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
 }


 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 {
  GridPageView view;
  try {
   view= new GridPageView(pageSource.activity, pageSource.host, pageIndex);
   // The description joins a fixed label with the index, e.g. page 3 yields "CCtlForm
   // pageJFragment:Content3".
   view.setContentDescription("CCtlForm page "+"JFragment:Content"+pageIndex);
  } catch(Exception ex) {
   D.err(ex);
   try {
    if(CEditWnd.thisWnd!=null && CEditWnd.thisWnd.activity!=null) {
      CEditWnd.thisWnd.activity.finish();
      // The restart reuses the intent the activity was launched with, so it reopens with the same
      // extras.
      CEditWnd.thisWnd.activity.startActivity((CEditWnd.thisWnd.activity.getIntent()));
    }
   } catch(Exception exx) {
    if(CEditWnd.thisWnd!=null && CEditWnd.thisWnd.coreView!=null)
     CEditWnd.thisWnd.coreView.StartSplashActivity();
   }  // try
   return null;
  }

  return view;
 }

 
 public void onSaveInstanceState(Bundle outState)
 {
  super.onSaveInstanceState(outState);
  if(outState==null) return;
  // Index 3 is stored as the string "3".
  String sState= ""+pageIndex;
  outState.putString("JFragment:Content", sState);
 }

} // class GridPageFragment
