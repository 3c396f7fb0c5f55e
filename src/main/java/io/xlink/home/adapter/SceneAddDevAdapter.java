/*
 * Shows caller-supplied rooms, each with its own device list, as titled grids for picking scene
 * devices. Instead of tracking the selection, it forwards each grid tap to a
 * GridViewOnItemClickListener. A SelectDeviceAdapter for each room with devices is kept in the
 * static arrS, keyed by room ID. Rebuilding the grids also clears RoomDeviceListAdapter.notHome.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.model.SmartHomeApplication;

import java.util.ArrayList;

public class SceneAddDevAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<Room> rooms;
	private Context context;
	/**
	 * Static, so every construction or setData call replaces the grids for all instances.
	 */
	public static SparseArray<SelectDeviceAdapter> arrS;
	private GridViewOnItemClickListener clickListener;

	public SceneAddDevAdapter(Context context, ArrayList<Room> rooms) {
		this.rooms = rooms;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		AdapteGrid();
	}

	/**
	 * Swaps in new rooms and rebuilds the grids. The caller must still notify the list for it to
	 * redraw.
	 */
	public void setData(ArrayList<Room> rooms) {
		this.rooms = rooms;
		arrS.clear();
		AdapteGrid();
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
		// Clears the shared selection held by RoomDeviceListAdapter every time the grids are
		// rebuilt.
		RoomDeviceListAdapter.notHome = null;
		arrS = new SparseArray<SelectDeviceAdapter>();
		for (int i = 0; i < rooms.size(); i++) {
			ArrayList<Device> devices = rooms.get(i).getArrayList();
			if (rooms.get(i).getId() == 0) {
				System.out.println();
			}
			if (devices.size() != 0) {
				SelectDeviceAdapter adapter;
				adapter = new SelectDeviceAdapter(context, devices);
				arrS.put(rooms.get(i).getId(), adapter);
			}

		}
	}

	public void setGridViewOnItemClickListener(GridViewOnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler1 viewHodler;
		if (convertView == null) {
			// Inflates against the parent without attaching, so the row's layout parameters are
			// applied.
			convertView = layoutInflater.inflate(R.layout.add_scenedevice_item, parent, false);
			viewHodler = new ViewHodler1();
			viewHodler.gridView = (GridView) convertView.findViewById(R.id.add_device_grid);
			viewHodler.tv = (TextView) convertView.findViewById(R.id.add_device_title);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler1) convertView.getTag();
		}

		// 设置GridView的数据
		final Room room = rooms.get(position);
		ArrayList<Device> devices = room.getArrayList();
		// A room whose device list is null or empty keeps its row, with the title and grid hidden.
		if (devices == null || devices.size() == 0) {
			viewHodler.tv.setVisibility(View.GONE);
			viewHodler.gridView.setVisibility(View.GONE);
		} else {
			viewHodler.tv.setVisibility(View.VISIBLE);
			viewHodler.gridView.setVisibility(View.VISIBLE);
			// The title is the room name followed by the allarm_robot string.
			viewHodler.tv.setText(room.getName() + SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.allarm_robot));
			viewHodler.gridView.setAdapter(arrS.get(room.getId()));
			// 绑定监听
			viewHodler.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (SceneAddDevAdapter.this.clickListener != null) {
						// Passes the grid view, the position inside the grid and the device read
						// from the room's list at tap time. Taps are ignored when no listener is
						// set.
						SceneAddDevAdapter.this.clickListener.onGridViewOnItemClickListener(view, position, room.getArrayList().get(position));
					}
				}
			});
		}
		return convertView;
	}

	public class ViewHodler1 {
		GridView gridView;
		TextView tv;
	}

	public interface GridViewOnItemClickListener {
		void onGridViewOnItemClickListener(View v, int position, Device device);
	}

}
