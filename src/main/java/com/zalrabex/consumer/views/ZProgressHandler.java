/*
 * Keeps at most one static blocking spinner dialog: showProgressDialog replaces any current one,
 * and hideProgressDialog dismisses and forgets it, so a second hide does nothing. The dialog
 * ignores back presses and outside touches, so every show needs a matching hide.
 * getProgressHandler returns a lazily created instance that holds no state of its own.
 */
package com.zalrabex.consumer.views;

import android.app.ProgressDialog;
import android.content.Context;

public class ZProgressHandler {

	private static ZProgressHandler _progressHandler = null;
	private static ProgressDialog _progressDialog;
	
	public static ZProgressHandler getProgressHandler() {
		
		if (_progressHandler == null) {
			_progressHandler = new ZProgressHandler();
		}
		return _progressHandler;
	}
	
	public static void showProgressDialog(Context context) {
		
		// A dialog still showing from an earlier request is closed first, so none is left behind.
		hideProgressDialog();
		_progressDialog = new ProgressDialog(context);
		_progressDialog.setMessage("Please wait...");
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setIndeterminate(false);
        _progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.setCancelable(false);
		_progressDialog.show();
	}
	
	public static void hideProgressDialog() {
		
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
}
