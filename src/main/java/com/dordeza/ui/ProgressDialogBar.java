/*
 * A ProgressDialog that adds no behaviour; its constructor only passes the context to the platform
 * dialog.
 */
package com.dordeza.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带进度条的对话框
 */
public class ProgressDialogBar extends ProgressDialog {

	public ProgressDialogBar(Context context) {
		super(context);
	}
}
