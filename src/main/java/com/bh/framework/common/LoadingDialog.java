/*
 * A ProgressDialog with a message that a touch outside does not dismiss; the back key still
 * cancels it, because ProgressDialog is cancelable by default.
 */
package com.bh.framework.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络加载提示框（可按返回键取消）
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCanceledOnTouchOutside(false);
	}

	public boolean isShow() {
		return isShowing();
	}

	public void close() {
		dismiss();
	}
}
