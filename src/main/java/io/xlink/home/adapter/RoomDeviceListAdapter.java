/*
 * Shows rooms as titled device grids for selecting several devices. The selection is kept in
 * static fields that other classes read and reset, for example SceneAddDevAdapter nulls notHome.
 * The ID-0 room of unassigned devices is added only when it has devices. Each room with devices
 * gets a SelectDeviceAdapter in arrS, keyed by room ID. The constructor sets notHome to null, so
 * setNotHome or setNotSD must run before the first grid tap. The mode in ishomadapter chooses
 * which fragment's counter label a tap updates.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.HomeFramgent;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.RoomFramgent;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomDeviceListAdapter extends BaseAdapter {
	/**
	 * Current selection of devices. It is static, so it outlives this adapter and is shared by
	 * every instance.
	 */
	public static ArrayList<Device> notHome;
	public static int choosedNum = 0;
	/**
	 * Mode flag. A value of 1 updates HomeFramgent.num; 2 updates RoomFramgent.num and also tracks
	 * once. Any other value updates no label.
	 */
	public static int ishomadapter = 0;
	/**
	 * Used in mode 2 only: devices of the room whose ID equals roomId that were deselected, keyed
	 * by device ID. Selecting one again removes its entry.
	 */
	public static HashMap<String, Device> once ;
	public static int roomId;
	public void setRoomId(int roomId){
		this.roomId  = roomId;
	}
	
	private CheckBox box;
	int xx = 0;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Room> rooms;
	public static SparseArray<SelectDeviceAdapter> arrS;
	
	/**
	 * Rebuilds rooms and grid adapters from RoomManage but leaves notHome as it is, so the
	 * selection survives a data refresh.
	 */
	public void setDate(){
		rooms = new ArrayList<Room>();
		addNotDevice();
		for (int i = 0; i < RoomManage.getInstance().getRooms().size(); i++) {
			rooms.add(RoomManage.getInstance().getRooms().valueAt(i));
		}
		AdapteGrid();
	}
	public static int GetChoosedNum(){
		return choosedNum;
	}
	/**
	 * Resets the static once map and notHome for every new instance, which affects any other
	 * instance still on screen.
	 */
	public RoomDeviceListAdapter(int isHome, Context context, SparseArray<Room> roomsa) {
		ishomadapter = isHome;
		once = new HashMap<String, Device>();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		notHome = null;
		rooms = new ArrayList<>();
		addNotDevice();
		for (int i = 0; i < roomsa.size(); i++) {
			rooms.add(roomsa.valueAt(i));
		}
		AdapteGrid();
	}
	
	public ArrayList<Device> getNotHome() {
		return notHome;
	}

	/**
	 * Copies the given list into a new ArrayList, so later changes made by the caller do not
	 * change the selection.
	 */
	public void setNotHome(ArrayList<Device> notDevId){
		this.notHome = new ArrayList<Device>();
		this.notHome.addAll(notDevId);
	}
	
	/**
	 * Rebuilds the selection from a scene's devices by resolving each scene device ID through
	 * DeviceManage.
	 */
	public void setNotSD(ArrayList<SceneDevice> sds){
		this.notHome = new ArrayList<Device>();
		for(SceneDevice sd : sds){
			notHome.add(DeviceManage.getInstance().inquireIDgetDevice(sd.getId()));
		}
	}

	private void addNotDevice() {
		ArrayList<Device> devices = RoomManage.getInstance().getRoomDevice(0);
		// An empty unassigned room is skipped entirely, so position 0 is then the first real room.
		if (devices.size() != 0) {
		Room room = new Room();
		room.setId(0);
		room.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_DISTRIBUTE));
		room.setArrayList(devices);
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
		arrS = new SparseArray<SelectDeviceAdapter>();
		for (int i = 0; i < rooms.size(); i++) {
			ArrayList<Device> devices = RoomManage.getInstance().getRoomDevice(rooms.get(i).getId());
			// Rooms without devices get no grid adapter. getView hides those rows instead of
			// binding a missing adapter.
			if(devices.size() != 0)
			{
			SelectDeviceAdapter adapter;
			adapter = new SelectDeviceAdapter(context, devices);
			arrS.put(rooms.get(i).getId(), adapter);
			}
		}
	}

	@Override
	public View getView(final int roomPosition, View convertView, ViewGroup parent) {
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
		// The device list is fetched fresh from RoomManage on every bind. An empty room still
		// takes a row, but with its title and grid hidden.
		final ArrayList<Device> devices = RoomManage.getInstance().getRoomDevice(rooms.get(roomPosition).getId());
		if(devices.size() == 0)
		{
			viewHodler.tv.setVisibility(View.GONE);
			viewHodler.gridView.setVisibility(View.GONE);	
		}
		else{
			viewHodler.tv.setVisibility(View.VISIBLE);
			viewHodler.gridView.setVisibility(View.VISIBLE);
			viewHodler.tv.setText(rooms.get(roomPosition).getName());
			viewHodler.gridView.setAdapter(arrS.get(rooms.get(roomPosition).getId()));
			// 绑定监听
			viewHodler.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//点击GridView里面的ImageView，将选中设置给集合装
					Device de = RoomManage.getInstance().getRoomDevice(rooms.get(roomPosition).getId()).get(position);
					try {
						//点击更新图片select_deviceitem
						SelectDeviceAdapter.ViewHodler1 hodler1 = (SelectDeviceAdapter.ViewHodler1)view.getTag();	
						if(notHome.contains(de))
						{
							//将其从选中集合更新到未选中
							hodler1.checkboximg.setBackgroundDrawable(de.getNotSelectImag());
							notHome.remove(de);
							// Only deselections in mode 2 within the room matching roomId are
							// recorded in once.
							if(ishomadapter == 2)
							{
								if(rooms.get(roomPosition).getId() == roomId)
								{
									once.put(de.getId(), de);	
									hodler1.checkboximg.setBackgroundDrawable(de.getNotSelectImag());
								}	
							}
						}
						else{
							//将其从未选更新到选中集合
							notHome.add(de);
							hodler1.checkboximg.setBackgroundDrawable(de.getSelectImag());
							if(ishomadapter == 2)
							{
								if(rooms.get(roomPosition).getId() == roomId)
								{
									System.out.println("曾经被选中" +de.getId());
									once.remove(de.getId());
								}	
							}
						}
						//点击更新是否选中左下角数量
						try {
							// In mode 1 (Home) the label shows the selection size, less one in
							// landscape, where the selection also holds the timer entry. In mode 2
							// (Room) it shows the full size on RoomFramgent.num.
							choosedNum = notHome.size();
							if(ishomadapter == 1){
								HomeFramgent.num.setText(String.valueOf(MainActivity.isPort ? choosedNum : choosedNum - 1));
							}
							else if(ishomadapter == 2)
							{
								RoomFramgent.num.setText(String.valueOf(choosedNum));
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println(RoomFramgent.num +"...textView地址");
							System.out.println(choosedNum + "...choosedNum大小");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					//动态更新数据
					arrS.get(rooms.get(roomPosition).getId()).notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	class ViewHodler {
		private TextView tv;
		private NoScrollGridView gridView;
	}
}
