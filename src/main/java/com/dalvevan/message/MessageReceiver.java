/*
 * Listens for incoming SMS broadcasts, rebuilds each message from its raw PDUs, and looks for one
 * whose sender address exactly equals the number stored under the "sms_recv_telno" config key. The
 * body of the first such message is rebroadcast as a string extra under
 * LORSANIX_MESSAGE_EXTRA_DATA, with the action in LORSANIX_MESSAGE_RECV_INTENTFILTER, and delivery
 * is limited to this app's package. A broadcast with any other action, with no extras or with no
 * matching sender produces nothing.
 */
package com.dalvevan.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dalvevan.CMinkConfig;

public class MessageReceiver extends BroadcastReceiver
{
	public static final String LORSANIX_MESSAGE_EXTRA_DATA 		= "DATA";							// 요청 메시지 추가 데이터
	/**
	 * Action of the rebroadcast intent; a receiver in this package must register a filter for this
	 * exact string to get the SMS body.
	 */
	public static	   String  LORSANIX_MESSAGE_RECV_INTENTFILTER  = "kr.co.lorsanix.message.intent.MESSAGE_RECV";// 결과 수신 인텐트필터
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		CMinkConfig mMinkConfig = new CMinkConfig(context);
		mMinkConfig.getConfigValue("app_id");
		
        //SMS문자를 수신한경우
        if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
        {
            // 권한 확인 결과는 사용하지 않음
            ContextCompat.checkSelfPermission(context, "android.permission.RECEIVE_SMS");
            
            Bundle bundle = intent.getExtras();           //메세지를 얻음
            if(bundle != null)
            {
                String sTelNO = mMinkConfig.getConfigValue("sms_recv_telno");

                // The "pdus" extra holds one raw byte array per message part, and each is decoded
                // separately, so a long message arrives as several SmsMessage objects.
                Object[] pdus = (Object[])bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                
                for (int i = 0; i < pdus.length; i++)
                {
                	messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                }
                
                // An empty string marks "no match", so a matching message with an empty body is
                // also treated as no match and is not forwarded.
                String sRspYN = "";
                
                for(SmsMessage curMsg : messages)
                {
                	Log.e("LORSANIX_SMS", "DisplayOriginatingAddress : " + curMsg.getDisplayOriginatingAddress());
                	Log.e("LORSANIX_SMS", "EmailFrom : " + curMsg.getEmailFrom());
                	Log.e("LORSANIX_SMS", "OriginatingAddress : " + curMsg.getOriginatingAddress());
                	Log.e("LORSANIX_SMS", "ServiceCenterAddress : " + curMsg.getServiceCenterAddress());
                	Log.e("LORSANIX_SMS", "TimestampMillis : " + curMsg.getTimestampMillis());
                	
                    //번호가 동일한지 
                	if(sTelNO.equals(curMsg.getOriginatingAddress()))
                	{
	                    sRspYN = curMsg.getMessageBody();
	                    // Stops at the first match, so only that part's body is forwarded and
	                    // later parts from the same sender are not appended.
	                    break;
                	}
                }
                
                //현재 수신된 sms 메세지가 있는경우에만나감 
                if(sRspYN.isEmpty() == false)
                {
	                Intent data = new Intent();
	                data.setAction(LORSANIX_MESSAGE_RECV_INTENTFILTER);
	                // Restricting the intent to our own package keeps receivers in other apps from
	                // getting the SMS body.
	                data.setPackage(context.getPackageName());
	
	                data.putExtra(LORSANIX_MESSAGE_EXTRA_DATA, sRspYN);
	                context.sendBroadcast(data);
                }
            }
        }
	}

}
