// Stand-in for the Sina weibo SDK's BaseResponse: the result of a request to the weibo client.
package com.sina.weibo.sdk.api;

public class BaseResponse {
}
