/*
 * Lists Device entries with a name and a checkbox-style image, taking the marking rule from static
 * fields on RoomDeviceListAdapter. When notHome is null, each device's own status decides its
 * image. Otherwise ishomadapter picks the mode: 1 and 2 mark devices contained in notHome, and 4
 * hides those rows instead of marking them. The device list must be set, through the two-argument
 * constructor or setData, before the list asks for getCount.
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

public class SelectDeviceAdapter extends BaseAdapter {

	private ArrayList<Device> devices;
	private LayoutInflater layoutInflater;

	public SelectDeviceAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public SelectDeviceAdapter(Context context, ArrayList<Device> devices) {
		this.devices = devices;
		layoutInflater = LayoutInflater.from(context);
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler1 viewHodler;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.select_device_item, null);
			viewHodler = new ViewHodler1();
			viewHodler.checkboximg = (ImageView) convertView
					.findViewById(R.id.checkboximg);
			viewHodler.tv = (TextView) convertView
					.findViewById(R.id.se_device_tv);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler1) convertView.getTag();
		}
		Device dev = devices.get(position);
		try {
			if (RoomDeviceListAdapter.notHome == null) {
				// Status "1" gives getSelectImag and any other status gives getNotSelectImag. This
				// branch sets the background, whereas the notHome branches below set the image
				// source.
				if (dev.getStatus().equals("1")) {
					viewHodler.checkboximg.setBackgroundDrawable(dev
							.getSelectImag());
				} else {
					viewHodler.checkboximg.setBackgroundDrawable(dev
							.getNotSelectImag());
				}

			} else {
				// For any ishomadapter value other than 1, 2 or 4, the row keeps whatever image
				// and visibility the recycled view already had.
				if (RoomDeviceListAdapter.ishomadapter == 1) {
					if (RoomDeviceListAdapter.notHome.contains(dev)) {
						viewHodler.checkboximg.setImageDrawable(dev
								.getSelectImag());
					} else {
						viewHodler.checkboximg.setImageDrawable(dev
								.getNotSelectImag());
					}
				} else if (RoomDeviceListAdapter.ishomadapter == 2) {
					if (RoomDeviceListAdapter.notHome.contains(dev)) {
						viewHodler.checkboximg.setImageDrawable(dev
								.getSelectImag());
					} else {
						viewHodler.checkboximg.setImageDrawable(dev
								.getNotSelectImag());
					}
				}
				else if (RoomDeviceListAdapter.ishomadapter == 4) {
					if (RoomDeviceListAdapter.notHome.contains(dev)) {
						// Visibility is set both ways so that a recycled row hidden for one device
						// shows again for the next.
						convertView.setVisibility(View.GONE);
					} else {
						convertView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			// Any exception in the marking step is printed and skipped, and the name is still set
			// below.
			e.printStackTrace();
		}

		viewHodler.tv.setText(dev.getName()+"");
		return convertView;
	}

	public class ViewHodler1 {
		ImageView checkboximg;
		TextView tv;
	}

}
