/*
 * Shows the device categories of the add-device dialog; each row is a header with a name and an
 * arrow over a grid of that category's devices. The constructor builds one SortDeviceAdapter per
 * category with a non-null list, keyed by zid, and getView finds the row's adapter by that zid.
 * Tapping a device closes the AddNewDevice dialog and passes the category and device to
 * addDevictSelectRoom; tapping the header shows or hides the grid.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.control.AddNewDevice;
import io.xlink.home.entity.Classify;
import io.xlink.home.entity.DeviceSort;
import io.xlink.home.view.NoScrollGridView;
import io.xlink.home.view.dialog.DialogManage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the device categories of the add-device dialog, each with its grid of devices.
 */
public class DialogAddDeviceListAdapter extends BaseAdapter {

	/**
	 * Keyed by zid, so categories that share a zid share one entry, and the later one wins.
	 */
	HashMap<String, SortDeviceAdapter> sortAdapters = new HashMap<String, SortDeviceAdapter>();

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<DeviceSort> DeviceSorts;
	ArrayList<Classify> devices;

	public DialogAddDeviceListAdapter(Context context, ArrayList<DeviceSort> DeviceSorts) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.DeviceSorts = DeviceSorts;

		newAdapate();
	}

	@Override
	public int getCount() {
		return DeviceSorts.size();
	}

	@Override
	public Object getItem(int position) {
		return DeviceSorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	private void newAdapate() {
		// Cleared first so that a rebuild keeps no adapters from earlier categories.
		sortAdapters.clear();
		for (int i = 0; i < DeviceSorts.size(); i++) {

			// Categories with a null list get no adapter, and getView then shows only their title.
			if (DeviceSorts.get(i).getArrayList() != null) {
				SortDeviceAdapter fdp = new SortDeviceAdapter(context, DeviceSorts.get(i).getArrayList());
				sortAdapters.put(DeviceSorts.get(i).getZid(), fdp);
			}
		}
	}

	class ViewHodler {
		private RelativeLayout devicesort_rl;
		private ImageView arrowimg;
		private TextView devicesort_txt;
		private NoScrollGridView adddevice_gv;
	}

	/**
	 * Expanded state taken from the tapped row's grid on each header tap.
	 */
	private boolean exptag;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_device_ctype_item, parent, false);
			hodler = new ViewHodler();
			hodler.devicesort_rl = (RelativeLayout) convertView.findViewById(R.id.devicesort_rl);
			hodler.arrowimg = (ImageView) convertView.findViewById(R.id.arrowimg);
			hodler.devicesort_txt = (TextView) convertView.findViewById(R.id.devicesort_txt);
			hodler.adddevice_gv = (NoScrollGridView) convertView.findViewById(R.id.adddevice_gv);
			convertView.setTag(hodler);

		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// A category with no devices returns the row with its title and an empty grid.
		SortDeviceAdapter sortAdapter = sortAdapters.get(DeviceSorts.get(position).getZid());
		if (sortAdapter == null || sortAdapter.getDevices() == null || sortAdapter.getDevices().size() == 0) {
			hodler.devicesort_txt.setText(DeviceSorts.get(position).getName());
			// The grid adapter and all listeners are cleared because a recycled row may still
			// carry another category's.
			hodler.adddevice_gv.setAdapter(null);
			hodler.adddevice_gv.setOnItemClickListener(null);
			hodler.devicesort_rl.setOnClickListener(null);
			return convertView;
		} else {
			hodler.devicesort_txt.setText(DeviceSorts.get(position).getName());

			hodler.adddevice_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

			hodler.adddevice_gv.setAdapter(sortAdapters.get(DeviceSorts.get(position).getZid()));

			hodler.adddevice_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> idd, View v, int pos, long id) {

					// The dialog is dismissed only if AddNewDevice holds one.
					if (AddNewDevice.getInstance().addNewsDeviceDialog != null)
						AddNewDevice.getInstance().addNewsDeviceDialog.dismiss();

					// The device is taken by grid index from the same list that backs the grid
					// adapter.
					AddNewDevice.getInstance().addDevictSelectRoom(DeviceSorts.get(position), DeviceSorts.get(position).getArrayList().get(pos), context);
				}
			});

			// A final copy lets the listener toggle the views of this row.
			final ViewHodler holder = hodler;
			hodler.devicesort_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Expands when the grid is GONE or INVISIBLE; visibility is not reset on
					// rebind, so a recycled row keeps its last state.
					exptag = holder.adddevice_gv.getVisibility() != View.VISIBLE;

					if (exptag) {
						holder.adddevice_gv.setVisibility(View.VISIBLE);
						holder.arrowimg.setBackgroundResource(R.drawable.dialog_arrow_down);
					} else {
						holder.adddevice_gv.setVisibility(View.GONE);
						holder.arrowimg.setBackgroundResource(R.drawable.dialog_arrow_right);
					}

				}
			});
			return convertView;
		}
	}
}
