/*
 * Turns the shared login layout into a balance screen and queries the server for the signed-in
 * account as soon as it opens. onCreate hides the account and password inputs, turns two buttons
 * into recharge and bill-lookup actions, and calls QueryMenoy. QueryMenoy loads the stored user
 * info. Without a usable id it shows a dialog that leads to the login screen; otherwise it shows a
 * progress dialog and runs the request on a worker thread. That thread sends a Message to
 * mHandler, which dismisses mProgress and writes either the balance details or an error text into
 * the tips view.
 */
package com.dordeza.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeza.KC2011;
import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;

public class ServiceQueryMoney extends Activity {
	/**
	 * Log tag passed to CustomLog in the handler and the query thread.
	 */
	private final String TAG = "ServiceQueryMenoy";
	private Button mMoreInfoAboutBill;
	private TextView mTextView_title;
	private TextView mTextView_tips;
	private LinearLayout mLinearLayout1;
	private LinearLayout mLinearLayout2;
	private Button mLogin;
	private EditText mEditText_acount;
	private EditText mEditText_pwd;
	private TextView mTextView_showinforegister;
	private Button mRegister;
	private static final double COSTS_MONEY_ONE_MINUTE = 0.1;
	/**
	 * The activity itself, used as the Context for dialogs, intents and loading user info.
	 */
	Context mcontext = this;
	/**
	 * Created and shown only on the query branch of QueryMenoy; handleMessage dismisses it, so a
	 * message is expected only after that branch ran.
	 */
	ProgressDialog mProgress;
	boolean mHasQuery = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);

		mTextView_title = (TextView) findViewById(R.id.titile);
		mTextView_tips = (TextView) findViewById(R.id.tips);
		// Placeholder tips text that stays until handleMessage replaces it with the result.
		mTextView_tips.setText("正在查询余额...");
		mLinearLayout1 = (LinearLayout) findViewById(R.id.sublistacountpwd);
		// Hides the account and password rows of the shared login layout, so only the tips text
		// and the two buttons remain.
		mLinearLayout1.setVisibility(View.GONE);
		mLinearLayout2 = (LinearLayout) findViewById(R.id.sublistacountpwd2);
		mLinearLayout2.setVisibility(View.GONE);

		mLogin = (Button) findViewById(R.id.e_login);
		mEditText_acount = (EditText) findViewById(R.id.e_acount);
		mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
		mLogin.setVisibility(View.GONE);
		mEditText_acount.setVisibility(View.GONE);
		mEditText_pwd.setVisibility(View.GONE);

		mTextView_showinforegister = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_showinforegister.setVisibility(View.GONE);
		mRegister = (Button) findViewById(R.id.e_register);
		// The layout's register button becomes the recharge button.
		mRegister.setText("立即充值");
		mRegister.setOnClickListener(mRegisterListener);
		mMoreInfoAboutBill = ((Button) findViewById(R.id.e_packageinfo));
		mMoreInfoAboutBill.setVisibility(View.VISIBLE);
		mMoreInfoAboutBill.setText("查询话单");
		mMoreInfoAboutBill.setOnClickListener(mGotoWebQueryBill);
		// The query starts at once, every time the activity is created.
		QueryMenoy();
	}

	/**
	 * Opens KC2011 with "opentab" set to "tabs_recharge" so it shows its recharge tab.
	 * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing KC2011, and finish closes this
	 * screen.
	 */
	private View.OnClickListener mRegisterListener = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent3 = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("opentab", "tabs_recharge");
			intent3.putExtras(mBundle);
			intent3.setClass(mcontext, KC2011.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);

			finish();
		}
	};

	private View.OnClickListener mGotoWebQueryBill = new View.OnClickListener() {

		public void onClick(View v) {
			// The two time readings are taken back to back, so action_1073 is logged with a
			// duration near zero; it records the tap rather than timing any work.
			Long startTime = System.currentTimeMillis();
			Resource.appendJsonAction(Resource.action_1073,
					System.currentTimeMillis() - startTime);
			Intent intent = new Intent(ServiceQueryMoney.this,
					CheckPhoneBillActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler binds
	 * to the main looper and handleMessage can touch views.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			mProgress.dismiss();
			String balance = "";
			String valid_date = "";
			String vip_validtime = "";
			// A message without this key comes from a null server reply and ends in the
			// network-error text at the bottom.
			String getStr = msg.getData().getString("JSONObject");
			CustomLog.i(TAG, "getblance,getStr:" + getStr);

			// Reloads the stored user info so that the account id shown is the current one.
			UserInfo mUserInfo = new UserInfo();
			if (mUserInfo != null) {
				mUserInfo.loadUserInfo(mcontext);
			}
			if (getStr != null) {
				try {
					JSONObject jObj = new JSONObject(getStr);
					Object gObjtemp = jObj.get("result");
					if (gObjtemp != null) {
						// A non-numeric result makes Integer.valueOf throw NumberFormatException,
						// which the generic catch below turns into the query-error text.
						int gresult = Integer.valueOf(gObjtemp.toString());
						String ShowText = "查询出错！";
						CustomLog.i(TAG, "========查询余额:=========" + gresult);
						switch (gresult) {
						case 0:
							mHasQuery = true;
							gObjtemp = jObj.get("return_string");
							if (gObjtemp != null) {
								gObjtemp.toString();
							}
							gObjtemp = jObj.get("balance_info");
							if (gObjtemp != null) {
								// Stored in the shared Resource field. If the key yields null, the
								// line that builds the text shows whatever Resource.balanceInfo
								// held before.
								Resource.balanceInfo = gObjtemp.toString();
							}
							gObjtemp = jObj.get("valid_date");
							if (gObjtemp != null) {
								valid_date = gObjtemp.toString();
							}
							gObjtemp = jObj.get("vip_validtime");
							if (gObjtemp != null) {
								vip_validtime = gObjtemp.toString();
							}
							gObjtemp = jObj.get("balance");
							if (gObjtemp != null) {
								balance = gObjtemp.toString();
							}
							ShowText = "查询余额\n";
							ShowText += "账号:" + mUserInfo.id_of_kc + "\n";
							ShowText += "总账户余额:" + balance + "\n";
							ShowText += "(其中:" + Resource.balanceInfo + ")\n";
							// Keeps valid_date up to two characters before its first ':', dropping
							// a trailing time. For example, "X 10:30" gives index 4, so "X " is
							// kept. Without such a ':' the date is shown whole.
							ShowText += "账户余额有效期:"
									+ (valid_date.indexOf(':') < 2 ? valid_date : valid_date.substring(0,
											valid_date.indexOf(':') - 2)) + "\n";
							ShowText += "VIP有效期:" + vip_validtime + "\n";
							break;
						// Any nonzero result shows the server's reason text. If reading it throws,
						// a server-busy message is shown instead.
						default:
							try {
								gObjtemp = jObj.get("reason");
								if (gObjtemp != null) {
									ShowText = gObjtemp.toString();
									CustomLog.i(TAG, "reason:" + ShowText);
								}
							} catch (Exception e2) {
								ShowText = "服务器异常,请稍后再试！";
								e2.printStackTrace();
							}
							break;
						}
						mTextView_tips.setText(ShowText);
					} else {
						mTextView_tips.setText("查询出错!");
					}

				} catch (JSONException e) {
					mTextView_tips.setText("查询出错!");
					e.printStackTrace();
				} catch (Exception e) {
					mTextView_tips.setText("查询出错!");
					e.printStackTrace();
				}
			} else {
				// Null payload: shows the network-error string resource.
				mTextView_tips.setText(R.string.querynetworkerror);
			}
		}
	};

	/**
	 * Treats an id that is null or shorter than 2 characters as not logged in. Otherwise it copies
	 * the credentials into finals so the worker thread can use them.
	 */
	public void QueryMenoy() {

		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontext);
		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() < 2) {
			mTextView_tips.setText("请您重新查询！");
			// Confirming and cancelling the dialog do the same thing. Each opens KClogin with this
			// class under "class" and SINGLE_TOP, then finishes this activity.
			new AlertDialog.Builder(mcontext)
					.setTitle(R.string.title_tip)
					.setMessage("查询余额请先登录!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent intent = new Intent();
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("class",
											ServiceQueryMoney.class);
									intent.putExtras(mBundle);
									intent.setClass(mcontext, KClogin.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									mcontext.startActivity(intent);

									finish();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("class",
									ServiceQueryMoney.class);
							intent.putExtras(mBundle);
							intent.setClass(mcontext, KClogin.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							mcontext.startActivity(intent);

							finish();
						}
					}).show();
		} else {
			mProgress = new ProgressDialog(mcontext);
			mProgress.setMessage("正在查询，请稍候...");
			mProgress.show();

			final String acount = mUserInfo.id_of_kc;
			final String pwd = mUserInfo.password_of_kc;
			final String thePhoneNumber = mUserInfo.phonecard_number;
			CustomLog.i(TAG, "acount" + acount
					+ ",thePhonePhoneNumber" + thePhoneNumber);
			// action_1071 is logged at once. action_2072 is logged after QueryMoney returns, so
			// its duration covers the network request.
			new Thread(new Runnable() {
				public void run() {
					Long startTime = System.currentTimeMillis();
					Resource.appendJsonAction(
							Resource.action_1071, System
									.currentTimeMillis()
									- startTime);

					// An empty Message is sent when the reply is null, and handleMessage reads
					// that as a network failure.
					Message msg = new Message();
					HttpTools mleon = new HttpTools();
					JSONObject jObj = null;
					jObj = mleon.QueryMoney(acount, pwd, mleon
							.isWifi(mcontext));
					Resource.appendJsonAction(
							Resource.action_2072, System
									.currentTimeMillis()
									- startTime);
					if (jObj != null) {
						CustomLog.i(TAG, jObj.toString());
						Bundle bundleJSON = new Bundle();
						bundleJSON.putString("JSONObject", jObj.toString());
						bundleJSON.putString("PhoneNumber", thePhoneNumber);
						bundleJSON.putString("kcid", acount);
						msg.setData(bundleJSON);
					}
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}
}
