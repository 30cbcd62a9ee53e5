/*
 * Base AsyncTask that can show a cancelable LoadingDialog from onPreExecute and close it in
 * onPostExecute. Cancelling the dialog can cancel the task, with interruption if requested, and
 * then forwards the event to the caller's listener. Subclasses supply doInBackground; the default
 * returns null.
 */
package com.bh.framework.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;

import com.bh.framework.common.LoadingDialog;

/**
 * 带网络加载提示的AnsycTask 
 * 其他网络相关操作可继承此类
 * 
 *
 */
public abstract class NetAsyncTask<Params, Progress,Result> extends AsyncTask<Params, Progress,Result>{
	private LoadingDialog ld;
	protected Context taskContext;
	private boolean isShow=true;
	private boolean isCancel=true;
	public NetAsyncTask(Context activity,final OnCancelListener listener,final boolean interruptTask,final boolean interruptIfRunning,boolean isShow) {
		this.isShow=isShow;
		// Fields still hold their defaults when this runs, so the dialog is built whenever isShow
		// is true.
		if (taskContext == null || !taskContext.equals(activity) || ld == null) {
			if(isShow){
			// The cast requires the context to be an Activity whenever isShow is true.
			ld = new LoadingDialog((Activity) activity, "正在加载...");
			ld.setOnCancelListener(new OnCancelListener() {
			@Override
				public void onCancel(DialogInterface dialog) {
					if (interruptTask) {
						NetAsyncTask.this.cancel(interruptIfRunning);
					}
					if (listener != null) {
						listener.onCancel(dialog);
					}
				}
			});
		  }
		}
		taskContext = activity;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Setting isCancel to false leaves the dialog open after the task finishes.
		if (ld != null && isCancel) {
			ld.close();
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (ld != null && isShow) {
			if(!ld.isShow()){
				ld.show();
			}
		}
	}

}
