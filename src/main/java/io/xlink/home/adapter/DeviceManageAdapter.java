/*
 * Shows the device list as a column of rooms, each row a title over a grid of devices backed by
 * its own MoreDeviceGridViewAdap. The room list is rebuilt from RoomManage and SecurityManage in
 * the constructor and in setData, starting with an unassigned entry with id 0 and a security entry
 * with id 1111111. The grid adapters sit in the static arrS, keyed by room id, so both the static
 * and the instance refresh methods can reach them. A tap arms or disarms alert mode or hands the
 * device to Control. A long press stores the room position, item position and device in fields and
 * opens a popup whose edit and delete buttons come back through onClick; editing writes the new
 * name and room into the device, keeping the old ones in lastName and lastGroupid for rollback.
 */
package io.xlink.home.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.HomeFramgent;
import io.xlink.home.control.Control;
import io.xlink.home.control.RFSwitchControl;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.fragment.SecurityFragment;
import io.xlink.home.icon.DeviceIcon;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.manage.SecurityManage;
import io.xlink.home.manage.UserManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.NoScrollGridView;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.home.view.dialog.DialogManage;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class DeviceManageAdapter extends BaseAdapter implements View.OnClickListener, IBtnCallListener {
	/**
	 * Static, so updateRoomDev can reach it without an instance; list positions are the row
	 * positions used by getView.
	 */
	public static ArrayList<Room> rooms;
	private LayoutInflater inflater;
	private Context context;

	public DeviceManageAdapter(Context context, SparseArray<Room> sparseArray) {
		// Inflates with the application's current activity, not the context passed in.
		this.inflater = LayoutInflater.from(SmartHomeApplication.getInstance().getCurrentActivity());
		this.context = context;
		rooms = new ArrayList<Room>();

		// Add undistributed devices and security devices
		addNotDevice();

		// Rooms from the SparseArray follow the two fixed entries in ascending key order, so
		// positions 0 and 1 are always the unassigned and security entries.
		for (int i = 0; i < sparseArray.size(); i++) {
			rooms.add(sparseArray.valueAt(i));
		}

		// Must run after rooms is filled, because it builds one grid adapter per room entry.
		AdapteGrid();
	}

	// Refresh data
	public void setData(SparseArray<Room> sparseArray) {
		// Replaces both static collections, so any earlier MoreDeviceGridViewAdap instances are
		// dropped; this method itself issues no notifyDataSetChanged.
		rooms = null;
		arrS = null;

		rooms = new ArrayList<Room>();

		addNotDevice();

		for (int i = 0; i < sparseArray.size(); i++) {
			rooms.add(sparseArray.valueAt(i));
		}

		AdapteGrid();

	}

	// Add the undistributed devices and the security devices, each as its own room entry
	private void addNotDevice() {

		ArrayList<Device> disList = RoomManage.getInstance().getContentTRoomDevice(0);
		// A null result becomes an empty list, so both fixed entries always exist.
		if (disList == null) {
			disList = new ArrayList<Device>();
		}

		Room room = new Room();

		room.setId(0);
		room.setName(context.getString(R.string.NO_DISTRIBUTE));
		room.setArrayList(disList);
		rooms.add(room);

		ArrayList<Device> securDev = SecurityManage.getInstance().getSecurityDevList();

		if (securDev == null) {
			securDev = new ArrayList<Device>();
		}

		Room room2 = new Room();

		// The id 1111111 marks this entry; upDateDev, AdapteGrid, UpdateUI and updateRoomDev test
		// for it to take security devices instead of a RoomManage lookup.
		room2.setId(1111111);
		room2.setName(context.getString(R.string.SECURITY_DEVICE));
		room2.setArrayList(securDev);

		rooms.add(room2);
	}

	// Refresh the device list of one room
	public void upDateDev(int groupid) {

		ArrayList<Device> ds;
		if (groupid == 1111111) {

			ds = SecurityManage.getInstance().getSecurityDevList();

		} else {

			ds = RoomManage.getInstance().getContentTRoomDevice(groupid);
		}
		// Needs an adapter already stored in arrS under groupid, which AdapteGrid creates only for
		// ids present in rooms.
		arrS.get(groupid).setData(ds);
		arrS.get(groupid).notifyDataSetChanged();
		// The Room is updated too, because getView pushes room.getArrayList() into the adapter on
		// every bind and would otherwise restore the old list.
		for (Room rm : rooms) {
			if (rm.getId() == groupid) {
				rm.setArrayList(ds);
			}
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
		// Every row reports item id 0.
		return 0;
	}

	public static SparseArray<MoreDeviceGridViewAdap> arrS;

	private void AdapteGrid() {
		arrS = new SparseArray<MoreDeviceGridViewAdap>();

		for (int i = 0; i < rooms.size(); i++) {
			ArrayList<Device> groupD = null;
			// An empty or null list is always fetched by id from RoomManage, even for the security
			// entry; only a non-empty security list is kept as it is. For example, an unassigned
			// entry with no devices is reloaded through getContentTRoomDevice(0).
			if (rooms.get(i).getArrayList() == null || rooms.get(i).getArrayList().size() == 0) {
				groupD = RoomManage.getInstance().getContentTRoomDevice(rooms.get(i).getId());
				rooms.get(i).setArrayList(groupD);
			} else {
				if (rooms.get(i).getId() == 1111111) {
					groupD = rooms.get(i).getArrayList();
					rooms.get(i).setArrayList(groupD);
				} else {
					groupD = RoomManage.getInstance().getContentTRoomDevice(rooms.get(i).getId());
					rooms.get(i).setArrayList(groupD);
				}
			}

			// The adapter gets the same list object that is stored in the room.
			MoreDeviceGridViewAdap fdp = new MoreDeviceGridViewAdap(context, groupD);
			arrS.put(rooms.get(i).getId(), fdp);
		}
	}

	// Update the interface list
	public void UpdateUI() {
		try {
			// Reloads every entry by id (the security entry from SecurityManage, the others from
			// RoomManage) and skips entries with no adapter. Any exception is only logged.
			for (int i = 0; i < rooms.size(); i++) {
				ArrayList<Device> groupD = rooms.get(i).getId() == 1111111 ? SecurityManage.getInstance().getSecurityDevList()
						: RoomManage.getInstance().getContentTRoomDevice(rooms.get(i).getId());
				// Rooms with no adapter under their id are skipped.
				if (arrS.get(rooms.get(i).getId()) != null) {
					rooms.get(i).setArrayList(groupD);
					arrS.get(rooms.get(i).getId()).setData(groupD);
					arrS.get(rooms.get(i).getId()).notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by the long-press handler and read by onClick, showDialog, editDevice and
	 * deviceUpdateNetWork, so popup actions always act on the last long-pressed device.
	 */
	int groupPosition, itemPosition;
	Device dev;

	private void showDialog(final int groupPosition, final int itemPosition, final Device device) {

		if (device != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.CONFIRM_DEL_DEVICE));
			builder.setTitle(context.getString(R.string.TIPS));
			builder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					try {

						// Removes by position from the room's current list; an exception is
						// swallowed so the deletion below still runs.
						rooms.get(groupPosition).getArrayList().remove(itemPosition);
					} catch (Exception e) {
					}

					// The local security record and SecurityFragment (message "3") are updated and
					// the list is invalidated before NetWorkManage.DeleteDevice is called.
					SecurityManage.getInstance().delete(device.getId());
					SecurityFragment.getInstance().transfermsg("3", device);
					notifyDataSetInvalidated();

					NetWorkManage.DeleteDevice(device);
				}
			});
			builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Initialize the PopupWindow
	 */
	private void initPopupWindow() {

		// A fresh view and popup are built on each long press; only edit and move stay clickable,
		// and move opens the delete confirmation.
		myview = LayoutInflater.from(context).inflate(R.layout.roompop2, null);
		myview.findViewById(R.id.edit).setOnClickListener(this);

		Button movebtn = (Button) myview.findViewById(R.id.movetofirst);
		movebtn.setText(context.getString(R.string.REMOVE_HOME));
		movebtn.setVisibility(View.GONE);

		myview.findViewById(R.id.add_shortcut).setVisibility(View.GONE);

		myview.findViewById(R.id.move).setOnClickListener(this);
		// The size comes from HomeFramgent.popw1 and poph.
		mPopupWindow = new PopupWindow(myview, HomeFramgent.popw1, HomeFramgent.poph);
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Response touch outside
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup itself receives touch events
		mPopupWindow.setTouchable(true);
	}

	private PopupWindow mPopupWindow;
	View myview;
	int popw, poph;
	boolean hasMeasured = false;
	int xx = 0;

	/**
	 * Allows one alert request at a time; cleared by either the timeout or the reply.
	 */
	boolean isAlertPending = false;

	@SuppressWarnings("static-access")
	private void sendAlert(final int state) {

		// A call made while a request is pending is dropped without feedback.
		if (isAlertPending) {
			return;
		}

		isAlertPending = true;
		// {"type":"app.props.set", "uid":"0", "key":"alert.status", "value":"0"}
		HashMap<String, Object> allAlert = new HashMap<String, Object>();
		allAlert.put("type", "app.props.set");
		allAlert.put("uid", "0");
		allAlert.put("key", "alert.status");
		// The state is sent as the string "1" or "0".
		allAlert.put("value", state + "");

		XlinkAgent.sendTask(new SendTask(allAlert, new XlinkPacketListener() {

			@Override
			public void onTimeout() {
				isAlertPending = false;
			}

			@Override
			public void onReceive(String data) {
				isAlertPending = false;
				try {
					PacketParse pp = new PacketParse(data);
					// Only ret 0 changes UserManage.isallAlert and shows a toast; any other ret
					// changes nothing.
					if (pp.getRet() == 0) {
						UserManage.getInstance().isallAlert = state + "";

						if (state == 1) {
							ToastUtil.tips(context.getString(R.string.DEFENCE_SUCCESSED));
						} else {
							ToastUtil.tips(context.getString(R.string.UNDEFENCE_SUCCESSED));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	@Override
	public View getView(final int roomPosition, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_device_item, parent, false);
			viewHodler = new ViewHodler();
			viewHodler.tv = (TextView) convertView.findViewById(R.id.add_device_title);
			viewHodler.gridView = (NoScrollGridView) convertView.findViewById(R.id.add_device_grid);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.tv.setVisibility(View.VISIBLE);
		viewHodler.gridView.setVisibility(View.VISIBLE);

		viewHodler.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Final so the listeners below read the list of the room bound to this row.
		final Room room = rooms.get(roomPosition);

		viewHodler.tv.setText(room.getName());

		// Points the shared adapter at the room's current list on every bind, keeping arrS and
		// rooms in step.
		arrS.get(room.getId()).setData(room.getArrayList());

		viewHodler.gridView.setAdapter(arrS.get(room.getId()));

		viewHodler.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Device device = room.getArrayList().get(position);

				// Ptype "67" arms and "68" disarms; if isallAlert already has the target value,
				// only the success toast is shown. For example, isallAlert "1" plus a tap on a
				// "67" device sends nothing.
				if (device.getPtype().equals("67")) {
					if (UserManage.getInstance().isallAlert.equals("1")) {
						ToastUtil.tips(context.getString(R.string.DEFENCE_SUCCESSED));
					} else {
						// Arm defence
						sendAlert(1);
					}
				} else if (device.getPtype().equals("68")) {
					if (UserManage.getInstance().isallAlert.equals("0")) {
						ToastUtil.tips(context.getString(R.string.UNDEFENCE_SUCCESSED));
					} else {
						// Disarm defence
						sendAlert(0);
					}
				} else {
					// Other devices go to Control together with the id of the room they are shown
					// in.
					Control.onClickListener(context, device, room.getId());
				}
			}
		});

		viewHodler.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// The popup is created before the fields are set so that onClick sees the current
				// device.
				initPopupWindow();

				groupPosition = roomPosition;
				itemPosition = position;
				dev = room.getArrayList().get(position);

				// Get position information of location
				final int location[] = new int[2];

				view.getLocationOnScreen(location);

				int popupWidth = mPopupWindow.getWidth();
				int previewImageWidth = view.getMeasuredWidth();

				// Centres the popup over the item: popup width 300 and item width 200 give offsetX
				// 50, so the popup starts 50 px left of the item and sits one popup height above
				// its top.
				int offsetX = (popupWidth - previewImageWidth) / 2;

				mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - offsetX, location[1] - mPopupWindow.getHeight());

				return true;
			}
		});

		return convertView;
	}

	CustomDialog editDevice;
	RelativeLayout select_user_rl;
	private SparseArray<Room> sprooms;

	/**
	 * Builds the edit dialog for dev, preselecting its room and filling in its icon and name.
	 */
	private void editDevice() {

		editDevice = DialogManage.editDevice(context);
		select_user_rl = (RelativeLayout) editDevice.findViewById(R.id.select_user_rl);

		editDevice.findViewById(R.id.dev_edit_ico).setOnClickListener(this);

		GridView gridView = (GridView) editDevice.findViewById(R.id.room_gridview);

		icon = (ImageView) editDevice.findViewById(R.id.dev_edit_ico);
		icon.setOnClickListener(this);

		icon.setImageDrawable(dev.getSelectImag());

		editDevice.findViewById(R.id.dialog_edit_device_qd).setOnClickListener(this);

		edit_device_name = (EditText) editDevice.findViewById(R.id.edit_device_name);
		edit_device_name.setText(dev.getName());

		// Grid positions in the room picker match indexes in this SparseArray.
		sprooms = RoomManage.getInstance().getRooms();

		final RoomListViewAdapter adapter = new RoomListViewAdapter(context, sprooms, 1);

		// roomid starts at the device's current room, changes on grid taps and is read when the
		// dialog is confirmed.
		roomid = dev.getGroupid();

		int groupid = -1;

		// Room 0 (unassigned) selects nothing (-1); otherwise the selection is the key's index,
		// which indexOfKey makes negative if the key is absent.
		if (dev.getGroupid() == 0) {
			groupid = -1;
		} else {
			groupid = sprooms.indexOfKey(dev.getGroupid());
		}

		adapter.setSelectedPosition(groupid);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
				// The picked position maps back to a room id through valueAt.
				roomid = sprooms.valueAt(position).getId();
			}
		});

	}

	// Set when the device is moved to another room
	boolean isUpdateRoom = false;

	/**
	 * Sends the name and groupid already written into dev. On ret 0 the local managers are
	 * updated. If the room changed, the old room, found through groupPosition, and the new room
	 * are both reloaded. A timeout or a rejection puts the previous name and groupid back into dev.
	 */
	private void deviceUpdateNetWork() {
		// The device and its previous name and group are captured now, so the callbacks restore
		// this device even if the fields change later.
		final Device upDev = dev;
		final String oldName = lastName;
		final int oldGroupid = lastGroupid;
		HashMap<String, Object> upDeMap = new HashMap<String, Object>();
		HashMap<String, Object> deviceMap = new HashMap<String, Object>();
		deviceMap.put("name", dev.getName());
		deviceMap.put("groupid", dev.getGroupid());

		upDeMap.put("type", "device.update");
		upDeMap.put("id", dev.getId());
		upDeMap.put("value", JsonPut.getObject(deviceMap));

		XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {

			@Override
			public void onTimeout() {
				upDev.setName(oldName);
				upDev.setGroupid(oldGroupid);
				ToastUtil.tips(context.getString(R.string.UPDATA_DEVICE_FAILED));
			}

			@Override
			public void onReceive(String data) {
				try {
					PacketParse pp = new PacketParse(data);

					if (pp.getRet() == 0) {
						// On success DeviceManage is updated first, then the device and room
						// receivers of NetWorkManage are notified.
						DeviceManage.getInstance().upDateDevice(dev);
						NetWorkManage.DeviceReceiver("device.update", dev.getId());
						NetWorkManage.RoomReceiver("device.update", dev.getId());

						if (isUpdateRoom) {
							// The old room is reached through the stored row position,
							// groupPosition, and reloaded from RoomManage.
							ArrayList<Device> lastDs = RoomManage.getInstance().getContentTRoomDevice(rooms.get(groupPosition).getId());

							arrS.get(rooms.get(groupPosition).getId()).setData(lastDs);
							rooms.get(groupPosition).setArrayList(lastDs);
							arrS.get(rooms.get(groupPosition).getId()).notifyDataSetChanged();

							// The new room is loaded through getRoomDevice and written both into
							// its Room entry and into the adapter stored under the new id.
							ArrayList<Device> newDs = RoomManage.getInstance().getRoomDevice(dev.getGroupid());

							for (Room rm : rooms) {
								if (rm.getId() == dev.getGroupid()) {
									rm.setArrayList(newDs);
								}
							}
							arrS.get(dev.getGroupid()).setData(newDs);
							arrS.get(dev.getGroupid()).notifyDataSetChanged();
						}

					} else {
						upDev.setName(oldName);
						upDev.setGroupid(oldGroupid);
						ToastUtil.tips(context.getString(R.string.UPDATA_DEVICE_FAILED) + pp.getDesc());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * Caches the title and grid views of one row.
	 */
	class ViewHodler {
		private TextView tv;
		private NoScrollGridView gridView;
	}

	/**
	 * Static refresh that uses the same list-selection rule as AdapteGrid; it does nothing while
	 * rooms is null and needs an arrS adapter for every room.
	 */
	public static void updateRoomDev(Device dev) {

		if (rooms != null) {
			for (int i = 0; i < rooms.size(); i++) {
				ArrayList<Device> groupD = null;
				if (rooms.get(i).getArrayList() == null || rooms.get(i).getArrayList().size() == 0) {
					groupD = RoomManage.getInstance().getContentTRoomDevice(rooms.get(i).getId());
					rooms.get(i).setArrayList(groupD);
				} else {
					if (rooms.get(i).getId() == 1111111) {
						groupD = rooms.get(i).getArrayList();
						rooms.get(i).setArrayList(groupD);
					} else {
						groupD = RoomManage.getInstance().getContentTRoomDevice(rooms.get(i).getId());
						rooms.get(i).setArrayList(groupD);
					}
				}

				arrS.get(rooms.get(i).getId()).setData(rooms.get(i).getArrayList());
				arrS.get(rooms.get(i).getId()).notifyDataSetChanged();
			}
		}
	}

	ImageView icon;
	EditText edit_device_name;
	int roomid;
	String lastName;
	int lastGroupid;

	@Override
	public void onClick(View v) {

		// Every click first dismisses the popup, including clicks on the edit dialog's buttons.
		if (mPopupWindow != null)
			mPopupWindow.dismiss();

		switch (v.getId()) {
			case R.id.edit: {
				isUpdateRoom = false;
				String ptype = dev.getPtype();
				// Ptypes 65, 67 and 68 are refused, 69 opens RFSwitchControl's study flow, and all
				// others open the edit dialog.
				if (ptype.equals("65") || ptype.equals("67") || ptype.equals("68")) {
					ToastUtil.tips(context.getString(R.string.SECURITY_DEVICE_CANT_EDIT));
				} else if (dev.getPtype().equals("69")) {
					RFSwitchControl.getInstance().showStudy(dev, context);
				} else {
					editDevice();
				}
			}
				break;
			case R.id.move:
				showDialog(groupPosition, itemPosition, dev);
				break;
			case R.id.dev_edit_ico:
				DeviceIcon selectIcon = DeviceIcon.getInstance();
				selectIcon.show(v, dev, context);
				break;
			case R.id.dialog_edit_device_qd: {
				editDevice.dismiss();

				// Nothing is sent when the trimmed name and the room are both unchanged.
				if (dev.getName().equals(edit_device_name.getText().toString().trim()) && dev.getGroupid() == roomid)
					break;

				// isUpdateRoom is reset on each edit tap and set only when the room changes, which
				// makes deviceUpdateNetWork reload both rooms.
				if (dev.getGroupid() != roomid) {
					isUpdateRoom = true;
				}

				// The previous values are kept before dev is overwritten so that a timeout or a
				// rejection can restore them.
				lastName = dev.getName();
				lastGroupid = dev.getGroupid();
				dev.setName(edit_device_name.getText().toString().trim());
				dev.setGroupid(roomid);
				deviceUpdateNetWork();
			}

			default:
				break;

		}
	}

	@Override
	public void transfermsg(String id, Object object) {

	}
}
