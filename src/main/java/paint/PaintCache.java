package paint;

public class PaintCache {
	public static int mode;

	public static void setMode(int m) {
		mode = m;
	}
}
