/*
 * Shows a fixed list of seven weekday rows, Monday first, each with a checkbox that is checked
 * when the row index is in list. setWeek fills list from a comma-separated string of day numbers
 * and maps them to row indexes, and getView reads the list on each bind. setList and getList
 * expose the same list directly.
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

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDateRepeatAdapter extends BaseAdapter {

	private Context context;

	private static HashMap<Integer, Boolean> isSelected;
	private LayoutInflater layoutInflater;

	private ArrayList<Integer> list;
	String[] strIds = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	public SelectDateRepeatAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);

	}

	public ArrayList<Integer> getList() {
		return list;
	}

	public void setList(ArrayList<Integer> list) {
		this.list = list;
	}
   /**
    * Each number n becomes row n-1 and 0 becomes row 6, e.g. "0,1,5" gives [6, 0, 4], which checks
    * Sunday, Monday and Friday. Null or empty input leaves an empty list, so every box is
    * unchecked.
    */
   public void setWeek(String info) {
	   list=new ArrayList<Integer>();
		if (info == null || info.equals("")) {

		} else {
			list.clear();

			String[] infos = info.split(",");

			// A non-numeric entry ends parsing at that point; entries read before it are kept.
			try {
				// 直接读字符串
				for (int i = 0; i < infos.length; i++) {

					if(Integer.parseInt(infos[i])==0){

						list.add(6);

					}else{
						int w=Integer.parseInt(infos[i])-1;
						list.add(w);
					}


				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public int getCount() {
		return strIds.length;
	}

	@Override
	public Object getItem(int arg0) {
		return strIds[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolderr viewHolder = null;
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.addpushuser_item,
					null);
			viewHolder = new ViewHolderr();
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			viewHolder.selectCb = (CheckBox) convertView
					.findViewById(R.id.selectCb);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderr) convertView.getTag();
		}
		viewHolder.userName.setText(strIds[position]);
		// With no list, for example before setWeek or setList is called, every box is unchecked.
		if (list != null) {
			if (list.contains(position)) {
				viewHolder.selectCb.setChecked(true);
			} else {
				viewHolder.selectCb.setChecked(false);
			}
		} else {
			viewHolder.selectCb.setChecked(false);

		}
		return convertView;
	}

	public class ViewHolderr {
		TextView userName ;
		public CheckBox selectCb;
	}
}
