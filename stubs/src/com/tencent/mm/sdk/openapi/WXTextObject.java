// Stand-in for the WeChat SDK's WXTextObject: the text content of a message.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {

	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
