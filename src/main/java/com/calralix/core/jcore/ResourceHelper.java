/*
 * Wraps the host Activity and, when constructed, stores its Resources and WindowManager in static
 * fields. The static getters therefore return values from the most recently built instance, and
 * null before any instance exists. getDrawableId fills a name-to-drawable map on its first call
 * and then answers by lowercase name. The class extends D only to reach its err helper.
 */
package com.calralix.core.jcore;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

import com.calralix.viewer.R;

import java.util.HashMap;

public class ResourceHelper extends D {
    static Resources resources;
    static WindowManager windowManager;
    /**
     * Raw map from lowercase image name to drawable id, filled once by getDrawableId.
     */
    static HashMap drawableMap = new HashMap();

    Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public static int getDrawableId(String name) {
        try {
            // An unknown name makes get return null, and the int unboxing then throws. The catch
            // logs it and returns 0, so 0 means not found. For example, "Radio" is found under
            // "radio".
            if (drawableMap.size() > 0)
                return (int) drawableMap.get(name.toLowerCase());
        } catch (Exception e) {
            err(e);
            return 0;
        }
        drawableMap.put("radio", R.drawable.radio);
        drawableMap.put("button", R.drawable.button);
        drawableMap.put("check", R.drawable.check);
        drawableMap.put("check1", R.drawable.check1);
        drawableMap.put("control", R.drawable.control);
        drawableMap.put("ctrlbk", R.drawable.ctrlbk);
        drawableMap.put("expand", R.drawable.expand);
        drawableMap.put("nodes", R.drawable.nodes);
        drawableMap.put("select", R.drawable.select);
        drawableMap.put("mb_blank", R.drawable.mb_blank);
        drawableMap.put("left_dark", R.drawable.left_dark);
        drawableMap.put("left_light", R.drawable.left_light);
        drawableMap.put("right_dark", R.drawable.right_dark);
        drawableMap.put("right_light", R.drawable.right_light);
        // "empty" and "blank" are two names for the same drawable.
        drawableMap.put("empty", R.drawable.blank);
        drawableMap.put("blank", R.drawable.blank);
        try {
            if (drawableMap.size() > 0)
                return (int) drawableMap.get(name.toLowerCase());
        } catch (Exception e) {
            err(e);
            return 0;
        }
        return 0;
    }

    public ResourceHelper(Activity activity) {
        this.activity = activity;

        // These are static, so each new instance overwrites the values that earlier ones stored.
        resources = activity.getResources();
        windowManager = activity.getWindowManager();
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public static Resources getResources() {
        return resources;
    }

    public ComponentActivity getComponentActivity() {
        // Throws ClassCastException unless the wrapped activity is a ComponentActivity.
        return (ComponentActivity)activity;
    }

    public Context getContext() {
        return activity;
    }
}
