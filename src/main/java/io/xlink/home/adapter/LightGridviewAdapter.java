/*
 * Holds one page of a device list for a grid, copying only the slice for its page index, and draws
 * each device with its selected or unselected drawable. The name colour marks some devices by type
 * and status. setDev refills the same page from a new list.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class LightGridviewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Device> mList;
	/** 页索引值 */
	int pageIndex;
	int end;
	public int pagesize = 0;

	/**
	 * 数据源
	 */
	public ArrayList<Device> getmList() {
		return mList;
	}

	public LightGridviewAdapter(Context mContext, List<Device> mList, int pageIndex, int pagesize) {
		this.pagesize = pagesize;
		this.mContext = mContext;
		this.mList = new ArrayList<Device>();
		this.pageIndex = pageIndex;

		// The page runs from pageIndex*pagesize up to the next page's start, capped at the list
		// size; for example, pageIndex 2, pagesize 8 and 20 devices copy indices 16 to 19. A start
		// at or past the end leaves the page empty.
		int sart = pageIndex * pagesize;
		end = (pageIndex + 1) * pagesize;
		if (end > mList.size()) {
			end = mList.size();
		}
		for (int i = sart; i < end; i++) {
			this.mList.add(mList.get(i));
		}
	}

	public void setDev(List<Device> list) {
		mList.clear();
		int sart = pageIndex * pagesize;
		int end = (pageIndex + 1) * pagesize;
		if (end > list.size()) {
			end = list.size();
		}
		for (int i = sart; i < end; i++) {
			mList.add(list.get(i));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.light_item, parent, false);

			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.tvAppName);
			vh.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Device dev = mList.get(position);

		try {
			vh.name.setText("" + dev.getName());
			if (dev.isChecked()) {
				vh.icon.setImageDrawable(dev.getSelectImag());
			} else {
				vh.icon.setImageDrawable(dev.getNotSelectImag());
			}
			// ptype is parsed as hex: "3F" gives 63, so the name gets the notlinetxt colour unless
			// status is "1", while "64" gives 100 and the name is white. A ptype that is not hex,
			// or a null status, throws into the catch, and the colour stays as the reused view had
			// it.
			if (Integer.parseInt(dev.getPtype(), 16) < 100 && !dev.getStatus().equals("1")) {
				vh.name.setTextColor(mContext.getResources().getColor(R.color.notlinetxt));
			} else {
				vh.name.setTextColor(Color.WHITE);
			}
		} catch (Exception e) {
			e.printStackTrace();

			System.out.println(dev.getName());
		}

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
