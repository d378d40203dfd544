/*
 * Shows the device contacts as a list sorted by each name's pinyin initial, with a letter strip
 * and a floating letter overlay for quick jumps, and dials a tapped contact. onCreate starts
 * GetContacts, which builds or copies the contact rows off the main thread. Its onPostExecute
 * posts UpdateUi, which installs the adapter and click handler, adds the overlay window and wires
 * the letter strip, in that order, because the letter handlers and scroll callbacks write to the
 * overlay. AllContacts holds the filtered, sorted rows the list shows. AllContactsOld keeps cursor
 * order, so a tapped row can be found again in a fresh provider cursor.
 */
package com.dordeza.contacts;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.phone.CallScreenActivity;
import com.dordeza.settings.Resource;
import com.dordeza.tools.ComparatorGroup1PinYin;
import com.dordeza.tools.CoverPinYin;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.ContactListAdapter2;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsListActivity extends ListActivity implements AbsListView.OnScrollListener{ 
	
	TextView mCurrentTabView;
	private ProgressDialog mProgressBar;
	private Context mContext = this;
	private  Handler handler = new Handler();
	private  DisapearThread disapearThread =  new DisapearThread();
	/**
	 * Snapshot of the shared list in cursor order, searched by getIndexFromName. It is set at the
	 * end of GetContacts and is null until then.
	 */
	private List<Map<String, String>> AllContactsOld =null;
	/**
	 * Starts as the shared list itself; GetContacts swaps it for a private copy before filtering
	 * and sorting, so the shared list keeps every row in cursor order.
	 */
	private List<Map<String, String>> AllContacts = Resource.allContactsList;
	/**
	 * Indexed by band: SetSelcetLetter maps a position on the strip to one of these 26 entries.
	 */
	private String[] py = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * Letter last shown in the overlay; taps and touches act only when the new letter differs, so
	 * choosing the current letter again does nothing.
	 */
	private String tagLetter = "A";
	private TextView txtOverlay;
	private WindowManager windowManager;
	/**
	 * Last state from onScrollStateChanged; DisapearThread hides the overlay only while this is
	 * idle.
	 */
	private int scrollState;
	private View mAtoZ;
	/**
	 * Provider access chosen by SDK level; see InitialGetContact.
	 */
	public GetContactStringAbstract mgetContact = GetContactStringAbstract.InitialGetContact();
	private static final String TAG = "ContactsListActivity";
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "ContactsListActivity.onCreate(Bundle bundle)...");
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.kccontacts);
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("通讯录"); 
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The spinner appears only when the shared list is empty, that is, when contacts must be
		// read from the provider.
		populateLoding();
		new GetContacts().execute();
		
		
	}

	/**
	 * Passed to the adapter; its handleMessage ignores every message.
	 */
	Handler mHandler = new Handler() { 
		public void handleMessage(Message msg) { 
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomLog.i(TAG, "Entering ContactsListActivity.onDestroy()...");
		
		// The overlay was added to the window manager directly, not to this activity's layout, so
		// the activity has to remove it itself.
		if(txtOverlay!=null){
			windowManager.removeViewImmediate(txtOverlay);			
		}

	}
	
	private void setupListView() {
		CustomLog.i(TAG, "ContactsListActivity.setupListView()...");
		populateContactList();
		registerClickHandlerForListview();
	}

	private void populateFastClick() {
		CustomLog.i(TAG, "ContactsListActivity.populateFastClick()...");
		// Built once; later calls keep the existing overlay window.
		if(txtOverlay==null){
			txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_popup_char_hint, null);
	        txtOverlay.setVisibility(View.INVISIBLE);
	        // Not focusable and not touchable, so the hint floats above the list without taking
	        // key focus or touches.
	        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
					   LayoutParams.TYPE_APPLICATION,LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
	        try{
	        windowManager.addView(txtOverlay, lp);
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
		}
	}
		
	private void populateLoding() {
		CustomLog.i(TAG, "ContactsListActivity.populateLoding()...");
		// Dismissed in populateContactList; mProgressBar stays null when rows are already cached.
		if(AllContacts==null||AllContacts.size()==0){
			mProgressBar = new ProgressDialog(this);
			mProgressBar.setMessage("正在加载，请稍候...");
			mProgressBar.show();			
		}
	
	}
	/**
	 * Gives each letter in the strip a click handler that jumps the list to the first row with
	 * that initial. Child views are looked up as R.id.az01 plus their index, so the strip's ids
	 * must run consecutively in child order; each view's text becomes its tag and is the letter
	 * matched.
	 */
	public void SetUPLetterNavio(){
		CustomLog.i(TAG, "ContactsListActivity.SetUPLetterNavio()...");
		mAtoZ = findViewById(R.id.aazz); 
		int count = ((LinearLayout)mAtoZ).getChildCount();		
		for(int i=0;i<count;i++){
			final TextView tv = (TextView)mAtoZ.findViewById(R.id.az01+i);  
			tv.setTag(tv.getText());
			tv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int localPosition=-1;
					CustomLog.i(TAG,"get tag="+v.getTag());
					String getLetter = (String)v.getTag();
					
					if(!tagLetter.equals(getLetter)){
						CustomLog.i("dd", "getLetter="+getLetter);
						tagLetter = getLetter;
						txtOverlay.setText(tagLetter);
						txtOverlay.setVisibility(View.VISIBLE);
						// Cancel any pending hide before scheduling a new one, so the overlay
						// stays up for 1.5 seconds after the latest change.
						handler.removeCallbacks(disapearThread);
						handler.postDelayed(disapearThread, 1500);
						// binSearch gives -1 when no contact has that initial, and the list then
						// stays where it is.
						localPosition = binSearch(AllContacts,tagLetter);
						if(localPosition!=-1){
							getListView().setSelection(localPosition);
						}
					}
					 
				}
				
			});
		}
		
	}
	
	/**
	 * Hides the overlay after the delay but leaves it visible while the user is still scrolling;
	 * onScrollStateChanged schedules it again when scrolling stops.
	 */
	private class DisapearThread implements Runnable{

		public void run() {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				txtOverlay.setVisibility(View.INVISIBLE);				
			}
		}		
	}

	private class GetContacts extends AsyncTask<Void, Void, Void> {
				
		@Override
		protected Void doInBackground(Void... params) {
			// Empty shared list: read everything from the provider. Otherwise the rows were loaded
			// before, and only the filtering and sorting for this activity are repeated.
			if(AllContacts==null||AllContacts.size()==0){
				Cursor cursor = mgetContact.onGetContacts(ContactsListActivity.this);
				initialContacs(cursor);	 						
				if(cursor!=null){
					cursor.close();
				}
			}else{
				// Copy first: RemoveSomeName and the sort change AllContacts in place, and the
				// shared list must keep its cursor order.
				AllContacts = new ArrayList<Map<String, String>>(AllContacts);
				RemoveSomeName();
				Collections.sort(AllContacts,new ComparatorGroup1PinYin("PinYin"));
			}
			// The shared list keeps the rows in cursor order, so getIndexFromName gives the row
			// getContact moves the cursor to.
			AllContactsOld = new ArrayList<Map<String, String>>(Resource.allContactsList); 
			return null;
		}		
		
		@Override
		protected void onPostExecute(Void result) {			

			// onPostExecute already runs on the main thread; posting defers the UI setup to a
			// later message on handler's queue.
			handler.post(new UpdateUi());
		}
		
	}
	private class UpdateUi implements Runnable{
		public void run() {				
			setupListView();
			populateFastClick();			
			SetUPLetterNavio();
		}		
	}
	/**
	 * Maps a touch y within a strip of the given height to a letter: above the top gives A, at or
	 * below the bottom gives Z.
	 */
	public void SetSelcetLetter(final float y,final int height) {   
		CustomLog.i(TAG, "ContactsListActivity.SetSelcetLetter(final float y, final int height)...");
		String getLetter = " ";
		if(y<0){
			getLetter ="A";
		}else if(y>=height){
			getLetter ="Z";
		}else{
			// Float division: height 520 gives itemH 20, and y 45 gives band 2, "C". y below
			// height keeps the band under 26.
			float itemH = height/26f;
			int po = (int)(y/itemH);
			try {
				getLetter = py[po];				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
 
		// Same effect as a strip click: show the letter, restart the hide timer and jump to the
		// letter's first row.
		if(!tagLetter.equals(getLetter)){
			CustomLog.i("dd", "getLetter="+getLetter);
			tagLetter = getLetter;
			txtOverlay.setText(tagLetter);
			txtOverlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);
			int localPosition = binSearch(AllContacts,tagLetter);
			if(localPosition!=-1){
				getListView().setSelection(localPosition);
			}
		}
 
		
	}
	/**
	 * Binds each row's Name and PinYin keys to the item layout, makes this activity the scroll
	 * listener, hides the empty placeholder when there are rows and ends the loading spinner.
	 */
	private void populateContactList() {
		CustomLog.i(TAG, "ContactsListActivity.populateContactList()");
		String[] fields = new String[] { "Name","PinYin"};
		ContactListAdapter2 adapter = new ContactListAdapter2(this,  
				R.layout.contact_list_item,fields,AllContacts,false,mHandler);
		this.setListAdapter(adapter);
		getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
		 getListView().setOnScrollListener(this);
		if (adapter.getCount() > 0) { 
			
			findViewById(R.id.empty).setVisibility(View.GONE);
		}
		if(mProgressBar!=null){
			mProgressBar.dismiss();	
		}
	}
	
	/**
	 * Linear scan for the first row whose PinYin starts with s, ignoring case, or -1. Because the
	 * list is sorted by PinYin, that row opens the letter's group: with initials B, C, C, D, the
	 * letter c gives 1.
	 */
	public static int binSearch(List<Map<String, String>> list, String s){
		CustomLog.i(TAG, "ContactsListActivity.binSearch(List<Map<String, String>> list, String s)");
		int size = list.size();		
		for (int i = 0; i < size; i++) {			
			if(s.equalsIgnoreCase(""+list.get(i).get("PinYin").charAt(0))){
				return i;
			}			
		}  
		return -1;
	}
	
	private void registerClickHandlerForListview() {
		CustomLog.i(TAG, "ContactsListActivity.registerClickHandlerForListview()...");
		ListView listview = getListView();
		ContactClick mClicklisten = new ContactClick() ;
		listview.setOnItemClickListener(mClicklisten);  
		getListView().setTextFilterEnabled(true);
	}
	/**
	 * Positions outside the adapter are ignored before dialing.
	 */
	private void popupNumbersListForCall(int index) {
				
		if(positionIsValid(index)){
			getContact(index);
		}
	}
	
	private class ContactClick implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> adapterview, View view, int i,
				long l) {
			CustomLog.i(TAG, "========ContactClick.onItemClick(AdapterView adapterview, View view, int i,long l)========");
			popupNumbersListForCall(i);
			CustomLog.i(TAG, "click index="+i);
		}
		
	}
    
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(AllContacts!=null&&txtOverlay!=null&&AllContacts.size()>0){
			// Shows the initial of the row in the middle of the visible range: with first visible
			// 10 and 7 visible, it reads row 10 + 3 = 13.
			tagLetter = AllContacts.get(firstVisibleItem+(visibleItemCount>>1)).get("PinYin").substring(0,1);
			txtOverlay.setText(tagLetter);
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		this.scrollState = scrollState;
		// Hiding starts 1.5 seconds after scrolling stops; during any scroll the overlay is shown.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);
		}else{
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads every row into AllContacts with its name (a single space when missing) and the
	 * uppercased first letter of the pinyin of the name's first character. It also appends one
	 * number per row to Resource.allContactsPhone, a space when the row has no usable number, so
	 * that list stays index-aligned with the cursor rows.
	 */
	private void initialContacs(Cursor cursor) {
		CustomLog.i(TAG, "ContactsListActivity.initialContacs(Cursor cursor)...");
		if (cursor != null) {    
			int countA = cursor.getCount();
			// A new list, so the filtering and sort below leave the shared list untouched.
			AllContacts = new ArrayList<Map<String, String>>();
			CustomLog.i("dd", "countA="+countA);
			int i=0;
			String name;			
			while (i < countA) {
				// Stops at the first position the cursor cannot reach.
				if(cursor.moveToPosition(i)){					
					name = cursor.getString(cursor
							.getColumnIndex(mgetContact.getDisplayName()));
					Map<String, String> item = new HashMap<String, String>();
					if(name==null){
						name = " ";
					}
					item.put("Name", name);
					item.put("PinYin", CoverPinYin.Convert1HZ(name.substring(0,1)).substring(0,1).toUpperCase()); 
					AllContacts.add(item); 
					String[] numbers = mgetContact.onGetSelectNumber(this, cursor,name);
	                if(numbers!=null&&numbers.length!=0){
						Resource.allContactsPhone.add(numbers[0]);
					}else{
						Resource.allContactsPhone.add(" ");
					} 					
				}else{
					break;
				}
				i++;			
			}
			// Copied to the shared list before filtering and sorting, so the shared list holds all
			// rows in cursor order.
			Resource.allContactsList.addAll(AllContacts);
			RemoveSomeName();
			ComparatorGroup1PinYin cp = new ComparatorGroup1PinYin("PinYin");
			Collections.sort(AllContacts,cp);
		}
	}
	public String getPhoneNumber() {
		CustomLog.i(TAG, "ContactsListActivity.getPhoneNumber()...");
		TelephonyManager phoneMgr =(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		return phoneMgr.getLine1Number();
	} 
	
	/**
	 * Removes, in place, every repeat of a name after its first entry, then drops that entry too
	 * when the name contains the removename1 text or equals this phone's own number. Trace with
	 * names A, B, A, A: at i = 0 the inner loop removes index 2, rechecks the row shifted into it
	 * and removes that too, leaving A, B.
	 */
	public void RemoveSomeName(){
		if(AllContacts!=null){
			String noName= getString(R.string.removename1);
			String ownNumber=getPhoneNumber();
			int count = AllContacts.size();
			for(int i=0;i<count;i++){
				String name = AllContacts.get(i).get("Name");
				int namei=0;
				for(int j=0 ;j<count;j++){
					String s = AllContacts.get(j).get("Name");
					if(name.equals(s)){
						namei++;
						if(namei>=2){
							AllContacts.remove(j);
							count--;
							// Step back to recheck the row that moved into slot j.
							j--;
						}
					} 
				}				
				// Later duplicates are already gone, so removing this entry clears the name from
				// the list entirely.
				if(name==null||name.contains(noName)||name.equals(ownNumber)){
					AllContacts.remove(i);
					count--;
					i--;
				}
			} 			
		}

	}

	/**
	 * Position of the first row in cursor order with exactly this name, or -1 for null or no
	 * match; duplicate names always resolve to the first.
	 */
	public int getIndexFromName(String name) {
		CustomLog.i(TAG, "ContactsListActivity.getIndexFromName(String name)...");
		if (name != null) {			
			int count = AllContactsOld.size();
			for (int i = 0; i < count; i++) {
				String contactName =AllContactsOld.get(i).get("Name");
				if (name.equals(contactName)) {
					return i;
				}
			}
		}
		return -1;
	}   
	
	/**
	 * Queries the provider again on each tap and moves the new cursor to the row found by name,
	 * closing it afterwards. One number dials at once with no login check; several open a picker.
	 */
	private final void getContact(int i) { 
		CustomLog.i(TAG, "ContactsListActivity.getContact(int i)...");
		Cursor cursor = mgetContact.onGetContacts(ContactsListActivity.this);
		String name = AllContacts.get(i).get("Name");
		int index0 = getIndexFromName(name);
		// Relies on the fresh query returning rows in the same order as when AllContactsOld was
		// built. An unknown name does nothing, and the cursor is still closed below.
		if (-1 != index0) {
			cursor.moveToPosition(index0);
			CustomLog.i(TAG,"name="+name);
			final String[] nums = mgetContact.onGetSelectNumber(ContactsListActivity.this, cursor, name);
			if(nums!=null&&nums.length>0){
				if(nums.length==1){
					CustomLog.i(TAG,"直接拨号");
					Intent intent=new Intent();
					intent.putExtra("called_num", nums[0]);
					intent.putExtra("request", true);
					intent.setClass(mContext, CallScreenActivity.class); 
					startActivity(intent);									
				}else{ 
					new AlertDialog.Builder(this)   
					.setTitle(name) 
					.setItems(nums, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) {
							String bNumber = nums[whichButton];
							UserInfo mUserInfo = new UserInfo();
			    			mUserInfo.loadUserInfo(mContext);
			    			// Missing credentials, or an id shorter than 3 characters, send the
			    			// chosen number to the login screen instead of dialing.
			    			if(mUserInfo.id_of_kc==null||mUserInfo.password_of_kc==null ||mUserInfo.id_of_kc.length()<3){
			    				CustomLog.i(TAG, "kc 2011 login");
			    				Intent intent=new Intent();
								intent.putExtra("called_num", bNumber);
			    				intent.setClass(mContext, KClogin.class);
			    				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    				startActivity(intent);
			    					
			    			}else{
			    				Resource.phonecalltype = Resource.action_1028;
				    			
								Intent intent=new Intent();
								intent.putExtra("called_num", bNumber);
								intent.putExtra("request", true);			    			
								intent.setClass(mContext, CallScreenActivity.class); 
								startActivity(intent);
			    			}		    
						} 
					}) 
					.show();								
				}
			}
			CustomLog.i(TAG, "name="+name+" nums="+nums);  
		}
		cursor.close();
	}
	
	/**
	 * True only when the adapter has rows and 0 <= index < count; with 5 rows, 4 passes and 5
	 * fails.
	 */
	private boolean positionIsValid(int index)
	{
		CustomLog.i(TAG, "positonIsInValid(int i)...");
		int nCount = getListAdapter().getCount();
		if (nCount > 0 && index >= -1)
		{
			return index < nCount && index >= 0;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and returns true, so the default back handling does not run;
		// other keys go to the superclass.
		boolean isoverride = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		new AlertDialog.Builder(mContext)
            .setTitle(R.string.title_tip)
            .setMessage(getString(R.string.quitask))
            
            .setPositiveButton("确定",
        	new android.content.DialogInterface.OnClickListener() {         
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                	
                	
                	Intent intent = new Intent("com.close.register_activity_main");    
                	sendBroadcast(intent);
                	 intent = new Intent("com.close.register_activity_new_main");    
                	sendBroadcast(intent); 
                	 intent = new Intent("com.close.register_activity_new_regiser");    
                	sendBroadcast(intent);
                	 intent = new Intent("com.close.register_activity_register");    
                	sendBroadcast(intent);
                 	
                 	Intent smsServiceIntent = new Intent("com.dordeza.succeed_register");
         			startService(smsServiceIntent);
         			
                	finish();
                }
            }
            )  
            .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {               
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            }).show();//创建并且显示
    	}else{
			return super.onKeyDown(keyCode, event);
		}
		return isoverride;     	
	}	
		
	@Override
	protected void onResume() {
		
			// Each resume records the tab visit: an analytics event, plus Resource.action_1051
			// with the current time appended to the shared JSON log.
			MobclickAgent.onEvent(mContext, "userPhoneContactTab");	
			Resource.appendJsonAction(Resource.action_1051, System.currentTimeMillis());
			Log.i("contacts", Resource.allJsonArrayObject+"");
		 	super.onResume();
		
	
	}

}
