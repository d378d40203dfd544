/*
 * Shows rows of a list, each row a map whose values are read through the keys in mIndex by slot: 0
 * icon bitmap, 1 title, 2 content, 3 info text, 4 Integer call count, 5 info bitmap. mType picks
 * the row layout and how getView binds it. Only types 1 and 2 are bound; other types get an
 * inflated but unfilled row. For type 2 rows, the button and the row clicks lead either to a call
 * screen (after CheckUser confirms a login) or, through showChoose, to a message posted on
 * mHandler for the delete and clear choices.
 */
package com.dordeza.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.phone.CallScreenActivity;
import com.dordeza.settings.Resource;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;

import java.util.List;
import java.util.Map;

public class MainListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Keys into each row map by slot. The array length decides how many slots getView reads, so a
	 * three-key array leaves info text, count and info icon at their defaults.
	 */
	private String[] mIndex = null;
	private List<Map<String, Object>> mList = null;
	/**
	 * A value of 1 inflates mailwindowslist and binds only icon and title. Any other value
	 * inflates single_list_item.
	 */
	private int mType = -1;
	private Context mcontxt = null;

	/**
	 * Stays null when the four-argument constructor is used, so showChoose's delete and clear
	 * choices then post nothing.
	 */
	Handler mHandler;

	public MainListAdapter(Context context, Handler tHandler, String[] index,
			List<Map<String, Object>> list, int type) {
		mInflater = LayoutInflater.from(context);
		mIndex = index;
		mList = list;
		mType = type;
		this.mcontxt = context;
		mHandler = tHandler;
	}

	public MainListAdapter(Context context, String[] index,
			List<Map<String, Object>> list, int type) {
		mInflater = LayoutInflater.from(context);
		mIndex = index;
		mList = list;
		mType = type;
		this.mcontxt = context;

	}

	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position.
		return ((mList != null) ? mList.size() : 0);
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every read casts to a fixed type, so a value of the wrong type in any used slot throws
	 * ClassCastException.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Bitmap icon = null;
		String title = null;
		String content = null;
		String infotext = null;
		int callCount = 0;//呼叫次数
		Bitmap infoicon = null;
		int listLen = mIndex.length;
		if (listLen > 0) {
			icon = (Bitmap) mList.get(position).get(mIndex[0]);
		}
		if (listLen > 1) {
			title = (String) mList.get(position).get(mIndex[1]);
		}
		if (listLen > 2) {
			content = (String) mList.get(position).get(mIndex[2]);
		}
		if (listLen > 3) {
			infotext = (String) mList.get(position).get(mIndex[3]);
		}
		if (listLen > 4) {
			// A missing Integer under the slot 4 key unboxes null and throws NullPointerException,
			// so type 2 lists with five or more keys need a count in every row.
			callCount = (Integer) mList.get(position).get(mIndex[4]);
		}
		if (listLen > 5) {
			infoicon = (Bitmap) mList.get(position).get(mIndex[5]);
		}
		CustomLog.i("dd", "position=" + position);
		// The holder is built only for a fresh view and kept in its tag, so recycled rows skip the
		// findViewById lookups.
		if (null == convertView
				&& (null != mIndex && (!mIndex.equals("")))) {
			if(mType == 1)
				convertView = mInflater.inflate(R.layout.mailwindowslist, null);
			else 
			convertView = mInflater.inflate(R.layout.single_list_item, null);
				
			// The view is inflated without a parent, so it carries no layout params until these
			// are set for the list.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.prog_list_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.prog_list_title);
			// Type 1 layouts look up only icon and title, and the other holder fields stay null.
			if(mType !=1){
			holder.content = (TextView) convertView
					.findViewById(R.id.prog_list_content);
			holder.button = (ImageView) convertView
					.findViewById(R.id.prog_list_button);
			holder.infotext = (TextView) convertView
					.findViewById(R.id.more_info_text);

			holder.infoicon = (ImageView) convertView
					.findViewById(R.id.more_info_icon);
			CustomLog.i("dd", "mType="+mType);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		switch (mType) {
		
		case 1:
			holder.icon.setImageBitmap(icon);
			holder.icon.setVisibility(View.VISIBLE);
			holder.title.setText(title);
			holder.title.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.icon.setVisibility(View.VISIBLE);
			
			// This key is read directly from the row map, not through mIndex.
			String calltus = (String)mList.get(position).get("icontype");
			if("1".equals(calltus)){
				holder.icon.setImageResource(R.drawable.incall_icon);
			}else if("2".equals(calltus)){
				holder.icon.setImageResource(R.drawable.incall_icon);
			}else if("3".equals(calltus)){
				holder.icon.setImageResource(R.drawable.incall_icon);	
			}else{
				holder.icon.setImageResource(R.drawable.incall_icon);
			}
			holder.title.setText(title);
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			// Example: callCount 3 gives content + "   3次". callCount 1 gives the content alone. A missing
			// count column leaves 0, which shows "   0次".
			if(callCount!=1){
			holder.content.setText(content+"   "+callCount+"次");
			}else
			holder.content.setText(content);
			holder.infotext.setVisibility(View.VISIBLE);
			holder.infotext.setText(infotext);
			holder.infoicon.setVisibility(View.INVISIBLE);

			holder.button.setVisibility(View.INVISIBLE);
			holder.button.setPadding(0, 0, 5, 0);
			
			// Final copies let the listeners capture this row's values. The listeners are set
			// again on every bind, so a recycled view dials the row it now shows.
			final String callname = title;
			final String callnumber = content;
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (callnumber != null && CheckUser()) {
						// 回拨类型
						Resource.phonecalltype=Resource.action_1027;
						Intent it_call_phone = new Intent();
						CustomLog.i("called_num", callnumber);
						it_call_phone.putExtra("called_num", callnumber);
						it_call_phone.putExtra("request",true);
						it_call_phone.setClass(mcontxt,CallScreenActivity.class);
						try {
							mcontxt.startActivity(it_call_phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showChoose(callnumber, callname);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showChoose(callnumber, callname);
					// Returning true consumes the long press, so the plain click listener does not
					// also fire.
					return true;
				}
			});

			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Loads the saved user on each call and treats a null id, or one shorter than two characters,
	 * as not logged in. The dialog does not block, so false returns at once. Pressing OK or
	 * cancelling the dialog both record action_1011 with the current time and open KClogin.
	 */
	public boolean CheckUser() {
		boolean result = true;
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontxt);
		if ((mUserInfo.id_of_kc == null) || (mUserInfo.id_of_kc.length() < 2)) {
			result = false;
			new AlertDialog.Builder(mcontxt)
					.setTitle(R.string.title_tip)
					.setMessage("请先登录!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Resource.appendJsonAction(
											Resource.action_1011,
											System.currentTimeMillis());
									Intent it_call_phone = new Intent();
									it_call_phone.setClass(mcontxt, KClogin.class);
									mcontxt.startActivity(it_call_phone);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() { // 窗口被取消的事件
								public void onCancel(DialogInterface dialog) {
									Resource.appendJsonAction(
											Resource.action_1011,
											System.currentTimeMillis());
									Intent it_call_phone = new Intent();
									it_call_phone.setClass(mcontxt, KClogin.class);
									mcontxt.startActivity(it_call_phone);
								}
							}).show();
		}
		return result;
	}

	/**
	 * Item 0 starts the call screen after CheckUser passes. The other items are posted to mHandler
	 * with what 0x6f, carrying the chosen index as "which" and the row number. The handler decides
	 * what deleting or clearing means.
	 */
	public void showChoose(final String number, final String Name) {

		String[] items = { "呼叫联系人", "删除该记录", "清除所有记录" };
		Dialog alertDialog = new AlertDialog.Builder(mcontxt)
				.setIcon(android.R.drawable.sym_action_call)
				// 设置小图标
				.setTitle(Name)
				// 设置标题
				.setItems(items, new DialogInterface.OnClickListener() {
					// 设置项目数据源
					public void onClick(DialogInterface dialog, int which) {
						// 响应选项被选择后的事件
						if (0 == which) {
							// 呼叫联系人
							if (number != null && CheckUser()) {
								Intent it_call_phone = new Intent();
								it_call_phone.putExtra("called_num", number);
								it_call_phone.putExtra("request",true);
								it_call_phone.setClass(mcontxt,
										CallScreenActivity.class);
								try {
									mcontxt.startActivity(it_call_phone);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Example: tapping the third item sends which 2 with the row's number.
							Message tMsg = new Message();
							Bundle tBundle = new Bundle();
							tBundle.putInt("which", which);
							tBundle.putString("number", number);
							tMsg.what = 0x6f;
							tMsg.setData(tBundle);
							if (mHandler != null)
								mHandler.sendMessage(tMsg);
						}
					}
				}).create();// 创建对话框

		alertDialog.show(); // 显示对话框
	}

	/**
	 * Caches the row's child views; for type 1 rows only icon and title are filled.
	 */
	class ViewHolder {
		TextView title;

		TextView content;

		ImageView icon;

		ImageView button;

		TextView infotext;
		ImageView infoicon;

	}
}
