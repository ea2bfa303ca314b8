package com.dalvevan.request;

import java.util.HashMap;

/**
 * The call parameters parsed from CMinkParams.getMidasParams(): the known keys and, in hashParams,
 * every other key with its value.
 */
public class CMidasParams {
	private String classname = "";
	private String methodname = "";
	private String autocommit = "";
	private String target = "";
	private String sql = "";
	private String useLorsanix = "";
	private HashMap<String, String> hashParams = new HashMap<String, String>();

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getMethodname() {
		return methodname;
	}

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}

	public String getAutocommit() {
		return autocommit;
	}

	public void setAutocommit(String autocommit) {
		this.autocommit = autocommit;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getUseLorsanix() {
		return useLorsanix;
	}

	public void setUseLorsanix(String useLorsanix) {
		this.useLorsanix = useLorsanix;
	}

	public HashMap<String, String> getHashParams() {
		return hashParams;
	}
}
