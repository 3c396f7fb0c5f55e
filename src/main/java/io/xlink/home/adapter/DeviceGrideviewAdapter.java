/*
 * Shows one page of a device list in a grid of device_item cells, each with a name and an icon.
 * The constructor and setDev copy only the slice for the fixed page number into the adapter's own
 * list, so changes to the caller's list appear only after setDev. getView draws entries whose id
 * is "-1" with their select image and white text, and every other device with its own drawable and
 * colour.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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

public class DeviceGrideviewAdapter extends BaseAdapter {

	private Context mContext;

	private List<Device> mList;
	public int pagesize = 0;
	int page;

	public DeviceGrideviewAdapter(Context context, List<Device> list, int page, int pagesize) {
		this.mContext = context;
		this.pagesize = pagesize;
		mList = new ArrayList<Device>();
		this.page = page;
		// For page 1, pagesize 8 and 11 devices, start is 8 and end is clipped from 16 to 11,
		// which gives 3 cells. A start past the end of the list gives an empty page.
		int sart = this.page * pagesize;
		int end = (this.page + 1) * pagesize;

		if (end > list.size())
			end = list.size();
		for (int i = sart; i < end; i++) {
			mList.add(list.get(i));
		}
	}

	public List<Device> getmList() {
		return mList;
	}

	public void setDev(List<Device> list) {
		// Clearing in place keeps the same list object that getmList handed out.
		mList.clear();
		int sart = this.page * pagesize;
		int end = (this.page + 1) * pagesize;

		if (end > list.size())
			end = list.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tvAppName);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Device dev = mList.get(position);
		if (dev.getId().equals("-1")) {
			viewHolder.icon.setImageDrawable(dev.getSelectImag());
			viewHolder.name.setText(dev.getName() + "");
			viewHolder.name.setTextColor(Color.WHITE);
		}
		if (!dev.getId().equals("-1")) {
			try {
				viewHolder.name.setText(dev.getName() + "");
				viewHolder.icon.setImageDrawable(dev.devDrawable());
				viewHolder.name.setTextColor(dev.getColor());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DeviceGridAdapter", dev.getName() + "");
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView icon;
	}
}
