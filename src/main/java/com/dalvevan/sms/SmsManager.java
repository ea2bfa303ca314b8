package com.dalvevan.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dalvevan.listener.ISMSListener;

/********************************************************************************
 * Description           :                                          
 * 단말기의 SMS를 읽도록 Broadcast Receiver 등록       
 ********************************************************************************/
public class SmsManager {

    private Context mContext;
    private ISMSListener mListener;

    public SmsManager(Context context, ISMSListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    BroadcastReceiver mBroadcastRecvSms = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            
            if (action.equals(SmsReceiver.LORSANIX_SMS_RECV_INTENTFILTER))
            {
                String strNewData = "";
                strNewData = intent.getStringExtra(SmsReceiver.LORSANIX_SMS_EXTRA_DATA);

                mListener.read(strNewData);
            }
            
        }};
        
    public void start()
    {
        if ( mBroadcastRecvSms != null )
        {                
            IntentFilter iFilter=new IntentFilter();
            
            iFilter.addAction(SmsReceiver.LORSANIX_SMS_RECV_INTENTFILTER);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                mContext.registerReceiver(mBroadcastRecvSms, iFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                mContext.registerReceiver(mBroadcastRecvSms, iFilter);
            }
        }    
    }
    
    public void stop()
    {
        if ( mBroadcastRecvSms != null )
        {        
            mContext.unregisterReceiver(mBroadcastRecvSms);
        }
    }
}
