package com.bh.cig.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A titled dialog around a list view. It closes on back or through close(), not on a touch outside,
 * so the caller's key handling sees every way out.
 */
public class SelectDialog {

	private AlertDialog dialog;

	public SelectDialog(Context context, String title, View view) {
		dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
		dialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		dialog.show();
	}

	public void close() {
		dialog.dismiss();
	}

	/** Re-enables the view that opened the dialog when back closes it. */
	public void OnKeyDown(final RelativeLayout view) {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					view.setEnabled(true);
				}
				return false;
			}
		});
	}

	public void OnKeyDown(DialogInterface.OnKeyListener listener) {
		dialog.setOnKeyListener(listener);
	}
}
