/*
 * Lists strings in a popup, trimming each one and picking a background so the rows read as one
 * block. The pd flag is true from construction until setPD is called, and it decides whether the
 * first and last rows get their own end pieces.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.home.R;

import java.util.ArrayList;

/***
 * 
 * 例如：弹出更多数据， 
 * 
 * 自定义pud item样式
 * 
 * 
 */
public class PopuserListAdapter extends BaseAdapter {
	// 存放数据
	private ArrayList<String> userInfos;
	private LayoutInflater layoutInflater;
	boolean pd = true;

	public PopuserListAdapter(ArrayList<String> userInfos, Context context) {
		this.userInfos = userInfos;
		layoutInflater = LayoutInflater.from(context);
		pd = true;
	}

	public void setPD() {
		pd = false;
	}

	/**
	 * Swaps the reference only; notifyDataSetChanged is still needed to redraw.
	 */
	public void setData(ArrayList<String> userInfos) {
		this.userInfos = userInfos;
	}

	@Override
	public int getCount() {
		return userInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.userlist_popwindow_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.userName = (TextView) convertView.findViewById(R.id.pulldown_username_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.userName.setText(userInfos.get(position).trim());
		// A single entry gets the only piece. With pd true, three entries get top, mid and bottom
		// in order; after setPD, every row of a longer list gets mid. A background is set on every
		// bind because rows are recycled.
		if (userInfos.size() == 1) {
			viewHolder.userName.setBackgroundResource(R.drawable.selector_poppuronly);
		} else {
			if (pd) {
				if (position == 0) {
					viewHolder.userName.setBackgroundResource(R.drawable.selector_poppurtop);
				} else {
					if (position == userInfos.size() - 1)
						viewHolder.userName.setBackgroundResource(R.drawable.selector_poppurbottom);

					else
						viewHolder.userName.setBackgroundResource(R.drawable.selector_poppurmid);
				}
			} else {
				viewHolder.userName.setBackgroundResource(R.drawable.selector_poppurmid);
			}

		}

		return convertView;
	}

	public class ViewHolder {
		TextView userName;
	}

}
