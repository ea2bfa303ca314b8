/*
 * Loads the native library Des3Lib when the class loads and exposes its DecyperDes3 byte-array
 * function.
 */
package kr.co.lanratra.lorsanix;

public class LorsanixDes3 {
	static
	{
		System.loadLibrary("Des3Lib");
	}
	public static native byte[] DecyperDes3(byte[] data);
}
