/*
 * Package-wide constants: the library version string, two resource key names, request codes for
 * device actions, and codes for runtime permission requests.
 */
package com.dalvevan;

public interface IMinkDefine {
	/**
	 * Logged by GlobalCommonData.getLorsanixVersion when the singleton is created.
	 */
	public static final String LORSANIX_VERSION = "2018.0122.01";
	
	public final static String LORSANIX_RES_SVR_url = "svr_url";
	public final static String LORSANIX_RES_SVR_SUB_PATH = "svr_sub_path";
	
	public final static int MINK_GALLERY 	= 1001;
	public final static int MINK_CAMERA 	= 1002;
	public final static int MINK_SCAN 		= 1003;
	public final static int MINK_GPS 		= 1004;
	public final static int MINK_UPLOAD 	= 1005;
	public final static int MINK_VIDEO_RECORD   = 10021;

	public final static int MINK_UPLOAD_GALLERY 	= 1006;
	public final static int MINK_CREATE_BARCODE     = 1007;
	public final static int MINK_DEVICE_INFO 		= 1008;
	
	public final static int MINK_EXPLORER 	= 1009;
	
	public final static int MINK_SIGN 		= 2001;
	public final static int MINK_CONTACT 	= 2002;
	public final static int MINK_STT 		= 2003;
	
	
	/**
	 * Checked in onRequestPermissionsResult; CMinkBarcodeCreator asks for storage write access
	 * under PERMISSION_REQUEST_CAMERA, and CMinkCall asks for phone access under
	 * PERMISSION_REQUEST_CALL.
	 */
	public final static int PERMISSION_REQUEST_CAMERA = 4001;
	public final static int PERMISSION_REQUEST_CALL   = 4002;
}
