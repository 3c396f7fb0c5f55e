/*
 * Binds a device list to a grid of check-image cells. Each cell is drawn with the device's
 * selected or unselected drawable, and the name uses the device's own colour or the layout
 * default. The list is held by reference and can be replaced through setData.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;

import java.util.ArrayList;

/***
 * 
 * 家居设备点击更多时的 gridview
 * 
 * 
 * 
 */
public class MoreDeviceGridViewAdap extends BaseAdapter {
	private ArrayList<Device> devices;
	private LayoutInflater layoutInflater;
	private Context context;

	/**
	 * This constructor leaves the list unset, so setData must be called before the grid asks for
	 * getCount.
	 */
	public MoreDeviceGridViewAdap(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}

	public MoreDeviceGridViewAdap(Context context,ArrayList<Device> devices) {
		this.devices = devices;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the grid shows the new list after notifyDataSetChanged.
	 */
	public void setData(ArrayList<Device> devices) {
		this.devices = devices;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		ViewHodler1 holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.select_device_item, null);
			holder = new ViewHodler1();
			holder.checkboximg = (ImageView) convertView.findViewById(R.id.checkboximg);
			holder.tv = (TextView) convertView.findViewById(R.id.se_device_tv);
			// Captured once at inflation, before any device colour is applied, so a recycled cell
			// can be put back to the layout's colours.
			holder.defaultColors = holder.tv.getTextColors();

			convertView.setTag(holder);
		} else {
			holder = (ViewHodler1) convertView.getTag();
		}
		final Device dev = devices.get(position);
		if (dev.isChecked()) {
			holder.checkboximg.setImageDrawable(dev.getSelectImag());
		} else {
			holder.checkboximg.setImageDrawable(dev.getNotSelectImag());
		}
		holder.tv.setText("" + dev.getName());
		// A colour of -1 means no custom colour, so the layout's text colour is used.
		if (dev.getColor() != -1) {
			holder.tv.setTextColor(dev.getColor());
		} else {
			holder.tv.setTextColor(holder.defaultColors);
		}
		return convertView;
	}

	private class ViewHodler1 {
		private TextView tv;
		private ImageView checkboximg;
		private ColorStateList defaultColors;
	}

}
