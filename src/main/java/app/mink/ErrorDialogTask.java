/*
 * Runs the license request and device registration on a background thread, then shows any license
 * message on the UI thread. doInBackground calls fetchServerStatus, which stores the license reply
 * in the result field and returns an empty string. onPostExecute passes that empty string on, but
 * showErrorDialog reads the field instead. The reply is split on '|' into a code and a message.
 */
package app.mink;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.ui.MiDialogUtil;

// background 에서 백그라운드 동작을 위한 Task(백그라운드로 돌리기 전 동작시킬 메소드(fetchServerStatus)를 호출하기 위한 부분)

public class ErrorDialogTask extends AsyncTask {
        /**
         * Activity that owns the dialogs built in showErrorDialog.
         */
        FragmentActivity activity;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Object doInBackground(Object[] votes) {
            return fetchServerStatus((String[]) votes);
        }

        @Override
        protected void onPostExecute(Object result) {
            showErrorDialog((String) result);
        }

    public ErrorDialogTask(FragmentActivity activity) {
        this.activity = activity;
    }


    // 서버에서 라이센스 정보, 디바이스 정보 받아오기
    String result = "";

    /**
     * Device registration runs after the license request whatever that request replied.
     */
    protected String fetchServerStatus(String... params) {

            result = MinkConnect.requestLicense();
            MinkConnect.requestDeviceRegistration();

        return "";
    }


    protected void showErrorDialog(String result) {

        isCancelled();

        // requestLicense 요청 시 리턴받은 메세지 result에 담긴 값이 있으면
        if (!this.result.isEmpty()) {
            // result의 값을 쪼개서
            String[] resultArray = this.result.split("\\|");
            String message = "Mink Server Error " + this.result;

            try {
                // For a reply like "-306|Expired", index 1 gives "Expired". A reply with no '|'
                // splits into one element, so the lookup throws and the default text holding the
                // whole reply is kept.
                message = resultArray[1];
            } catch(Exception e) {
                // 메시지가 없으면 기본 오류 메시지 사용
            }


            // themeId 값이 -1이 아니면
            if (MyBuilderCoreView.themeId != -1) {
                // With a theme set, only replies coded -306 that carry a message produce a dialog;
                // any other reply is dropped without a dialog.
                if (resultArray[0].equals("-306") && resultArray.length > 1){
                    MiDialogUtil.SimpleDialogConfirm(activity, "Information", message);
                }
            } else {
                // themeId 값이 -1이면
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Without a theme, any non-empty reply is shown, whatever its code.
                builder.setTitle("Information");

                builder.setMessage("" + message);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

}
