/*
 * Shows a vertical list of rooms, each row a room name above a grid of that room's devices, and
 * toggles device IDs in the notDevId list when a grid cell is tapped. A pseudo-room with ID 0 for
 * unassigned devices always comes first, followed by the rooms from the SparseArray in key order.
 * AdapteGrid then builds one PurViewGrideViewAdapter per room, keyed by room ID. The same notDevId
 * list object is handed to every grid adapter, and taps add to or remove from it in place. Because
 * the field holds the caller's list, the caller sees those changes as well.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.view.NoScrollGridView;

import java.util.ArrayList;

public class PurViewListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<String> notDevId;
	private ArrayList<Room> rooms;

	/**
	 * Grid adapters keyed by room ID, not by list position. getView and the click handler look
	 * rooms up here, so this map must be rebuilt whenever rooms changes.
	 */
	SparseArray<PurViewGrideViewAdapter> spaAdap;

	public PurViewListViewAdapter(Context context,ArrayList<String> notDevId, SparseArray<Room> sprooms) {
		this.context = context;
		this.notDevId = notDevId;
		this.inflater = LayoutInflater.from(context);
		rooms = new ArrayList<>();
		// addNotDevice runs before the loop so the unassigned pseudo-room sits at position 0.
		addNotDevice();
		for (int i = 0; i < sprooms.size(); i++) {
			rooms.add(sprooms.valueAt(i));
		}
		AdapteGrid();
	}

	/**
	 * Reloads rooms from RoomManage instead of taking them as a parameter, and rebuilds every grid
	 * adapter. This method does not notify the list, so the caller has to trigger a redraw.
	 */
	public void setRoomAndNotDev(ArrayList<String> notDevId) {
		this.notDevId = notDevId;
		SparseArray<Room> roomsa = RoomManage.getInstance().getRooms();
		this.rooms = null;
		this.spaAdap = null;
		rooms = new ArrayList<>();
		addNotDevice();
		for (int i = 0; i < roomsa.size(); i++) {
			rooms.add(roomsa.valueAt(i));
		}
		AdapteGrid();
	}

	public ArrayList<String> getNotDevId() {
		return notDevId;
	}
	
	/**
	 * Keeps the existing rooms and grid adapters. It only passes the new list to each grid and
	 * refreshes the grids.
	 */
	public void setNotDev(ArrayList<String> notDevId){
		this.notDevId = notDevId;
		if(spaAdap != null){
			for (int i = 0; i < spaAdap.size(); i++) {
				spaAdap.valueAt(i).setNotDev(notDevId);
				spaAdap.valueAt(i).notifyDataSetChanged();
			}
		}
	}
	
	private void AdapteGrid() {
		// 添加房间和房间设备
		spaAdap = new SparseArray<PurViewGrideViewAdapter>();
		for (Room room : rooms) {
			ArrayList<Device> devices = RoomManage.getInstance().getContentTRoomDevice(room.getId());
			PurViewGrideViewAdapter adapter = new PurViewGrideViewAdapter(devices, context);
			adapter.setNotDev(notDevId);
			spaAdap.put(room.getId(), adapter);
		}
	}

	/**
	 * Builds the ID-0 room from getContentTRoomDevice(0). A null result becomes an empty list, so
	 * the unassigned row is still shown with an empty grid. Its title comes from the current
	 * activity's string resources.
	 */
	private void addNotDevice() {
		ArrayList<Device> devices = RoomManage.getInstance().getContentTRoomDevice(0);
		if (devices == null) {// 没有未分配的设备
			devices = new ArrayList<Device>();
		}

		Room room0 = new Room();
		room0.setId(0);
		room0.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_DISTRIBUTE));
		room0.setArrayList(devices);
		rooms.add(room0);

	}

	@Override
	public int getCount() {
		// Includes the pseudo-room, so three real rooms give a count of 4 even when no device is
		// unassigned.
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_device_item, null);
			viewHodler = new ViewHodler();
			viewHodler.tv = (TextView) convertView.findViewById(R.id.add_device_title);
			viewHodler.gridView = (NoScrollGridView) convertView.findViewById(R.id.add_device_grid);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		// Both views are always made visible here, so a recycled row never carries over a hidden
		// state.
		viewHodler.tv.setVisibility(View.VISIBLE);
		viewHodler.gridView.setVisibility(View.VISIBLE);
		viewHodler.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final Room room = rooms.get(position);
		viewHodler.tv.setText(room.getName());
		// Looks up the row's grid adapter by room ID. Setting it on every bind replaces whatever
		// adapter a recycled row had.
		viewHodler.gridView.setAdapter(spaAdap.get(room.getId()));
		viewHodler.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Toggles the tapped device. For example, ID "a1" absent from notDevId is added; a
				// second tap removes it. The room is captured when the row is bound, and rebinding
				// replaces this listener.
				Device dev = spaAdap.get(room.getId()).getDevices().get(pos);
				if (notDevId.contains(dev.getId())) {
					notDevId.remove(dev.getId());
				} else {
					notDevId.add(dev.getId());					
				}
				spaAdap.get(room.getId()).setNotDev(notDevId);
				spaAdap.get(room.getId()).notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHodler {
		private TextView tv;
		private NoScrollGridView gridView;
	}
}
