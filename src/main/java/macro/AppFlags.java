package macro;

/**
 * An application-wide flag the script sets (command 89).
 */
public class AppFlags {
    public static boolean flag = false;

    public static void set(boolean value) {
        flag = value;
    }
}
