/*
 * Lets a logged-in user upload the phone's contacts to a server, download them back, and switch
 * automatic backup on or off. Button taps post message codes to mHandler. The confirm dialogs
 * start worker threads that run doBackUpContact or doRenewContact, and those threads report back
 * mostly by posting more codes to mHandler, which makes the dialog and view updates. The threads
 * and the handler share msgString, showDialog, isCancelBakupProgress and the two progress dialogs.
 * refreshViewInfo reloads the saved counts and times from BackupInfo and UserInfo on each call, so
 * the screen shows whatever the last operation saved.
 */
package com.dordeza.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.tools.BackupInfo;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.ProgressDialogBar;
import com.dordeza.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 类描述：云备份通讯录
 */
public class BakContactActivity extends Activity {

	/**
	 * Handler code that opens the indeterminate download dialog; its value 1 differs from every
	 * other code the handler switches on.
	 */
	private static final char MSG_PROGRESS_RENEWING = 0x01;

	private static final char MSG_ID_ShowMsgDialog = 0x00;
	private static final char MSG_ID_ShowBakUpDialog = 0x03;
	private static final char MSG_ID_ShowRenewDialog = 0x04;
	/**
	 * As chars these hold 100 to 103 ('d' is 100, 'e' 101, 'f' 102, 'g' 103), the same values the
	 * handler matches with its literal cases 100 to 103, which are what the backup and download
	 * paths post.
	 */
	private static final char MSG_ID_BakupContactFinished = 'f';
	private static final char MSG_ID_RenewContactFinished = 'g';
	private static final char MSG_ID_ShowProgressDialog = 'd';
	private static final char MSG_ID_UpdateProgressDialog = 'e';

	// 取消进度对话框
	private static final char MSG_ID_CANCEL_PROGRESSDIALOG = 2;

	private static final char DIALOG_ID_BakUpQuery = 0x01;
	private static final char DIALOG_ID_RenewQuery = 0x02;
	public Context mContext = this;
	/**
	 * Last result text from a server call or a local error; written on worker threads and copied
	 * into the result message for the handler.
	 */
	public String msgString = "服务器出错!";
	/**
	 * Text for the indeterminate progress dialog; doRenewContact overwrites it before posting
	 * MSG_PROGRESS_RENEWING, so the download text is shown instead of this default.
	 */
	public String showDialog = "服务器异常，请稍后在试!";
	private ProgressDialogBar mProgressDialogBar;
	// 云备份控件
	private LinearLayout antobackupContactLayout;
	private LinearLayout backupContactLayout;
	private LinearLayout renewContactLayout;

	private ProgressDialog mProgressDialog;
	TextView mCurrentTabView;
	ImageView select_backup_icon;

	/**
	 * Set only by the Cancel button of the upload bar and reset when a new bar opens; while true
	 * the upload result 102 is dropped, but the upload thread itself keeps running.
	 */
	private boolean isCancelBakupProgress;
	// 云备份信息
	TextView backup_phone;
	TextView backup_phone_num;
	TextView backup_phone_servernum;
	TextView backup_phone_time;
	TextView rew_backup_phone_time;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bakcontact);

		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("备份通讯录");
		// 云备份button
		antobackupContactLayout = (LinearLayout) findViewById(R.id.auto_backup_layout);
		antobackupContactLayout
				.setOnClickListener(autombackupContact);
		// 默认开关
		select_backup_icon = (ImageView) findViewById(R.id.select_backup_icon);
		BackupInfo backupInfo = new BackupInfo();
		// The switch image follows the saved auto-backup setting, which is loaded here, not the
		// in-memory default of a new BackupInfo.
		if (backupInfo.loadSelect_auto_backupicon(mContext)) {
			select_backup_icon.setImageResource(R.drawable.select_yes);
		} else {
			select_backup_icon.setImageResource(R.drawable.select_no);
		}
		backupContactLayout = (LinearLayout) findViewById(R.id.backup_layout);
		backupContactLayout.setOnClickListener(mbackupContact);
		renewContactLayout = (LinearLayout) findViewById(R.id.rew_backup_layout);
		renewContactLayout.setOnClickListener(mrenewContact);
		// 云备份页面
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		// An account id that is null or shorter than two characters counts as not logged in.
		if (mUserInfo.id_of_kc != null && mUserInfo.id_of_kc.length() >= 2) {
			refreshViewInfo();
			// With the switch on, doAutoBackUpContact still backs up only if its separate saved
			// flag is also set.
			if (backupInfo.loadSelect_auto_backupicon(mContext)) {
				doAutoBackUpContact();
			}
		} else {
			// 未登录则弹出对话框
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.lb_alter)
					.setMessage("备份通讯录请先登录!")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming sends the user to the login screen, passing this
									// class in the "class" extra, and closes this activity.
									Intent intent = new Intent();
									// 传递一个activity对象到登录界面
									intent.putExtra("class",
											BakContactActivity.class);
									intent.setClass(mContext, KClogin.class);
									// 以singleTop方式启动
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									mContext.startActivity(intent);
									finish();
								}
							})
					.setOnCancelListener(
							new android.content.DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling the dialog, for example with the back key, takes
									// the same route, so a user who is not logged in does not stay
									// on this screen.
									Intent intent = new Intent();
									// 传递一个activity对象到登录界面
									intent.putExtra("class",
											BakContactActivity.class);
									intent.setClass(mContext, KClogin.class);
									// 以singleTop方式启动
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									mContext.startActivity(intent);
									finish();

								}
							}).create().show();
		}
	}

	// 自动备份开关listener
	private View.OnClickListener autombackupContact = new View.OnClickListener() {
		public void onClick(View v) {
			// 判断真否需要自动备份设置
			BackupInfo backupInfo = new BackupInfo();
			Log.i("dd", "select_backup_icon="
					+ backupInfo.select_auto_backupicon);
			// The new value is the inverse of the saved one and is saved back, so each tap flips
			// the stored setting and the image matches it.
			if (backupInfo.loadSelect_auto_backupicon(mContext)) {
				backupInfo.select_auto_backupicon = false;
				select_backup_icon.setImageResource(R.drawable.select_no);
			} else {
				backupInfo.select_auto_backupicon = true;
				select_backup_icon.setImageResource(R.drawable.select_yes);
			}
			backupInfo.saveSelect_auto_backupicon(mContext);
		}
	};
	// 点击备份listener
	private View.OnClickListener mbackupContact = new View.OnClickListener() {
		public void onClick(View v) {
			// 发送show message 消息对话框
			Message msg = new Message();
			msg.what = MSG_ID_ShowBakUpDialog;
			mHandler.sendMessage(msg);

		}
	};
	// 恢复备份点击listener
	private View.OnClickListener mrenewContact = new View.OnClickListener() {
		public void onClick(View v) {

			// 发送show message 消息对话框
			Message msg = new Message();
			msg.what = MSG_ID_ShowRenewDialog;
			mHandler.sendMessage(msg);
		}
	};
	boolean flag = false;
	int progressPercent = 0;
	/**
	 * Milliseconds between 1% steps of the upload bar; refreshViewInfo replaces it with two ms per
	 * local contact, e.g. 300 contacts give 600 ms.
	 */
	private int progressDialogUpdateDelayTime = 500;

	/** 消息反馈，利用此Handler更新UI */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error or info result: both kinds of progress dialog are closed first so none stays
			// open behind the message.
			case MSG_ID_ShowMsgDialog:
				// 隐藏对话框
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (mProgressDialogBar != null) {
					mProgressDialogBar.dismiss();
					mProgressDialogBar = null;
				}
				// 显示对话框
				showMessageDialog(R.string.lb_alter,
						msg.getData().getString("msg"));
				break;
			case MSG_ID_ShowBakUpDialog:
				showYesNoDialog(R.string.lb_alter,
						R.string.bak_contact_bakup_query, new BackupBtnClickListener(),
						null);
				break;
			case MSG_ID_ShowRenewDialog:
				showYesNoDialog(R.string.lb_alter,
						R.string.bak_contact_renew_query, new RenewBtnClickListener(),
						null);
				break;
			// 显示进度对话框
			case MSG_PROGRESS_RENEWING:
				showProgressDialog(msg.what);
				break;
			case MSG_ID_CANCEL_PROGRESSDIALOG:
				dismissProgressDialog(msg.what);
				break;
			// progressDialogBar
			case 100:
				// Code 100 opens the upload bar for a manual backup, resets the cancel flag and
				// the percentage, then starts the 101 tick loop.
				if (mProgressDialog != null) {// 先把进度对话框消掉
					mProgressDialog.dismiss();
				}
				flag = true;
				isCancelBakupProgress = false;
				progressPercent = 0;
				mProgressDialogBar = new ProgressDialogBar(mContext);
				mProgressDialogBar.setTitle("上传通讯录");
				mProgressDialogBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialogBar.setMax(100);
				mProgressDialogBar.setButton2("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Nulling the bar ends the 101 loop at its next tick, and the
								// cancel flag makes the later 102 result be ignored.
								flag = false;
								/* User clicked Cancel */
								mProgressDialogBar.dismiss();
								mProgressDialogBar = null;
								isCancelBakupProgress = true;
							}
						});
				mProgressDialogBar.show();

				msg = new Message();
				msg.what = 101;
				mHandler.sendMessage(msg);
				break;
			case 101:// 更新progressDialogBar百分比
				// Percent rises by one per tick and stops at 99, because 98 still passes the test
				// and 99 does not; the bar closes only on a result message or a cancel.
				if (progressPercent <= 98) // 防止进度条一直走完，最多到99%
					progressPercent = progressPercent + 1;
				if (mProgressDialogBar != null) {
					mProgressDialogBar.setMessage(progressPercent + "%");
					mProgressDialogBar.setProgress(progressPercent);
					// Reposts itself while a bar exists; at the default 500 ms, reaching 99% takes
					// 99 ticks, about 49.5 s.
					mHandler.sendEmptyMessageDelayed(101,
							progressDialogUpdateDelayTime);
				}
				break;
			case 102:// 备份通讯录结果
			case 103:
				// 102 is the manual upload result and 103 the successful download result; both
				// close any progress dialog first.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (mProgressDialogBar != null) {
					mProgressDialogBar.dismiss();
					mProgressDialogBar = null;
				}
				// 查看取消标记
				if (isCancelBakupProgress && msg.what == 102) {
					return;
				}
				refreshViewInfo();
				// The download path sets isShowDialog to false, so it only refreshes; the upload
				// path sets it to true, so the server text is shown.
				if (msg.getData().getBoolean("isShowDialog")) {
					showMessageDialog(R.string.lb_alter,
							msg.getData().getString("msg"));
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 刷新控件显示内容
	 */
	public void refreshViewInfo() {
		// 云备份
		backup_phone = (TextView) findViewById(R.id.backup_phone);
		backup_phone_num = (TextView) findViewById(R.id.backup_phone_num);
		backup_phone_servernum = (TextView) findViewById(R.id.backup_phone_servernum);
		backup_phone_time = (TextView) findViewById(R.id.backup_phone_time);
		rew_backup_phone_time = (TextView) findViewById(R.id.rew_backup_phone_time);

		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		backup_phone.setText(mUserInfo.phonecard_number);
		// 通讯录备份
		BackupInfo backupInfo = new BackupInfo();
		backupInfo.loadBackup(mContext);
		backup_phone_num.setText(backupInfo.localNum + "人");
		// 进度条更新间隔随本地联系人数量变化
		if (backupInfo.localNum > 0) {
			progressDialogUpdateDelayTime = backupInfo.localNum * 2;
		}
		// A backup time longer than one character counts as an earlier backup, and then the server
		// count is shown only when positive; with no backup time it is shown as is, 0 included.
		if (backupInfo.backup_time.length() > 1) {
			backup_phone_time.setText(backupInfo.backup_time);
			if (backupInfo.serverNum > 0) {
				backup_phone_servernum.setText(backupInfo.serverNum + "人");
			}
		} else {
			backup_phone_servernum.setText(backupInfo.serverNum + "人");
		}
		// The restore time label is left as it is when no restore time has been saved.
		if (backupInfo.rew_backup_time.length() > 1) {
			rew_backup_phone_time.setText(backupInfo.rew_backup_time);
		}

	}

	/** 创建进度对话框 */
	private void showProgressDialog(int what) {
		// This dialog cannot be cancelled by the user; it closes only when the handler gets code
		// 0, 2, 100, 102 or 103.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		// Only MSG_PROGRESS_RENEWING sets a message, so any other code would show the spinner with
		// no text.
		switch (what) {
		case MSG_PROGRESS_RENEWING:
			mProgressDialog.setMessage(showDialog);
			break;
		}
		mProgressDialog.show();
	}

	/** 关闭进度对话框 */
	private void dismissProgressDialog(int what) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 创建是否对话框
	 * 
	 * @param title
	 *            提示标题
	 * @param message
	 *            提示内容
	 * @param yesBtnClickListener
	 *            确定按钮点击事件的响应
	 * @param noBtnClickListener
	 *            取消按钮点击事件的响应
	 */
	private void showYesNoDialog(int title, int message,
			DialogInterface.OnClickListener yesBtnClickListener,
			DialogInterface.OnClickListener noBtnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener, which both callers pass for the negative button, just closes the
		// dialog.
		builder.setPositiveButton("确定", yesBtnClickListener);
		builder.setNegativeButton("取消", noBtnClickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 创建显示提示信息对话框
	 * 
	 * @param title
	 *            提示标题
	 * @param message
	 *            提示内容
	 */
	private void showMessageDialog(int title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// Both buttons only close the dialog; neither starts any further action.
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 备份通讯录入口
	 * 
	 * @param isAutoBackUp
	 *            是否是自动备份
	 */
	private void doBackUpContact(boolean isAutoBackUp) {
		// Runs on a worker thread; for a manual backup the bar is opened by posting 100 to the
		// handler rather than from this thread.
		if (!isAutoBackUp) {// 手动备份时显示
			Message m = mHandler.obtainMessage();
			m.what = 100;
			mHandler.sendMessage(m);
		}
		UserInfo mUserInfo = new UserInfo();
		HttpTools mleon = new HttpTools();
		mUserInfo.loadUserInfo(mContext);
		// The contacts are read as one vCard string, and its length decides which branch runs
		// below.
		String vcard = mleon.readContacts(mContext);
		// An automatic backup with contacts sends them in the background and only logs the result,
		// with no dialog or view refresh.
		if (isAutoBackUp && vcard.length() > 0) {
			msgString = mleon.backup_contacts(mUserInfo, vcard, true, this);
			Log.i("BakContact", msgString);
		} else if (vcard.length() == 0) {
			// With no contacts, automatic and manual runs both end here with a message dialog; for
			// a manual run the bar is dismissed and the percentage reset.
			if (mProgressDialogBar != null) {
				mProgressDialogBar.dismiss();
			}
			progressPercent = 0;
			// 在进行通讯录备份时提示没有联系人
			sendShowDialogMessage(MSG_ID_ShowMsgDialog, "请确认联系人是否为空。");
			return;
		} else {
			// The manual result goes out as code 102 with isShowDialog true, so the handler closes
			// the bar, refreshes the view and shows the server text unless the user cancelled.
			msgString = mleon.backup_contacts(mUserInfo, vcard, false, this);
			// 发消息显示信息

			Message m = mHandler.obtainMessage();
			m.what = 102;
			Bundle b = new Bundle();
			b.putBoolean("isShowDialog", true);
			b.putString("msg", msgString);
			m.setData(b);

			mHandler.sendMessage(m);
		}
	}

	/**
	 * 如果开启自动备份任务.执行设定的任务
	 */
	public void doAutoBackUpContact() {
		UserInfo userinfo = new UserInfo();
		userinfo.loadisAutoBackUpContact(mContext);
		// The saved flag is cleared right after the thread starts, so each time the flag is set it
		// leads to one automatic backup, however often this screen opens.
		if (userinfo.isAutoBackUpContact) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					doBackUpContact(true);
				}
			}).start();
			userinfo.isAutoBackUpContact = false;
			userinfo.saveisAutoBackUpContact(mContext);
		}
	}

	/**
	 * 发送显示提示对话框的消息
	 * 
	 * @param messageId
	 *            消息类型
	 * @param msg
	 *            提示内容
	 */
	private void sendShowDialogMessage(int messageId, String msg) {
		// The text goes under the "msg" bundle key, which is the key the handler reads for code 0.
		Message m = mHandler.obtainMessage();
		m.what = messageId;
		Bundle b = new Bundle();
		b.putString("msg", msg);
		m.setData(b);
		mHandler.sendMessage(m);
	}

	/**
	 * 下载备份通讯录
	 */
	private void doRenewContact() {
		// Runs on a worker thread; showDialog is set before posting so the handler's dialog shows
		// the download text.
		Message msg = new Message();
		showDialog = "正在下载备份通讯录，请稍候......";
		msg.what = MSG_PROGRESS_RENEWING;
		mHandler.sendMessage(msg);
		UserInfo mUserInfo = new UserInfo();
		HttpTools mleon = new HttpTools();
		mUserInfo.loadUserInfo(mContext);
		// The return code picks the outcome: 0 success, -1 no backup data, -2 verification failed,
		// -4 brand ID not supported, any other value a contact read error.
		int retcode = mleon.renew_contacts(mUserInfo, mContext);
		// Two messages: msg closes the progress dialog on success, while m carries the final
		// result for every code.
		msg = mHandler.obtainMessage();
		Message m = mHandler.obtainMessage();
		Bundle b = new Bundle();
		switch (retcode) {
		case 0:
			// 成功关闭消息对话框
			msgString = "恢复通讯录成功";
			msg.what = MSG_ID_CANCEL_PROGRESSDIALOG;
			mHandler.sendMessage(msg);
			Intent importIntent = new Intent();
			try {
				// The downloaded file is handed to the contacts import screen, with the file path
				// chosen by whether an SD card is reported present.
				importIntent.setClassName("com.android.contacts",
						"com.android.contacts.ImportVCardActivity");
				if (mleon.isExistsSDcard()) {
					importIntent.setData(Uri.fromFile(new File(
							Resource.sdPath)));
				} else {
					importIntent.setData(Uri.fromFile(new File(
							Resource.datePath)));
				}

				startActivityForResult(importIntent, 0);
				// 刷新备份信息
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日 ");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				BackupInfo backupInfo = new BackupInfo();
				HttpTools httptools = new HttpTools();
				backupInfo.loadBackup(mContext);
				backupInfo.rew_backup_time = str;
				backupInfo.localNum = httptools.getContactsCount(mContext);
				backupInfo.saveLocalNum(mContext);
				backupInfo.saveRewBackupTime(mContext);
				msgString = "恢复通讯录成功";
				b.putBoolean("isShowDialog", false);
				m.what = 103;
			} catch (Exception e) {
				// Any exception here, such as the import activity not being found, turns the
				// success into an error dialog.
				msgString = "出现未知错误。请联系客服!!!";
				m.what = MSG_ID_ShowMsgDialog;
				e.printStackTrace();
			}
			break;

		case -1:// 无该用户备份数据
			m.what = MSG_ID_ShowMsgDialog;
			// 显示错误提示信息
			msgString = "无该用户备份数据";
			break;
		case -2:
			m.what = MSG_ID_ShowMsgDialog;
			// 显示错误提示信息
			msgString = "验证失败";
			break;
		case -4:
			m.what = MSG_ID_ShowMsgDialog;
			// 显示错误提示信息
			msgString = "品牌ID 不支持";
			break;
		default:
			m.what = MSG_ID_ShowMsgDialog;
			msgString = "联系人读取异常";
			break;
		}
		// 发消息显示信息
		b.putString("msg", msgString);
		m.setData(b);
		mHandler.sendMessage(m);
	}

	/**
	 * Description:备份通讯录事件
	 */
	private class BackupBtnClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The upload runs on a new thread so the dialog callback returns at once; its results
			// come back through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					doBackUpContact(false);
				}
			}).start();

		}
	}

	/**
	 * Description:恢复通讯录事件
	 */
	private class RenewBtnClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same pattern for the download; doRenewContact posts its own progress and result
			// messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					doRenewContact();
				}
			}).start();

		}
	}
}
