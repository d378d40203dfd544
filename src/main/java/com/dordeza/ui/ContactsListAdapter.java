/*
 * Draws contact rows from a cursor, with a name taken from column from[0], a call icon and a
 * letter header. getView moves the shared cursor to the row, then to the row above, and compares
 * the first letters returned by StringUtil.getFirstLetter. The header is shown only when the
 * uppercased letters differ.
 */
package com.dordeza.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class ContactsListAdapter extends SimpleCursorAdapter{
	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mList = null;
	private Context mContext = null;
	private Cursor mdata;
	private String[] from;
	private LayoutInflater mLayoutInflater;
	private int mItemLayout;

	public ContactsListAdapter(Context context, int layout, Cursor c,
			String[] f, int[] to) {
		super(context, layout, c, f, to);
		mContext = context;
		mdata = c;
		from = f;
		mItemLayout = layout;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// If the cursor cannot reach position, convertView is returned unchanged.
		if(mdata.moveToPosition(position))
		{
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(mItemLayout, null);
			}
			String username = mdata.getString(mdata.getColumnIndex(from[0]));
			// A new holder is built on each call and not stored in the tag, so the views are
			// looked up on every bind.
			ViewHolder holder  = new ViewHolder();
			holder.HintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
            holder.title = (TextView) convertView.findViewById(R.id.content);
            holder.icon = (ImageView) convertView.findViewById(R.id.more_info_icon);

            holder.title.setText(username);
            holder.icon.setImageResource(android.R.drawable.sym_action_call);
            holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
            char newPreviewChar = ' ', newCurrentChar = ' ';
            // At position 0 the move to -1 fails, so the previous letter stays a space and the
            // first row normally gets a header. When the move succeeds, the cursor is left on the
            // row above.
            if(mdata.moveToPosition(position-1))
            {
            	String username_2 = mdata.getString(mdata.getColumnIndex(from[0]));
            	newPreviewChar = StringUtil.getFirstLetter(username_2).charAt(0);
            }
            
        	newCurrentChar = StringUtil.getFirstLetter(username).charAt(0);
			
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
	 * Groups the three row views that getView finds and fills.
	 */
	class ViewHolder {
        TextView HintTextView;
        TextView title;         
        ImageView icon;
    }
}
