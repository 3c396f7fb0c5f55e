/*
 * Builds a list of rooms for a dialog, where each row is a header above a grid of that room's
 * devices. The constructor resets the shared static maps and puts an unassigned-devices room first
 * when RoomManage reports devices for room 0. It then appends the given rooms and builds one
 * SelectDeviceAdapter for each room that has devices. getView reuses those grid adapters by room
 * id, and tapping a row header shows or hides its grid.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogRoomDeviceListAdapter extends BaseAdapter {
	private ArrayList<Room> rooms;
	private LayoutInflater inflater;
	private Context context;
	private boolean tag = false;
	int xx = 0;
	/**
	 * state, once, roomId, choosedNum and ishomadapter are static, so every instance shares them;
	 * each construction replaces state and once with empty maps and overwrites ishomadapter.
	 */
	public static HashMap<String, Device> state;
	public static HashMap<String, Device> once;
	public static int roomId;
	SparseArray<SelectDeviceAdapter> arrS;

	public void setRoomId(int roomd) {
		roomId = roomd;
	}

	public static int choosedNum = 0;

	public static int GetChoosedNum() {
		return choosedNum;
	}

	public static int ishomadapter = 0;

	public DialogRoomDeviceListAdapter(int IsHom, Context context, SparseArray<Room> list) {
		ishomadapter = IsHom;
		state = new HashMap<String, Device>();
		once = new HashMap<String, Device>();
		inflater = LayoutInflater.from(context);
		this.context = context;
		rooms = new ArrayList<Room>();
		// Called before the loop so that the unassigned room, if present, sits at position 0 ahead
		// of the rooms taken from the map.
		addNotDevice();
		for (int i = 0; i < list.size(); i++) {
			// SparseArray returns values in ascending key order, so rooms follow the sorted order
			// of their keys.
			rooms.add(list.valueAt(i));
		}
		AdapteGrid();
	}

	/**
	 * Room 0 holds devices not assigned to any room. The synthetic room gets id 0 so AdapteGrid
	 * and getView look up its devices like any other room. Its name is read from the current
	 * activity, which must already be set when the adapter is built.
	 */
	private void addNotDevice() {
		ArrayList<Device> deviceArrayList = RoomManage.getInstance().getRoomDevice(0);
		if (deviceArrayList.size() != 0) {
			Room room = new Room();
			room.setId(0);
			room.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_DISTRIBUTE));
			room.setArrayList(deviceArrayList);
			rooms.add(room);
		}
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	private void AdapteGrid() {
		// Keyed by room id, not list position; rooms with no devices get no entry.
		arrS = new SparseArray<SelectDeviceAdapter>();
		for (int i = 0; i < rooms.size(); i++) {

			ArrayList<Device> temp = RoomManage.getInstance().getRoomDevice(rooms.get(i).getId());
			if (temp.size() != 0) {
				SelectDeviceAdapter sgvadapter = new SelectDeviceAdapter(context, temp);
				arrS.put(rooms.get(i).getId(), sgvadapter);
			}
		}
	}

	@Override
	public View getView(final int arg, View convertView, ViewGroup arg2) {

		ViewHodler holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_device_ctype_item, arg2, false);
			holder = new ViewHodler();
			holder.tv = (TextView) convertView.findViewById(R.id.devicesort_txt);
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.adddevice_gv);
			holder.devicesort_rl = (RelativeLayout) convertView.findViewById(R.id.devicesort_rl);
			holder.arrowimg = (ImageView) convertView.findViewById(R.id.arrowimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		final ViewHodler hodler = holder;
		// tag is one flag for the whole adapter, not one per row. Each click sets it and shows or
		// hides the grid of the row that was clicked, based on that row's current grid visibility.
		holder.devicesort_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tag = hodler.gridView.getVisibility() != View.VISIBLE;
				if (tag) {
					hodler.gridView.setVisibility(View.VISIBLE);
					hodler.arrowimg.setBackgroundResource(R.drawable.dialog_arrow_down);
				} else {
					hodler.gridView.setVisibility(View.GONE);
					hodler.arrowimg.setBackgroundResource(R.drawable.dialog_arrow_right);
				}
			}
		});
		// The device list is fetched again on each bind, so a room that is empty now is hidden
		// even if it had devices when the grids were built.
		ArrayList<Device> temp = RoomManage.getInstance().getRoomDevice(rooms.get(arg).getId());
		if (temp.size() == 0) {
			// Both the header and the grid are set explicitly because a recycled row may last have
			// shown a room with devices.
			holder.tv.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setText(rooms.get(arg).getName());
			holder.gridView.setAdapter(arrS.get(rooms.get(arg).getId()));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}

			});
		}
		return convertView;
	}

	class ViewHodler {
		private TextView tv;
		private NoScrollGridView gridView;
		private RelativeLayout devicesort_rl;
		private ImageView arrowimg;
	}
}
