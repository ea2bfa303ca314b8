/*
 * Holds at most one static wake lock that turns the screen on bright and keeps it on until
 * released. Acquire is skipped while a lock is held, and release clears the field so a later
 * acquire creates a new lock.
 */
package com.dalvevan.comm;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class WakeupLock {
	private static PowerManager.WakeLock sCpuWakeLock;
	private static KeyguardManager.KeyguardLock mKeyguardLock;
    private static boolean isScreenLock;
    
    public static void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on briefly after release.
        sCpuWakeLock = pm.newWakeLock(
        		PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
        		PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE,
                "lorsanix");
        sCpuWakeLock.acquire();
    }
	    
    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }	
}
