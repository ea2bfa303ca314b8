package toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts in one style a kind: a rounded box in the kind's colour with white text.
 */
public class AppContext {
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int NOTICE_COLOR = Color.parseColor("#388E3C");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int DEBUG_COLOR = Color.parseColor("#616161");

    public static Toast makeInfoToast(Context context, String message, int duration) {
        return makeToast(context, message, duration, INFO_COLOR);
    }

    public static Toast makeNoticeToast(Context context, String message, int duration) {
        return makeToast(context, message, duration, NOTICE_COLOR);
    }

    public static Toast makeWarningToast(Context context, String message, int duration) {
        return makeToast(context, message, duration, WARNING_COLOR);
    }

    public static Toast makeErrorToast(Context context, String message, int duration) {
        return makeToast(context, message, duration, ERROR_COLOR);
    }

    public static Toast makeDebugToast(Context context, String message, int duration) {
        return makeToast(context, message, duration, DEBUG_COLOR);
    }

    private static Toast makeToast(Context context, String message, int duration, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(8 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        int padding = (int) (12 * density);
        text.setPadding(padding * 2, padding, padding * 2, padding);
        text.setBackground(background);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        return toast;
    }
}
