/*
 * Android logger for AMinkLog that writes errors, info and trace messages to logcat under fixed
 * tags, filtering info and trace by the numeric level given at construction.
 */
package com.dalvevan.comm;

import android.content.Context;
import android.util.Log;

import com.minkcomm.AMinkLog;

public class CMinkLog extends AMinkLog {
	Context m_Context;
	
	public CMinkLog(Context context, int nType) {
		super(nType);
		
		this.m_Context = context;
	}
	
    @Override
    public void WriteE(int errCode, String sMsg) {
    	Log.e("MinkError", "Code=" + errCode + " " + sMsg);
    }
    
    /**
     * Info needs level 1 or above and trace level 2 or above; WriteE writes at any level.
     */
    @Override
    public void WriteI(String sMsg) {
		// 경고 이상의 레벨만 Log 를 남긴다.
		if (m_nType >= 1) {
	    	Log.i("MinkInfo", sMsg);
		}
    }
    
    @Override
	public void WriteT(String sMsg) {
		// 추적 이상의 레벨만 Log 를 남긴다.
		if (m_nType >= 2) {
	    	Log.d("MinkTrace", sMsg);
		}
    }
    
	@Override
	public void DeleteLogFile(String sKeepDay) {
	}
	
	
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
}
