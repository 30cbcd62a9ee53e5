// Stand-in for the WeChat SDK's WXMediaMessage: a message with its content and description.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public WXTextObject mediaObject;
	public String description;

	public WXMediaMessage(WXTextObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
