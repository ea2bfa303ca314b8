package kr.co.lorsanix.ysu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

// Android 15 이상 버전에서 Edge to Edge 설정의 OptOut을 위한 스타일 수정을 위한 생명주기 관리를 위한 클래스 
public class EdgeToEdgeOptOutCallbacks implements Application.ActivityLifecycleCallbacks{
    /**
     * Only onActivityPostCreated does work. The other lifecycle callbacks are left empty.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
  
    @Override
    // 특정 액티비티 생성 후 onCreate() 콜백이 실행
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostCreated(activity, savedInstanceState);
       
        // EdgeToEdge를 OptOut 하기 위한 설정을 한다.
        View decorView = activity.findViewById(android.R.id.content);
        // This runs after the activity's own onCreate, so the content view already exists. Padding
        // it by the inset keeps the layout out from under the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Combining system bars with the display cutout gives the larger of the two on
                // each side.
                Insets win = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout()
                );

                // 상태바, 내비게이션 바 영역 확보를 위한 Padding 설정
                v.setPadding(win.left, win.top, win.right, win.bottom);

                // LorsaNixActivity에서 참조하도록 저장
                LorsaNixActivity.padding_sdk15 = new int[]{win.top, win.bottom};

                // A running LorsaNixActivity gets the value pushed straight into its property table.
                if (LorsaNixActivity.lorsaNixActivity != null) {
                    LorsaNixActivity.lorsaNixActivity.setProperty("padding_sdk15", win.top + ":" + win.bottom);
                }

                // Insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
        // LorsaNixActivity 예외 처리
        if(!(activity instanceof  LorsaNixActivity))
        {
            // 야간 모드가 아니면 밝은 Status Bar / Navigation Bar 스타일을 적용
            boolean isLightMode = AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES;
                WindowInsetsControllerCompat windowInsetsContoller = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
                windowInsetsContoller.setAppearanceLightStatusBars(isLightMode);
                windowInsetsContoller.setAppearanceLightNavigationBars(isLightMode);
        }
    }
}
