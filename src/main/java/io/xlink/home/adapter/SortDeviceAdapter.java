/*
 * Lists Classify entries in the select_device_item layout, showing each name beside the image
 * resource from getSelectimage. The entries come from the two-argument constructor, setData or
 * setDevices, which all replace the same field. They must be set before getCount is called.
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
import io.xlink.home.entity.Classify;

import java.util.ArrayList;

public class SortDeviceAdapter extends BaseAdapter {

	/**
	 * Read directly by getCount and getView; getDevices returns this same reference.
	 */
	private ArrayList<Classify> devices;
	public ArrayList<Classify> getDevices() {
		return devices;
	}

	public void setDevices(ArrayList<Classify> devices) {
		this.devices = devices;
	}

	private LayoutInflater layoutInflater;


	public SortDeviceAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public SortDeviceAdapter(Context context, ArrayList<Classify> devices) {
		this.devices = devices;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<Classify> devices) {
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
		// Every row reports id 0, so callers can't use ids to tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {

			convertView = layoutInflater.inflate(
					R.layout.select_device_item, null);
			viewHodler = new ViewHodler();
			viewHodler.tv = (TextView) convertView
					.findViewById(R.id.se_device_tv);
			viewHodler.iv=(ImageView) convertView.findViewById(R.id.checkboximg);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		Classify dev = devices.get(position);


		viewHodler.tv.setText(dev.getName());
		// Both text and image are set on each bind, so a recycled row keeps nothing from its
		// previous entry.
		viewHodler.iv.setImageResource(dev.getSelectimage());
		return convertView;
	}

	class ViewHodler {

		private TextView tv;
		private ImageView iv;
	}

}
