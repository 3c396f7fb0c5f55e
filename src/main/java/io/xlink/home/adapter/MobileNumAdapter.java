/*
 * Shows one text row per string of the given list, in list order. Each row's text view is found
 * once, when the row is first built, and kept in a ViewHolder tag so that recycled rows skip the
 * lookup.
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

/**
 * Rows of the alert push recipients (user names) in the alert settings; a row's position is the
 * index in the list.
 */
public class MobileNumAdapter extends BaseAdapter {

	private ArrayList<String> nums;
	private LayoutInflater layoutInflater;

	public MobileNumAdapter(Context context, ArrayList<String> nums) {
		this.nums = nums;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return nums.size();
	}

	@Override
	public Object getItem(int position) {
		return nums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent the inflater drops the layout parameters of the item's XML root.
			convertView = layoutInflater.inflate(R.layout.mobilephone_number_item, null);
			holder = new ViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.mobilenum_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list is the one the caller passed, not a copy, so edits to it appear after
		// notifyDataSetChanged.
		holder.num.setText(nums.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView num;
	}
}
