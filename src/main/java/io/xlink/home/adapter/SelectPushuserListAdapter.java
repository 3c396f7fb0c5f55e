/*
 * Lists UserInfo entries as rows that show each user's uid beside a checkbox. A row is checked
 * when its uid appears in the list given to setAlertList, and getSs hands back that same stored
 * reference. The list from the constructor or setData is read directly by getCount and getView, so
 * it must not be null when the list is shown.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.UserInfo;

import java.util.ArrayList;

public class SelectPushuserListAdapter  extends BaseAdapter {
	
	private ArrayList<UserInfo> userInfos;
	private Context context;
	private LayoutInflater layoutInflater;
	
	private ArrayList<String> ss;
	public SelectPushuserListAdapter(ArrayList<UserInfo> userInfos,Context context){
		this.context = context;
		this.userInfos = userInfos;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void setData(ArrayList<UserInfo> userInfos){
		this.userInfos = userInfos ;
	}	
	
	public ArrayList<String> getSs() {
		return ss;
	}
	
	public void setAlertList(ArrayList<String> ss){
		this.ss=ss;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.addpushuser_item, null);
			viewHolder = new ViewHolder();
			viewHolder.userName = (TextView)convertView.findViewById(R.id.userName);
			viewHolder.selectCb = (CheckBox)convertView.findViewById(R.id.selectCb);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null list leaves every box unchecked. Both branches set the box so that a recycled row
		// doesn't keep an old state.
		if (ss != null) {
			if (ss.contains(userInfos.get(position).getUid())) {
				viewHolder.selectCb.setChecked(true);
			} else {
				viewHolder.selectCb.setChecked(false);
			}
		}else{
			viewHolder.selectCb.setChecked(false);
		}
		// The label shows the uid, which is the same value used for the checked test.
		viewHolder.userName.setText(userInfos.get(position).getUid());
		return convertView;
	}
	
	
	
	public class ViewHolder{
		TextView userName ;
		public CheckBox selectCb;
	}
}
