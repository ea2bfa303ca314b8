/*
 * Maps a numeric control code to the image name drawn for that control, returning the name as a
 * plain string.
 */
package com.calralix.core.jcore;

import android.util.Log;

public abstract class CodeImageMap {
    public static String getCodeImageName(int code) {
        // The default "Button" is returned both for code 519, which keeps it silently, and for any
        // code not listed, which also writes a warning to the log first.
        String name = "Button";

        switch (code) {
            case 512:
                name = "Radio";
                break;
            case 513:
                name = "Check";
                break;
            case 514:
                name = "nodes";
                break;
            case 519:
                break;
            case 521:
                name = "Control";
                break;
            case 522:
                name = "Ctrlbk";
                break;
            case 523:
                name = "expand";
                break;
            case 524:
                name = "Scroll";
                break;
            default:
                Log.w("lorsanix", "Resourse Util getCodeImage 이 없는 리소르를 찾고 있습니다." + code);
                break;
        }

        return name;
    }
}
