package com.dalvevan;

import android.content.Context;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.listener.IAlarmListener;
import com.dalvevan.listener.IFingerListener;
import com.dalvevan.listener.IGCMListener;
import com.dalvevan.listener.IMIAPSBluetoothListener;
import com.dalvevan.listener.IMIAPSFinishListener;
import com.dalvevan.listener.IMobileListener;
import com.dalvevan.listener.ISMSListener;
import com.dalvevan.request.CMinkParams;

/**
 * Process-wide singleton holding connection settings, user identity and listener registrations.
 * Only instance() is synchronized; the setters and getters are not.
 */
public class GlobalCommonData {

    /* 접속타입 */
    public static final int CONNECT_TYPE_LOGIN      = 0;
    /**
     * Each connection flag picks a fixed target/mode pair in getTarget and getMode: 0 gives
     * loginChk/login, 1 gives License/checkLicense, 2 gives device/saveDeviceInfo, 3 gives
     * AppVerChk/AppVerChk, and 4 gives Device/initDevice.
     */
    public static final int CONNECT_TYPE_LICENSE    = 1;
    public static final int CONNECT_TYPE_DEVICE_REG = 2;
    public static final int CONNCET_TYPE_VERSION_CHECK  = 3;
    public static final int CONNCET_TYPE_INIT_DEVICE    = 4;


    // Dialog Type
    public static final int DIALOG_PROGRESS = 0;
    public static final int DIALOG_WHEEL    = 1;

    private String userno  = "";     // UserNo
    private String groupid = "";     // GroupId
    private String encType = "aes128";     // interface 암호화 종류

    private String httpheader = "";

    private String language = "Korean";// 사용언어 (default : Korean)
    private String appid    = "";      // App ID

    private String platformCd = "";
    private String versionnm = "";

    /** 서버 URL */
    private String MinkConnectorUrl = "";

    /** APK 다운로드 URL */
    private String ApkDownLoadUrl = "";
    
    /** 유저 ID */
    private String UserID = "";
    /** 유저 비밀번호 */
    private String UserPW = "dumy_pw";

    /* 컨트롤러 종류 */
    private String ClassID = "minkService";

    /* 커맨드 */
    private String Target  = "";
    private String Mode    = "";

    // 유저 로그인 및 라이센스 상태
    private boolean IsUserLicense    = true;
    private boolean IsLoginCompleted = false;

    private String ApkFiledownloadDir = "MOBILE_LorsaNix";
    private String ApkName = "LorsaNix";
    
    private int ApkDownDialogStyle = 0 ;
    /**
     * Stays -1 until setVPNStatus is called.
     */
    private int VPNStatus          = -1;
	
	private String ServerCertificate = "";
    private String ServerSid = "";

    /**
     * Set by getConnectParam and held by the singleton until the instance is dropped.
     */
    private Context m_context       = null;

    IGCMListener mGCMListener;
    IMIAPSFinishListener mFinishListener;
    IMIAPSBluetoothListener mBluetoothListener;
    ISMSListener mSMSListener;
    IAlarmListener mAlarmListener;
    IFingerListener mFingerListener;
    IMobileListener mMobileListener;

    private static GlobalCommonData instance = null;
    
    //Singleton Patterns
    public static synchronized GlobalCommonData instance()
    {
        // Lazily created on first use. The version is logged once per created instance, so it is
        // logged again after instanceDelete.
        if(instance == null) {
            instance = new GlobalCommonData();
            instance.getLorsanixVersion();
        }
        return instance;
    }
    
    public static void instanceDelete()
    {
        // The next instance() call builds a fresh object, so every field returns to its default
        // and all registered listeners are dropped.
        instance = null;
    }
    
    /**
     * Lets callers test for an instance without creating one, which instance() would do.
     */
    public static boolean isNullGlobalCommonDataInstance()
    {
    	return (instance == null) ? true : false;
    }
    
    
    /**
	 * @return the ServerCertificate
	 */
	public String getServerCertificate() {
		return ServerCertificate;
	}

	/**
	 * @param serverCertificate the serverCertificate to set
	 */
	public void setServerCertificate(String serverCertificate) {
		ServerCertificate = serverCertificate;
	}
	
	/**
	 * @return the ServerSid
	 */
	public String getServerSid() {
		return ServerSid;
	}

	/**
	 * @param serverSid the serverSid to set
	 */
	public void setServerSid(String serverSid) {
		ServerSid = serverSid;
	}
    
    public String getEncType() {
		return encType;
	}

	public void setEncType(String type) {
		this.encType = type;
	}

	/**
     * @return the ApkDownLoadUrl
     */
    public String getApkDownLoadUrl() {
        return ApkDownLoadUrl;
    }

    /**
     * @param apkDownLoadUrl the apkDownLoadUrl to set
     */
    public void setApkDownLoadUrl(String apkDownLoadUrl) {
        ApkDownLoadUrl = apkDownLoadUrl;
    }
    
    
    /**
     * @return the ApkDownDialogStyle
     */
    public int getApkDownDialogStyle() {
        return ApkDownDialogStyle;
    }

    /**
     * @param nApkDownDialogStyle the ApkDownDialogStyle to set
     */
    public void setApkDownDialogStyle(int nApkDownDialogStyle) {
    	ApkDownDialogStyle = nApkDownDialogStyle;
    }
    
    /**
     * @return the MinkConnectorUrl
     */
    public String getMinkConnectorUrl() {
        return MinkConnectorUrl;
    }

    /**
     * @param minkConnectorUrl the minkConnectorUrl to set
     */
    public void setMinkConnectorUrl(String minkConnectorUrl) {
        MinkConnectorUrl = minkConnectorUrl;
    }

    /**
     * @return the UserID
     */
    public String getUserID() {
        return UserID;
    }

    /**
     * @param userID the userID to set
     */
    public void setUserID(String userID) {
        UserID = userID;
    }

    /**
     * @return the UserPW, or "dumy_pw" when it is empty
     */
    public String getUserPW() {
    	// Null is treated like empty here.
    	if (UserPW == null || UserPW.length() <= 0)
    	{
    		return "dumy_pw";
    	}
        return UserPW;
    }

    /**
     * @param userPW the userPW to set
     */
    public void setUserPW(String userPW) {
        UserPW = userPW;
    }

    /**
     * @return the userno
     */
    public String getUserno() {
        return userno;
    }

    /**
     * @param userno the userno to set
     */
    public void setUserno(String userno) {
        this.userno = userno;
    }
    
    /**
     * @return the groupid
     */
    public String getGroupid() {
        return groupid;
    }

    /**
     * @param groupid the groupid to set
     */
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    

    /**
     * @return the IsLoginCompleted
     */
    public boolean isLoginCompleted() {
        return IsLoginCompleted;
    }

    /**
     * @param isLoginCompleted the IsLoginCompleted to set
     */
    public void setLoginCompleted(boolean isLoginCompleted) {
        IsLoginCompleted = isLoginCompleted;
    }
    
    /**
     * @return the class id
     */
    public String getClassID() {
        return ClassID;
    }

    /**
     * @param classID the classID to set
     */
    public void setClassID(String classID) {
        ClassID = classID;
    }
    
    /**
     * @return the target
     */
    public String getTarget(int nCheckFlag) {
    	// Besides returning the target, this overwrites the stored Target for flags 0 to 4. Any
    	// other flag returns the last stored value, which may be one given to setTarget or left by
    	// an earlier call.
    	if(nCheckFlag==CONNECT_TYPE_LOGIN){
    		Target = "loginChk";
    	}else if(nCheckFlag==CONNECT_TYPE_LICENSE){
    		Target = "License";
    	}else if(nCheckFlag==CONNECT_TYPE_DEVICE_REG){
    		Target = "device";
    	}else if(nCheckFlag==CONNCET_TYPE_VERSION_CHECK){
    		Target = "AppVerChk";
    	}else if(nCheckFlag==CONNCET_TYPE_INIT_DEVICE){
    		Target = "Device";
    	}
        return Target;
    }

    /**
     * @param target the target to set
     */
    public void setTarget(String target) {
        Target = target;
    }
    
    /**
     * @return Mode
     */
    public String getMode(int nCheckFlag) {
    	// Same rule as getTarget: flags 0 to 4 overwrite the stored Mode, and other flags return
    	// the last stored value.
    	if(nCheckFlag==CONNECT_TYPE_LOGIN){
    		Mode = "login";
    	}else if(nCheckFlag==CONNECT_TYPE_LICENSE){
    		Mode = "checkLicense";
    	}else if(nCheckFlag==CONNECT_TYPE_DEVICE_REG){
    		Mode = "saveDeviceInfo";
    	}else if(nCheckFlag==CONNCET_TYPE_VERSION_CHECK){
    		Mode = "AppVerChk";
    	}else if(nCheckFlag==CONNCET_TYPE_INIT_DEVICE){
    		Mode = "initDevice";
    	}
        return Mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(String mode) {
        Mode = mode;
    }
    

    /**
     * @return the IsUserLicense
     */
    public boolean isUserLicense() {
        return IsUserLicense;
    }

    /**
     * @param isUserLicense the IsUserLicense to set
     */
    public void setUserLicense(boolean isUserLicense) {
        IsUserLicense = isUserLicense;
    }
    
    
    /**
     * @return the ApkFiledownloadDir
     */
    public String getApkFiledownloadDir() {
        return ApkFiledownloadDir;
    }

    /**
     * @param apkFiledownloadDir the apkFiledownloadDir to set
     */
    public void setApkFiledownloadDir(String apkFiledownloadDir) {
        ApkFiledownloadDir = apkFiledownloadDir;
    }
    
    
    /**
     * @return the ApkName
     */
    public String getApkName() {
        return ApkName;
    }

    /**
     * @param apkName the ApkName to set
     */
    public void setApkName(String apkName) {
        ApkName = apkName;
    }
    
    
    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the App ID
     */
    public String getAppId() {
        return appid;
    }

    /**
     * @param appid the App Id to set
     */
    public void setAppId(String appid) {
        this.appid = appid;
    }
    
    /**
     * @return the Platform CD
     */
    public String getPlatformCd() {
        return platformCd;
    }

    /**
     * @param platformcd the Platform CD to set
     */
    public void setPlatformCd(String platformcd) {
        this.platformCd = platformcd;
    }
    
    /**
     * @return the version name
     */
    public String getVersionNm() {
        return versionnm;
    }

    /**
     * @param version the version name to set
     */
    public void setVersionNm(String version) {
        this.versionnm = version;
    }
    
    /* 연결을 시작 할 때 Parameter */
    public CMinkParams getConnectParam(Context context, int nCheckFlag) {
    	
    	m_context = context;
        // Builds a new parameter object for each connection from the current singleton state, so
        // setters called afterwards do not change params already built.
        String sDevId = "";
        String sUrl      = getMinkConnectorUrl();
        String sUserID   = getUserID();
        String sPassword = getUserPW();
        String sClassID  = getClassID();
        // These two calls also replace the stored Target and Mode fields as a side effect.
        String sTarget   = getTarget(nCheckFlag);
        String sMode     = getMode(nCheckFlag);
        String sUserNo     = getUserno();
        String sGroupId     = getGroupid();
        String sLanguage    = getLanguage();
        String sPackageNm   = getAppId();
        
        sUrl.length();
        
        CMinkParams params = new CMinkParams();
        params.setUrl(sUrl);                                // 서버 URL
        params.setReturnXml(true);                          // XML 데이터 요청일 때는 True
        // The device ID is taken from the passed context at each call.
        sDevId = CMinkUtils.getDeviceID(context);           // 디바이스 ID 
        params.setDeviceId(sDevId);                         // 디바이스 ID
        params.setUserId(sUserID);                          // 유저 ID
        params.setPassword(sPassword);                      // 비밀번호
        params.setSession("session");                       // Connection method
        params.setVersion(CMinkUtils.getReleaseVer());       // 단말 OS 버전 ::
        params.setUserno(sUserNo);
        params.setGroupid(sGroupId);
        params.setLanguage(sLanguage);
        params.setPackageNm(sPackageNm);
        params.setPlatformCd(getPlatformCd());
        params.setVersionNm(getVersionNm());     
        
        params.setAutocommit("false");                      // 자동 Commit 여부
        
        // 아래 값으로 설정을 한다.
        params.setClassId(sClassID);                        // Controller ID
        params.setClsRefId("1");                            // 클래스 객체 ID
        params.setRefId("1");                               // 객체 ID
        
        params.setTarget(sTarget);                          // 해당 객체의 모드값
        params.setUnitMode(sMode);                          // 해당 객체의 속성값
        return params;
    }
    
    /**
     * MinK Preferences 초기화
     */
    public void initLorsanixPreferences(Context context)
    {
        CMinkConfig obj = new CMinkConfig(context);
        // Preferences are initialised only when CMinkConfig reports they are not yet initialised,
        // so repeated calls leave existing values alone.
        if(obj.isInitPreferences()==false){
            // MinK Preferences 초기화
            obj.initPreferences(context);
        }
    }
    
    public void setGCMListener(IGCMListener _interface)
    {
    	mGCMListener = _interface;
    }
    
    public IGCMListener getGCMListener()
    {
    	return mGCMListener;
    }
    
    public void setLORSANIXFinishListener(IMIAPSFinishListener _interface)
    {
    	mFinishListener = _interface;
    }
    
    public IMIAPSFinishListener getLORSANIXFinishListener()
    {
    	return mFinishListener;
    }
    
    public void setLORSANIXBluetoothListener(IMIAPSBluetoothListener _interface)
    {
    	mBluetoothListener = _interface;
    }
    
    public IMIAPSBluetoothListener getLORSANIXBluetoothListener()
    {
    	return mBluetoothListener;
    }
    
    public void setSMSListener(ISMSListener _interface)
    {
    	mSMSListener = _interface;
    }
    
    public ISMSListener getSMSListener()
    {
    	return mSMSListener;
    }
    
    public void setAlarmListener(IAlarmListener _interface)
    {
    	mAlarmListener = _interface;
    }
    
    public IAlarmListener getAlarmListener()
    {
    	return mAlarmListener;
    }
    
    public void setFingerListener(IFingerListener _interface)
    {
    	mFingerListener = _interface;
    }
    
    public IFingerListener getFingerListener()
    {
    	return mFingerListener;
    }

    public void setMobileListener(IMobileListener _interface)
    {
        mMobileListener = _interface;
    }

    public IMobileListener getMobileListener()
    {
        return mMobileListener;
    }
    
    
    /**
     * Logs the version on each call as well as returning it.
     */
    public String getLorsanixVersion() {    	
    	CMinkLogMan.WriteT("=================================================================");
    	CMinkLogMan.WriteT("Lorsanix Version  :: " + IMinkDefine.LORSANIX_VERSION);
    	CMinkLogMan.WriteT("=================================================================");
    	
    	return IMinkDefine.LORSANIX_VERSION;
    }
    
	public int getVPNStatus() {
		return VPNStatus;
	}

	/**
	 * @param status the VPN status to set
	 */
	public void setVPNStatus(int status){
		VPNStatus = status;
	}

	/**
	 * @return the httpheader
	 */
	public String getHttpheader() {
		return httpheader;
	}

	/**
	 * @param httpheader the httpheader to set
	 */
	public void setHttpheader(String httpheader) {
		this.httpheader = httpheader;
	}
    
}
