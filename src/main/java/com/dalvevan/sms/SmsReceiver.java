package com.dalvevan.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dalvevan.CMinkConfig;

public class SmsReceiver extends BroadcastReceiver {

    public static String LORSANIX_SMS_RECV_INTENTFILTER = "kr.co.lorsanix.sms.intent.SMS_RECV";
    
    public static final String LORSANIX_SMS_EXTRA_DATA = "DATA";    
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String packageName = context.getPackageName();
        
        String action = intent.getAction();
        if(action.equals("android.provider.Telephony.SMS_RECEIVED")){
            
            Intent intentval = new Intent();

            Bundle bundle = intent.getExtras();
            if(bundle != null){
                
                CMinkConfig config = new CMinkConfig(context);
                String strTelNo = config.getConfigValue("sms_recv_telno");
                
                Object[] pdu = (Object[])bundle.get("pdus");
                final SmsMessage[] sms = new SmsMessage[pdu.length];
                
                for (int i=0; i<pdu.length; i++) {
                    sms[i] = SmsMessage.createFromPdu((byte[])pdu[i]);
                }
                
                String strReturnMsg = "";

                for (SmsMessage smsVal : sms){
                    
                    Log.e("LORSANIX_SMS","DisplayOriginatingAddress : " + smsVal.getDisplayOriginatingAddress()) ;
                    Log.e("LORSANIX_SMS","DisplayMessageBody : " + smsVal.getDisplayMessageBody()) ;
                    Log.e("LORSANIX_SMS","EmailBody : " + smsVal.getEmailBody()) ;
                    Log.e("LORSANIX_SMS","EmailFrom : " + smsVal.getEmailFrom()) ;
                    Log.e("LORSANIX_SMS","OriginatingAddress : " + smsVal.getOriginatingAddress()) ;
                    Log.e("LORSANIX_SMS","MessageBody : " + smsVal.getMessageBody()) ;
                    Log.e("LORSANIX_SMS","ServiceCenterAddress : " + smsVal.getServiceCenterAddress()) ;
                    Log.e("LORSANIX_SMS","TimestampMillis : " + smsVal.getTimestampMillis()) ;
                    
                    if(strTelNo.equals(smsVal.getOriginatingAddress())){
                        strReturnMsg = smsVal.getMessageBody() ;
                    }
                }
                if ( !strReturnMsg.isEmpty() )
                {
                    intentval.setAction(LORSANIX_SMS_RECV_INTENTFILTER);
                    intentval.setPackage(packageName);
                    intentval.putExtra(LORSANIX_SMS_EXTRA_DATA, strReturnMsg);
                    
                    context.sendBroadcast(intentval);
                    
                }
             }

        }        

    }

}
