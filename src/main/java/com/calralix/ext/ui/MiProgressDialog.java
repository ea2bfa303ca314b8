/*
 * Shows progress through either a platform ProgressDialog or a fragment dialog from the app.dialog
 * builders, chosen once at construction. The platform dialog is used when
 * MyBuilderCoreView.themeId is -1 or a layout array has a first entry other than -1. Otherwise the
 * context must be a FragmentActivity, and dialogType picks a BaseEditor progress fragment (1) or a
 * ListPageState spinner fragment (0). Settings made before show() go to the builder and take
 * effect when show() creates the fragment. Each public method routes by mode and dialogType.
 */
package com.calralix.ext.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.dialog.BaseEditor;
import app.dialog.DialogBuilder;
import app.dialog.ListPageState;

public class MiProgressDialog {
	ListPageState fragment;
	BaseEditor altFragment;
	boolean usingFragment = false;
	boolean customLayout = false;
	String message = "";
	TextView messageView = null;
	TextView progressView = null;
    /**
     * Holds the content layout id, then the message TextView id and the progress TextView id. In
     * fragment mode it is always {-1,-1,-1}.
     */
    int[] layoutIds = null;
	// 1: 진행률 fragment, 0: 스피너 fragment, -1: ProgressDialog 사용
	int dialogType = -1;
    /**
     * Stays -1 until setMax; only the progress fragment reads it.
     */
    int max=-1;
    public String label = "";
	Context context;
	BaseEditor.EditorBuilder fragmentBuilder;
	ListPageState.ListBuilder dialogBuilder ;
	ProgressDialog 		dialog;
    public MiProgressDialog(Context c, int s) {this(c, s, null); }
    /**
     * s goes to setProgressStyle, where 1 is ProgressDialog.STYLE_HORIZONTAL. In fragment mode 1
     * picks the progress fragment and any other value picks the spinner.
     */
    public MiProgressDialog(Context c, int s, int lids[])
    {
    	context=c;
        // A layout array whose first entry is not -1 forces the platform dialog, since only that
        // path can inflate ids[0].
        if(MyBuilderCoreView.themeId==-1||(lids!=null&&lids[0]!=-1))
        {
        	layoutIds = lids;
        	dialog=new ProgressDialog(c);
        	dialog.setProgressStyle(s);
        }
        else{
            usingFragment=true;
            layoutIds = new int[]{-1,-1,-1};
            if(s==1) {
            	dialogType = 1;
            		fragmentBuilder= BaseEditor.createBuilder(c,((FragmentActivity)c).getSupportFragmentManager());
            }
            else{
            	dialogType = 0;
            	dialogBuilder= ListPageState.createBuilder(c, ((FragmentActivity) c).getSupportFragmentManager());
            }
        }
	}
    
    public MiProgressDialog(Context c, boolean b) {this(c, b, null);}
    /**
     * When MyBuilderCoreView.useDim is set, a false b clears the dim-behind flag, and the fragment
     * builder gets b through setDim. In fragment mode this form always uses the spinner.
     */
    public MiProgressDialog(Context c, boolean b, int lids[])
    {
    	context = c;
        if(MyBuilderCoreView.themeId==-1||(lids!=null&&lids[0]!=-1))
        {
        	layoutIds = lids;
            dialog=new ProgressDialog(c);
            if(MyBuilderCoreView.useDim && !b) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else{
        	usingFragment=true;
            layoutIds = new int[]{-1,-1,-1};
        	dialogType = 0;
        	dialogBuilder=ListPageState.createBuilder(c, ((FragmentActivity) c).getSupportFragmentManager());
        	if(MyBuilderCoreView.useDim) dialogBuilder.setDim(b);
        }
    }
    /**
     * Each builder show() call creates a new fragment, and a max stored earlier is applied to the
     * progress fragment.
     */
    private void showLayout ( int[] ids )
    {
    	if(usingFragment&&ids[0]==-1){
    		if(dialogType == 1)
    		{
    			if(fragmentBuilder!= null){
    				altFragment= (BaseEditor)fragmentBuilder.show();
    				if(max!=-1) altFragment.setMax(max);
    			}
    		}
    		else{
    			if(dialogBuilder!= null)
    				fragment= (ListPageState) dialogBuilder.show();
    		}
    	}
    	else{
	        if(dialog==null) return;
	        dialog.show();
	        // Only a positive ids[0] replaces the content. The stored message is then copied into
	        // the ids[1] view, because it may have been set before show(). If a view is missing,
	        // setText throws and the exception is ignored.
	        if ( ids != null && ids[0] > 0) {
				dialog.setProgressStyle ( -1 );
				customLayout = true;
				dialog.setContentView ( ids[0] );
				try
				{
					if ( ids.length > 1 ) {
						messageView = (TextView) dialog.findViewById ( ids[1] );
						messageView.setText ( message );
					}
					if ( ids.length > 2 ) progressView = (TextView) dialog.findViewById ( ids[2] );
				} catch ( Exception ignore )
				{}
			}
    	}
    }
    
    /**
     * Works only after a custom layout has been shown. values[1] becomes an integer percentage of
     * the dialog's max: 37 with a max of 200 gives 3700/200 = 18, shown as "18". A non-number or a
     * max of 0 throws and leaves the views unchanged.
     */
    public void UpdateMsg ( String values[] ) {
        if(! customLayout) return;
    	try{
	    	if ( progressView != null && values.length > 1) {
		        double per = (Integer.parseInt( values[1] ) * 100 ) / dialog.getMax ( );
		        if ( messageView != null && !messageView.getText ().equals ( values[0] ) )
	    		    messageView.setText ( values[0] ) ;
		        if ( progressView != null )
	    	        progressView.setText("" + (int)per);
	    	}
    	}catch (Exception ignore) {
        }
    }
    /**
     * For the spinner this clears the builder, so a later show() does nothing. The progress
     * fragment keeps its builder, and dismissing it before show() throws, which is ignored.
     */
    public void dismiss()
    {
        if(usingFragment){
        	if(dialogType == 1)
        	{
        		if(fragmentBuilder!=null)	{
        			try{
        			altFragment.dismiss();
        			}catch (Exception ignore) {}
        		}
        	}
        	else{
        		if(dialogBuilder!=null&&fragment!=null) {
        			try{
        				fragment.dismiss();
        			}catch (Exception ignore) {}
        			dialogBuilder = null;
        			fragment=null;
        		}
        	}
            if(dialog!=null) dialog.dismiss();
        } else if(dialog!=null) dialog.dismiss();
    }
    /**
     * Returns -1 for the progress fragment before setMax, and 0 for the spinner fragment, which
     * has no platform dialog.
     */
    public int getMax()
    {
    	if(dialogType == 1) return max;
        return dialog!=null?dialog.getMax():0 ;
    }
    /**
     * Before show() the listener goes to the builder; after show() it goes to the shown fragment.
     */
    public void setCancelListener(DialogInterface.OnKeyListener l)
    {
        if(usingFragment)
        {
        	if(dialogType == 1)
        	{
        		if(fragmentBuilder != null){
        			if(altFragment!=null) altFragment.setOnKeyListener(l);
        			else fragmentBuilder.setOnKeyListener(l);
        		}
        	}
        	else{
        		if(dialogBuilder != null){
        			if(fragment!=null) fragment.setOnKeyListener(l);
        			else dialogBuilder.setOnKeyListener(l);
        		}
        	}
        }
        else{
        	if( dialog != null) {
        		dialog.setOnKeyListener(l);
        	}

        }
    }
    public void setCancelable(boolean b)
    {
        if(usingFragment)
        {
        	if(dialogType == 1)
        	{
        		if(fragmentBuilder != null){
        				((DialogBuilder) fragmentBuilder).setCancelable(b);
        		}
        	}
        	else{
        		if(dialogBuilder != null){
        			((DialogBuilder) dialogBuilder).setCancelable ( b );
        		}
        	}
        }
        else if(dialog!=null)
        	dialog.setCancelable(b);
    }
    public void setIndeterminate(boolean d)
    {
        if(usingFragment) return;
        if(dialog!=null){
        	dialog.setIndeterminate(d);
        }
    }
    /**
     * For the progress fragment the value is stored so showLayout can apply it later. The spinner
     * fragment drops it.
     */
    public void setMax(int m)
    {
        if(dialogType == 1){
        	max = m;
    		if(altFragment!=null)altFragment.setMax(m);
        }else if(dialog!=null)dialog.setMax(m);
    }
    /**
     * message is kept so showLayout can fill a custom view later. The progress fragment ignores an
     * empty string.
     */
    public void setMessage(String msg)
    {
    	message = msg;
        if(usingFragment)
        {
        	if(dialogType == 1)
        	{
        		if(fragmentBuilder != null){
        			if(! msg.isEmpty())
        			fragmentBuilder.setMessage(msg);
        		}
        	}
        	else{
        		if(dialogBuilder != null){
        			dialogBuilder.setMessage ( msg );
        		}
        	}
        }
        else if(dialog!=null){
        	dialog.setMessage(msg);
        	try{
        		if ( messageView != null ) messageView.setText ( message );
        	} catch(Exception ignore) {
        	}
        }
    }
    /**
     * The progress fragment also shows text such as "3/10" for v=3 and max 10. Before show(), and
     * in spinner mode, the value is dropped.
     */
    public void setProgress(int v)
    {
        if(dialogType == 1){
    		if(altFragment!=null){
    			altFragment.setProgressText(v+"/"+max);
    			altFragment.setProgress(v);
    		}
        } 
        else{
        	if(dialog!=null)dialog.setProgress(v);
        }
    }
    /**
     * Fragment modes skip an empty title, and the progress fragment also sets the fixed caption
     * "Update".
     */
    public void setTitle(String s)
    {
    	 if(usingFragment){
         	if(dialogType == 1)
         	{
         		if(fragmentBuilder != null && ! s.isEmpty() ) {
         			fragmentBuilder.setCaption("Update");
         			fragmentBuilder.setTitle( s );
         		}
         	}
         	else{
         		if(dialogBuilder != null && ! s.isEmpty()){
         			dialogBuilder.setTitle ( s );
         		}
         	}
         }
        else if(dialog!=null)
        	dialog.setTitle(s);
    }
    public void show()
    {
        showLayout(layoutIds);
    }
}
