/*
 * Runs a prepaid-card recharge screen. The card type passed in the intent picks the title, the
 * length counters and the password grouping. Two text watchers insert spaces while the user types,
 * and two spinners set the package amount, the package kind and the per-card amount. A click
 * checks the card number and password (with spaces removed) on a worker thread and posts either an
 * error message or a submit message to mHandler, which sends the recharge over HTTP on another
 * thread and reports through dialogs; for annual packages the amount paid so far and its date live
 * in static Resource slots chosen by selectPayMoney.
 */
package com.dordeza.recharge;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ilandroid.sky.util.Util;

/**
 * Recharge Activity
 */

public class RechargeAll extends Activity {

	private ArrayAdapter<String> adapter,adapter2;
	private List<String> list = new ArrayList<String>(); 
	private List<String> list1 = new ArrayList<String>(); 
	private Spinner mSpinner,mSpinner2;
	private TextView mTextView_morepackage;
	/**
	 * Amount credited to currPayMoney after each successful card, set by the second spinner to
	 * 100, 50 or 30.
	 */
	private int money = 30;
	private Context mcontext = this;
	/**
	 * Dialog text shared between threads: worker threads write it, then the MSG_SHOW_HANDLE1
	 * branch of mHandler reads it.
	 */
	private String msgString = null; 
	private Context mcontxt = this ;
	
	private final int MSG_SHOW_HANDLE1 = 0;
	/**
	 * Package kind sent with the recharge request: 2 for direct charge (spinner positions 0-2), 1
	 * for annual packages (positions 3-7).
	 */
	private int getType = -88; 
	/**
	 * Card type code from the intent (29, 36 or 203); it selects counters, spacing positions and
	 * the exact length checks.
	 */
	private int mmMoneyType = -88; 
	private final int MSG_SHOW_TIJIAO = 110;
	/**
	 * Package total the user must reach, set by the first spinner; currPayMoney is compared
	 * against it to decide whether the package is complete.
	 */
	public int selectPayMoney = 100;
	public int currPayMoney = 0;
	private String payName = "";
	public String rechar_moneytime = "";
	/**
	 * Lengths, spaces included, at which the card-number watcher appends a space: 4 then every 5,
	 * so digits fall into groups of four.
	 */
	public int[] cardCharSequence = {4, 9, 14, 19}; 
	/**
	 * Password spacing positions; onCreate replaces them per card type, for example {2,7,12,17,22}
	 * gives a first group of 2 and then groups of 4.
	 */
	public int[] pwdCharSequence = {4, 9, 14, 19, 24};  
	private TextView mTextView_cardNum; 
	private TextView mTextView_pwdNum; 
	private String TAG="RechargeAll";
	
	EditText mCardNumberEditText , mCardPwdEditText;
	
	UserInfo mUserInfo;
	/**
	 * Request values copied by the click thread and later read by the submit thread in mHandler.
	 */
	String acount,uri,gMoney,gCardno,gCardpwd;
	Map<String,String> map = new HashMap<String,String>();

	TextView mCurrentTabView; 
	TextView showinfo; 

	private ProgressDialog mProgressBar;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.kccharge);
		
		mTextView_cardNum =(TextView)findViewById(R.id.cardNum);
		mTextView_pwdNum =(TextView)findViewById(R.id.pwdNum);
		
		// Defaults to 29 when the intent carries no extra.
		mmMoneyType = this.getIntent().getIntExtra("mmMoneyType", 29); // 29-移动/36-联通/203-电信充值卡充值
		Log.i("RechargeAll", "mmMoneyType="+mmMoneyType);
		if(mmMoneyType ==29){			
			payName = "移动充值卡充值";
			mTextView_cardNum.setText("");
			mTextView_pwdNum.setText("");
			// Type 29 keeps empty counters because its lengths vary, so the watchers show only the
			// count with no total.
			pwdCharSequence = new int[]{2, 7, 12, 17, 22};
		}else if(mmMoneyType ==36){			
			mTextView_cardNum.setText("(0/15)");
			mTextView_pwdNum.setText("(0/19)");
			payName = "联通充值卡充值";
			pwdCharSequence = new int[]{3, 8, 13, 18, 23};
		}else if(mmMoneyType ==203){
			mTextView_cardNum.setText("(0/19)");
			mTextView_pwdNum.setText("(0/18)");
			payName = "电信充值卡充值";
			pwdCharSequence = new int[]{4, 9, 14, 19, 24};
		}else{
			payName = "支付宝充值";
		}
		mCurrentTabView = (TextView)findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText(payName);
		
		if(getType==1){ //包年
			currPayMoney = getMoney();//增加了多少钱
		}
		
		showinfo =(TextView)findViewById(R.id.showyeawsInfo);
		
		// Created once here so that the handler can show and dismiss the same dialog across
		// requests.
		mProgressBar = new ProgressDialog(mcontext);
		
		GetSettins();// 获取设置参数
		iniInterface();// 初始化各个控件
	}
	
	/**
	 * Looks up the amount already paid toward the current annual package by matching
	 * selectPayMoney to one of four Resource package amounts; any other value falls back to slot
	 * 1. The order here must match setPayMoney and setPayTime, or saved amounts would be read from
	 * a different slot.
	 */
	public int getMoney() {//获得当前套餐已充值的金额
		if(selectPayMoney == Resource.recharge_selectmoney1){
           return Resource.recharge_money1;//增加了多少钱
		}else if(selectPayMoney == Resource.recharge_selectmoney2){
			return Resource.recharge_money2;
		}else if(selectPayMoney == Resource.recharge_selectmoney3){
			return Resource.recharge_money3;
		}else if(selectPayMoney == Resource.recharge_selectmoney4){
			return Resource.recharge_money4;
		}else{
			return Resource.recharge_money1;
		}
		
	}

	/**
	 * 初始化卡号、密码输入框并加载用户信息。
	 */
	public void GetSettins(){
		// Wires both input fields, then loads the user and sends users who are not logged in to
		// the login screen.
		mCardNumberEditText = (EditText)findViewById(R.id.InputSerialField);
		mCardPwdEditText = (EditText)findViewById(R.id.InputPwdField);
		mCardNumberEditText.addTextChangedListener(new TextWatcher(){
			// Length after the last processed edit, used to tell deletions from insertions.
			private int prevLength = 0; // 计数
			public void	onTextChanged(CharSequence s, int start, int before, int count){
			}
			
			public void	beforeTextChanged(CharSequence s, int start, int count, int after){}			 
			
			// Counters count characters with spaces removed, so "1234 5" shows 5.
			public void	afterTextChanged(final Editable s) {
				String textNum = mCardNumberEditText.getText().toString().replaceAll(" ","");
				if(mmMoneyType ==29){
					mTextView_cardNum.setText("("+ textNum.length() + ")"); // 显示输入字符长度
				}					
				if(mmMoneyType ==36){
					mTextView_cardNum.setText("("+ textNum.length() + "/15)"); // 显示输入字符长度
				}
				if(mmMoneyType ==203){
					mTextView_cardNum.setText("("+ textNum.length() + "/19)"); // 显示输入字符长度
				}
				// When the text got shorter, it only records the new length, so the user can
				// delete a space without it being added again.
				if (prevLength>mCardNumberEditText.getText().length())
					prevLength = mCardNumberEditText.getText().length();
					else{
					Log.i(TAG, "dxCharSequence.length()="+cardCharSequence.length+s);
					// Detached while the space is added, because setText would call
					// afterTextChanged again from inside itself.
					mCardNumberEditText.removeTextChangedListener(this);
					// 根据数组值中插入空格
					if(mCardNumberEditText.getText().length()==cardCharSequence[0]){											
						mCardNumberEditText.setText(s+" ");
						mCardNumberEditText.setSelection(mCardNumberEditText.length());
						Log.i(TAG, "mCardNumberEditText()="+mCardNumberEditText.length());
					}
					if(mCardNumberEditText.getText().length()==cardCharSequence[1]){					
						mCardNumberEditText.setText(s+" ");
						mCardNumberEditText.setSelection(mCardNumberEditText.length());					
						Log.i(TAG, "mCardNumberEditText()="+mCardNumberEditText.length());
					}
					if(mCardNumberEditText.getText().length()==cardCharSequence[2]){					
						mCardNumberEditText.setText(s+" ");
						mCardNumberEditText.setSelection(mCardNumberEditText.length());					
						Log.i(TAG, "mCardNumberEditText()="+mCardNumberEditText.length());
					}
					if(mCardNumberEditText.getText().length()==cardCharSequence[3]){
						mCardNumberEditText.setText(s+" ");
						mCardNumberEditText.setSelection(mCardNumberEditText.length());					
						Log.i(TAG, "mCardNumberEditText()="+mCardNumberEditText.length());
					}					
					// Stores the length including the inserted space, so the next keystroke
					// compares against it.
					prevLength = mCardNumberEditText.getText().length();
					
					// Reattached so that later keystrokes are formatted again.
					mCardNumberEditText.addTextChangedListener(this);
				}
				
			}
		});
		
		mCardPwdEditText.addTextChangedListener(new TextWatcher(){
			private int prevLength = 0; 
			public void	onTextChanged(CharSequence s, int start, int before, int count){
			}
			
			public void	beforeTextChanged(CharSequence s, int start, int count, int after){}			 
			
			public void	afterTextChanged(final Editable s) {
				String textPwd = mCardPwdEditText.getText().toString().replaceAll(" ", "");
				if(mmMoneyType ==29){
					mTextView_pwdNum.setText("("+ textPwd.length() + ")"); // 显示输入字符长度
				}					
				if(mmMoneyType ==36){
					mTextView_pwdNum.setText("("+ textPwd.length() + "/19)"); // 显示输入字符长度
				}
				if(mmMoneyType ==203){
					mTextView_pwdNum.setText("("+ textPwd.length() + "/18)"); // 显示输入字符长度
				}
				// Same deletion check as the card field, applied to the password with
				// pwdCharSequence's five positions.
				if (prevLength>mCardPwdEditText.getText().length())
					prevLength = mCardPwdEditText.getText().length();
				else{
					Log.i(TAG, "dxCharSequence.length()="+pwdCharSequence.length);
					mCardPwdEditText.removeTextChangedListener(this);
					// For type 36 ({3,8,...}), typing the third character gives "abc " and the
					// next four characters bring the length to 8.
					if(mCardPwdEditText.getText().length()==pwdCharSequence[0]){					
						mCardPwdEditText.setText(s+" "); 
						mCardPwdEditText.setSelection(mCardPwdEditText.length());
	
						Log.i(TAG, "mCardPwdEditText()="+mCardPwdEditText.length());
					}
					if(mCardPwdEditText.getText().length()==pwdCharSequence[1]){				
						mCardPwdEditText.setText(s+" "); 
						mCardPwdEditText.setSelection(mCardPwdEditText.length());
	
						Log.i(TAG, "mCardPwdEditText()="+mCardPwdEditText.length());
					}
					if(mCardPwdEditText.getText().length()==pwdCharSequence[2]){				 
	
						mCardPwdEditText.setText(s+" "); 
						mCardPwdEditText.setSelection(mCardPwdEditText.length());
						Log.i(TAG, "mCardPwdEditText()="+mCardPwdEditText.length());			
					}
					if(mCardPwdEditText.getText().length()==pwdCharSequence[3]){
						mCardPwdEditText.setText(s+" "); 
						mCardPwdEditText.setSelection(mCardPwdEditText.length());
						Log.i(TAG, "mCardPwdEditText()="+mCardPwdEditText.length());					
					}
					if(mCardPwdEditText.getText().length()==pwdCharSequence[4]){
						mCardPwdEditText.setText(s+" "); 
						mCardPwdEditText.setSelection(mCardPwdEditText.length());
						Log.i(TAG, "mCardPwdEditText()="+mCardPwdEditText.length());					
					}					
					prevLength = mCardPwdEditText.getText().length();
					
					mCardPwdEditText.addTextChangedListener(this);
				}
			}
		});
		//获得用户的信息
		mUserInfo = new UserInfo();
		if (mUserInfo != null) {
			mUserInfo.loadUserInfo(mcontxt);
		}
		
		// An id shorter than 2 characters counts as not logged in.
		if(mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length()<2){
			Toast.makeText(this, "充值请先登录!", 6000).show();
			Intent intent = new Intent();
			intent.setClass(this, KClogin.class);
			// SINGLE_TOP reuses the login activity if it is already at the top of the stack
			// instead of stacking a copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * 初始化各个控件
	 */
	public void iniInterface(){
		//下拉列表
		mSpinner = (Spinner) findViewById(R.id.spinner_package);
		mTextView_morepackage = (TextView)findViewById(R.id.showpackinfo); 
		// An empty promotion text shows the default resource string; otherwise the text is shown
		// with a prefix.
		final String payInfo = Util.getPriceInfo(mcontext);
		if("".equals(payInfo)){
			mTextView_morepackage.setText(R.string.directcharge_new); // 默认值
		}else{
			mTextView_morepackage.setText("优惠活动:\n"+payInfo); // 默认值
		}
		
		// The list order fixes the position numbers that the switch below maps to amounts and
		// package kinds.
		list.add("直充100元话费");
		list.add("直充50元话费");
		list.add("直充30元话费");
		list.add("充100元送200元包年");
		list.add("充200元送475元包年");
		list.add("充300元送825元包年");
		list.add("充500元送1600元包年");
		list.add("充1000元送3500元包年");
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);	
		mSpinner.setSelection(0);
		// Each choice restores the promotion text without the prefix and sets the package kind and
		// total. For annual choices it then reloads the saved progress; for example, choosing
		// position 4 sets selectPayMoney to 200 and currPayMoney to the slot whose Resource amount
		// equals 200.
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() { public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (arg2) {
					case 0: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 2;
						selectPayMoney = 100;
						break;
					case 1: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 2;
						selectPayMoney = 50;
						break;
					case 2: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 2;
						selectPayMoney = 30;
						break;
					case 3: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 1;
						selectPayMoney = 100;
						break;
					case 4:
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 1;
						selectPayMoney = 200;
						break;
					case 5:
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 1;
						selectPayMoney = 300;
						break;
					case 6: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 1;
						selectPayMoney = 500;
						break;
					case 7: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						getType = 1;
						selectPayMoney = 1000;
						break;
					default:
						break;
					}
					if(getType==1){ //包年
						currPayMoney = getMoney();//该套餐已充值的金额
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
				});
		
		//下拉列表2:选择充值金额
		mSpinner2=(Spinner) findViewById(R.id.operator);
		list1.add("100元");
		list1.add("50元");
		list1.add("30元");
		adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list1);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner2.setAdapter(adapter2);	
		mSpinner2.setSelection(0);
		// Sets only the per-card credit added to currPayMoney after a success; the amount sent to
		// the server comes from selectPayMoney.
		mSpinner2.setOnItemSelectedListener(new OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				switch (arg2) {
					case 0: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						money = 100;
						break;
					case 1:
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						money = 50;
						break;
					case 2: 
						if("".equals(payInfo)){
							mTextView_morepackage.setText(R.string.directcharge_new); 
						}else{
							mTextView_morepackage.setText(payInfo); 
						}
						money = 30;
						break;
				default: 
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mChargeButton = (Button) findViewById(R.id.DoChargeButton);
		mChargeButton.setOnClickListener(mComfirmRecharge);
	}
	
	private Button mChargeButton;
		
	/**
	 * Reads and checks the input off the UI thread, then hands every result to mHandler: an error
	 * as MSG_SHOW_HANDLE1 with msgString, or MSG_SHOW_TIJIAO to submit.
	 */
	private View.OnClickListener mComfirmRecharge = new View.OnClickListener() { 
		public void onClick(View arg0) {
			new Thread(new Runnable(){
				public void run() {
					UserInfo userInfo = new UserInfo();
					userInfo.loadUserInfo(mcontext);
					// Assigns the shared fields that the submit thread in mHandler later reads.
					uri = Resource.uri_prefix+"/mobile/charge?";
					
					acount = userInfo.id_of_kc;				
					gMoney = String.valueOf(selectPayMoney);
					gCardno = ((EditText) findViewById(R.id.InputSerialField)).getText().toString();
					gCardpwd = ((EditText) findViewById(R.id.InputPwdField)).getText().toString();
					// Spaces added by the watchers are stripped, so the lengths below count only
					// the typed characters.
					gCardno = mCardNumberEditText.getText().toString().replaceAll(" ","");
					gCardpwd = mCardPwdEditText.getText().toString().replaceAll(" ","");
					
					final Message msg = new Message();
					// A first minimum length of 5 is checked for every card type; unknown types
					// get only these checks.
					if (gCardno==null ||gCardno.length()<5) {
						msgString = "请输入充值卡号";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
						return;
					}
					if (gCardpwd==null ||gCardpwd.length()<5) {
						msgString = "请正确输入密码!";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
						return;
					}
					if (gMoney==null ||gMoney.length()<1) {
						msgString = "请输入金额!";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
						return;
					}
					
					//--卡号和密码长度判断--
					//---卡号19位、密码18位---
					if(mmMoneyType ==203){
						if (gCardno.length()!=19) {
							msgString = "充值卡序列号位数不对，请输入正确的充值卡序列号！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
						if (gCardpwd.length()!=18) {
							msgString = "充值卡密码位数不对，请输入正确的充值卡密码！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
					}else if(mmMoneyType ==36){ //---卡号15位、密码19位---
						if (gCardno.length()!=15) {
							msgString = "充值卡序列号位数不对，请输入正确的充值卡序列号！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
						if (gCardpwd.length()!=19) {
							msgString = "充值卡密码位数不对，请输入正确的充值卡密码！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
					}else if(mmMoneyType ==29){ //---卡号16或者10或者17位，密码8或者17或者18或者21位---
						if (gCardno.length()!=16&&gCardno.length()!=10&&gCardno.length()!=17) {
							msgString = "充值卡序列号位数不对，请输入正确的充值卡序列号！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
						if (gCardpwd.length()!=8&&gCardpwd.length()!=17&&gCardpwd.length()!=18&&gCardpwd.length()!=21) {
							msgString = "充值卡密码位数不对，请输入正确的充值卡密码！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
					}				
					// The same Message object is reused for the success path because none of the
					// error branches above has sent it.
					msg.what = MSG_SHOW_TIJIAO;
					mHandler.sendMessage(msg); 
				}
			}).start(); 
		}
	}; 
	
	/**
	 * Created on the UI thread, so the dialogs and the progress dialog here run on the main thread
	 * even when worker threads send the messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_HANDLE1: // 显示
				if (mProgressBar != null) {
					mProgressBar.dismiss();
				}
				// While the package total is not reached, OK only closes the dialog so the user
				// can enter another card; once it is reached, OK closes the activity.
				if(currPayMoney < selectPayMoney){					
					new AlertDialog.Builder(mcontext)
					.setTitle(getResources().getString(R.string.title_tip)).setMessage(msgString)
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {										
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					}).create().show();
					
				}else{
					new AlertDialog.Builder(mcontext)
					.setTitle(getResources().getString(R.string.title_tip)).setMessage(msgString)
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {										
						public void onClick(DialogInterface dialog, int arg1) {
							finish();
						}
					}).create().show();
				}
				break;
			// Sent by the submit thread just before the network call.
			case 9: // 显示进度条
				mProgressBar.setMessage("正在充值，请稍候..."); // 显示进度条。
				mProgressBar.show();
				break;
			// Starts the network request on a new thread, because handleMessage runs on the UI
			// thread.
			case MSG_SHOW_TIJIAO: // 提交充值请求
				new Thread(new Runnable(){
					public void run() {
						HttpTools mleon = new HttpTools();
						Message msg = mHandler.obtainMessage();
						msg.what = 9;
						mHandler.sendMessage(msg); //显示进度条。
						JSONObject getObj;
						// A null result is handled below as a network failure.
						getObj = mleon.Recharege(acount,mmMoneyType, getType, gMoney, gCardno,gCardpwd,mleon.isWifi(mcontxt));
						if (getObj!= null ) {
							int callOK = -99;
							CustomLog.i(TAG, "--getObj.toString()=" + getObj.toString());
							try {
								// A missing "result" field becomes -99, which takes the default
								// branch.
								callOK = getObj.getInt("result");
							} catch (JSONException e1) {
								callOK=-99;
							}
							switch (callOK) {
							// Result 0 means the server accepted the request.
							case 0:
							{	
								EditText editText = ((EditText) findViewById(R.id.InputSerialField));
								// The fields are cleared through post() so that setText runs on
								// the UI thread.
								editText.post(new Runnable() {
									public void run() {
										editText.setText("");
									}
								});
								EditText editText1 = ((EditText) findViewById(R.id.InputPwdField));
								editText.post(new Runnable() {
									public void run() {
										editText1.setText("");
									}
								});
								// Card numbers and passwords are kept as "|"-separated lists, and
								// appending happens only when both lists already hold something;
								// otherwise both are replaced, which keeps their entries in step.
								if (Resource.uid_list.length() > 0 && Resource.uid_pwd.length() > 0) {
									Resource.uid_list += "|"+gCardno;
									Resource.uid_pwd += "|"+gCardpwd;
								}else{
									Resource.uid_list = gCardno;
									Resource.uid_pwd = gCardpwd;
								}
								try {
									CustomLog.i(TAG, "**" + getObj.getString("orderid"));
									// Order ids are appended the same way; a response without
									// "orderid" leaves the list unchanged.
									if(Resource.order_list.length()>0){
										Resource.order_list += "|"+getObj.getString("orderid");
									}else{
										Resource.order_list = getObj.getString("orderid");
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
								// Saves the three lists through mUserInfo so the order result
								// check can match them later.
								mUserInfo.orderID = Resource.order_list;
								mUserInfo.orderCard = Resource.uid_list;
								mUserInfo.orderPwd = Resource.uid_pwd;
								mUserInfo.saveOrderInfo(mcontxt);
								
								CustomLog.i(TAG, "当前充值了多少"+ currPayMoney);
								// Example: package 200 with the 100 option: the first card gives
								// 100 (100 still missing), and the second gives 200, which
								// completes the package.
								currPayMoney += money;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								String date = sdf.format(new Date());
								if(getType==1){//包年
									Log.i(TAG, "rechar_moneytime="+ rechar_moneytime);
									// Progress is saved only when no date is stored or the stored
									// date is today, in yyyy-MM-dd format.
									if(date.equals(rechar_moneytime) || rechar_moneytime.equals("")){									
										setPayTime(date); // 设置充值时间
										setPayMoney(currPayMoney); // 设置已充值的金额
									}
								}								
								// The remaining amount is shown on screen and in the dialog text;
								// the MSG_SHOW_HANDLE1 branch then keeps the screen open.
								if(currPayMoney < selectPayMoney){
									showinfo.post(new Runnable() {
										public void run() {
											showinfo.setVisibility(TextView.VISIBLE);											
											showinfo.setText("您要充值"+selectPayMoney+"元,已充值"+currPayMoney+"元,还需要充值"+(selectPayMoney-currPayMoney)+"元"); // 显示充值信息(包年)
										}
									});
									msgString = "充值请求提交成功,还差"+(selectPayMoney-currPayMoney)+"元完成套餐"; // 显示充值结果文本
								}else{
									// A completed annual package clears its slot, so the next
									// purchase of the same amount starts from 0.
									if(getType==1){											
										msgString = "请求成功，1分钟后将返回充值结果提示，您可以查询余额确认金额！";
										setPayMoney(0); // 设置已充值的金额
										setPayTime(""); // 设置充值时间
									}else{
										msgString = "请求成功，1分钟后将返回充值结果提示，您可以查询余额确认金额！";
									}
								}
								
								//启动线程去查询
								
								new Thread(new Runnable() {
									public void run() {
										try {
											CustomLog.i(TAG, "---线程进入休眠状态---");
											Thread.sleep(1*60*1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										HttpTools.getOrderResult(mcontext);
				                    }									
								}).start();
							}
							break;
							// For any other result code, the server's "reason" text is shown, with
							// a fixed message when the field is missing.
							default:
								try {
									msgString =getObj.getString("reason");
								} catch (JSONException e) {
									msgString = "服务器繁忙！";
								} // 显示充值结果文本
								break;
							}
							// Sent for every non-null response, success or not, so the progress
							// dialog is closed and the dialog is shown.
							Message msgg = mHandler.obtainMessage();
							msgg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msgg);
						} else {
							// A null response gets its own message and still goes through
							// MSG_SHOW_HANDLE1 to close the progress dialog.
							msgString = "充值失败,请检查网络是否连接正常!"; // 显示充值结果文本
							msg = mHandler.obtainMessage();
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
						}
					}									
				}).start();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Writes the paid amount into the Resource slot whose package amount equals selectPayMoney,
	 * using the same matching and slot-1 fallback as getMoney.
	 */
	public void setPayMoney(int curmoney) { 
		
		if(selectPayMoney ==Resource.recharge_selectmoney1){
			Resource.recharge_money1 = curmoney;
		}else if(selectPayMoney ==Resource.recharge_selectmoney2){
			Resource.recharge_money2 = curmoney;
		}else if(selectPayMoney ==Resource.recharge_selectmoney3){
			Resource.recharge_money3 = curmoney;
		}else if(selectPayMoney ==Resource.recharge_selectmoney4){
			Resource.recharge_money4 = curmoney;
		}else{
			Resource.recharge_money1 = curmoney;
		}
			
	}
	
	/**
	 * Stores the date in the matching Resource slot and mirrors it into rechar_moneytime, which
	 * the submit thread compares with today's date.
	 */
	public void setPayTime(String date) {
		
		if(selectPayMoney ==Resource.recharge_selectmoney1){
			Resource.recharge_money1_time = date;
			rechar_moneytime = date;
		}else if(selectPayMoney ==Resource.recharge_selectmoney2){
			Resource.recharge_money2_time = date;
			rechar_moneytime = date;
		}else if(selectPayMoney ==Resource.recharge_selectmoney3){
			Resource.recharge_money3_time = date;
			rechar_moneytime = date;
		}else if(selectPayMoney ==Resource.recharge_selectmoney4){
			Resource.recharge_money4_time = date;
			rechar_moneytime = date;
		}else{
			Resource.recharge_money1_time = date;
			rechar_moneytime = date;
		}
			
	}
	
	protected void onResume() {
		super.onResume();
	}
	
}
