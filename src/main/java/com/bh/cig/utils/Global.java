/*
 * Shared constants: server base URLs, action and page keys, the HMAC algorithm name and signing
 * key, network exception codes, and server result codes. The parsers and services above compare
 * these codes to decide how to handle each response.
 */
package com.bh.cig.utils;

public interface Global {

	String UTF8 = "UTF-8";
	
	boolean ISDEBUG = true;
	
	String BASE_URL = "https://app.vendor.example/index.php/";
	String BASE_V2_URL = "https://app.vendor.example/v2/index.php/";
	String SUBMIT_EXCHANGE_OWNER = "submit_exchange_owner";
	String SUBMIT_EXCHANGE_GIFT = "submit_exchange_gift";

	String SUBMIT_EVENT = "submit_event";
	String CACULATE = "caculate";
	String LOGIN = "login";
	String REGISTER = "register";
	String SIGN = "sign";
	String LOGOUT = "logout";
	String PAGE_EVENT = "page_event";
	String PAGE_ASSISTANT = "page_assistant";
	String PAGE_EXCHANGE = "page_exchange";
	String PAGE_CAROWNERVALID = "page_carownervalid";

	String SCORES = "scores";
	String LIMIT = "limit";
	String DEALER = "dealer";
	String INSURANCE = "insurance";
	String TRAFFIC_OFFENCE = "traffic_offence";
	String BEIJIAN = "beijian";
	String MANUAL = "manual";
	String ORDER = "order";
	String SETTINGS = "settings";
	String MAINTAINRECORDS = "maintainRecords";
	String MAINTAIN_COMMIT = "maintain_commit";
	String HMAC_SHA1 = "HmacSHA1";
	String KEYSTR = "YOUR_SIGNING_KEY";
	//分享
	String SHARE_SINA = "share_sina";
	String SHARE_TXWEIBO = "share_txweibo";
	String SHARE_TXTFRIEND = "share_txtfriend";
	//网络请求返回异常代码
	int IO_EXCEPTION_CODE = -6;
	int HTTP_EXCEPTION_CODE = -7;
	int UNKNOWNHOST_EXCEPTION_CODE = -8;
	int PARSE_EXCEPTION_CODE = -9;
	int UNKNOWN_EXCEPTION_CODE = -10;
	int TIMEOUT_EXCEPTION_CODE = -1;
	int CONNECT_EXCEPTION_CODE = -4;
	int SOCKET_EXCEPTION_CODE = -2;
	int EOF_EXCEPTION_CODE = -3;
	int BIND_EXCEPTION_CODE = -5;
	
	
	/**
	 * Used by RemindService as the Message.what of its timer tick, not as a server code.
	 */
	int NET_ENABLED_CODE = -100;
	int JSON_STRING_ERROR = -10001;
	/**
	 * Default used when a response has no "code"; since it is not POST_SUCCESS_CODE, the parsers
	 * treat it as an error.
	 */
	int JSON_NO_ERROR_CODE = -10000;
	
	/**
	 * RemindService reacts to POST_TOKEN_ERROR_CODE by clearing the login.
	 */
	int POST_SUCCESS_CODE = 1000;
	int POST_TOKEN_ERROR_CODE = 1404;
	int POST_NO_DATA_CODE = 3404;
	/**
	 * CityService matches this name to find the city whose id goes into Contant.cityId.
	 */
	String CITY = "北京";
	int CITYID = 100101;
	double NO_COORD_MAP = -100000000;
	
}
