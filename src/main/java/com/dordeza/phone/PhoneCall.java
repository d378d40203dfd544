/*
 * Drives a dial-pad screen: keypad buttons play a short DTMF tone and inject key events into the
 * number field, and the dial button or Enter sends the number to a login screen or a call screen,
 * depending on the stored account data. A contact-pick result is handled in onActivityResult. Its
 * phone numbers are filtered by ChooseRule and, when more than one qualifies, offered in a dialog
 * by ChooseNumber. Contact column names and URIs come from an API-level-specific helper in
 * onCreate and are reused when a pick result arrives. A lock-guarded ToneGenerator is created in
 * onCreate, stopped 100 ms after each tone by mToneStopper, and released in onDestroy.
 * setPhoneNumber calls the server on a worker thread and reports back to the UI thread through
 * mHandler and the shared msgString.
 */
package com.dordeza.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.contacts.GetContactStringEarlierThanAPI5;
import com.dordeza.contacts.GetContactStringLaterThanAPI5;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.MD5;
import com.dordeza.tools.SingleCallInfo;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.CustomToast;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import org.ilandroid.sky.util.Util;

public class PhoneCall extends Activity implements
		View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

	private static String TAG = "PhoneCall";

	/**
	 * What codes for mHandler; their values 0 to 2 overlap MSG_CLOSE_DLG and the next two, so
	 * mHandler reads them only by this group's meaning.
	 */
	private static final int MSG_PROGRESS_SET_PHONE_NUMBER = 0;
	private static final int OPERATION_SET_PHONE_NUMBER = 1;
	private static final int OPERATION_SET_PHONE_NUMBER_FAILED = 2;
	ProgressDialog mProgress;
	
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_LOGIN_OK = 1;
	private final int MSG_LOGIN_FAIL = 2;
	private final int STOP_TONE = 3;
	private final int MSG_UNREGISTER_CALL = 5;
	/**
	 * Request code that onActivityResult matches to treat a result as a picked contact.
	 */
	private final int PICK_CONTACT_SUBACTIVITY = 12;

	CustomToast mToast;
	// 电话号码输入框
	EditText mDigits;
	// 拨号按钮
	private ImageView mDialButton;

	private ImageView SelectContact;

	// 声音处理器
	private ToneGenerator mToneGenerator;
	// 声音处理锁:只有一种声音输出,因此有了锁
	private Object mToneGeneratorLock = new Object();

	private Handler mToneStopper;
	// 删除按钮
	private ImageView mDelete;

	private String msgString = null;
	/**
	 * Same activity reference as mContext below; dialogs and toasts use either one.
	 */
	private Context mcontext = this;

	private final Context mContext = this;

	UserInfo mUserInfo;
	ProgressDialog mProgressDialog;

	// 隐藏键盘
	InputMethodManager imm;

	/**
	 * Mirrors the system "DTMF tone when dialing" setting; initTonePlayer sets it and playKcTone
	 * returns early when it is false.
	 */
	private boolean mDTMFToneEnabled = true;
	// 底部栏
	LinearLayout mLinearLayoutDigits;
	// 最近一次拨打的号码
	private String mLastNumber;

	// 语音按钮
	private ImageButton mRecord;

	// 语音邮箱
	private View mVoicemailDialAndDeleteRow;

	/**
	 * Cached from UserInfo.answer in onCreate and onResume, and overwritten by a successful
	 * setPhoneNumber.
	 */
	private String mPhonenumber;

	/**
	 * Parsed from the string form of the SDK level; values above 6 choose the newer contacts
	 * helper in onCreate.
	 */
	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);
	/**
	 * Column names and URIs filled in onCreate from one of the two contacts helpers, so the picker
	 * code in onActivityResult needs no version checks on names.
	 */
	private Uri ScontactUri = null;
	private String Sdisplayname = null;
	private String SContactsiD = null;
	private Uri SCONTENT_URI = null;
	private String SCONTACT_ID = null;
	private String SNUMBER = null;
	private String SLookupname = null;

	/**
	 * Number passed in the launching intent under "callnumber", if any.
	 */
	private String reciveNumber = null;
	/**
	 * Holds the name and number of the last picked contact; ChooseNumber's dialog also writes the
	 * chosen number here.
	 */
	private SingleCallInfo mSingleCallInfo = new SingleCallInfo();

	/**
	 * Set only by the ChooseNumber dialog click; reset to null each time the dialog is built.
	 */
	private String bNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "PhoneCall.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);

		// 没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 填充主布局
		setContentView(R.layout.phonecall);
		mToast = new CustomToast(this);

		CustomLog.i(TAG, "取到的action:" + getIntent().getAction());
		CustomLog.i(TAG, "取到的data:" + getIntent().getData());
		CustomLog.i(TAG, "取到的data:" + getIntent().getDataString());
        // A fresh UserInfo loads stored account data; answer is kept as this user's own phone
        // number.
        mUserInfo = new UserInfo();
        if (mUserInfo != null) {
			mUserInfo.loadUserInfo(mContext);
			mPhonenumber = mUserInfo.answer;
			CustomLog.i(TAG, "取得手机号码是:" + mPhonenumber);
		}
		
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			reciveNumber = bundle.getString("callnumber");
			CustomLog.i(TAG, "callnumber------->" + reciveNumber);
		}
		
		
		
		// The helper classes return the contacts column names and URIs that match the running API
		// level; both branches fill the same seven fields.
		if (nSdkVersion > 6) {
			
			GetContactStringLaterThanAPI5 mGetContactString = new GetContactStringLaterThanAPI5();
			ScontactUri = mGetContactString.getContactUri();
			Sdisplayname = mGetContactString.getDisplayName();
			SContactsiD = mGetContactString.getContactId();
			SCONTENT_URI = mGetContactString.getContentUri();
			SCONTACT_ID = mGetContactString.getContacId();
			SNUMBER = mGetContactString.getContacNumber();
			SLookupname = mGetContactString.getLookupName();
			
			
		}
		
		else{
			GetContactStringEarlierThanAPI5 mGetContactString = new GetContactStringEarlierThanAPI5();
			ScontactUri = mGetContactString.getContactUri();
			Sdisplayname = mGetContactString.getDisplayName();
			SContactsiD = mGetContactString.getContactId();
			SCONTENT_URI = mGetContactString.getContentUri();
			SCONTACT_ID = mGetContactString.getContacId();
			SNUMBER = mGetContactString.getContacNumber();
			SLookupname = mGetContactString.getLookupName();
			
			
		}

		// 查找布局对象
		mDigits = (EditText) findViewById(R.id.digits);
		mDigits.setOnKeyListener(this);
		
		// A number queued in Resource is shown only if Util accepts it, and is cleared afterwards
		// so it is shown once.
		if(!"".equals(Resource.inComingPhoneNumber)){
		String tel = Util.getValidPhoneNumber(mContext, Resource.inComingPhoneNumber);
			if(tel!=null){
				mDigits.setText(tel);
				Resource.inComingPhoneNumber="";
			}
		}

		// 获得布局对象
		View view = findViewById(R.id.one);
		// The keypad is wired only when the layout has the "one" button.
		if (view != null) {
			// 载入键盘对象
			setupKeypad();
		}

		// 创建停止播放声音的Handler
		mToneStopper = new Handler() {
		//用getData()取到之前传的Bundle
		//用getInt()根据key取到声音参数,startTone之后停止
		public void handleMessage(Message msg) {
			// STOP_TONE is posted 100 ms after playKcTone starts a tone. onDestroy removes pending
			// STOP_TONE messages before releasing the generator, so this never runs on a released
			// instance.
			switch (msg.what) {
			case STOP_TONE:
				CustomLog.i(TAG, "=======STOP_TONE=========");
				// 拿到前一个handler传来的参数bundle
				Bundle b = msg.getData();
				// 拿到里面存的声音对象
				int getTone = b.getInt("toneNum");
				CustomLog.i(TAG,"getTone:"+getTone);
				// 停止一直响
				mToneGenerator.stopTone();
				break;
			default:
				break;
			}
		    }
		};
		mDigits.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String message = mDigits.getText().toString();
				if (message != null) {
					message.length();
				}
			}

		});
		
		
		mDigits.setOnTouchListener(new View.OnTouchListener(){

			//重复打开软键盘问题,用inputType解决
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With TYPE_NULL the field takes no soft-keyboard input, so touching it won't open
				// the keyboard. Returning false lets the EditText still handle the touch, for
				// example to place the cursor.
				mDigits.setInputType(InputType.TYPE_NULL);
				return false;
			}
			
		});
		
		// Runs after the Resource number above, so an intent-supplied number replaces it.
		if(reciveNumber!=null)
			mDigits.setText(reciveNumber);

		// 初始化声音播放
		initTonePlayer();
		
		// 隐藏键盘
		hideDigitsIM();
	}

	/**
	 * Hides any soft keyboard attached to the number field's window.
	 */
	public void hideDigitsIM() {
		CustomLog.i(TAG, "PhoneCall.hideDigitsIM()...");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDigits.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data){
		super.onActivityResult(reqCode, resCode, data);
		
		int nSdkVersion=Integer.parseInt(Build.VERSION.SDK);
		CustomLog.i(TAG, "nSdkVersion="+nSdkVersion);
		
		switch(reqCode){
			case PICK_CONTACT_SUBACTIVITY:
				// Only a successful pick is handled; a cancelled picker leaves the field
				// unchanged.
				if(resCode==RESULT_OK){
				// Newer contacts API: the phone rows are queried separately from the contact row
				// and filtered by contact id.
				if(nSdkVersion>6){					
					Uri contactData = data.getData();
					CustomLog.i(TAG,"contactData"+contactData.toString());
					String name="ss";
					StringBuilder num = new StringBuilder();
					String n=null;
				
				 Cursor c =  managedQuery(contactData, null, null,null, null);
				 // An empty or null contact cursor shows a toast and returns before the cursor is
				 // moved to the end.
				 if(c==null||c.getCount()<1){
					 Toast.makeText(mcontext, R.string.cannotgetcontact,Toast.LENGTH_LONG).show();
					 return;
				 }
				 
				 c.moveToFirst();
				 name = c.getString(c.getColumnIndex(Sdisplayname));
				 
				 // 通过判断g是不是大于1来判断是否有多个号码
				 int g=0;

				Cursor phones;
				 
				    String contactId = c.getString(c.getColumnIndex(SContactsiD));
					phones = getContentResolver().query(SCONTENT_URI, null,
								SCONTACT_ID + " = " + contactId, null, null);
					// Each valid number is appended with a comma before all but the first, so two
					// valid rows "13800138000" and "01012345678" give "13800138000,01012345678"
					// with g = 2, and n ends as "01012345678".
					while (phones.moveToNext()) {
					String number = phones.getString(phones
								.getColumnIndex(SNUMBER));
					String cnumber = ChooseRule(number);		
					if (cnumber != null) {
						// 记录最后一个有效号码
						 n = cnumber;	
							 if (g > 0) {
								 num.append(",");
							  }
					         num.append(cnumber);
					         g++;
						}
					
					}

				String dialnumber;
				// With g > 1, ChooseNumber opens a dialog and returns null, so dialnumber falls
				// back to n below and the dialog click later replaces the field. With g = 1, num
				// is that single number.
				if (num != null && g > 1) {
					// 多个号码时弹出选择框
					dialnumber = ChooseNumber(num.toString());
				} else {
					dialnumber = num.toString();
				}

				// 号码无效时取最后一个有效号码
				if (dialnumber == null || dialnumber.length() < 6) {
					dialnumber = n;
				}
				mDigits.setText(dialnumber);
				mSingleCallInfo.callName = name;
				mSingleCallInfo.callNumber = dialnumber;
				phones.close();

				}else if(nSdkVersion>1){
					Uri contactData = data.getData();
					Log.i(TAG,"contactData"+contactData.toString());
					Cursor c = managedQuery(contactData, null, null, null, null);
					String name = null;
					String contactId = null;
					// A null cursor breaks out of the switch, skipping the cursor move at the end.
					if(c==null)
						break;
					c.moveToFirst();
					//get contacts' name 
					name = c.getString(c.getColumnIndex(Sdisplayname));
					//for all phones
					contactId = c.getString(c.getColumnIndex(SContactsiD));
					long personId = c.getLong(c.getColumnIndex(BaseColumns._ID));
					Uri personUri = ContentUris.withAppendedId(ScontactUri, personId);
					Uri phoneUri = Uri.withAppendedPath(personUri, "phones");
					Log.i(TAG,"name="+name+" ,contactId=" +contactId);
					Log.i(TAG,"phoneUri="+phoneUri);
					Cursor phones = managedQuery(phoneUri, null,null,null,null);
					String number = null;
					String n=null;
					StringBuilder num = new StringBuilder();
					int g=0;

					/*在多个联系号码用逗号分隔的样式
					*如果只有一个号码，显示该号码，否则，弹出多个号码（逗号分隔）
					*/
					while(phones.moveToNext()){
						 number = phones.getString(phones.getColumnIndex(SNUMBER));
						 String cnumber = ChooseRule(number);
						 if(cnumber!=null){
							 // 记录最后一个有效号码
							 n = cnumber;
							// 赋值给num缓冲区
							 if (g > 0) {
								num.append(",");
							 }
							 num.append(cnumber);
							 g++;
						}
					}
					String dialnumber;
					if (num != null && g > 1) {
						// 多个号码时弹出选择框
						dialnumber = ChooseNumber(num.toString());
					} else {
						dialnumber = num.toString();
					}
					// 号码无效时取最后一个有效号码
					if (dialnumber == null || dialnumber.length() < 6) {
						dialnumber = n;
					}
					mDigits.setText(dialnumber);
					
					// Falls back to the number as the display name when the contact row has none.
					if(name==null){
						name = dialnumber;
					}
					mSingleCallInfo.callName = name;
					mSingleCallInfo.callNumber = dialnumber;

					phones.close();
					
				} 
				//移动光标到最后
								Editable etext = mDigits.getText();
							    int len = etext.length();
							    Selection.setSelection(etext, len);
			}	
				break;
		}
		
	}

	/**
	 * Strips '-', '#' and '+' and returns the rest when it matches the regex, otherwise null;
	 * spaces are not stripped. Every string the area-code branch matches is also matched by the
	 * \d{4,} branch, so in effect any run of four or more digits passes. "138-0013-8000" gives
	 * "13800138000", "123" gives null, and "+86 10 1234" gives null because of the spaces.
	 */
	private String ChooseRule(String Cnumber) {
		CustomLog.i(TAG, "PhoneCall.ChooseRule(String Cnumber)...");
		// 函数返回值 String 类型

		
		// 正则判断器
		String regex="(\\+??((010|02\\d{1}|0[3-9]\\d{2})\\d{5,}|\\d{4,}))";
		String n=null;
		// 初始化对象为空 n=null
		if (Cnumber != null) {
	
			// CompareS是用来比较的字符串
			String CompareS = new String();
			
				CompareS = Cnumber;
				// 去掉'-'、'#'和'+'
				CompareS = CompareS.replace("-","").replace("#", "").replace("+", "");

				try {
					if(Pattern.matches(regex, CompareS)){
						// 给返回值赋值
						n = CompareS;
						Log.i(TAG, "got it!" + n);
					} else {
						
						Log.i(TAG, "got it fail~~!" + CompareS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
	
		}
		return n;
	}
	
	
	/**
	 * Splits the comma list and shows one dialog row per number, so "13800138000,01012345678"
	 * gives two rows. show() does not wait for a choice. The click handler writes the picked
	 * number into mDigits and mSingleCallInfo itself, and this method returns null, as no number
	 * is picked yet when the dialog opens.
	 */
	private String ChooseNumber(String numberlist){
		CustomLog.i(TAG, "ChooseNumber(String numberlist)...");
		bNumber = null;
		Pattern p = Pattern.compile(",");
		final String[] items = p.split(numberlist);
		new AlertDialog.Builder(mcontext).setTitle("请选择要拨打的号码").setItems(items,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		 bNumber = items[which];
			mDigits.setText(bNumber);
			mSingleCallInfo.callNumber=bNumber;
		 
			try {
				Log.i(TAG, "set cursor");
				Editable etext = mDigits.getText();
				int len = etext.length();
				Selection.setSelection(etext, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			}
		}).create().show();
		return bNumber;
	}

	@Override
	protected void onResume() {
		CustomLog.i(TAG, "PhoneCall.onResume()...");
		// 统计拨打电话界面数量
		MobclickAgent.onEvent(mContext, "userDialPhoneNumTab");
		
		Resource.appendJsonAction(Resource.action_1021,Long.valueOf(System.currentTimeMillis()));

		// Reloading on every resume picks up a phone number saved elsewhere while this screen was
		// paused.
		if (mUserInfo != null) {
			CustomLog.i(TAG, "=======设置=======");
			mUserInfo.loadUserInfo(mContext);
			mPhonenumber = mUserInfo.answer;

			CustomLog.i(TAG, "取得手机号码是:" + mPhonenumber);
		}

		super.onResume();
	}

	/* 长按0输入'+',长按删除键清空号码 */
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so the normal click handler does not also add a
		// '0' or delete one character.
		int id = view.getId();
		switch (id) {
		case R.id.zero:
			keyPressed(KeyEvent.KEYCODE_PLUS);
			return true;
		case R.id.deleteButton:
			mDigits.getText().clear();
			// 删除开关
			mDelete.setPressed(false);
			return true;
		}
		return false;
	}

	/**
	 * Only Enter on the number field is consumed, to place the call. Other keys return false so
	 * the EditText processes them normally.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// 回车键拨号
		switch (view.getId()) {
		case R.id.digits:
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				placeCall();
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Sends only a key-down event straight to the field. The EditText inserts the character at the
	 * cursor, or deletes the one before it for KEYCODE_DEL.
	 */
	private void keyPressed(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		mDigits.onKeyDown(keyCode, event);
	}

	// 设置键盘
	private void setupKeypad() {
		CustomLog.i(TAG, "PhoneCall.setupKeypad()...");

		findViewById(R.id.one).setOnClickListener(this);
		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);

		findViewById(R.id.four).setOnClickListener(this);
		findViewById(R.id.five).setOnClickListener(this);
		findViewById(R.id.six).setOnClickListener(this);

		findViewById(R.id.seven).setOnClickListener(this);
		findViewById(R.id.eight).setOnClickListener(this);
		findViewById(R.id.nine).setOnClickListener(this);

		findViewById(R.id.star).setOnClickListener(this);

		mDialButton = (ImageView) findViewById(R.id.dialButton);
		mDialButton.setOnClickListener(this);

		mDelete = (ImageView) findViewById(R.id.deleteButton);
		mDelete.setOnClickListener(this);
		mDelete.setOnLongClickListener(this);

		View view = findViewById(R.id.zero);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		findViewById(R.id.pound).setOnClickListener(this);
	}

	/**
	 * Each key clears the hint, enlarges the text to 32, plays its tone, then forwards the
	 * matching key code. The dial and delete buttons play the DTMF C and D tones instead of a
	 * digit.
	 */
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.one:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_1);
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		case R.id.two:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_2);
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		case R.id.three:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_3);
			keyPressed(KeyEvent.KEYCODE_3);
			break;

		case R.id.four:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_4);
			keyPressed(KeyEvent.KEYCODE_4);
			break;

		case R.id.five:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_5);
			keyPressed(KeyEvent.KEYCODE_5);
			break;

		case R.id.six:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_6);
			keyPressed(KeyEvent.KEYCODE_6);
			break;

		case R.id.seven:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_7);
			keyPressed(KeyEvent.KEYCODE_7);
			break;

		case R.id.eight:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_8);
			keyPressed(KeyEvent.KEYCODE_8);
			break;

		case R.id.nine:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_9);
			keyPressed(KeyEvent.KEYCODE_9);
			break;

		case R.id.star:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_S);
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;

		case R.id.zero:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_0);
			keyPressed(KeyEvent.KEYCODE_0);
			break;

		case R.id.pound:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			playKcTone(ToneGenerator.TONE_DTMF_P);
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;

		case R.id.dialButton:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			CustomLog.i(TAG, "=======拨号=======");
			// 拨号（按钮发声）
			playKcTone(ToneGenerator.TONE_DTMF_C);
			placeCall();
			break;

		case R.id.deleteButton:
			mDigits.setHint("");
			mDigits.setTextSize(32);
			// 删除
			playKcTone(ToneGenerator.TONE_DTMF_D);
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		}
	}

	/**
	 * Reads the field and returns on empty input. Stored credentials decide the route: missing
	 * ones lead to KClogin, otherwise a number of at least 3 characters starts CallScreenActivity.
	 * For example, with credentials "12" shows the alert and "10086" opens the call screen.
	 */
	void placeCall() {
		CustomLog.i(TAG, "PhoneCall.placeCall()...");

		mLastNumber = mDigits.getText().toString();
		if (mLastNumber == null || mLastNumber.length() < 1) {
			return;
		}

		Intent intent = new Intent();
		/**
		 * 传入拨打的号码
		 */
		intent.putExtra("called_num", mLastNumber);
		
		
		// A local UserInfo shadows the field so the check uses freshly loaded data.
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		
		// 缓存里的用户与密码都存在且用户号至少3位才能拨打
		if ((mUserInfo.id_of_kc == null) 
				|| (mUserInfo.password_of_kc == null)
				|| (mUserInfo.id_of_kc.length() < 3)) {
			Log.i(TAG, "kc 2011 login");
			// Records action_1011 with a timestamp before going to the login screen; the number
			// travels along as called_num.
			Resource.appendJsonAction(Resource.action_1011,Long.valueOf(System.currentTimeMillis()));

			Intent intent1 = new Intent();
			intent1.putExtra("called_num", mLastNumber);
			// 直接跳转到KClogin界面
			intent1.setClass(PhoneCall.this, KClogin.class);
			// KClogin已在栈顶时不重复创建
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);

			return;
		}
		else{
			if (mLastNumber.length()<3) {
				new AlertDialog.Builder(mContext).setTitle(R.string.title_tip).setMessage("请您正确地输入电话号码！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,int arg1) {
									}
								}).show();
				return;
			}

				// Marks the call type in shared Resource state before CallScreenActivity starts.
				Resource.phonecalltype = Resource.action_1026;
				Log.i(TAG, "mLastNumber=" + mLastNumber);
				intent.putExtra("request", true);
				// 直接跳转到CallScreenActivity界面
				intent.setClass(PhoneCall.this, CallScreenActivity.class);
				startActivity(intent);
		}
	}

	// progress动画
	private void showProgressDialog(int what) {
		// Indeterminate and not cancelable, so it stays until mHandler dismisses it on an
		// OPERATION_SET_PHONE_NUMBER or _FAILED message.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		switch (what) {
		case MSG_PROGRESS_SET_PHONE_NUMBER:
			mProgressDialog.setMessage(getString(R.string.skycall_is_setting_phone_number));
			break;
		}
		mProgressDialog.show();
	}
	
	/**
	 * set the callerID on the server
	 * @param phoneNumber
	 */
	private void setPhoneNumber(final String phoneNumber) {

		CustomLog.i(TAG,
				"AccountManager.setPhoneNumber(final String phoneNumber)...");

		Thread newThread = new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread. msgString is written here and read by mHandler after
				// sendMessage, so it must be set before the message is sent.
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.loadUserInfo(mContext);
				mUserInfo.tostring();
				String urlStr;

				new MD5();
				// The request path carries the account id, an MD5 of the password, the new caller
				// number, and a sign made by hashing the id joined to Resource.key.
				urlStr = "/mobile/setcaller?kcid=" + mUserInfo.id_of_kc
						+ "&pwd=" + MD5.md5(mUserInfo.password_of_kc)
						+ "&caller=" + phoneNumber + "&sign="
						+ MD5.md5(mUserInfo.id_of_kc + Resource.key);

				HttpTools mleon = new HttpTools();
				JSONObject jObj2 = mleon.doGetMethod(urlStr,
						mleon.isWifi(mContext));
				CustomLog.i(TAG, "========jObj2=========" + jObj2);
				// Preset to the generic failure reason; a "reason" field in the reply overrides it
				// whatever the result code.
				msgString = Resource.reeaon_fail;

				if (jObj2 != null) {
					// 比较返回对象
					try {
						Object gObjtemp = jObj2.get("result");
						int gresultMSG = Integer.valueOf(gObjtemp.toString());
						CustomLog.i(TAG, "============gresultMSG================"
								+ gresultMSG);

						// Only result 0 stores the number locally, as UserInfo.answer,
						// phonecard_number and mPhonenumber, and persists it with saveUserInfo.
						switch (gresultMSG) {
						case 0:
							// 存取手机号码UserInfo.answer
							mUserInfo.answer = phoneNumber;
							mPhonenumber = phoneNumber;

							// 更新手机号码
							mUserInfo.phonecard_number = phoneNumber;
							mUserInfo.saveUserInfo(mContext);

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
					// Any non-null reply, even one with a non-zero result or a parse error, shows
					// msgString; only a null reply takes the failure path.
					sendMessage(OPERATION_SET_PHONE_NUMBER);
				} else {
					sendMessage(OPERATION_SET_PHONE_NUMBER_FAILED);
				}

			}
		});
		newThread.start();
	}

	/**
	 * Removing queued messages with the same what before sending leaves only the newest one
	 * pending.
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	
	/**
	 * Runs on the thread that created the activity, so dialogs and toasts requested from the
	 * worker thread are shown on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SET_PHONE_NUMBER:
				showProgressDialog(msg.what);
				break;
			case OPERATION_SET_PHONE_NUMBER:
				CustomLog
						.i(TAG,
								"=============OPERATION_SET_PHONE_NUMBER===============");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mToast.show(msgString, Toast.LENGTH_LONG);
				break;
			case OPERATION_SET_PHONE_NUMBER_FAILED:
				mToast.show("设置手机号码失败,请重试!", Toast.LENGTH_SHORT);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * The setting defaults to 1 when absent, so tones stay enabled. The generator is created once,
	 * on the music stream at volume 60 on ToneGenerator's 0 to 100 scale. setVolumeControlStream
	 * makes the hardware volume keys adjust that stream. If creation fails, the generator stays
	 * null and playKcTone only logs.
	 */
	public void initTonePlayer() {
		CustomLog.i(TAG, "PhoneCall.initTonePlayer()...");
		mDTMFToneEnabled = (1 == Settings.System.getInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1));
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
				// 声音通路是STREAM_MUSIC,音量为最大音量的60%
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
				} catch (RuntimeException e) {
					Log.w(TAG, "Exception caught while creating local tone generator: " + e);
					mToneGenerator = null;
				}
			}
		}
	}
	
	/**
	 * Plays nothing when DTMF tones are off or the ringer is silent or vibrate. Otherwise it
	 * starts the tone and schedules STOP_TONE 100 ms later, so each key gives a short beep.
	 */
	void playKcTone(int tone) {
		CustomLog.i(TAG, "PhoneCall.playKcTone(int tone)..."+tone);
		if (!mDTMFToneEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		
		// The lock keeps the start and the scheduled stop from interleaving with onDestroy's
		// release.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.w(TAG, "playTone: mToneGenerator == null, tone: "+tone);
				return;
			}
			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone);
			//0.1秒后由mToneStopper停止声音
			//这里的Bundle，因为存在一些值 用Bundle保存
			Message msg = new Message();
			Bundle b = new Bundle();
			
			b.putInt("toneNum",tone);
			CustomLog.i(TAG,"toneNum:"+tone);
			msg.setData(b);
			msg.what = STOP_TONE;

			mToneStopper.sendMessageDelayed(msg, 100);
		}
	}
	
	@Override
	protected void onPause() {
		CustomLog.i(TAG, "PhoneCall.onPause()...");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending stops are removed before release, so mToneStopper cannot call stopTone on a
		// released generator.
		mToneStopper.removeMessages(STOP_TONE);
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean flag;
		int code = event.getKeyCode();
		switch (code) {
		case KeyEvent.KEYCODE_BACK:
				// 直接提供退出功能，不用在提示"按两次后退退出"
				new AlertDialog.Builder(mContext).setTitle(R.string.title_tip)
						.setMessage(getString(R.string.quitask)).setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,int arg1) {
										// 关闭所有其他页面
										Intent intent1 = new Intent("com.close.register_activity_main");
										// Confirming broadcasts four close actions for other
										// screens that listen for them, starts the service for
										// com.dordeza.count.action, and then finishes this
										// screen.
										sendBroadcast(intent1);
										Intent intent10 = new Intent("com.close.register_activity_new_main");
										sendBroadcast(intent10);
										Intent intent11 = new Intent("com.close.register_activity_new_regiser");
										sendBroadcast(intent11);
										Intent intent12 = new Intent("com.close.register_activity_register");
										sendBroadcast(intent12);
										
										Intent serviceIntent = new Intent("com.dordeza.count.action");
										startService(serviceIntent);
										finish();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									// 点击取消事件的处理
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).show();
				flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	
}
