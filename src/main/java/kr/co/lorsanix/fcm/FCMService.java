/*
 * Handles incoming Firebase Cloud Messaging data messages by reading the payload fields and then
 * filtering, storing and dispatching them. A message is dropped when a "deviceid" value is present
 * and does not name this device. Otherwise it is stored in the push database, the static listener
 * is notified, the GCM listener held by GlobalCommonData is notified if one is set, and the fields
 * go as a string array to FCMManager to raise a notification. Missing fields become empty strings
 * before storage and dispatch. Notification icons and the target package, class and title come
 * from CMinkConfig.
 */
package kr.co.lorsanix.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minkcomm.CMinkLogMan;
import com.dalvevan.CMinkConfig;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.listener.IGCMListener;
import com.minkutil.CDateUtils;

import java.util.ArrayList;
import java.util.Date;

import kr.co.lorsanix.push.PushDatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService{

    /**
     * Static, so one listener is shared by every service instance; setting a new one replaces the
     * old, and null turns the callback off.
     */
    private static FCMPushNotificationReceivedListener listener = null ;

    public static void setOnMessageReceivedListener(FCMPushNotificationReceivedListener eventListener) {
        listener = eventListener;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 받은 전문에서 payload 정보를 확인합니다.

        CMinkLogMan.WriteT( TAG + " From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            CMinkLogMan.WriteT(TAG + " Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            CMinkLogMan.WriteT(TAG + " Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Stays empty if building the JSON fails, and then the JSON element is left out of the
        // array passed to the notifier.
        String strJson = "";
        try {
            JSONObject jJson = new JSONObject(remoteMessage.getData());
            strJson = jJson.toString();
            CMinkLogMan.WriteT(TAG + " Message Notification JSON: " + jJson.toString());
        } catch (Exception e) {

        }

        String strTSK = remoteMessage.getData().get("tsk");							// 작업
        String strMSG = remoteMessage.getData().get("msg");							// 메시지
        String strRMK = remoteMessage.getData().get("rmk");	  						// 부가정보
        String strAPP = remoteMessage.getData().get("app");							// 대표앱ID
        String strFRM = remoteMessage.getData().get("frm");							// 발신자ID
        String strPID = remoteMessage.getData().get("pid");							// 푸시ID
        String strBDG = remoteMessage.getData().get("bdg");	  						// 앱뱃지
        String strMTP = remoteMessage.getData().get("mtp");	  						// 메시지타입
        String strIMG = remoteMessage.getData().get("img"); 						// 이미지
        String strURL = remoteMessage.getData().get("url");	 						// URL

        CMinkLogMan.WriteT( "push data tsk :: " + strTSK);
        CMinkLogMan.WriteT( "push data msg :: " + strMSG);
        CMinkLogMan.WriteT( "push data rmk :: " + strRMK);
        CMinkLogMan.WriteT( "push data app :: " + strAPP);
        CMinkLogMan.WriteT( "push data frm :: " + strFRM);
        CMinkLogMan.WriteT( "push data pid :: " + strPID);
        CMinkLogMan.WriteT( "push data bdg :: " + strBDG);
        CMinkLogMan.WriteT( "push data mtp :: " + strMTP);
        CMinkLogMan.WriteT( "push data img :: " + strIMG);
        CMinkLogMan.WriteT( "push data url :: " + strURL);

        String strDeviceIds = remoteMessage.getData().get("deviceid");	  	// 장치정보
        CMinkLogMan.WriteT( "push data deviceId :: " + strDeviceIds );

        // Without "deviceid" the message is accepted on every device. With it, the value is parsed
        // as a JSON array of IDs, e.g. ["A","B"] matches device "B". If it is not a valid JSON
        // array, it is compared as one ID, so a plain "B" also matches.
        if(strDeviceIds != null){

            boolean isSendTarget = false;
            String strDeviceId = CMinkUtils.getDeviceID(getApplicationContext());
            CMinkLogMan.WriteT( "real deviceId :: " + strDeviceId );
            try {
                JSONArray jDeviceIds = new JSONArray(strDeviceIds);
                for(int nIndex = 0; nIndex < jDeviceIds.length(); nIndex++)  {
                    if(strDeviceId.equals(jDeviceIds.getString(nIndex))) {
                        isSendTarget = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(strDeviceId.equals(strDeviceIds)) {
                    isSendTarget = true;
                }
            }

            // Messages not addressed to this device are neither stored, passed to listeners nor
            // shown.
            if(!isSendTarget) {
                return;
            }
        }

        // Each field is set to "" so the database insert, listener calls and string joins below
        // never receive null.
        if(strTSK == null){
            strTSK = "";
        }
        if(strMSG == null){
            strMSG = "";
        }
        if(strRMK == null){
            strRMK = "";
        }
        if(strAPP == null){
            strAPP = "";
        }
        if(strFRM == null){
            strFRM = "";
        }
        if(strPID == null){
            strPID = "";
        }
        if(strBDG == null){
            strBDG = "";
        }
        if(strMTP == null){
            strMTP = "";
        }
        if(strIMG == null){
            strIMG = "";
        }
        if(strURL == null){
            strURL = "";
        }

        // 받은 전문을 SDK DB에 저장한다.
        PushDatabaseManager pDb = new PushDatabaseManager(getApplicationContext());
        pDb.createDatabaseLorsaNix();
        // Type, image and URL are stored as one pipe-joined field, e.g. mtp "1", img "" and url
        // "u" give "1||u". The receive time is formatted as yyyyMMddHHmmss, and the whole payload
        // JSON is stored as well.
        pDb.insertData("01", strTSK, strMSG, strFRM, CDateUtils.toDateString(new Date(), CDateUtils.DateToStringFormat.yyyyMMddHHmmss), "N", strMTP+"|"+strIMG+"|"+strURL, strPID, strJson, "");

        // The static listener receives the raw RemoteMessage only after the row has been written.
        if (listener != null) {
            listener.onMessageReceived(remoteMessage);
        }

        // 핸들러 설정시 핸들러로 전송처리
        if (!GlobalCommonData.isNullGlobalCommonDataInstance()) {
            // This local variable shadows the static field of the same name, so the check below is
            // on the GlobalCommonData listener.
            IGCMListener listener = GlobalCommonData.instance().getGCMListener();

            if (listener != null) {
                // strRMK is overwritten with the joined type, image and URL, so index 2 of the
                // array below carries this joined value when a GCM listener exists, and the
                // received rmk otherwise.
                strRMK = strMTP + "|" + strIMG + "|" + strURL; // 메시지타입 + | + 이미지 + | + URL
                listener.goTask(strTSK, strRMK, strAPP, strFRM , strMSG, strPID);
            }
        }

        // NotifyCall receives the fields by position 0 to 9, with the JSON string at 10 only when
        // it is non-empty, so the array holds 10 or 11 entries.
        ArrayList<String> pushData = new ArrayList<String>();
        pushData.add(strTSK); 						//0 tsk
        pushData.add(strMSG);  						//1 msg
        pushData.add(strRMK);						//2 rmk
        pushData.add(strAPP);						//3 app
        pushData.add(strFRM);						//4 frm
        pushData.add(strPID);						//5 pid
        pushData.add(strBDG);               		//6 bdg
        pushData.add(strMTP);						//7 메시지타입
        pushData.add(strIMG);						//8 이미지URL
        pushData.add(strURL);						//9 URL
        if(!strJson.isEmpty()) { pushData.add(strJson); } //10 JSON 스트링

        String[] gcmInput = pushData.toArray(new String[pushData.size()]);

        // Supplies the notification's package name, class name and title, plus the server URL
        // passed to NotifyCall.
        CMinkConfig serviceConfig = new CMinkConfig(getApplicationContext());
        FCMManager fcmManager = new FCMManager(
                serviceConfig.getConfigValue("gcm_pkgnm"),
                serviceConfig.getConfigValue("gcm_clsnm"),
                serviceConfig.getConfigValue("gcm_title")
        );
        fcmManager.NotifyCall(getApplicationContext(), getPushResources(getApplicationContext()), gcmInput, serviceConfig.getConfigValue("serverurl"));
    }

    /**
     * Returns the "gcm_noti_icon" value at index 0 and "gcm_noti_icon_s" at index 1, in the order
     * NotifyCall receives them. It is static, so no service instance is needed to call it.
     */
    static int[] getPushResources(Context context) {
        int[] result = new int[2];
        CMinkConfig serviceConfig = new CMinkConfig(context);
        result[0] = serviceConfig.getConfigInt("gcm_noti_icon");
        result[1] = serviceConfig.getConfigInt("gcm_noti_icon_s");
        return result;
    }

    /**
     * Log prefix; because it is static final it is usable in onMessageReceived even though it is
     * declared last.
     */
    private static final String TAG = "FCMService";
}
