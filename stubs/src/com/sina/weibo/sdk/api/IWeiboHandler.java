// Stand-in for the Sina weibo SDK's IWeiboHandler: callbacks for answers from the weibo client.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
