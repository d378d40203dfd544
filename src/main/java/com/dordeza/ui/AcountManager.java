/*
 * Shows a screen of tappable rows and turns touches on those rows into navigation. Each row is a
 * LinearLayout with a left icon, a right arrow and a label. onCreate inflates the layout, and
 * setupControlers looks up the rows and registers this activity as their touch listener. onTouch
 * then shows a pressed background on ACTION_DOWN and restores it on ACTION_CANCEL; on ACTION_UP it
 * restores it, logs an analytics event for most rows and opens another activity, a web page, the
 * dialer or the contact screen. setPhoneNumber sends a request on a worker thread and reports back
 * through mHandler on the UI thread, with the shared msgString carrying the result text between
 * them; the back key asks for confirmation, then broadcasts close actions, starts a service and
 * finishes.
 */
package com.dordeza.ui;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.recharge.RechargePackageInfo;
import com.dordeza.service.AboutInfo;
import com.dordeza.service.CheckPhoneBillActivity;
import com.dordeza.service.ContactUSActivity;
import com.dordeza.service.KcMakeMoneyActivity;
import com.dordeza.service.SaveMoneyNoticeActivity;
import com.dordeza.service.ServiceGetPwd;
import com.dordeza.service.ServicePackageInfo;
import com.dordeza.service.ServiceQueryMoney;
import com.dordeza.service.ServiceRebind;
import com.dordeza.service.ServiceSignIn;
import com.dordeza.service.UpdatePwdActivity;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.MD5;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Properties;

public class AcountManager extends Activity implements View.OnTouchListener {
	private final String ITEM_ICON = "icon";
	private final String ITEM_TEXT = "text";
	private int nListClickedPos = -1;

	/**
	 * Each menu row is held as four views: the LinearLayout that receives touches, two ImageViews
	 * of which the second is the right-hand arrow swapped between set_jt and set_jt_sel while
	 * pressed, and the label TextView.
	 */
	LinearLayout account_refresh_layout;
	ImageView maccount_refreshImageView1;
	ImageView maccount_refreshImageView2;
	TextView maccount_refreshTextView;

	LinearLayout account_setting_layout;
	ImageView mAccountSettingImageView1;
	ImageView mAccountSettingImageView2;
	TextView mAccountSettingTextView;

	LinearLayout account_selectmoney_layout;
	ImageView maccount_selectmoneyImageView1;
	ImageView maccount_selectmoneyImageView2;
	TextView maccount_selectmoneyTextView;

	LinearLayout account_selectsingle_layout;
	ImageView maccount_selectsingleImageView1;
	ImageView maccount_selectsingleImageView2;
	TextView maccount_selectsingleTextView;

	LinearLayout account_forqqlayout;
	ImageView maccount_forqqImageView1;
	ImageView maccount_forqqImageView2;
	TextView maccount_forqqTextView;

	
	
	LinearLayout findpwd_layout;
	ImageView mfindpwdImageView1;
	ImageView mfindpwdImageView2;
	TextView mfindpwdTextView;
	
	
	
	LinearLayout account_updatepwd_layout;
	ImageView maccount_updatepwdImageView1;
	ImageView maccount_updatepwdImageView2;
	TextView maccount_updatepwdTextView;


	LinearLayout signing_layout;
	ImageView maccount_signingImageView1;
	ImageView maccount_signingImageView2;
	TextView maccount_signingTextView;

	LinearLayout bindcall_layout;
	ImageView mbindcallImageView1;
	ImageView mbindcallImageView2;
	TextView mbindcallTextView;

	LinearLayout favourate_layout;
	ImageView mfavourateImageView1;
	ImageView mfavourateImageView2;
	TextView mfavourateTextView;

	LinearLayout tariff_layout;
	ImageView mtariffImageView1;
	ImageView mtariffImageView2;
	TextView mtariffTextView;

	LinearLayout setting_recharge_layout;
	ImageView msetting_rechargeImageView1;
	ImageView msetting_rechargeImageView2;
	TextView msetting_rechargeTextView;

	LinearLayout makemoeny_layout;
	ImageView mmakemoenyImageView1;
	ImageView mmakemoenyImageView2;
	TextView mmakemoenyTextView;

	LinearLayout updateincall_layout;
	ImageView mupdateincallImageView1;
	ImageView mupdateincallImageView2;
	TextView mupdateincallTextView;

	LinearLayout upgrade_layout;
	ImageView mupgradeImageView1;
	ImageView mupgradeImageView2;
	TextView mupgradeTextView;

	LinearLayout help_layout;
	ImageView mhelpImageView1;
	ImageView mhelpImageView2;
	TextView mhelpTextView;

	LinearLayout hotline_layout;
	ImageView mhotlineImageView1;
	ImageView mhotlineImageView2;
	TextView mhotlineTextView;

	LinearLayout guanwang_layout;
	ImageView mguanwangImageView1;
	ImageView mguanwangImageView2;
	TextView mguanwangTextView;

	LinearLayout backup_contact_layout;
	ImageView mbackup_contactImageView1;
	ImageView mbackup_contactImageView2;
	TextView mbackup_contactTextView;
	Button mbackup_prompt_img;

	private MainListAdapter mListAdapter;

	/**
	 * Created in onCreate and used by mHandler to show the result text of setPhoneNumber.
	 */
	CustomToast mToast;
	/**
	 * Field initializers run while the activity is constructed, so this holds the activity itself;
	 * it serves as the Context for analytics, UserInfo and the exit dialog.
	 */
	private Context mContext = this;

	/**
	 * Replaced by each showProgressDialog call and dismissed by mHandler when a result message
	 * arrives; it is built non-cancelable, so in this code only those result messages close it.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * The handler's what values share one numbering: 0 opens the progress dialog, 1 reports a
	 * parsed server reply and 2 reports that no reply came back.
	 */
	private static final int MSG_PROGRESS_SET_PHONE_NUMBER = 0;

	// Handler
	private static final int OPERATION_SET_PHONE_NUMBER = 1;
	private static final int OPERATION_SET_PHONE_NUMBER_FAILED = 2;

	/**
	 * Title bar text view, filled in onCreate.
	 */
	TextView mCurrentTabView;

	private final String TAG = "AcountManager";

	/**
	 * Result text written by the worker thread in setPhoneNumber before it posts
	 * OPERATION_SET_PHONE_NUMBER, and read by mHandler to fill the toast; it is null until the
	 * first request.
	 */
	private String msgString = null;

	private TextView mTextView;

	/**
	 * Must run after setContentView, because every findViewById here searches the inflated layout;
	 * an id that is not found returns null, and the following setOnTouchListener call would throw.
	 */
	private void setupControlers() {

		account_refresh_layout = (LinearLayout) findViewById(R.id.account_refresh);
		maccount_refreshImageView1 = (ImageView) findViewById(R.id.account_refresh_img_tag);
		maccount_refreshImageView2 = (ImageView) findViewById(R.id.account_refresh_img_tag_right);
		maccount_refreshTextView = (TextView) findViewById(R.id.account_refresh_text);
		// Registering this activity routes press, release and cancel for the row into onTouch,
		// which tells rows apart by the layout's id.
		account_refresh_layout.setOnTouchListener(this);

		account_setting_layout = (LinearLayout) findViewById(R.id.setting_account);
		mAccountSettingImageView1 = (ImageView) findViewById(R.id.account_setting_img_tag);
		mAccountSettingImageView2 = (ImageView) findViewById(R.id.account_setting_img_tag_right);
		mAccountSettingTextView = (TextView) findViewById(R.id.account_setting_text);
		account_setting_layout.setOnTouchListener(this);

		account_selectmoney_layout = (LinearLayout) findViewById(R.id.account_selectmoney);
		maccount_selectmoneyImageView1 = (ImageView) findViewById(R.id.account_selectmoney_img_tag);
		maccount_selectmoneyImageView2 = (ImageView) findViewById(R.id.account_selectmoney_img_tag_right);
		maccount_selectmoneyTextView = (TextView) findViewById(R.id.account_selectmoney_text);
		account_selectmoney_layout.setOnTouchListener(this);

		account_selectsingle_layout = (LinearLayout) findViewById(R.id.account_selectsingle);
		maccount_selectsingleImageView1 = (ImageView) findViewById(R.id.account_selectsingle_img_tag);
		maccount_selectsingleImageView2 = (ImageView) findViewById(R.id.account_selectsingle_img_tag_right);
		maccount_selectsingleTextView = (TextView) findViewById(R.id.account_selectsingle_text);
		account_selectsingle_layout.setOnTouchListener(this);

		// ==============qq联系我们===================
		account_forqqlayout = (LinearLayout) findViewById(R.id.account_forqq);
		maccount_forqqImageView1 = (ImageView) findViewById(R.id.account_forqq_img_tag);
		maccount_forqqImageView2 = (ImageView) findViewById(R.id.account_forqq_img_tag_right);
		maccount_forqqTextView = (TextView) findViewById(R.id.account_forqq_text);
		account_forqqlayout.setOnTouchListener(this);

		// Defaults to no, so a missing asset, a load error or an absent key all lead to the row
		// being hidden below.
		String Gversionforqq = "no";
		try {

			Properties properties = new Properties();
			InputStream in = this.getAssets().open("config.properties");
			properties.load(in);
			in.close();
			// The comparison below is exact and case-sensitive: only the literal value no hides
			// the row, while any other value, such as yes or No, keeps it visible.
			Gversionforqq = properties.getProperty("versionforqq", "no");

		} catch (Exception e) {
			e.printStackTrace();
		}


		if (Gversionforqq.equals("no")) {
			// GONE removes the row from the layout as well as hiding it, so the rows around it
			// close the gap.
			account_forqqlayout.setVisibility(View.GONE);
		}
		
		
		
		

			// Same pattern as the other rows: look up the layout, both images and the label, then
			// route the row's touches to onTouch.
			findpwd_layout = (LinearLayout) findViewById(R.id.findpwd);
			mfindpwdImageView1 = (ImageView) findViewById(R.id.findpwd_img_tag);
			mfindpwdImageView2 = (ImageView) findViewById(R.id.findpwd_img_tag_right);
			mfindpwdTextView = (TextView) findViewById(R.id.findpwd_text);
			findpwd_layout.setOnTouchListener(this);

		

		account_updatepwd_layout = (LinearLayout) findViewById(R.id.updatepwd);
		maccount_updatepwdImageView1 = (ImageView) findViewById(R.id.updatewd_img_tag);
		maccount_updatepwdImageView2 = (ImageView) findViewById(R.id.updatewd_img_tag_right);
		maccount_updatepwdTextView = (TextView) findViewById(R.id.updatewd_text);
		account_updatepwd_layout.setOnTouchListener(this);

	

		signing_layout = (LinearLayout) findViewById(R.id.signin);
		maccount_signingImageView1 = (ImageView) findViewById(R.id.account_selectmoney_img_tag);
		maccount_signingImageView2 = (ImageView) findViewById(R.id.account_selectmoney_img_tag_right);
		maccount_signingTextView = (TextView) findViewById(R.id.account_selectmoney_text);
		signing_layout.setOnTouchListener(this);

		
		

		bindcall_layout = (LinearLayout) findViewById(R.id.bindcall);
		mbindcallImageView1 = (ImageView) findViewById(R.id.bindcall_img_tag);
		mbindcallImageView2 = (ImageView) findViewById(R.id.bindcall_img_tag_right);
		mbindcallTextView = (TextView) findViewById(R.id.bindcall_text);
		bindcall_layout.setOnTouchListener(this);

	
		
		
		
		favourate_layout = (LinearLayout) findViewById(R.id.favourate);
		mfavourateImageView1 = (ImageView) findViewById(R.id.favourate_img_tag);
		mfavourateImageView2 = (ImageView) findViewById(R.id.favourate_img_tag_right);
		mfavourateTextView = (TextView) findViewById(R.id.favourate_text);
		favourate_layout.setOnTouchListener(this);

      
		
		

		tariff_layout = (LinearLayout) findViewById(R.id.tariff);
		mtariffImageView1 = (ImageView) findViewById(R.id.tariff_img_tag);
		mtariffImageView2 = (ImageView) findViewById(R.id.tariff_img_tag_right);
		mtariffTextView = (TextView) findViewById(R.id.tariff_text);
		tariff_layout.setOnTouchListener(this);

		
		
		
		setting_recharge_layout = (LinearLayout) findViewById(R.id.setting_recharge);
		msetting_rechargeImageView1 = (ImageView) findViewById(R.id.setting_recharge_img_tag);
		msetting_rechargeImageView2 = (ImageView) findViewById(R.id.setting_recharge_img_tag_right);
		msetting_rechargeTextView = (TextView) findViewById(R.id.setting_recharge_text);
		setting_recharge_layout.setOnTouchListener(this);

		
		
		
		
		
		makemoeny_layout = (LinearLayout) findViewById(R.id.makemoeny);
		mmakemoenyImageView1 = (ImageView) findViewById(R.id.makemoeny_img_tag);
		mmakemoenyImageView2 = (ImageView) findViewById(R.id.makemoeny_img_tag_right);
		mmakemoenyTextView = (TextView) findViewById(R.id.makemoeny_text);
		makemoeny_layout.setOnTouchListener(this);

		
		
		
		help_layout = (LinearLayout) findViewById(R.id.help);
		mhelpImageView1 = (ImageView) findViewById(R.id.help_img_tag);
		mhelpImageView2 = (ImageView) findViewById(R.id.help_img_tag_right);
		mhelpTextView = (TextView) findViewById(R.id.help_text);
		help_layout.setOnTouchListener(this);
		
		

		hotline_layout = (LinearLayout) findViewById(R.id.hotline);
		mhotlineImageView1 = (ImageView) findViewById(R.id.hotline_img_tag);
		mhotlineImageView2 = (ImageView) findViewById(R.id.hotline_img_tag_right);
		mhotlineTextView = (TextView) findViewById(R.id.hotline_text);
		hotline_layout.setOnTouchListener(this);

		
		
		guanwang_layout = (LinearLayout) findViewById(R.id.guanwang);
		mguanwangImageView1 = (ImageView) findViewById(R.id.guanwang_img_tag);
		mguanwangImageView2 = (ImageView) findViewById(R.id.guanwang_img_tag_right);
		mguanwangTextView = (TextView) findViewById(R.id.guanwang_text);
		guanwang_layout.setOnTouchListener(this);

	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set first because the title lookup and setupControlers both search it for
		// their views.
		setContentView(R.layout.layout_setting);
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		// The title bar text is set here once; nothing else in this class changes it.
		mCurrentTabView.setText("更多");

		mToast = new CustomToast(this);
		// mToast is created before the rows are wired, so it already exists when any later handler
		// message needs it.
		setupControlers();

	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the foreground, so the analytics event counts every
		// visit, not just the first creation.
		Log.i(TAG, "acountManagerResume");
		MobclickAgent.onEvent(mContext, "userMoreTab");
		super.onResume();
	}

	/* 联系我们 */
	public void contactUs() {
		// Opened from the qq row on ACTION_UP; an explicit intent to ContactUSActivity with no
		// extras.
		Intent intent = new Intent();
		intent.setClass(this, ContactUSActivity.class);
		startActivity(intent);
	}

	/**
	 * set phone number
	 * 
	 * @param phoneNumber
	 */
	private void setPhoneNumber(final String phoneNumber) {

		// Sends the request off the UI thread and touches no views itself; it only stores
		// msgString and posts a what value, leaving the toast and dialog to mHandler. The dialog
		// opens only on a what 0 message, which this method does not send.
		CustomLog.i(TAG, "AccountManager.setPhoneNumber(final String phoneNumber)...");
		Thread newThread = new Thread(new Runnable() {

			public void run() {
				// The stored account is reloaded for each request, so it uses whatever credentials
				// were last saved.
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.loadUserInfo(mContext);
				mUserInfo.tostring();
				// The query carries the account id, an MD5 of the stored password, the new number,
				// and a sign equal to the MD5 of the id followed by Resource.key.
				String urlStr = "/mobile/setcaller?kcid=" + mUserInfo.id_of_kc + "&pwd=" + MD5.md5(mUserInfo.password_of_kc) + "&caller=" + phoneNumber + "&sign="
						+ MD5.md5(mUserInfo.id_of_kc + Resource.key);

				HttpTools mleon = new HttpTools();
				// Passes the current Wi-Fi state along with the path; a null return means no
				// usable reply and leads to the failure branch below.
				JSONObject jObj2 = mleon.doGetMethod(urlStr, mleon.isWifi(mContext));
				CustomLog.i(TAG, "========jObj2=========" + jObj2);

				Object gObjtemp;
				int gresultMSG;
				// Reset to the generic failure text before parsing, so a reply whose reason is
				// missing, or whose result cannot be read as JSON, still shows that text.
				msgString = Resource.reeaon_fail;
				if (jObj2 != null) {
					try {
						gObjtemp = jObj2.get("result");

						// result is converted through its string form, so both the number 0 and
						// the string 0 select the success case.
						gresultMSG = Integer.valueOf(gObjtemp.toString());
						CustomLog.i(TAG, "============gresultMSG================" + gresultMSG);
						switch (gresultMSG) {
						// Only result 0 stores the number, as both answer and phonecard_number,
						// and saves the account before the reason is read; any other code leaves
						// the stored account unchanged.
						case 0:

							// 请求成功，更新用户信息
							mUserInfo.answer = phoneNumber;
							mUserInfo.phonecard_number = phoneNumber;
							mUserInfo.saveUserInfo(mContext);
							try {
								// On success the server's reason replaces the default text; if
								// reading it throws, the default text is put back.
								gObjtemp = jObj2.get("reason");
								if (gObjtemp != null) {
									msgString = gObjtemp.toString();
									CustomLog.i(TAG, "reason:" + msgString);
								}
							} catch (Exception e) {
								// Restoring the default here keeps a partly read reason from being
								// shown.
								msgString = Resource.reeaon_fail;
								e.printStackTrace();
							}

							break;

						// Any non-zero result shows the server's reason in the same way, but
						// nothing is saved.
						default:
							try {
								gObjtemp = jObj2.get("reason");

								if (gObjtemp != null) {
									msgString = gObjtemp.toString();
									CustomLog.i(TAG, "reason:" + msgString);
								}
							} catch (Exception e) {
								msgString = Resource.reeaon_fail;
								e.printStackTrace();
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Posted only after msgString is final for this request, so the handler shows
					// this reply's text; a null reply instead posts
					// OPERATION_SET_PHONE_NUMBER_FAILED with a fixed message.
					sendMessage(OPERATION_SET_PHONE_NUMBER);
				} else {
					// 请求服务器无返回
					sendMessage(OPERATION_SET_PHONE_NUMBER_FAILED);
				}

			}

		});
		// The thread is neither kept nor joined; leaving the screen does not stop it, and its
		// result is still posted to mHandler.
		newThread.start();
	}

	private void showProgressDialog(int what) {

		// A new indeterminate, non-cancelable dialog is built on each call; only what 0 gets a
		// message text, and any other value shows a dialog with no text.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		switch (what) {
		case MSG_PROGRESS_SET_PHONE_NUMBER:
			mProgressDialog.setMessage(getString(R.string.skycall_is_setting_phone_number));
			break;

		default:
			break;
		}

		mProgressDialog.show();
	}

	/**
	 * Created on the thread that constructs the activity, the main thread, so handleMessage runs
	 * there and may touch the dialog and the toast, which the worker thread must not.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SET_PHONE_NUMBER:
				// Only this branch opens the dialog and only 1 and 2 close it, so a dialog appears
				// during a request only if what 0 was posted before it.
				showProgressDialog(msg.what);
				break;
			case OPERATION_SET_PHONE_NUMBER:
				CustomLog.i(TAG, "=============OPERATION_SET_PHONE_NUMBER===============");
				// The null check covers a result that arrives when no dialog was ever shown.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Server text gets LENGTH_LONG; the no-reply case below uses a shorter fixed
				// message.
				mToast.show(msgString, Toast.LENGTH_LONG);

				break;
			case OPERATION_SET_PHONE_NUMBER_FAILED:
				mToast.show("设置手机号码失败,请重试!", Toast.LENGTH_SHORT);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	// send message to handler
	private void sendMessage(int what) {
		// Any still-queued message with the same what is removed before the new one is sent, so at
		// most one of each kind waits in the queue; obtaining first is harmless because
		// obtainMessage does not queue anything.
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	/**
	 * One switch on the view id per action handles every row; returning true for all events
	 * consumes the gesture, so this view keeps receiving it through ACTION_UP or ACTION_CANCEL.
	 * ACTION_MOVE and other actions change nothing, and the release branch does not check where
	 * the finger was lifted.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int controlId = v.getId();
		// Pressed state: the row gets the _sel variant of its top, middle or under background,
		// matching its place in its group, plus the selected arrow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (controlId) {
			case R.id.account_refresh:
				account_refresh_layout.setBackgroundResource(R.drawable.set_bg_top_sel);
				maccount_refreshImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;

		
			
			case R.id.favourate:// 优惠资讯
				favourate_layout.setBackgroundResource(R.drawable.set_bg_middle_sel);
				mfavourateImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.signin:// 签到立返
				signing_layout.setBackgroundResource(R.drawable.set_bg_middle_sel);
				maccount_signingImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			

			case R.id.makemoeny:// 赚金币
				makemoeny_layout.setBackgroundResource(R.drawable.set_bg_middle_sel);
				mmakemoenyImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;

			case R.id.account_selectmoney:// 查询余额
				account_selectmoney_layout.setBackgroundResource(R.drawable.set_bg_top_sel);
				maccount_selectmoneyImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.account_selectsingle:// 查询话单
				account_selectsingle_layout.setBackgroundResource(R.drawable.set_bg_middle_sel);
				maccount_selectsingleImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.findpwd:// 找回密码
				findpwd_layout.setBackgroundResource(R.drawable.set_bg_middle_sel);
				mfindpwdImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.updatepwd:// 修改密码
				account_updatepwd_layout.setBackgroundResource(R.drawable.set_bg_under_sel);
				maccount_updatepwdImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.setting_account:// 切换账号
				account_setting_layout.setBackgroundResource(R.drawable.set_bg_top_sel);
				mAccountSettingImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.bindcall:// 回拨绑定
				bindcall_layout.setBackgroundResource(R.drawable.set_bg_under_sel);
				mbindcallImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			
			case R.id.tariff:// 资费说明
				tariff_layout.setBackgroundResource(R.drawable.set_bg_top_sel);
				mtariffImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.setting_recharge:// 充值缴费
				setting_recharge_layout.setBackgroundResource(R.drawable.set_bg_under_sel);
				msetting_rechargeImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			
		
			
			case R.id.guanwang:// 官方网站
				guanwang_layout.setBackgroundResource(R.drawable.set_bg_top_sel);
				mguanwangImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.account_forqq:// qq联系我们
				account_forqqlayout.setBackgroundResource(R.drawable.set_bg_middle_sel);
				maccount_forqqImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.hotline:// 客服热线
				hotline_layout.setBackgroundResource(R.drawable.set_bg_middle_sel);
				mhotlineImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;
			case R.id.help:// 帮助中心
				help_layout.setBackgroundResource(R.drawable.set_bg_under_sel);
				mhelpImageView2.setBackgroundResource(R.drawable.set_jt_sel);
				break;

			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release the normal background is restored before the target starts, so the row is
			// not left highlighted when the user comes back.
			switch (controlId) {
			case R.id.account_refresh:
				account_refresh_layout.setBackgroundResource(R.drawable.set_bg_top);
				maccount_refreshImageView2.setBackgroundResource(R.drawable.set_jt);
				// A VIEW intent with a URI from string resources hands the address to an app that
				// handles it; no analytics event is logged for this row.
				Intent refresh = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.wap_uri_refresh)));
				startActivity(refresh);
				break;

			

			case R.id.makemoeny:// 赚金币
				makemoeny_layout.setBackgroundResource(R.drawable.set_bg_middle);
				mmakemoenyImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreRecommendToFriendBtn");
				Intent accountMackMoenyIntent = new Intent();
				// Explicit intents to in-app activities carry no extras, so each target screen
				// loads its own data.
				accountMackMoenyIntent.setClass(this, KcMakeMoneyActivity.class);
				startActivity(accountMackMoenyIntent);
				break;

			case R.id.signin:// 签到立返
				signing_layout.setBackgroundResource(R.drawable.set_bg_middle);
				maccount_signingImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreSignBtn");
				Intent accountSinginIntent = new Intent();
				accountSinginIntent.setClass(this, ServiceSignIn.class);
				startActivity(accountSinginIntent);
				break;

	
			case R.id.favourate:// 优惠资讯
				favourate_layout.setBackgroundResource(R.drawable.set_bg_top);
				mfavourateImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreDiscountInfoBtn");
				Intent accountFavourateIntent = new Intent();
				accountFavourateIntent.setClass(this, SaveMoneyNoticeActivity.class);
				startActivity(accountFavourateIntent);
				break;

			case R.id.account_selectmoney:// 查询余额
				account_selectmoney_layout.setBackgroundResource(R.drawable.set_bg_top);
				maccount_selectmoneyImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreCheckBalanceBtn");
				Intent accountSelectMoenyIntent = new Intent();
				accountSelectMoenyIntent.setClass(this, ServiceQueryMoney.class);
				startActivity(accountSelectMoenyIntent);
				break;
			case R.id.account_selectsingle:// 查询话单
				account_selectsingle_layout.setBackgroundResource(R.drawable.set_bg_middle);
				maccount_selectsingleImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreCheckDialListBtn");
				Intent accountSelectSingleIntent = new Intent();
				accountSelectSingleIntent.setClass(this, CheckPhoneBillActivity.class);
				startActivity(accountSelectSingleIntent);
				break;
			case R.id.findpwd:// 找回密码
				findpwd_layout.setBackgroundResource(R.drawable.set_bg_middle);
				mfindpwdImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreFindPasswordBtn");
				Intent accountFindpwdIntent = new Intent();
				accountFindpwdIntent.setClass(this, ServiceGetPwd.class);
				startActivity(accountFindpwdIntent);
				break;

			case R.id.updatepwd:// 修改密码
				account_updatepwd_layout.setBackgroundResource(R.drawable.set_bg_under);
				maccount_updatepwdImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreChangePasswardBtn");
				Intent accountUpdatepwdIntent = new Intent();
				accountUpdatepwdIntent.setClass(this, UpdatePwdActivity.class);
				startActivity(accountUpdatepwdIntent);
				break;
			case R.id.setting_account:// 切换帐号
				account_setting_layout.setBackgroundResource(R.drawable.set_bg_top);
				mAccountSettingImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreChangeUserBtn");
				// Records action_1011 with the current time in Resource before the login screen
				// opens.
				Resource.appendJsonAction(Resource.action_1011, System.currentTimeMillis());
				Intent accountSettingIntent = new Intent();
				// KClogin is started on top of this screen; this activity is not finished here.
				accountSettingIntent.setClass(this, KClogin.class);
				startActivity(accountSettingIntent);
				break;

			case R.id.bindcall:// 回拨绑定
				bindcall_layout.setBackgroundResource(R.drawable.set_bg_under);
				mbindcallImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreBindPhoneBtn");
				Intent accountBindCallIntent = new Intent();
				accountBindCallIntent.setClass(this, ServiceRebind.class);
				startActivity(accountBindCallIntent);
				break;

		
			case R.id.tariff:// 资费说明
				tariff_layout.setBackgroundResource(R.drawable.set_bg_top);
				mtariffImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "morePriceInfoBtn");
				Intent accountTariffIntent = new Intent();
				accountTariffIntent.setClass(this, ServicePackageInfo.class);
				startActivity(accountTariffIntent);
				break;

			case R.id.setting_recharge:// 充值缴费
				setting_recharge_layout.setBackgroundResource(R.drawable.set_bg_under);
				msetting_rechargeImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreRechargeInfoBtn");
				Intent accountRechargeIntent = new Intent();
				accountRechargeIntent.setClass(this, RechargePackageInfo.class);
				startActivity(accountRechargeIntent);
				break;

		

			case R.id.guanwang:// 官方网站
				guanwang_layout.setBackgroundResource(R.drawable.set_bg_top);
				mguanwangImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreOfficialWebsiteBtn");
				// Same VIEW pattern as the refresh row, but with a different URI resource and an
				// analytics event.
				Intent browser = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.wap_uri)));
				startActivity(browser);
				break;

			case R.id.account_forqq:// qq联系我们
				account_forqqlayout.setBackgroundResource(R.drawable.set_bg_middle);
				maccount_forqqImageView2.setBackgroundResource(R.drawable.set_jt);
				// This row skips analytics and goes straight through contactUs.
				contactUs();
				break;

			case R.id.hotline:// 客服热线
				hotline_layout.setBackgroundResource(R.drawable.set_bg_middle);
				mhotlineImageView2.setBackgroundResource(R.drawable.set_jt);
				String serviceNumber = getResources().getString(R.string.callcenter_number);
				// The Resource number is used only when it is non-null and longer than one
				// character; null, an empty string or a single character such as 1 falls back to
				// the string resource.
				if (Resource.RserviceNumber != null && Resource.RserviceNumber.length() > 1) {
					serviceNumber = Resource.RserviceNumber;
					CustomLog.i(TAG, "Resource.RserviceNumber" + Resource.RserviceNumber);
				}
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceNumber));
				startActivity(intent);
				break;

			case R.id.help:// 帮助中心
				help_layout.setBackgroundResource(R.drawable.set_bg_under);
				mhelpImageView2.setBackgroundResource(R.drawable.set_jt);
				MobclickAgent.onEvent(mContext, "moreHelpCenterBtn");
				Intent accountHelpIntent = new Intent();
				accountHelpIntent.setClass(this, AboutInfo.class);
				startActivity(accountHelpIntent);
				break;

			

			default:
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Cancel, for example when a parent view takes over the gesture, restores the
			// unpressed look without launching anything.
			switch (controlId) {
			case R.id.account_refresh:
				account_refresh_layout.setBackgroundResource(R.drawable.set_bg_top);
				maccount_refreshImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.favourate:// 优惠资讯
				favourate_layout.setBackgroundResource(R.drawable.set_bg_top);
				mfavourateImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.signin:// 签到立返
				signing_layout.setBackgroundResource(R.drawable.set_bg_middle);
				maccount_signingImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
		
			case R.id.makemoeny:// 赚金币
				makemoeny_layout.setBackgroundResource(R.drawable.set_bg_middle);
				mmakemoenyImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.account_selectmoney:// 查询余额
				account_selectmoney_layout.setBackgroundResource(R.drawable.set_bg_top);
				maccount_selectmoneyImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.account_selectsingle:// 查询话单
				account_selectsingle_layout.setBackgroundResource(R.drawable.set_bg_middle);
				maccount_selectsingleImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.findpwd:// 找回密码
				findpwd_layout.setBackgroundResource(R.drawable.set_bg_middle);
				mfindpwdImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.updatepwd:// 修改密码
				account_updatepwd_layout.setBackgroundResource(R.drawable.set_bg_under);
				maccount_updatepwdImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.setting_account:// 切换帐号
				account_setting_layout.setBackgroundResource(R.drawable.set_bg_top);
				mAccountSettingImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.bindcall:// 回拨绑定
				bindcall_layout.setBackgroundResource(R.drawable.set_bg_under);
				mbindcallImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			
			case R.id.tariff:// 资费说明
				tariff_layout.setBackgroundResource(R.drawable.set_bg_top);
				mtariffImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.setting_recharge:// 充值缴费
				setting_recharge_layout.setBackgroundResource(R.drawable.set_bg_under);
				msetting_rechargeImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			
		
			
			case R.id.guanwang:// 官方网站
				guanwang_layout.setBackgroundResource(R.drawable.set_bg_top);
				mguanwangImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.account_forqq:// qq联系我们
				account_forqqlayout.setBackgroundResource(R.drawable.set_bg_middle);
				maccount_forqqImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.hotline:// 客服热线
				hotline_layout.setBackgroundResource(R.drawable.set_bg_middle);
				mhotlineImageView2.setBackgroundResource(R.drawable.set_jt);
				break;
			case R.id.help:// 帮助中心
				help_layout.setBackgroundResource(R.drawable.set_bg_under);
				mhelpImageView2.setBackgroundResource(R.drawable.set_jt);
				break;

		
			default:
				break;
			}
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is intercepted; returning true below stops the default back handling,
		// which would finish the activity, and other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(mContext).setTitle(R.string.title_tip).setMessage(getString(R.string.quitask)).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

					// -----通知所有页面关闭-----
					Intent intent1 = new Intent("com.close.register_activity_main");
					// Four broadcasts with fixed action strings go out before this screen
					// finishes; they reach whatever receivers are registered for those actions.
					sendBroadcast(intent1);
					Intent intent2 = new Intent("com.close.register_activity_new_main");
					sendBroadcast(intent2);
					Intent intent3 = new Intent("com.close.register_activity_new_regiser");
					sendBroadcast(intent3);
					Intent intent4 = new Intent("com.close.register_activity_register");
					sendBroadcast(intent4);
					// -----通知所有页面关闭-----

					Intent postActionIntent = new Intent("com.dordeza.count.action");
					// The service is found only by its action string, so a service must be
					// declared for that action for this start to reach it.
					startService(postActionIntent);

					// finish comes last, so the broadcasts and the service start are issued while
					// the activity is still running.
					AcountManager.this.finish();
				}

			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				// Cancel adds nothing; the dialog closes on its own because AlertDialog buttons
				// dismiss it after their listener runs.
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
