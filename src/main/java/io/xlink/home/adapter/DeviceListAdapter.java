package io.xlink.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;

import java.util.ArrayList;

/**
 * Grid of devices, one cell per device in list order: the device's current image and its name.
 * Used for a room's device grid and for the transcoder pickers, where the position indexes the
 * list that was passed in.
 */
public class DeviceListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Device> mList;

	public DeviceListAdapter(Context context, ArrayList<Device> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setData(ArrayList<Device> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		Device dev = mList.get(position);
		vh.name.setText(dev.getName() + "");
		vh.name.setTextColor(dev.getColor());
		vh.icon.setImageDrawable(dev.devDrawable());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
