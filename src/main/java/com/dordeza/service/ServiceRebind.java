/*
 * Lets a logged-in user change the bound phone number in two steps on the shared login layout.
 * onCreate loads the stored user info, sends users without an id to the login screen, and relabels
 * the layout's fields for the new number, the password and a verification code. The get-code
 * button calls ReBind1 with the typed password and new number. The confirm button calls Rebind2
 * with the stored password and the typed code. Both run on worker threads that put the text to
 * show into msgString and then send mHandler a message. Its what value picks either a plain dialog
 * or a success toast that returns to KC2011's phone tab.
 */
package com.dordeza.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeza.KC2011;
import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;

public class ServiceRebind extends Activity {
	private TextView mTextView_title;
	private TextView mTextView_acount;
	private EditText mEditText_newnumber;
	private TextView mTextView_pwd;
	private EditText mEditText_pwd;
	private Button mGetValidate;
	private EditText mEditText_code;
	private TextView mTextView_recomand;
	private TextView mTextView_justGone;
	private Spinner mSpinner_justGone;
	private Button mComfirmRebind;
	Context mcontxt = this;
	/**
	 * Message codes: MSG_SHOW_DIALOG keeps the user on this screen, and MSG_SHOW_OK_RETURN leaves
	 * it after a confirmed change.
	 */
	private final int MSG_SHOW_DIALOG = 0;
	private final int MSG_SHOW_OK_RETURN = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		mUserInfo = new UserInfo();
		if (mUserInfo != null) {
			mUserInfo.loadUserInfo(mcontxt);
			oldPhonenumber = mUserInfo.phonecard_number;
		}
		// An id that is null or shorter than 2 characters counts as not logged in, so the user is
		// sent to KClogin and this activity is finished.
		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() < 2) {
			Toast.makeText(this, "绑定手机请先登录!", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this, KClogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		mTextView_title = (TextView) findViewById(R.id.titile);

		// The field ends up holding the tips view, which carries the instructions and the old
		// number.
		mTextView_title = (TextView) findViewById(R.id.tips);
		mTextView_title
				.setText("提示：此手机号用于寻找密码使用，请使用能接收短信的手机号，修改手机号需验证码。\n\n原绑定手机号: "
						+ ((oldPhonenumber == null || oldPhonenumber
								.equals("")) ? "" : oldPhonenumber));
		mTextView_title.setVisibility(View.VISIBLE);

		mTextView_acount = (TextView) findViewById(R.id.v_acount);
		mTextView_acount.setText("新手机号: ");
		mTextView_acount.setVisibility(View.VISIBLE);

		mEditText_newnumber = (EditText) findViewById(R.id.e_acount);
		mEditText_newnumber.setVisibility(View.VISIBLE);

		mTextView_pwd = (TextView) findViewById(R.id.v_password);
		mTextView_pwd.setText(getResources().getString(R.string.mypasswd));
		mTextView_pwd.setVisibility(View.VISIBLE);
		mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
		mEditText_pwd.setVisibility(View.VISIBLE);
		// The layout's login button becomes the get-code button for step one.
		mGetValidate = (Button) findViewById(R.id.e_login);
		mGetValidate.setVisibility(View.VISIBLE);
		mGetValidate.setText("获取验证码");
		mGetValidate.setOnClickListener(mGetValidateCode);

		mTextView_recomand = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_recomand.setText("\n\n>>>>>>已收到验证码\n请在下方输入收到的验证码: ");
		mTextView_recomand.setVisibility(View.VISIBLE);
		mEditText_code = (EditText) findViewById(R.id.e_validate);
		mEditText_code.setVisibility(View.VISIBLE);

		mTextView_justGone = (TextView) findViewById(R.id.v_showmoreinfo);
		mTextView_justGone.setVisibility(View.GONE);
		mSpinner_justGone = (Spinner) findViewById(R.id.spinner_package);
		mSpinner_justGone.setVisibility(View.GONE);
		// The layout's register button becomes the confirm button for step two.
		mComfirmRebind = (Button) findViewById(R.id.e_register);
		mComfirmRebind.setVisibility(View.VISIBLE);
		mComfirmRebind.setOnClickListener(mComfirmRebindAcount);
		mComfirmRebind.setText("确认更改");

	}

	UserInfo mUserInfo;
	/**
	 * Written by the worker threads just before they send a message; handleMessage shows it in the
	 * dialog or the toast.
	 */
	private String msgString = null;
	private String oldPhonenumber = null;
	/**
	 * Built on the main thread during construction, so handleMessage runs on the main looper and
	 * may show dialogs and start activities.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Shows msgString. The button only closes the dialog, so the user can correct the
			// input and retry.
			case MSG_SHOW_DIALOG:
				new AlertDialog.Builder(mcontxt)
						.setTitle(R.string.title_tip)
						.setMessage(msgString)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
				break;
			// Success path: shows the server's text as a toast, opens KC2011 on "tabs_phone" and
			// closes this screen.
			case MSG_SHOW_OK_RETURN:
				Toast.makeText(mcontxt, msgString, Toast.LENGTH_LONG).show();
				Intent intent3 = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("opentab", "tabs_phone");
				intent3.putExtras(mBundle);
				intent3.setClass(mcontxt, KC2011.class);
				startActivity(intent3);
				finish();
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener mGetValidateCode = new View.OnClickListener() {

		public void onClick(View v) {

			new Thread(new Runnable() {
				// These Runnable fields are set when the Runnable is constructed on the main
				// thread, so the input texts are read before the worker starts.
				String acount = mUserInfo.id_of_kc;
				String pwd = mEditText_pwd.getText().toString();
				String newphonenumber = mEditText_newnumber.getText()
						.toString();

				public void run() {
					Long startTime = System.currentTimeMillis();
					Resource.appendJsonAction(
							Resource.action_1091,
							System.currentTimeMillis() - startTime);
					Message msg = new Message();

					// The new number must have at least 5 characters, and a password must be
					// typed, before any request is sent.
					if (newphonenumber != null
							&& newphonenumber.length() >= 5) {
						if (pwd == null
								|| pwd.length() < 1) {
							msgString = "请输入密码!";
							msg.what = MSG_SHOW_DIALOG;
							mHandler.sendMessage(msg);
						} else {
							HttpTools mleon = new HttpTools();
							// Preset failure text, so that an exception or a missing reason still
							// shows a failure message.
							msgString = Resource.reeaon_fail;
							try {
								JSONObject jObj = null;
								jObj = mleon.ReBind1(acount, pwd, mleon
										.isWifi(mcontxt), newphonenumber);
								Resource
										.appendJsonAction(
												Resource.action_2092,
												System.currentTimeMillis()
														- startTime);
								// A null reply from ReBind1 makes this call throw, and the generic
								// catch leaves msgString at the preset failure text.
								Object gObjtemp = jObj.get("result");
								if (gObjtemp != null) {
									int gresult = Integer.valueOf(gObjtemp
											.toString());
									// Both branches show the server's reason. This step only
									// requests a code, so no user info changes here.
									switch (gresult) {
									case 0:

										try {
											gObjtemp = jObj.get("reason");
											if (gObjtemp != null) {
												msgString = gObjtemp.toString();
											}
										} catch (Exception e3) {
											msgString = Resource.reeaon_fail;
											e3.printStackTrace();
										}

										break;
									default:
										try {
											gObjtemp = jObj.get("reason");
											if (gObjtemp != null) {
												msgString = gObjtemp.toString();
											}
										} catch (Exception e2) {
											msgString = Resource.reeaon_fail;
											e2.printStackTrace();
										}
										break;
									}
								} else {
									msgString = Resource.reeaon_fail;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Step one always ends in a dialog, whatever the outcome.
							msg.what = MSG_SHOW_DIALOG;
							mHandler.sendMessage(msg);
						}

					} else {
						msgString = "请输入新手机号";
						msg.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	};

	private View.OnClickListener mComfirmRebindAcount = new View.OnClickListener() {

		public void onClick(View v) {
			new Thread(new Runnable() {

				String acount = mUserInfo.id_of_kc;
				// Unlike step one, the password comes from the stored user info, not from the
				// password field.
				String pwd = mUserInfo.password_of_kc;
				String validatecode = mEditText_code.getText().toString();
				String newphonenumber = mEditText_newnumber.getText().toString();

				public void run() {
					Long startTime = System.currentTimeMillis();
					Resource.appendJsonAction(
							Resource.action_1093,
							System.currentTimeMillis() - startTime);
					Message msg = new Message();
					// The empty-code check runs on the worker thread, before any request is sent.
					if (validatecode == null || validatecode.length() < 1) {
						msgString = "请输入验证码";
						msg.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(msg);
					} else {
						msgString = Resource.reeaon_fail;
						int callOK = 0;
						JSONObject jObj = null;
						HttpTools mleon = new HttpTools();
						// A null reply from Rebind2 makes jObj.get throw below. The catch then
						// leaves the preset failure text for the dialog.
						jObj = mleon.Rebind2(acount, pwd, mleon
								.isWifi(mcontxt), validatecode);
						Resource.appendJsonAction(
								Resource.action_2094,
								System.currentTimeMillis() - startTime);
						try {
							Object gObjtemp = jObj.get("result");
							if (gObjtemp != null) {
								callOK = Integer.valueOf(gObjtemp.toString());
								switch (callOK) {
								case 0:
									// Only result 0 saves the new number in the user info and sends
									// MSG_SHOW_OK_RETURN. The return stops the dialog message at
									// the end from also being sent.
									mUserInfo.answer = newphonenumber;
									mUserInfo.phonecard_number = newphonenumber;
									mUserInfo.saveUserInfo(mcontxt);
									try {
										gObjtemp = jObj.get("reason");
										if (gObjtemp != null) {
											msgString = gObjtemp.toString();
										}
									} catch (Exception e2) {
										msgString = Resource.reeaon_fail;
										e2.printStackTrace();
									}
									msg.what = MSG_SHOW_OK_RETURN;
									mHandler.sendMessage(msg);
									return;
								default:
									try {
										gObjtemp = jObj.get("reason");
										if (gObjtemp != null) {
											msgString = gObjtemp.toString();
										}
									} catch (Exception e3) {
										msgString = Resource.reeaon_fail;
										e3.printStackTrace();
									}
									break;

								}
							} else {
								msgString = Resource.reeaon_fail;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

						// Reached for nonzero results, a missing result or an exception, and shows
						// msgString in a dialog.
						msg.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	};

}
