/*
 * Builds one tile per Device, in list order, with an image and the device name. The image is
 * chosen from the notDev id list set through setNotDev, and that list can be changed later. Child
 * views are looked up once per new tile and kept in a ViewHolder tag for recycled tiles.
 */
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
 * Device tiles of one room in the permission settings: a device whose id is in notDev (disabled
 * for the chosen user) shows its unselected image, the others their selected image.
 */
public class PurViewGrideViewAdapter extends BaseAdapter {

	private ArrayList<Device> devices;
	/**
	 * Ids of the devices to draw unselected; null until setNotDev is called.
	 */
	private ArrayList<String> notDev;
	private LayoutInflater layoutInflater;

	public PurViewGrideViewAdapter(ArrayList<Device> devices, Context context) {
		this.devices = devices;
		layoutInflater = LayoutInflater.from(context);
	}

	public ArrayList<Device> getDevices() {
		return devices;
	}

	/**
	 * Keeps the list itself and triggers no redraw, so the caller must refresh the view for new
	 * images to appear.
	 */
	public void setNotDev(ArrayList<String> notDev) {
		this.notDev = notDev;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.select_device_item, null);
			holder = new ViewHolder();
			holder.checkboximg = (ImageView) convertView.findViewById(R.id.checkboximg);
			holder.tv = (TextView) convertView.findViewById(R.id.se_device_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Device dev = devices.get(position);
		// The null check lets tiles draw before setNotDev is called, and then every device shows
		// its selected image.
		if (notDev != null && notDev.contains(dev.getId())) {
			holder.checkboximg.setImageDrawable(dev.getNotSelectImag());
		} else {
			holder.checkboximg.setImageDrawable(dev.getSelectImag());
		}
		holder.tv.setText(dev.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView checkboximg;
		TextView tv;
	}
}
