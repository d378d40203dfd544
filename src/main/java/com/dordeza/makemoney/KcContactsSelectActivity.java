/*
 * Shows the device contacts as a letter-indexed list from which numbers are picked for an SMS
 * invitation. A background task loads the contacts, or reuses the shared Resource lists when they
 * are already filled. It then drops repeated, unnamed-pattern and own-number entries, sorts by
 * PinYin initial, and on the UI thread builds the adapter, the floating letter overlay and the
 * side letter bar. Tapping a row re-queries contacts and toggles that row in the adapter with the
 * contact's first number. Messages on mHandler add or remove numbers in listPhone. Select-all
 * fills listPhone from the shared phone list, and confirm sends the joined numbers to the SMS
 * composer. AllContacts holds the filtered, sorted rows shown. AllContactsOld holds the unsorted
 * rows, in the same order as listAllPhone and the cursor.
 */
package com.dordeza.makemoney;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.contacts.GetContactStringAbstract;
import com.dordeza.settings.Resource;
import com.dordeza.tools.ComparatorGroup1PinYin;
import com.dordeza.tools.CoverPinYin;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.ContactListAdapter2;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KcContactsSelectActivity extends ListActivity implements AbsListView.OnScrollListener {

    private static final String TAG = "ContactsListActivity"; 
    private Context mContext = this;

    /**
     * This holds the overlay view, which onDestroy removes.
     */
    private WindowManager windowManager;

    /**
     * This is a floating letter hint, added to the window once by populateFastClick and kept
     * invisible except while scrolling or after a letter tap.
     */
    private TextView txtOverlay;
    private Handler handler = new Handler();
    /**
     * This is a Runnable, not a thread. It is posted on handler, which was created on the main
     * thread, so it runs there.
     */
    private DisapearThread disapearThread = new DisapearThread();
    /**
     * This is the last scroll state. DisapearThread checks it so that the overlay hides only if
     * the list is still idle.
     */
    private int scrollState;

    /**
     * This is a copy of Resource.allContactsList taken after loading. Its indexes match
     * listAllPhone and the cursor rows.
     */
    private List<Map<String, String>> AllContactsOld = null;
    /**
     * This starts as the shared list. Before any filtering or sorting, doInBackground points it at
     * a new list, so the shared order stays unchanged.
     */
    private List<Map<String, String>> AllContacts = Resource.allContactsList;
    private ContactListAdapter2 adapter;
    private View mAtoZ;
    /**
     * Indexes 0 to 25 map the letter bar's height slices to letters.
     */
    private String[] py = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z" };

    /**
     * This is the letter shown now. A jump happens only when the requested letter differs, so
     * tapping "A" while "A" is current does nothing.
     */
    private String tagLetter = "A";

    public GetContactStringAbstract mgetContact = GetContactStringAbstract.InitialGetContact();

    /**
     * This is the shared list with one entry per row of AllContactsOld: the first number, or " "
     * when there is none.
     */
    private List<String>    listAllPhone = Resource.allContactsPhone;
    /**
     * These are the numbers chosen for the invitation. Its size is shown on the confirm button.
     */
    private List<String> listPhone = new ArrayList<String>();
    /**
     * This is created only when contacts must be loaded, otherwise it stays null, and is dismissed
     * once the list is populated.
     */
    private ProgressDialog mProgressBar;
    
            /**
             * Each message carries the number under "phone". 222 removes its first occurrence from
             * listPhone, 333 appends it, and both refresh the count on the confirm button. Other
             * codes change nothing.
             */
            Handler mHandler=new Handler(){
                public void handleMessage(Message msg) {
                    String phone=msg.getData().getString("phone");
                    Log.i("DGK", "phone="+phone);
                    switch(msg.what){
                    case 222:
                        listPhone.remove(phone);
                        mConfirmButton.setText("短信邀请("+listPhone.size()+")");
                        break;
                    case 333:
                        listPhone.add(phone);
                        mConfirmButton.setText("短信邀请("+listPhone.size()+")");
                        break;
                    }
                 
                }
                
            };
    Button    mSelectAllButton,mConfirmButton;

    /**
     * The button's tag holds the state: "yes" selects all, "no" clears all. The first click relies
     * on a tag from the layout, since the code sets one only after a click.
     */
    private View.OnClickListener mSelectAllOnclickListener=new View.OnClickListener() {
        public void onClick(View v) {
            if(mSelectAllButton.getTag().toString().equals("yes")){
                listPhone.clear();
                CustomLog.i(TAG, "listAllPhone.len = "+listAllPhone.size());
                // One number per shown contact, found by name as a tap does; contacts without a
                // number (the " " placeholder) are left out.
                for (Map<String, String> item : AllContacts) {
                    String phone = listAllPhone.get(getIndexFromName(item.get("Name")));
                    if (!" ".equals(phone))
                        listPhone.add(phone);
                }
                // The state flips so that the next click clears the selection.
                mSelectAllButton.setTag("no");
                mSelectAllButton.setText("全不选");
                mConfirmButton.setText("短信邀请("+listPhone.size()+")");
                // The adapter marks every row, while listPhone was filled here directly.
                adapter.allSelect(true);
            }else{
                listPhone.clear();
                mSelectAllButton.setTag("yes");
                mSelectAllButton.setText("全选");
                mConfirmButton.setText("短信邀请("+listPhone.size()+")");
                adapter.allSelect(false);
            }
        }
    };
    
    /**
     * Builds the message body and recipient list, then opens the SMS composer and closes this
     * screen. With listPhone ["123","456"], the joined text "123;456;" is trimmed to "123;456". An
     * empty selection yields "sms:" with no recipients.
     */
    private View.OnClickListener mConfirmOnClickListener=new View.OnClickListener() {
        public void onClick(View v) {
            CustomLog.v(TAG, "test invite friends");

            Intent intent = getIntent();
            String mRecommendInfo = getString(R.string.friendrecomandSms);
            // get string in intent when start this activity.
            if (intent != null){
                // A missing or empty extra falls back to the resource text.
                mRecommendInfo=intent.getStringExtra("invite_friend_content");
                if(mRecommendInfo==null||"".equals(mRecommendInfo)){
                    mRecommendInfo = getString(R.string.friendrecomandSms);
                }
            }
            
           UserInfo mUserInfo = new UserInfo();
           mUserInfo.loadUserInfo(mContext);
           CustomLog.v(TAG, "test invite friends,mRecommendInfo1:"+mRecommendInfo);
            
            // When the user ID is set, it is appended after "/a", so body "X" and ID "42" become
            // "X/a42".
            if(mUserInfo.id_of_kc!=null&&!"".equals(mUserInfo.id_of_kc)){
                StringBuilder sb=new StringBuilder(mRecommendInfo);
                sb.append("/a").append(mUserInfo.id_of_kc);
                mRecommendInfo=new String(sb);
            }
            CustomLog.v(TAG, "test invite friends,mRecommendInfo2:"+mRecommendInfo);
            
            StringBuilder sbphone = new StringBuilder();
            for(int i=0;i<listPhone.size();i++){
                sbphone.append(listPhone.get(i)+";");
            }
            String sendPhonesString = sbphone.toString();
            try {
                if (sendPhonesString.endsWith(";")) {
                    int atPos = sendPhonesString.lastIndexOf(";");
                    sendPhonesString = sendPhonesString.substring(0, atPos);
                }
            } catch ( Exception e ) {
            }
            
            Log.i("dd", "sendphones:"+sendPhonesString);
            
            Uri uri = Uri.fromParts("sms", sendPhonesString, null);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            
            it.putExtra("sms_body", mRecommendInfo);
            startActivity(it);
            // The selection is not kept once the composer is launched.
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        
        // setContentView comes after requestWindowFeature, which Android requires to be called
        // before content is set.
        setContentView(R.layout.kc_layout_contachts_select);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        // This runs before the task starts so that the buttons are wired and the progress dialog
        // is shown while loading.
        populateLoding();
        new GetContacts().execute();  
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomLog.i(TAG, "Entering ContactsListActivity.onDestroy()...");
        
        // The overlay exists only after populateFastClick ran. It is removed at once so that it
        // does not outlive the activity's window.
        if (txtOverlay != null) {
            windowManager.removeViewImmediate(txtOverlay);
        }
    }
    
    private void setupListView() {
        CustomLog.i(TAG, "ContactsListActivity.setupListView()...");
        // The adapter is set before the click handler is registered on the same list.
        populateContactList();
        registerClickHandlerForListview();
    }
    
    /**
     * 启动窗口
     * 
     * @method populateFastClick
     * @return void
     */
    private void populateFastClick() {// 显示选择中的字母
        CustomLog.i(TAG, "ContactsListActivity.populateFastClick()...");
        // The window is neither focusable nor touchable, so touches pass through to the list. An
        // addView failure is only logged.
        if (txtOverlay == null) {
            txtOverlay = (TextView) LayoutInflater.from(this).inflate(
                    R.layout.list_popup_char_hint, null);
            txtOverlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, // 不能获取焦点和触摸
                    PixelFormat.TRANSLUCENT); // 支持透明
            try {
                windowManager.addView(txtOverlay, lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void populateLoding() {
        
        CustomLog.i(TAG, "ContactsListActivity.populateLoding()...");
        // The dialog appears only when the shared list is empty, meaning a full contacts query is
        // needed.
        if (AllContacts == null || AllContacts.size() == 0) {
            mProgressBar = new ProgressDialog(this);

            //只显示一行提示信息
            mProgressBar.setMessage("正在加载，请稍候...");
           mProgressBar.show();		
        }
         mSelectAllButton=(Button)findViewById(R.id.selectAllButton);
         mSelectAllButton.setText("全选");
        mSelectAllButton.setOnClickListener(mSelectAllOnclickListener);
        mConfirmButton=(Button)findViewById(R.id.confirmButton);
        mConfirmButton.setText("短信邀请("+listPhone.size()+")");
        mConfirmButton.setOnClickListener(mConfirmOnClickListener);
    }
    
    /**
     * 侧边字母导航条有关事件
     */
    public void SetUPLetterNavio() {
        CustomLog.i(TAG, "ContactsListActivity.SetUPLetterNavio()...");
        mAtoZ = this.findViewById(R.id.aazz);
        // The bar is expected to be a LinearLayout whose children are TextViews.
        int count = ((LinearLayout) mAtoZ).getChildCount();// 得到所有侧边字母导航条数目
        for (int i = 0; i < count; i++) {
            // The letter views have consecutive IDs from R.id.az01, one per child, in A–Z order.
            TextView tv = (TextView) mAtoZ.findViewById(R.id.az01 + i);
            // Each letter view's tag is its own text, which the click handler uses as the target
            // letter.
            tv.setTag(tv.getText());
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomLog.i(TAG, "get tag=" + v.getTag());
                    String wantTO = (String) v.getTag();
                    if (!tagLetter.equals(wantTO)) {
                        CustomLog.i("dd", "getLetter=" + wantTO);
                        tagLetter = wantTO;
                        txtOverlay.setText(tagLetter);
                        txtOverlay.setVisibility(View.VISIBLE);
                        // Removing the pending hide before posting a new one keeps only one timer,
                        // so each tap restarts the 1.5 s delay.
                        handler.removeCallbacks(disapearThread);
                        handler.postDelayed(disapearThread, 1500);

                        // -1 means no contact starts with that letter, and the list stays where it
                        // is.
                        int localPosition = binSearch(AllContacts, tagLetter);
                        if (localPosition != -1)
                            getListView().setSelection(localPosition);
                    }
                }
            });
        }
    }

    /**
     * 选中侧边字母导航条
     * 
     * @param y
     *            :Y轴坐标
     * @param height
     *            :导航条总高
     */
    public void SetSelcetLetter(final float y, final int height) {
        CustomLog.i(TAG,
                "ContactsListActivity.SetSelcetLetter(final float y, final int height)...");
        // The y coordinate is clamped: above the bar gives "A", at or below its height gives "Z".
        String wantTO = " ";
        if (y < 0) {
            wantTO = "A";
        } else if (y >= height) {
            wantTO = "Z";
        } else {
            // Float division: for height 520, itemH is 20 and y 45 gives index 2, "C". y below
            // height keeps the index at or under "Z".
            float itemH = height / 26f;
            int po = (int) (y / itemH);
            try {
                wantTO = py[po];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The rest follows the same steps as a letter tap in SetUPLetterNavio.
        if (!tagLetter.equals(wantTO)) {
            CustomLog.i("dd", "getLetter=" + wantTO);
            tagLetter = wantTO;
            txtOverlay.setText(tagLetter);
            txtOverlay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(disapearThread);
            handler.postDelayed(disapearThread, 1500);

            int localPosition = binSearch(AllContacts, tagLetter);
            if (localPosition != -1)
                getListView().setSelection(localPosition);
        }
    }

    /**
     * 初始化联系人列表
     * 
     * @method populateContactList
     * @return void
     */
    private void populateContactList() { // 设置对应的适配器

        CustomLog.i(TAG, "ContactsListActivity.populateContactList()");
               
        // The adapter shows AllContacts by its "Name" and "PinYin" keys and gets mHandler for
        // selection changes.
        adapter = new ContactListAdapter2(this, R.layout.contact_list_item, 
                new String[] {"Name","PinYin"}, AllContacts,true,mHandler);

        setListAdapter(adapter);
        getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
        //设置滚动监听
        getListView().setOnScrollListener(this);
        if (mProgressBar != null)
            mProgressBar.dismiss();
    }
    
    /**
     * This is a linear scan, not a binary search. It returns the first row whose PinYin initial
     * equals s, ignoring case. Because the list is sorted by PinYin, that row starts the letter's
     * group. With initials A, A, C, "C" gives 2 and "B" gives -1.
     */
    public static int binSearch(List<Map<String, String>> list, String s) {
        CustomLog
                .i(TAG,
                        "ContactsListActivity.binSearch(List<Map<String, String>> list, String s)");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (s.equalsIgnoreCase(list.get(i).get("PinYin").charAt(0) + ""))
                return i;
        }
        return -1;
    }

    private void registerClickHandlerForListview() {   
        CustomLog.i(TAG, "ContactsListActivity.registerClickHandlerForListview()...");
        ListView listview = getListView();
        AdapterView.OnItemClickListener mClicklisten = new ContactClick();
        listview.setOnItemClickListener(mClicklisten);
        getListView().setTextFilterEnabled(true);
    }

    /**
     * positionIsValid returns true for an in-range position, so this runs only for valid rows.
     */
    private void popupNumbersListForCall(int i) {
        // 获取被点击的联系人的联系方式, 即调用getContact(int)
        if (positionIsValid(i)) {
            getContact(i);
        }
    }

    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
     
        //取可见区域中间一项的拼音首字母
        if(AllContacts!=null&&txtOverlay!=null&&AllContacts.size()>0){
            // The middle visible row sets the letter: first 10 with 7 visible gives row 13. Only
            // the text changes here; visibility follows the scroll state.
            tagLetter =AllContacts.get(firstVisibleItem+(visibleItemCount>>1)).get("PinYin").substring(0, 1);
            txtOverlay.setText(tagLetter);
            }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // When scrolling stops, the overlay hides 1.5 s later. Any other state shows it at once.
        if(scrollState== SCROLL_STATE_IDLE)
        {
            handler.removeCallbacks(disapearThread);
            handler.postDelayed(disapearThread, 1500);
        }else{
            txtOverlay.setVisibility(View.VISIBLE);
        }
    }

    private class DisapearThread implements Runnable {
        public void run() {
            // If scrolling resumed during the delay, the overlay stays visible.
            if(scrollState == SCROLL_STATE_IDLE)
            txtOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 异步加载联系人
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {// 后台运行去读取联系人列表

        @Override
        protected Void doInBackground(Void... params) {
        	// This runs off the UI thread. An empty shared list means the contacts must be
        	// queried.
        	if (AllContacts == null || AllContacts.size() == 0) {
	            Cursor cursor = mgetContact.onGetContacts(mContext); // 查询获得一个用来访问有联系人信息的数据表的游标
	            initialContacs(cursor);// 获取所有联系人的基本信息
	            if (cursor != null)
	                cursor.close();
        	} else {
                // The rows are copied before filtering and sorting so that the shared list keeps
                // cursor order.
                AllContacts = new ArrayList<Map<String, String>>(AllContacts);
                RemoveSomeName();
                Collections.sort(AllContacts, new ComparatorGroup1PinYin("PinYin"));
            }
            // The shared list keeps the rows in cursor order, so getIndexFromName gives the row
            // getContact moves the cursor to.
            AllContactsOld = new ArrayList<Map<String, String>>(Resource.allContactsList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute already runs on the main thread; posting defers the UI setup to a
            // later turn of the main loop.
            handler.post(new UpdateUi());
        }
    }

    /**
     * 联系人加载完成后更新界面
     */
    private class UpdateUi implements Runnable {// 后台数据加载完后调用，显示内容

        @Override
        public void run() {
            // The overlay is created before the letter bar, whose clicks write to it.
            setupListView();
            populateFastClick();
            SetUPLetterNavio();
        }
    }

    /**
     * 获取所有联系人的基本信息
     * 
     * @method initialContacs
     * @param cursor
     * @return void
     */
    private void initialContacs(Cursor cursor) {
        CustomLog.i(TAG,
                "ContactsListActivity.initialContacs(Cursor cursor)...");

        // A null cursor leaves AllContacts unchanged.
        if (cursor != null) {
            int countA = cursor.getCount();
            AllContacts = new ArrayList<Map<String, String>>();
            CustomLog.i("dd", "countA=" + countA);
            for (int i = 0; i < countA; i++) {
                // A failed move ends the loop early.
                if (!cursor.moveToPosition(i))
                    break;
                String username = cursor
                        .getString(cursor.getColumnIndex(mgetContact.getDisplayName()));
                Map<String, String> item = new HashMap<String, String>();

                if (username == null) {
                    username = " ";// 有些联系人没有名字,用一空格表示
                }
                item.put("Name", username);
                // Only the name's first character is converted, and only the first character of
                // the result is kept, upper-cased.
                item.put("PinYin", CoverPinYin.Convert1HZ(username.substring(0, 1)).substring(0, 1).toUpperCase());

                AllContacts.add(item);
                
                // Each contact costs one phone query, so loading time grows with the number of
                // contacts.
                String[] nums = mgetContact.onGetSelectNumber(this,cursor,username);
                
                if(nums != null && nums.length !=0)
                    listAllPhone.add(nums[0]);
                else
                    listAllPhone.add(" ");   
            }
            
            // The shared list receives the entries before filtering and sorting (listAllPhone is
            // the shared phone list itself).
            Resource.allContactsList.addAll(AllContacts);
            
            RemoveSomeName();
            ComparatorGroup1PinYin cp = new ComparatorGroup1PinYin("PinYin");
            // After filtering, the rows are sorted by the "PinYin" key.
            Collections.sort(AllContacts, cp);// 联系人排序
        }
    }

    public String getPhoneNumber() {
        CustomLog.i(TAG, "ContactsListActivity.getPhoneNumber()...");
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // This may be null when the SIM does not expose the number. name.equals(null) is then
        // false, so no row matches.
        return tm.getLine1Number();
    }

    // 去除联系人集合中的重复联系人、无名联系人和以本机号码命名的联系人
    public void RemoveSomeName() {
        if (AllContacts != null) {
            String noName = getString(R.string.removename1);// 有名无姓的联系人的姓名是此资源
            String ownNumber = getPhoneNumber(); // 手机号码作为联系人名字
            // count tracks the list size as entries are removed.
            int count = AllContacts.size();
            for (int i = 0; i < count; i++) {
                String name = AllContacts.get(i).get("Name");
                int namei = 0;
                // Each later entry with the same name is removed, and j-- re-checks the entry that
                // shifted into slot j. With [A, B, A, A], both later A's go, leaving [A, B].
                for (int j = 0; j < count; j++) {
                    String otherName = AllContacts.get(j).get("Name");
                    if (name.equals(otherName)) {
                        namei++;
                        if (namei >= 2) {
                            AllContacts.remove(j);
                            count--;
                            j--;
                        }
                    }
                }

                // Row i is dropped when its name contains the resource text or equals the device
                // number. i-- revisits the entry that moved into slot i.
                if (name == null || name.contains(noName) || name.equals(ownNumber)) {
                    AllContacts.remove(i);
                    count--;
                    i--;
                }
                
            }
        }
    }

    /**
     * Returns the first index in AllContactsOld with an equal name, or -1 for null or an absent
     * name. With repeated names, it always gives the first.
     */
    public int getIndexFromName(String name) {
        CustomLog.i(TAG,
                "ContactsListActivity.getIndexFromName(String name)...");
        if (name != null) {
            int j = -1;
            int count = AllContactsOld.size();
            for (int i = 0; i < count; i++) {
                String contactName = AllContactsOld.get(i).get("Name");
                if (name.equals(contactName)) {
                    j = i;
                    break;
                }
            }
            return j;
        }
        return -1;
    }
    
    private class ContactClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            popupNumbersListForCall(position);
        }
        
    }

    /**
     * 获取选中联系人的电话号码，即调用onGetSelectNumber(Context context, Cursor cursor, String name)
     * 
     * @method getContact
     * @param i
     * @return void
     */
    private final void getContact(int i) {// 切换联系人的选中状态
        // Re-queries visible contacts on every click and positions the cursor by the name's index
        // in the snapshot. It then toggles row i with that contact's first number, or " " if none,
        // and closes the cursor.
        CustomLog.i(TAG, "ContactsListActivity.getContact(int i)...");

        // 获取所有可见联系人的数据
        Cursor cursor = mgetContact.onGetContacts(mContext);
        String name = AllContacts.get(i)
                .get("Name");
        int index0 = getIndexFromName(name);
        if (-1 != index0) {
            // This relies on the new query returning the same rows in the same order as when the
            // snapshot was built.
            cursor.moveToPosition(index0);
            CustomLog.i(TAG, "name=" + name);

            String[] nums = mgetContact.onGetSelectNumber(this,cursor,name);
            
            if(nums != null && nums.length !=0)
                adapter.toggle(i,nums[0]);
            else
                adapter.toggle(i," ");
            
            CustomLog.i(TAG, "name=" + name + " nums=" + nums);
        }
        cursor.close();
    }

    /**
     * 判断是否是有效的位置
     * 
     * @method positionIsValid
     * @param i
     * @return boolean
     */
    private boolean positionIsValid(int i) {
        CustomLog.i(TAG, "positonIsInValid(int i)...");
        int count = getListAdapter().getCount();
        // With 5 rows, positions 0 to 4 pass, while -1 and 5 fail.
        if (count <= 0 || i < -1)
            return false;
        else {
            return !(i >= count || i < 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, action_1051 is recorded with the current time, and the
        // collected array is logged.
        Resource.appendJsonAction(Resource.action_1051, System.currentTimeMillis());
        Log.i("contacts", Resource.allJsonArrayObject + "");
    }
}
