package kr.co.lorsanix.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.minkcomm.CMinkLogMan;
import com.dalvevan.CMinkConfig;

/**
 * Keeps the latest FCM token in CMinkConfig under gcm_regid, where other code reads it.
 */
public class FCMInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIdService";

    /**
     * Called if InstanceID token is updated. Stores the new token in the config.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CMinkLogMan.WriteT("FCMInstanceIdService Refreshed token: " + refreshedToken);
        CMinkLogMan.WriteT("=================================================== ");
        CMinkLogMan.WriteT("푸시 아이디를 저장 합니다 push id :: " + refreshedToken);
        CMinkLogMan.WriteT("=================================================== ");

        // The token is stored before sendRegistrationToServer runs. That method only logs, so the
        // config is the only place the token is kept.
        new CMinkConfig(getApplicationContext()).setConfigValue("gcm_regid", refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Only logs; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        CMinkLogMan.WriteT("FCMInstanceIdService send Server");
    }
}
