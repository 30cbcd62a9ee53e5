// Stand-in for the WeChat client link behind IWXAPI: no WeChat client is reached here. Sent
// requests are kept in SENT; an intent with the EXTRA_ERR_CODE extra is WeChat's answer and is
// handed to the handler as a BaseResp (ERR_OK unless the extra says otherwise).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAPI implements IWXAPI {

	public static final String EXTRA_ERR_CODE = "wxapi_err_code";

	/** Every request sent, by any instance, in order. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		SENT.add(req);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		handler.onResp(resp);
		return true;
	}
}
