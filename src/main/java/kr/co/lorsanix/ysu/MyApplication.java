package kr.co.lorsanix.ysu;

import android.app.Application;
import android.os.Build;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered only on API 35 and newer. Older versions get no inset padding or bar
        // appearance change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Android 15 버전 이상에서 에지 투 에지 설정의 관리를 위함
            // Android 15 버전에서도 에지 투 에지 적용을 원하지 않을 경우(Opt Out)
            // registerActivityLifecycleCallbacks 특정 액티비티 시작 후 onCreate() 콜백이 실행
            registerActivityLifecycleCallbacks(new EdgeToEdgeOptOutCallbacks());
        }
    }
}
