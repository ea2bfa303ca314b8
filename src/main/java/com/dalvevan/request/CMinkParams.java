package com.dalvevan.request;

/**
 * The parameters of one request to the Mink server: the server URL, who sends it (device, user,
 * app) and the command header values that CMinkConnection writes into the request XML. midasParams
 * is the query string (key=value&...) of the call itself.
 */
public class CMinkParams {
	private String url = "";
	private boolean returnXml = false;
	private int returnType = -1;
	private String deviceId = "";
	private String userId = "";
	private String password = "";
	private String session = "";
	private String version = "";
	private String userno = "";
	private String groupid = "";
	private String language = "";
	private String packageNm = "";
	private String platformCd = "";
	private String versionNm = "";
	private String autocommit = "";
	private String classId = "";
	private String clsRefId = "";
	private String refId = "";
	private String target = "";
	private String unitMode = "";
	private String midasParams = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isReturnXml() {
		return returnXml;
	}

	public void setReturnXml(boolean returnXml) {
		this.returnXml = returnXml;
	}

	public int isReturnType() {
		return returnType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUserno() {
		return userno;
	}

	public void setUserno(String userno) {
		this.userno = userno;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String getPlatformCd() {
		return platformCd;
	}

	public void setPlatformCd(String platformCd) {
		this.platformCd = platformCd;
	}

	public String getVersionNm() {
		return versionNm;
	}

	public void setVersionNm(String versionNm) {
		this.versionNm = versionNm;
	}

	public String getAutocommit() {
		return autocommit;
	}

	public void setAutocommit(String autocommit) {
		this.autocommit = autocommit;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClsRefId() {
		return clsRefId;
	}

	public void setClsRefId(String clsRefId) {
		this.clsRefId = clsRefId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getUnitMode() {
		return unitMode;
	}

	public void setUnitMode(String unitMode) {
		this.unitMode = unitMode;
	}

	public String getMidasParams() {
		return midasParams;
	}

	public void setMidasParams(String midasParams) {
		this.midasParams = midasParams;
	}
}
