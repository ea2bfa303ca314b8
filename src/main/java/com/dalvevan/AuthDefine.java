/*
 * Holds app-wide switches as public static fields, grouped into work, push and device-control
 * settings. All but the storage mode are non-final, so any code may change them at runtime.
 */
package com.dalvevan;

public class AuthDefine {
	//업무권한---------------------------------------------------------------------------------------------------
	public static String PROPERTY_DEVICEID_TYPE = "IMEI";		//DeviceID Type

	public static boolean PROPERTY_DOCVIEW_WATERMARK = true;			//워터마크 사용
	/**
	 * The only final member, so it is a compile-time constant.
	 */
	public static final int STORAGE_MODE = 0;		//스토리지 모드
	public static boolean PROPERTY_DOCVIEW_SCREENLOCK = false;			//화면캡쳐 방지 사용

	//푸쉬권한---------------------------------------------------------------------------------------------------
	public static boolean PROPERTY_GCM_MULTINOTI = false;
	public static boolean PROPERTY_GCM_PREMIUM = false;

	//디바이스 제어---------------------------------------------------------------------------------------------------
	public static boolean PROPERTY_USE_MQTT = false;
}
