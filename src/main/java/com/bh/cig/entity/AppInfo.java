/*
 * Plain holder for an app entry: name, page, url and image, plus status and typeid kept as
 * strings, and a code and an error message. It is not Serializable, unlike Activities. Every field
 * stays null or 0 until its setter runs.
 */
package com.bh.cig.entity;

public class AppInfo {

	private String appName;
	private String appPage;
	private String url;
	private String appImage;
	private String status;
	private String typeid;
	private int code;
	private String errorMsg;

	public AppInfo() {
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPage() {
		return appPage;
	}

	public void setAppPage(String appPage) {
		this.appPage = appPage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppImage() {
		return appImage;
	}

	public void setAppImage(String appImage) {
		this.appImage = appImage;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
