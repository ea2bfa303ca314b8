package app.mink;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.ui.MiDialogUtil;

// background 에서 백그라운드 동작을 위한 Task(백그라운드로 돌리기 전 동작시킬 메소드(checkVersionAndLicense)를 호출하기 위한 부분)
public class VersionCheckTask extends AsyncTask {

    FragmentActivity activity;

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected Object doInBackground(Object[] votes) {
        // The array passed to execute must be a String[] at runtime, or this cast throws.
        return checkVersionAndLicense((String[]) votes);
    }
    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    public VersionCheckTask(FragmentActivity activity) {
        this.activity = activity;
    }

    // 서버에서 버전 정보, 라이센스 정보, 디바이스 정보 받아오기
    String result = "";

    /**
     * Runs version check, license request and device registration in that order; only the license
     * reply is kept, in the field.
     */
    protected String checkVersionAndLicense(String... params) {

        //버전정보 요청 시간 체크
        long timeStart = System.currentTimeMillis();
        Log.i("timecheck1","버전체크 요청 전 : "+timeStart);
        MinkConnect.checkVersion();
        long timeEnd = System.currentTimeMillis();
        Log.i("timecheck1","버전체크 요청 후 : "+timeEnd + " ----- 시간 : "+(timeEnd-timeStart));

        //라이센스 요청 시간 체크
        long timeStart2 = System.currentTimeMillis();
        Log.i("timecheck1","라이센스 체크 요청 전 : "+timeStart2);
        // Stored in the field, not returned, because showResult reads this.result rather than its
        // parameter.
        result = MinkConnect.requestLicense();
        long timeEnd2 = System.currentTimeMillis();
        Log.i("timecheck1","라이센스 체크 요청 후 : "+timeEnd2 + " ----- 시간 : "+(timeEnd2-timeStart2));

        //디바이스 정보 요청 시간 체크
        long timeStart3 = System.currentTimeMillis();
        Log.i("timecheck1","디바이스 정보 요청 전 : "+timeStart3);
        MinkConnect.requestDeviceRegistration();
        long timeEnd3 = System.currentTimeMillis();
        Log.i("timecheck1","디바이스 정보 요청 후 : "+timeEnd3 + " ----- 시간 : "+(timeEnd3-timeStart3));

        return "";
    }

    protected void showResult(String result) {

        isCancelled();

        // requestLicense 요청 시 리턴받은 메세지 result에 담긴 값이 있으면
        if (!this.result.isEmpty()) {
            // result의 값을 쪼개서
            String[] resultArray = this.result.split("\\|");
            // The pipe is escaped because split takes a regex. A reply like "-306|text" shows
            // "text"; any other code, or no message part, shows nothing.
            if (resultArray[0].equals("-306") && resultArray.length > 1){
                String message = resultArray[1];
                MiDialogUtil.SimpleDialogConfirm(activity, "Information", message);
            }
        }
    }
}
