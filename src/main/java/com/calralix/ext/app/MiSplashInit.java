/*
 * Drives a splash activity from security and network checks through local setup to the launch of
 * the main activity class. `CheckAppConfiguration` runs the rooting, violation and Wi-Fi checks in
 * order, then `normal`. When the packaged "basic.zip" asset is present, `normal` extracts it into
 * the local directory and runs `DoComplecatedJob`. Otherwise it runs `RunSetEnv`, which chains
 * `SetEnvAsyncTask` (environment setup) into `SetEnvAsyncTask2` (file download with progress).
 * Both paths measure the status bar height, write it to the "LORSANIX_SETTING" preferences and,
 * after a short delay, start the target class and finish the splash. The shared `progressDialog`
 * field is replaced or nulled at each stage, so every access checks it for null.
 */
package com.calralix.ext.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.jcore.util.SecurityChecker;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.ext.ui.MiProgressDialog;
import com.calralix.viewer.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.progress.ProgressCallback;

/**
 * @brief MiSplashInit class
 */
public class MiSplashInit {

	/**
	 * Static and overwritten by each constructor call, so it always holds the local directory of
	 * the most recently created instance's activity.
	 */
	static String local_dir;
	
	String strStartMvf="";
	String strRemoteDir="";
	Activity sScreen;
	String[] arrDirs;
	MiProgressDialog progressDialog = null;
	Class lorsanixClass ;
	/**
	 * Set to true once either setup path starts; it is never reset in this class.
	 */
	static boolean IS_START = false;
	static final public int REQUEST_CODE = 8888;
	static int DELAY_START_TIME = 10;
	/**
	 * All three entries are set to -1 before each dialog is built; the values are handed to
	 * `MiProgressDialog` unchanged.
	 */
	int[] layoutParam = new int[3];
	int STATUS_HIGHT=0;

	/**
	 * Same as the full overload with the violation check turned off.
	 */
	public static boolean CheckAppConfiguration(Activity sScreen, Class lorsanixClass, boolean bRoottingCheck, boolean bWiFiCheck, boolean isOffline, String szRemoteDir, String szStartMvf){
		return CheckAppConfiguration(sScreen, lorsanixClass, bRoottingCheck, false, bWiFiCheck, isOffline, szRemoteDir, szStartMvf );
	}
	
	/**
	 * Returns true only when `normal` ran directly. It returns false when rooting or a violation
	 * is detected, and also when the Wi-Fi check is requested, even though `CheckWiFi` may go on
	 * to run `normal` itself.
	 */
	public static boolean CheckAppConfiguration(Activity sScreen, Class lorsanixClass, boolean bRoottingCheck, boolean bVioationCheck, boolean bWiFiCheck, boolean isOffline, String szRemoteDir , String szStartMvf ){
		MyBuilderCoreView.SetTheme( sScreen, 3 );
		MiSplashInit mi = new MiSplashInit(sScreen, lorsanixClass, szRemoteDir, szStartMvf);
		// Checks short-circuit in order: a failing rooting check skips the violation and Wi-Fi
		// checks entirely.
		if(bRoottingCheck && mi.CheckRooting()){
			return false;
		} else if(bVioationCheck && mi.CheckViolationUser()){
			return false;
		} else if(bWiFiCheck ){
			mi.CheckWiFi(isOffline);
			return false;
		}else {
			mi.normal(isOffline);
			return true;			
		}
		
	}
	
	/**
	 * Private, so instances exist only through `CheckAppConfiguration`; it also registers the
	 * activity with `Util` and resolves `local_dir`.
	 */
	private MiSplashInit(Activity sScreen, Class lorsanixClass, String szRemoteDir , String szStartMvf){
		this.sScreen = sScreen;
		this.lorsanixClass = lorsanixClass;
		arrDirs = new String[]{"Data", "View", "Image", "Work"};
		Util.SetActivity(sScreen);
		local_dir = MyBuilderCoreView.GetLocalDir(sScreen);
		strRemoteDir=szRemoteDir;
		strStartMvf=szStartMvf;
		
	}
	/**
	 * @brief MakeBasicFile
	 */	
	private void MakeBasicFile()
	{
		// Creates the four fixed subfolders before extraction, so archive entries placed directly
		// in them have a parent to land in.
		for(int i=0;i<arrDirs.length;i++)
		{
		new File(local_dir+"/" + arrDirs[i]).mkdirs();
		}
		
		// The trailing slash matters because `unzip` both prefixes entry names with it and checks
		// resolved paths against it.
		unzip(local_dir+"/");
	 
	}
	
	
	/**
	 * @brief makeDir 
	 */
	private void MakeDir() {
		for(int i=0;i<arrDirs.length;i++)
			new File(local_dir+"/" + arrDirs[i]).mkdirs();
	}

	
	/**
	 * @brief RunSetEnv
	 */
	private void  RunSetEnv()
	{

		// The home path must be set before the background setup reads the profile.
		CProfile.SetHomePath(local_dir);
		
		
		MakeDir();

		IS_START=true;

		
		// Resets the layout values before each dialog is built, because the same array is reused
		// for the later download dialog.
		layoutParam[0] = -1;
		layoutParam[1] = -1;
		layoutParam[2] = -1;		
		progressDialog = new MiProgressDialog(sScreen, true, layoutParam );	
		progressDialog.setTitle("");
		progressDialog.setMessage(this.sScreen.getResources().getString(R.string.via00008));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		MyBuilderCoreView.activity=this.sScreen;
		// These three values travel unchanged through both setup tasks as their parameters and
		// results.
		String[] pValues = new String[]{strStartMvf, "", "8"};
		
		SetEnvAsyncTask task = new SetEnvAsyncTask( strRemoteDir );
		task.execute( pValues );
	
	}
	
	/**
	 * @brief SetTheme 
	 */
	public static void SetTheme(final Activity sScreen, int nTitle) {
 		// Applies the fixed theme 3 whenever an activity is given and `nTitle` is not -1; any
 		// other `nTitle` value has no further effect.
 		if( sScreen != null ){
 			if( nTitle != -1 ) {
 				MyBuilderCoreView.SetTheme( sScreen, 3 );
 			}
		}		
	}
	
	/**
	 * @brieff normal 
	 */
	private void normal(boolean isOffline) {
		// A status of 0 blocks startup only in online mode; the dialog's single button finishes
		// the splash activity.
		if (Util.CheckInternet(sScreen) == 0 && !isOffline) {
			DialogInterface.OnClickListener cancelBtn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sScreen.finish();
				}
			};
			
			MiDialogUtil.CustomSDialog( (FragmentActivity) sScreen,
					null, 
					sScreen.getResources().getString(R.string.msg00001),
					false,
					"확인",
					cancelBtn,
					null,
					null);
		} else {
			InputStream zip = null;
 			try {
 				// Opening the asset only tests whether it exists; any failure leaves `zip` null
 				// and selects the download path instead.
 				zip = this.sScreen.getAssets().open("basic.zip", AssetManager.ACCESS_BUFFER);
			} catch (Exception e) {
			}
 			// When the bundled archive exists, the remote environment setup is skipped entirely.
 			if( zip != null ){
 				MakeBasicFile();
				// The worker thread only posts back to the UI thread, so `DoComplecatedJob` is
				// created and executed there, as `AsyncTask` requires on older platforms.
				Thread t = new Thread(new Runnable() {
					  @Override
					  public void run() {
						  sScreen.runOnUiThread(new Runnable() {
						    @Override
						    public void run() {    
										new DoComplecatedJob().execute( new String[]{"000"});
										IS_START = true;
						    	
						    }
						  });
					  }
						});
						t.start();					
 			}
 			else {
 	 			// No bundled archive: fall back to the remote environment setup and download.
 	 			RunSetEnv();			
 			}
 			
			
		}
	}
	
	/**
	 * @brief SetEnvAsyncTask class
	 */
	public class SetEnvAsyncTask extends AsyncTask<String, String, String[]> {
		public boolean isCancel = false;
		String[] arrParam = null;
		int progressCount = 0;
		String remoteDir = "";
		public SetEnvAsyncTask(String szRemoteDir) {
			super();
			remoteDir= szRemoteDir;
			// Installs a back-key handler on the dialog that cancels this task and dismisses the
			// dialog; returning false leaves the key unconsumed.
			if (progressDialog != null) {
				progressDialog.setCancelable(false);

				progressDialog
						.setCancelListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Only the back key cancels; every other key passes through
								// untouched.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									isCancel = true;
									cancel(true);
									if (progressDialog == null)
										return false;
									try {
										progressDialog.dismiss();
										progressDialog = null;
									} catch (Exception e) {
									}
								}
								// Returning false here means the dialog's default key handling
								// still runs after cancellation.
								return false;
							}
						});
			}
		}

		public void updateMessage(String[] value) {
			publishProgress(value);
		}

		@Override
		protected void onCancelled() {
			// On cancel, saves the client profile, clears the login flag and points the remote
			// home back to the local directory, so a later start begins offline-local.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			CProfile.SaveProfileClient();
			CEditWnd.loginChecked = false;
			CProfile.remoteHome = MyBuilderCoreView.GetLocalDir(sScreen);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... arrParam) {

			try {
				// Exceptions are swallowed. `this.arrParam` is assigned only if `SetEnvBackground`
				// returns, so after a failure the next task receives null parameters.
				CProfile.SetEnvBackground(MyBuilderCoreView.GetLocalDir(sScreen),remoteDir , "");
				this.arrParam = arrParam;
			} catch (Exception e) {
			}
			// Returns the input unchanged; the result is unused because `onPostExecute` forwards
			// `this.arrParam` instead.
			return arrParam;
		}

		@Override
		protected void onProgressUpdate(String... values) {

 			if( progressDialog != null )
 			{
 				// A publish with a single value leaves the bar alone; each multi-value publish
 				// advances it by exactly one step.
 				if(values.length > 1)
 					progressDialog.setProgress(progressCount++);
 			}

		}

		@Override
		protected void onPostExecute(String[] result) {
			// A non-empty list of files to download gets a determinate progress dialog whose
			// maximum equals that file count; for example, 12 pending files give a maximum of 12.
			Vector vItem = CProfile.downloadFiles;
			if (vItem != null && vItem.size() != 0) {

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// The first dialog is dismissed before this one is created, so only one progress
				// dialog is visible at a time.
				progressDialog = new MiProgressDialog(sScreen, 1, layoutParam );
				progressDialog.setTitle(sScreen.getResources().getString(R.string.via00008));
				progressDialog.setCancelable(false);
				progressDialog.setMax(CProfile.downloadFiles.size());
				 progressDialog.show();
				SetEnvAsyncTask2 task2 = new SetEnvAsyncTask2();
				task2.execute(arrParam);

			} else {

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// When nothing needs downloading, permissions are requested and login is marked
				// checked before the second task runs.
				SystemUtil.requestAllPermission(sScreen);
				

 				CEditWnd.loginChecked=true;	
				// Both branches run `SetEnvAsyncTask2`; they differ only in the dialog shown and
				// the permission request.
				SetEnvAsyncTask2 task2 = new SetEnvAsyncTask2();
				task2.execute(arrParam);
				return;
			}
		}

	}

	
	class SetEnvAsyncTask2 extends AsyncTask<String, String, String[]> implements ProgressCallback{
		public boolean isCancel = false;
		int progressCount = 0;
		@Override
		public void updateMessage(String[] value) {
 			if( progressDialog != null ) progressDialog.UpdateMsg(value);
			publishProgress(value);
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			CProfile.SaveProfileClient();
			CEditWnd.loginChecked = false;
			CProfile.remoteHome = MyBuilderCoreView.GetLocalDir(sScreen);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public SetEnvAsyncTask2() {
			super();
			if (progressDialog != null) {

				progressDialog
						.setCancelListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									isCancel = true;
									cancel(true);
									if (progressDialog == null)
										return false;
									try {
										progressDialog.dismiss();
										progressDialog = null;
									} catch (Exception e) {
									}
								}
								return false;
							}
						});
			}
		}

		@Override
		protected String[] doInBackground(String... arrParam) {
			// Registers this task as the profile's progress callback so `downloadVectorData` can
			// report through `updateMessage` and `setMax`.
			CProfile.progressDialog = this;
			CProfile.downloadVectorData();
			return arrParam;
		}

		@Override
		protected void onProgressUpdate(String... values) {

 			if( progressDialog != null )
 			{
 				if(values.length > 1)
 					progressDialog.setProgress(progressCount++);
 			}

		}
		@Override
		public void setMax(int nMax) {
 			// Lets the downloader resize the bar after the dialog was created with the initial
 			// file count.
 			if( progressDialog != null ) progressDialog.setMax(nMax);
		}
		@Override
		protected void onPostExecute(String[] arrParam) {
			// Posts the status text through the profile before the dialog is dismissed just below.
			CProfile.PDMessage("connecting lorsanix server...  ");

 			if( progressDialog != null )
 			{
				progressDialog.dismiss();
				progressDialog=null;
 			}
			// Measured on the UI thread here, then saved by the delayed runnable.
			STATUS_HIGHT = getStatusBarHeight(sScreen);
			final Activity activity = sScreen;
			final Class fLorsanixClass = lorsanixClass;
			// After `DELAY_START_TIME` ms, saves the height, brings the target activity to front
			// and finishes the splash.
			new Handler().postDelayed(new Runnable(){		    	
		        @Override 
		        public void run(){  
					  Intent in = new Intent( activity, fLorsanixClass );
					  in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					 // `commit` writes synchronously, so the started activity can read the value
					 // immediately.
					 SharedPreferences pref = activity.getSharedPreferences("LORSANIX_SETTING", Activity.MODE_PRIVATE);
				      SharedPreferences.Editor editor = pref.edit();			
				      editor.putInt("STATUS_HIGHT",STATUS_HIGHT);
				      editor.commit();		          
					  activity.startActivity(in);
					  activity.finish();		            
		        }		    	
			}, DELAY_START_TIME);		
 			// Runs right away, before the delayed launch fires.
 			CEditWnd.loginChecked=true;			

		}

	}		
		
// 압축 알집 작업
	private void unzip(String destPath){
		int DEFAULT_BUFFER_SIZE = 4096;
		InputStream fi = null;
		BufferedOutputStream bufDest = null;
		FileOutputStream dest = null;	
        try{
        	fi = this.sScreen.getAssets().open("basic.zip", AssetManager.ACCESS_BUFFER);
            ZipInputStream zin = new ZipInputStream(fi);
            	    
            ZipEntry ze = null;
      	  
            // Each entry is processed in its own try block, so one failing entry is logged and
            // extraction continues with the next.
            while((ze = zin.getNextEntry()) != null){
	  

	        	      byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	          	  try{
		        	              	 String resourceFile = destPath+ze.getName();
		        	        		File f = new File(resourceFile);
		        
		        	        		// Resolving ".." and links before the prefix test keeps
		        	        		// entries under `destPath`; for example, "../x" resolves
		        	        		// outside it and the thrown exception is caught below,
		        	        		// skipping that entry.
		        	        		String canonicalPath = f.getCanonicalPath();
		        	        		if (!canonicalPath.startsWith(destPath)) 
		        	        		{
		        	        			throw new SecurityException();
		        	        		}
		        	        		// Existing files and folders are never overwritten, so earlier
		        	        		// extractions and local edits survive repeated starts.
		        	        		if(f.exists())
		        	        		{
		        	        			continue;
		        	        		}
		        	        		
		        	        		// Directory entries only create folders; a file entry relies
		        	        		// on its parent already existing.
		        	        		if( ze.isDirectory() ) {
		        	        			f.mkdirs();
		        	        			continue;
		        	        		}
		        	        		int count = 0;
		        	        		dest = new FileOutputStream(f);
		        	        		bufDest = new BufferedOutputStream(dest, DEFAULT_BUFFER_SIZE);
		        	        		// Copies in 4096-byte chunks until `read` reports the end of
		        	        		// the current entry, which is -1 per entry, not per archive.
		        	        		while ((count = zin.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) 
		        	        		{
		        	        			bufDest.write(buffer, 0, count);
		        	        		}                   
		        	        		bufDest.flush();
		        	        		bufDest.close();
		        	        		// Every extracted file gets the same fixed modification time
		        	        		// instead of the time it was written.
		        	        		f.setLastModified(new Date(100, 0, 1).getTime());
		        	        		  }catch(Exception e)
		        	        		  {
		        	        		   e.printStackTrace();
		        	        		  }
	
            }
            zin.close();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }	
    }
	
    /**
     * Looks up the platform's "status_bar_height" dimension; an identifier of 0 means none was
     * found, and the result stays 0.
     */
    public int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }	

	
	
    /**
     * @brief DoComplecatedJob class
     */
	private class DoComplecatedJob extends AsyncTask<String, String, Long> {

        private boolean isOk = true;

		@Override

		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override

		protected Long doInBackground(String... params) {
			

			 // Creates the local directory if it is missing; a creation failure publishes an error
			 // message and cancels the task.
			 File f = new File(local_dir);

			    if (!f.isDirectory()) {

			        if (!f.mkdirs()) {

						// `onProgressUpdate` is empty, so this message is not shown anywhere.
						publishProgress(sScreen.getResources().getString(R.string.msg00003));
			        	cancel(true);
            			isOk = false;
            			return (long) 0;
					}
			    }
			    
			publishProgress(sScreen.getResources().getString(R.string.via00006));

			CProfile.SetHomePath(local_dir);

			// Stored in the shared field so the delayed launch in `onPostExecute` can save it.
			STATUS_HIGHT = getStatusBarHeight(sScreen);
			return (long) 0;

		}

		@Override
		protected void onProgressUpdate(String... values) {
		}
		
		@Override
		protected void onPostExecute(Long result) {
	          // Display cutouts exist from API 28; any device reporting one gets "HAS_NOTCH" saved
	          // as true, and the key is never written as false.
	          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//노치 체크  
	              DisplayCutout displayCutout = sScreen.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
	              if (displayCutout != null) {
					  SharedPreferences pref = sScreen.getSharedPreferences("LORSANIX_SETTING", Activity.MODE_PRIVATE);
				      SharedPreferences.Editor editor = pref.edit();			
				      editor.putBoolean("HAS_NOTCH",true);
				      editor.commit();	                  
	               }
	          }
 			if(isOk)
 			{
				final Activity activity = sScreen;
				final Class fLorsanixClass = lorsanixClass;
				// Unlike the download path, this launch does not add the reorder-to-front flag.
				new Handler().postDelayed(new Runnable(){		    	
			        @Override 
			        public void run(){  
						  Intent in = new Intent( activity, fLorsanixClass );
					     SharedPreferences pref = activity.getSharedPreferences("LORSANIX_SETTING", Activity.MODE_PRIVATE);
					      SharedPreferences.Editor editor = pref.edit();			
					      editor.putInt("STATUS_HIGHT",STATUS_HIGHT);
					      editor.commit();		          
						  activity.startActivity(in);
						  activity.finish();		            
			        }		    	
				}, DELAY_START_TIME);
 			}
			else
			{
				sScreen.finish();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}


	}	
	
	/**
	 * @brief CheckRooting 
	 * @return boolean
	 */
	public boolean CheckRooting(){
		// On a rooted device, shows a dialog that finishes the activity and reports true, which
		// stops startup.
		if( SecurityChecker.isRooting( sScreen ) ){
			SecurityChecker.finishWithDIalog(sScreen, sScreen.getResources().getString(R.string.rootingnotuse));
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @brief CheckViolationUser 
	 * @return boolean
	 */
	public boolean CheckViolationUser(){
		// Reports the checker's result only; unlike the rooting check, it shows no dialog here.
		if( SecurityChecker.checkMinkUserViolation(sScreen) ){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @brief CheckWiFi 
	 * @return boolean
	 */
	public boolean CheckWiFi(boolean isOffline){
		// Any status other than 1 asks for confirmation: the confirm button continues to `normal`,
		// and the cancel button finishes the splash.
		if( Util.CheckInternet(sScreen) != 1 ){
			DialogInterface.OnClickListener okBtn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					normal(isOffline);
				}
			};
			DialogInterface.OnClickListener cancelBtn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sScreen.finish();
				}
			};			
			
			MiDialogUtil.CustomSDialog( (FragmentActivity) sScreen,
					null, 
					"Wi-Fi 모드가 아닐 경우 데이터 요금이 발생될 수 있습니다.\n계속 진행하시겠습니까?",
					false,
					"확인",
					okBtn,
					"취소",
					cancelBtn);
			// True means the decision is pending in the dialog; false means `normal` has already
			// run.
			return true;
		} else {
			normal(isOffline);
			return false;
		}
	}

	
}
