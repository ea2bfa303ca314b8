package app.text;

import com.calralix.core.jcore.util.ColorPalette;

import app.common.Point2;
import app.query.VariableStore;

// No-op / hook methods used as extension points.
public abstract class NoOpHooks {
    // ---------- () -> void ----------
    public static void noOp() {
    }

    // ---------- (int, int, VariableStore) -> void ----------
    public static void noOpWithCallback(@SuppressWarnings("unused") int a, @SuppressWarnings("unused") int b, @SuppressWarnings("unused") VariableStore s) {
    }

    // ---------- (Point2) -> void ----------
    public static void noOpWithHandler(@SuppressWarnings("unused") Point2 h) {
    }

    // ---------- (Object) -> boolean (always true) ----------
    public static boolean acceptAny(Object x) {
        // The argument is never examined, so null is accepted too.
        return true;
    }

    /**
     * Returns whatever ColorPalette.getColor gives for this color index, widened to long.
     */
    public static long toLongValue(int color) { return ColorPalette.getColor(color); }

    /** Always returns 0. */
    public static int defaultValue(@SuppressWarnings("unused") int v)                                       { return 0; }

    // ---------- (int, int, VariableStore) -> void ----------
    public static void noOpWithStore(@SuppressWarnings("unused") int a, @SuppressWarnings("unused") int b, @SuppressWarnings("unused") VariableStore s) {
    }

}
