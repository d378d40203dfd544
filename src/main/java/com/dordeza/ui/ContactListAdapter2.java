/*
 * Shows a list of contact maps as rows with a name, an icon and an alphabetical group header. Each
 * row's text comes from the map key mIndex[0], and the header letter from the first character of
 * the value under mIndex[1]. In recommend mode each row has a selected flag in itemStatus. toggle
 * and allSelect change these flags and redraw the list, and toggle also reports each change, with
 * the phone number, to the handler given to the constructor.
 */
package com.dordeza.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.util.CustomLog;

import java.util.List;
import java.util.Map;

/**
 * List Adapter
 * 
 */
public class ContactListAdapter2 extends BaseAdapter {
	
	   private static final String TAG = "ContactListAdapter2";
	   private List<Map<String, String>> AllContacts = null;
	   private String[] mIndex = null;
	   private LayoutInflater mLayoutInflater;
	   private int mItemLayout;
	   private Context mContext;
	   private boolean isRecommend;
	   Handler mHandler;

	   /**
	    * Sized from list.size() in the constructor and indexed by row position; it is not resized
	    * if the list later changes.
	    */
	   boolean[] itemStatus;

	   
	   
	   /**
	    * Caches a row's views in the row's tag so a recycled row skips the findViewById lookups.
	    */
	   class ViewHolder {
           TextView HintTextView;
           TextView title;         
           ImageView icon;
    }
	   
	   
	   /**
	    * ListAdapter
	    * @param context	context
	    * @param layout		item layout
	    * @param items		item name
	    * @param list		Showlist
	    * @param isRecommend	Recommend? not 
	    * @param tHandler	receives the selection changes
	    */
	public ContactListAdapter2(Context context, int layout, String [] items, List<Map<String,String>> list,boolean isRecommend ,Handler tHandler)
	{
		super();
		CustomLog.i(TAG, "=============ContactListAdapter2(Context context, int layout, String[] items, List<Map<String, String>> list)============");
		mContext = context;
		mItemLayout = layout;
		AllContacts = list;
		mIndex = items;
		mLayoutInflater = LayoutInflater.from(context);
		this.isRecommend = isRecommend;
		// The list must be non-null here because its size is read at once to size the selection
		// flags.
		itemStatus = new boolean[list.size()];
		mHandler = tHandler;
	}
	
	@Override
	public int getCount() {
		int getCount = 0;
		
		if(AllContacts!= null)
		{
			CustomLog.i(TAG, "AllContacts.size()="+AllContacts.size());
			getCount = AllContacts.size();
		}
		else
			CustomLog.i(TAG, "getCount=0");
		
		return getCount;
	}

	@Override
	public Object getItem(int position) {
		return AllContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		int getCount = AllContacts.size();
		
		CustomLog.i("dd", "position="+position+" ,getCount="+getCount);
		
		// Only positions 0 to size-1 are bound; any other position returns convertView as it was
		// passed in.
		if(position>=0&& (position+1)<=getCount)
		{
			ViewHolder holder;  
		       if (convertView == null) {  
		           convertView = mLayoutInflater.inflate(mItemLayout, null);
		           holder = new ViewHolder();             
		           holder.HintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
		           holder.title = (TextView) convertView.findViewById(R.id.content);
		           holder.icon = (ImageView) convertView.findViewById(R.id.more_info_icon);

		           convertView.setTag(holder);  
		           
		           
		       } else {  
		           holder = (ViewHolder) convertView.getTag();  
		       }
			String username =  AllContacts.get(position).get(mIndex[0]);        
			CustomLog.i("dd","username1="+username);
			holder.title.setText(username);
			if(isRecommend)
			{
				if(itemStatus[position])
					 holder.icon.setImageResource(R.drawable.select_yes);
				 else 
				    holder.icon.setImageResource(R.drawable.select_no);
			}
			else
			{
				holder.icon.setImageResource(R.drawable.contact_call_icon);
			}
			
			// A space stands for a missing letter; at position 0 the previous letter stays a
			// space, so the first row shows a header unless its own letter is missing.
			char newPreviewChar = ' ', newCurrentChar = ' ';
			if(position< AllContacts.size() && position > 0)
			{
				String username_1 = AllContacts.get(position).get(mIndex[1]);
				if(username_1 != null)
					newCurrentChar = username_1.charAt(0);
				String username_2 = AllContacts.get(position - 1).get(mIndex[1]);
				if(username_2 != null)
					newPreviewChar = username_2.charAt(0);
			}
			else if(position == 0)
			{
				String username_1 = AllContacts.get(position).get(mIndex[1]);
				if(username_1 != null)
					newCurrentChar = username_1.charAt(0);
			}
				
			// Makes the comparison case-insensitive: previous "bob" and current "Bill" both give
			// 'B', so the header is hidden, while "Anna" followed by "bob" shows "B".
			newPreviewChar = Character.toUpperCase(newPreviewChar);
			newCurrentChar = Character.toUpperCase(newCurrentChar);
			
			if(newCurrentChar != newPreviewChar)
			{
				holder.HintTextView.setVisibility(View.VISIBLE);
				holder.HintTextView.setText(String.valueOf(newCurrentChar));
			}
			else
			{
				holder.HintTextView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Flips the flag at position: turning a selected row off sends what 222, turning it on sends
	 * 333, each with the phone under the "phone" key, and the list is then redrawn.
	 */
	public void toggle(int position,String phone) {
		CustomLog.i(TAG, "public void toggle(int position)");
        if (itemStatus[position]) {
            itemStatus[position] = false;
            
            Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("phone", phone);
			msg.setData(data);
			msg.what = 222;
			mHandler.sendMessage(msg);
        } else {
            itemStatus[position] = true;
            Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("phone", phone);
			msg.setData(data);
			msg.what = 333;
			mHandler.sendMessage(msg);
        }
        notifyDataSetChanged();
    }
	/**
	 * Sets every flag to the given value without sending any handler messages.
	 */
	public void allSelect(boolean selected) {
		int len = itemStatus.length;
		for(int i = 0 ; i < len; i++)
		{
			itemStatus[i] = selected;
		}
		notifyDataSetChanged();
	}
}
