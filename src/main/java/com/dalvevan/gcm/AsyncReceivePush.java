/*
 * Sends a "receivePush" call with a device type and push id to a given connector URL on a
 * background thread, through the shared GlobalCommonData and CMinkConnection. doInBackground
 * expects four strings: the request type, device type, push id and URL. The request temporarily
 * changes the global class ID and URL, then sets the class ID to "minkService" afterwards. Shared
 * data that did not exist before the call is deleted again when the device type is "device".
 */
package com.dalvevan.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.exception.CMinkException;
import com.dalvevan.request.CMinkConnection;
import com.dalvevan.request.CMinkParams;

public class AsyncReceivePush extends AsyncTask<String, Void, String> {
    
    public static final String TYPE_RECEIVE_PUSH       = "receive_push";
    
    private Context mContext = null;
    
    
    public AsyncReceivePush(Context context) {
        mContext = context;
    }
    

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
        if (isCancelled()) {
            return;
        }
    }
    
    @Override
    protected String doInBackground(String... strings) {
        // Fewer than four arguments throws here; an unknown type returns "" without any request.
        String sType = strings[0];
        String sDeviceType = strings[1];
        String sPushId = strings[2];
        String sMinkConnectorUrl = strings[3];
         
        String result = "";
        
        if (sType.equals(TYPE_RECEIVE_PUSH)) {
            result = requestReceivePush(sDeviceType, sPushId, sMinkConnectorUrl);
        }
        
        return result;
    }

    
    private String requestReceivePush(String sDeviceType, String sPushId, String sMinkConnectorUrl) {
        boolean bDeviceType = false;
        String result = "";
        String sParam = "";
        
        try {
            // 1. 호출 전에 GlobalCommonData 인스턴스가 없었는지 기억한다.
            if (GlobalCommonData.isNullGlobalCommonDataInstance() == true) {
                bDeviceType = true;
            }
            
            // 2. classname="lorsanixService" 와 전달받은 접속 URL로 설정
            GlobalCommonData.instance().setClassID("lorsanixService");
            // This connector URL stays set on the shared data after the request.
            GlobalCommonData.instance().setMinkConnectorUrl(sMinkConnectorUrl);
            
            // 3. 접속정보를 입력하기 위해, 새로운 CMinkParams 정보 가져옴
            CMinkParams params = GlobalCommonData.instance().getConnectParam(mContext, -1);
            
            // The leading "&" appends these pairs after methodname; the values are not encoded.
            sParam += "&type=" + sDeviceType;
            sParam += "&pushId=" + sPushId;
            
            String sFunctionName = "receivePush";
            String sMidasParams = 
                    "lorsanix=yes&classname=com.lanratra.mink.connector.login.Device&methodname=" + sFunctionName
                    + sParam;
            params.setMidasParams(sMidasParams);
            params.setReturnXml(false);
            
            // 6. 접속 시작
            CMinkConnection minkConnection = new CMinkConnection(mContext);
            minkConnection.setMinkParamsData(params);
            minkConnection.sendData();
        } catch (CMinkException e) {
            // Only CMinkException is caught; on success the result stays "".
            result = "requestReceivePush result Server Connect Fail :: " + e.getMessage();
            CMinkLogMan.WriteT("requestReceivePush result Server Connect Fail :: " + e.getMessage());
        } finally {
            // 7. classname을 다시 "minkService"로 되돌린다.
            GlobalCommonData.instance().setClassID("minkService");
            if (sDeviceType.equals("device") && bDeviceType) {
                GlobalCommonData.instanceDelete();
            }
        }
        
        return result;
    }

}
