/*
 * Posts one push message as a URL-encoded form to GCMDefine.gcmURL, with an "Authorization:
 * key=..." header. Constructing a GCMHttp stores the values in static fields and starts a GCMTask.
 * That task calls sender off the UI thread, and sender returns the first line of the response. The
 * static fields are overwritten by each construction.
 */
package com.dalvevan.gcm;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GCMHttp {
    private final static String TAG = "GCMIntentService3";
    /**
     * Static, so they hold the values of the most recent construction across all instances.
     */
    static String gcmRegID;
    static String gMsg = "";
    static String gcmAuthToken = "";
    
    /**
     * The task is given this construction's values, so a later construction does not change what
     * it sends.
     */
    public GCMHttp(String gcmToken, String registrationId, String pushMsg){
        gcmRegID = registrationId;
        gMsg = pushMsg;
        gcmAuthToken = gcmToken;
        new GCMTask().execute(registrationId, gcmToken, pushMsg);
    }
    
    /**
     * Returns the first response line, or "" when any exception occurs before it is read.
     */
    public static String sender(String registrationId, String authToken, String pushMsg){
        String recvData = "";
        Log.i(TAG, "--------------send data--------------------");
        
        try{
            StringBuffer postBuffer = new StringBuffer();
            // The registration id is appended as it is, while the message and the fixed data
            // fields are URL-encoded in UTF-8.
            postBuffer.append("registration_id=" + registrationId);
            // Every message uses collapse key 1 and sets delay_while_idle; tsk, rmk, app and frm
            // carry fixed values, not caller data.
            postBuffer.append("&collapse_key=1&delay_while_idle=1");
            postBuffer.append("&data.tsk=" + URLEncoder.encode("test.tsk", "UTF-8"));
            postBuffer.append("&data.msg="  + URLEncoder.encode(pushMsg, "UTF-8"));
            postBuffer.append("&data.rmk=" + URLEncoder.encode("rmk", "UTF-8"));
            postBuffer.append("&data.app=" + URLEncoder.encode("app", "UTF-8"));
            postBuffer.append("&data.frm=" + URLEncoder.encode("frm", "UTF-8"));
            
            Log.i(TAG, "param " + postBuffer.toString());
            
            byte[] bytes = postBuffer.toString().getBytes("UTF8");
            URL u = new URL(GCMDefine.gcmURL);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // The length is the size of the UTF-8 bytes, not of the characters, so non-ASCII text
            // is counted correctly.
            connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
            // the given token is used for authorization
            connection.setRequestProperty("Authorization", "key=" + authToken);
                        
            OutputStream os = connection.getOutputStream();
            os.write(bytes);
            os.close();
            
            // Reading the input stream sends the request; a server error status throws here and
            // sender returns "".
            connection.getInputStream();
            
            //gcm server log
            Log.i(TAG, "postData " + postBuffer.toString());
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            recvData = bufferReader.readLine();
            Log.i(TAG, "GCM RECV 데이터 :  " + recvData);
            
        }catch(Exception e){
            Log.i(TAG, "error send ::  " + e.toString());
            return recvData; 
        }
        
        return recvData;
    }
    
    
    /**
     * An inner class, so it needs a GCMHttp instance; only the constructor starts it.
     */
    private class GCMTask extends AsyncTask<String , Void , String> {
        public GCMTask() {
        }

        @Override
        protected String doInBackground(String... params) 
        {
            // Uses the values passed when the task was started.
            return sender(params[0], params[1], params[2]);
        }
        
        
        /**
         * The result is discarded, so a caller can only see it in the log output of sender.
         */
        @Override
        protected void onPostExecute(String result) 
        {
        }
    }
    
    
    
}
