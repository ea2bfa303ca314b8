/*
 * Registers a finish listener with the shared GlobalCommonData instance, saves the Firebase push
 * token to config, and turns finish codes -303 and -304 into a toast followed by process exit. The
 * constructor first stores the context in the static appContext. It then installs the listener and
 * calls initialize(), which loads preferences and saves the token. The listener reacts only to
 * -303 and -304: it builds a localized message and sends it to handler. The handler shows a toast,
 * waits three seconds, sets the stopphone or lostphone flag, finishes the current activity and
 * kills the process. Exceptions during setup are logged and swallowed.
 */
package com.calralix.core.jcore.mink;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.iid.FirebaseInstanceId;
import com.minkcomm.CMinkLogMan;
import com.dalvevan.CMinkConfig;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.listener.IMIAPSFinishListener;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SecurityChecker;
import com.calralix.viewer.R;

import app.dialog2.MessageUtil;

public class LorsanixSessionManager {
    /**
     * Static, so each new instance replaces the context used by every listener and handler
     * callback, including those created by earlier instances.
     */
    static Context appContext;
    

    private IMIAPSFinishListener finishListener;

    /** 미아PS 연결 종료리스너 **/
    public LorsanixSessionManager( Context activity){
        finishListener = new IMIAPSFinishListener() {
            @Override
            public void playerFinish(int errorCode, String msg) {
                CMinkLogMan.WriteT("//////////////////////////////////////////////////////////////////////////");
                CMinkLogMan.WriteT("playerFinish()   error code :: " + errorCode + "   msg :: " + msg);

                String sData;              
                // -303 is shown with the local_stop_phone text and -304 with the local_lost_phone
                // text.
                String sLostPhone = appContext.getResources().getString(R.string.local_stop_phone);           
                String sPickPhone = appContext.getResources().getString(R.string.local_lost_phone);
                // Any other code is only logged, and no message reaches the handler.
                if( errorCode == -303 ||  errorCode == -304  ) {
                    if(errorCode == -303) {
                        sData = sLostPhone;
                    } else if(errorCode == -304) {
                        sData = sPickPhone;
                    }
                    else
                        sData = msg;
                    // Example: code -303 yields the stop-phone text, a newline, then the
                    // program-finish text.
                    sData += "\n" + appContext.getResources().getString(R.string.local_program_finish);
                    CMinkLogMan.WriteT("IMIAPSFinishListener() :: " + sData);

                    Message m = new Message();
                    m.what = errorCode;
                    m.obj = sData; 
                    // The Handler was built without a Looper argument, so it belongs to the thread
                    // that constructed this object, and handleMessage runs there rather than on
                    // the thread that called playerFinish.
                    handler.sendMessage(m);	
            
                }
            }
        };

        // The listener only reads appContext when it is called, so it picks up this value even
        // though it was created above.
        appContext = activity;
        try {
            // The listener is registered before initialize(); if initialize throws, the listener
            // stays registered and the error is only passed to D.err.
            GlobalCommonData.instance().setLORSANIXFinishListener(finishListener);	
            initialize();
        } catch (Exception e) {
            D.err(e);
        }
    }
    
    private void initialize(){
        GlobalCommonData.instance().initLorsanixPreferences(appContext);
        GlobalCommonData.instance().setGCMListener(MyBuilderCoreView.gcmListener);
        // getToken() can return null when no token has been issued yet, and the check below then
        // skips saving.
        String sIID = FirebaseInstanceId.getInstance().getToken();
        CMinkLogMan.WriteT("=================================================== ");
        CMinkLogMan.WriteT("푸시 아이디를 저장 합니다 push id :: " + sIID);
        CMinkLogMan.WriteT("=================================================== ");
        D.w("============ push id :: " + sIID);
        CMinkConfig config = new CMinkConfig(appContext);	
        
        // The gcm_regid key is written only for a non-null, non-empty token; otherwise
        // setConfigValue is not called at all.
        if(!( (sIID == null) || (sIID.isEmpty()) ) ){
            config.setConfigValue("gcm_regid", sIID); // gcm_regid
        }         
    }       

    /**
     * Logs through unregister() and then deletes the shared GlobalCommonData instance, so call it
     * only once nothing else here still needs that data.
     */
    protected void release() { 
        unregister(); 
        GlobalCommonData.instanceDelete();
    }

    public void unregister(){
        CMinkLogMan.WriteT("unRegister()...........................  ");
    }

    /** 종료 메세지를 표시하고 앱을 종료한다 **/
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int error = msg.what;
            String message = (String) msg.obj;	            
            // Only codes below -302 act, which for messages sent by the listener means -303 and
            // -304.
            if(error < -302) {  
                // Posting back to the same handler defers the toast to a later turn of its message
                // queue.
                handler.post(new Runnable() {	
                    @Override
                    public void run() {
                        CMinkLogMan.WriteT("programFinish() :: " + message); 
                        MessageUtil.showToastWithContext(appContext, message, 1);             
                        // The 3000 ms delay lets the toast be shown before the process is killed.
                        handler.postDelayed(new Runnable() { 
                            public void run() {
                                if(error == -303)
                                {
                                    CMinkLogMan.WriteT("-303 사용 중지폰 입니다..............................................................................");
                                    CMinkConfig config = new CMinkConfig(appContext);  
                                    config.setIsConfigValue("stopphone", true);
                                }
                                else if(error == -304)
                                {
                                    CMinkLogMan.WriteT("-304 단말기 폐기폰 입니다..............................................................................");
                                    CMinkConfig config = new CMinkConfig(appContext);  
                                    config.setIsConfigValue("lostphone", true);
                                    // Only -304 also reports to SecurityChecker; -303 just stores
                                    // the stopphone flag.
                                    SecurityChecker.minkUserViolation(appContext, error);
                                }

                                // Depends on the static CEditWnd.thisWnd being set; the activity
                                // is finished before the process is killed.
                                CEditWnd.thisWnd.getJContext().getActivity().finish();                       

                                CMinkLogMan.WriteT("3-1 finish()  를 한다   . ");
                                CMinkLogMan.WriteT("3-2 android.os.Process.killProcess  를 한다   . ");
                                android.os.Process.killProcess(android.os.Process.myPid());
                                CMinkLogMan.WriteT("3-3 System.exit(0)  를 한다   . ");
                                System.exit(0);
                            }}, 3000); 
                    }
                });
            }
        }
    };

    
}
