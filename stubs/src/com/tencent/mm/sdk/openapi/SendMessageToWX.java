// Stand-in for the WeChat SDK's SendMessageToWX: the request that shares a message.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
	}
}
