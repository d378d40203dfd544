package com.dordeza.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new text replaces the one still showing.
 */
public class CustomToast {
	private final Context mContext;
	private Toast mToast;

	public CustomToast(Context context) {
		mContext = context;
	}

	public void show(String text, int duration) {
		cancel();
		mToast = Toast.makeText(mContext, text, duration);
		mToast.show();
	}

	public void cancel() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
