package app.text;

// Twip / unit conversion helpers.
public abstract class TwipConverter {
    public static int twipsPerInch = 1440; // 0x000005A0 — twips per inch

    /**
     * Rounds half up for non-negative n: 5 gives 3 and 4 gives 2.
     */
    public static int ceilHalf(int n) {
        return (n + 1) / 2;
    }

    /**
     * Adding 0.5 before the cast rounds to nearest for non-negative input: 10 mm is 566.93 twips,
     * so 567.
     */
    public static int mmToTwips(int mm) {
        // mm -> twips  (1 inch = 25.4 mm)
        return (int)((mm * (double) twipsPerInch) / 25.4 + 0.5);
    }

    public static int pointsToTwips(double points) {
        // points -> twips  (1 point = 1/72 inch)
        return (int)((points * (double) twipsPerInch) / 72.0 + 0.5);
    }

    public static int twipsToPoints(double twips) {
        // twips -> points
        return (int)((twips * 72.0) / (double) twipsPerInch + 0.5);
    }

    public static int intPointsToTwips(int points) {
        return pointsToTwips((double) points);
    }
}
