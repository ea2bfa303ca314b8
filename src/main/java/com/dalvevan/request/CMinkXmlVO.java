package com.dalvevan.request;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The parsed answer of CMinkConnection.sendDataMinkXml: the root attributes, the return code, the
 * unit mode, the result rows (column name to value) and the server's error message.
 */
public class CMinkXmlVO {
	private String session = "";
	private String version = "";
	private String time = "";
	private String deviceid = "";
	private String userid = "";
	private String password = "";
	private int retcode = 0;
	private String mode = "";
	private ArrayList<HashMap<String, String>> list = null;
	private String systemerror = "";

	public void setSession(String session) {
		this.session = session;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setList(ArrayList<HashMap<String, String>> list) {
		this.list = list;
	}

	public void setSystemerror(String systemerror) {
		this.systemerror = systemerror;
	}
}
