/*
 * Holds push-message constants, the send URL used by GCMHttp and process-wide notification
 * switches. The switches are plain static fields that start as true and are reset when the process
 * restarts. pushData copies the known extras of a received push Intent into an array.
 */
package com.dalvevan.gcm;

import android.content.Intent;

public class GCMDefine {
    /**
     * Extra keys read by pushData; EXTRA_PUSH_MSG_TYPE is not read there.
     */
    public static final String EXTRA_PUSH_TSK = "tsk";
    public static final String EXTRA_PUSH_MSG = "msg";
    public static final String EXTRA_PUSH_MSG_TYPE = "type";
    public static final String EXTRA_PUSH_RMK = "rmk";
    public static final String EXTRA_PUSH_APP = "app";
    public static final int EXTRA_PUSH_MSG_REGISTERED = 301;
    public static final int EXTRA_PUSH_MSG_UNREGISTERED = 302;
    public static final int EXTRA_PUSH_MSG_MESSAGE = 303;
    public static final int EXTRA_PUSH_MSG_DELETEMESSAGE = 304;
    public static final int EXTRA_PUSH_MSG_ERROR = 305;
    public static final int EXTRA_PUSH_MSG_RECOVERABLEERROR = 306;
    
    public static final String PUSH_MESSAGE_ACTION    = "com.lorsanix.project.app.PUSH";
    
    /**
     * Target of GCMHttp.sender; it must be set before a send, or building the URL fails and sender
     * returns "".
     */
    public static String gcmURL       = "";
    
    private static boolean IS_PUSHABLE      = true;
    private static boolean IS_SOUND         = true;
    private static boolean IS_VIBRATE       = true;
    private static boolean IS_WAKEUP        = true;
    
    public static boolean isPushable() {
        return IS_PUSHABLE;
    }
    public static void setIsPushable(boolean IS_PUSHABLE) {
        GCMDefine.IS_PUSHABLE = IS_PUSHABLE;
    }

    public static boolean isPushSound() {
        return IS_SOUND;
    }

    public static void setPushSound(boolean IS_SOUND) {
        GCMDefine.IS_SOUND = IS_SOUND;
    }
    
    public static boolean isPushVibrate() {
        return IS_VIBRATE;
    }
    
    public static void setPushVibrate(boolean IS_VIBRATE) {
        GCMDefine.IS_VIBRATE = IS_VIBRATE;
    }
    
    public static boolean isPushWakeup() {
        return IS_WAKEUP;
    }
    
    public static void setPushWakeup(boolean IS_WAKEUP) {
        GCMDefine.IS_WAKEUP = IS_WAKEUP;
    }
    
    public static String[] pushData(Intent intent){
        // The intent must carry extras, or getExtras() returns null and the reads throw. Slots 0–3
        // hold tsk, msg, rmk and app, and slot 4 stays null; a missing extra gives null in its
        // slot.
        String[] temp = new String[5];
        
        String tsk = intent.getExtras().getString(EXTRA_PUSH_TSK);
        String msg = intent.getExtras().getString(EXTRA_PUSH_MSG);
        String rmk = intent.getExtras().getString(EXTRA_PUSH_RMK);
        String app = intent.getExtras().getString(EXTRA_PUSH_APP);
        
        temp[0] = tsk;
        temp[1] = msg;
        temp[2] = rmk;
        temp[3] = app;
        
        return temp;
    }

}
