/*
 * Runs the edit dialog for an RF switch device, and the RF learn and replay commands behind it.
 * showStudy fills the dialog from the device's name, icon, room (group id) and scene list (F1),
 * and keeps the views and current selections in this singleton's fields. onClick reads those
 * fields, so showStudy must run first. Learning asks an RF device in the same room to capture a
 * code, then stores it in F2 and that device's id in mac. networkSendRF later replays F2 through
 * the device found by that mac.
 */
package io.xlink.home.control;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.adapter.DeviceListAdapter;
import io.xlink.home.adapter.RoomListViewAdapter;
import io.xlink.home.adapter.SceneListViewAdapter;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.Room;
import io.xlink.home.entity.Scene;
import io.xlink.home.icon.DeviceIcon;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.manage.SecurityManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.home.view.dialog.DialogManage;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Singleton that is also the click listener for the dialog's views, so all dialog state lives in
 * its fields and a new showStudy call overwrites the previous dialog's state.
 */
public class RFSwitchControl implements View.OnClickListener {

	private static RFSwitchControl instance = null;

	/**
	 * Creates the shared instance lazily on first call; every caller then works on this same
	 * object and its fields.
	 */
	public static RFSwitchControl getInstance() {
		if (instance == null) {
			instance = new RFSwitchControl();
		}
		return instance;
	}

	private RFSwitchControl() {
	}

	CustomDialog editDevice;
	Context con;

	GridView roomGridView;
	GridView sceneGridView;
	SparseArray<Room> rooms;
	/**
	 * True while the room grid is shown; showStudy resets it and the select button flips it.
	 */
	boolean is_visible_Room_grid = true;

	RoomListViewAdapter adapter;
	SceneListViewAdapter sceneListViewAdapter;
	/**
	 * Scene ids chosen in the dialog, parsed from F1 and capped at two by the scene grid's click
	 * handler.
	 */
	ArrayList<Integer> seleScene;
	EditText edit_device_name;
	TextView lin;
	/**
	 * Set while a learn request is outstanding and cleared by its timeout, its reply or a missing
	 * endpoint; while set, further learn attempts only show a tip.
	 */
	boolean isStudy = false;
	Device dev;
	TextView tips;
	RelativeLayout study;
	TextView select;
	/**
	 * Room id chosen in the dialog; 0 means no room, and it is written back to the group id on
	 * confirm.
	 */
	int seleroomid;

	/**
	 * Builds and wires the dialog for dev, seeding the room highlight and scene selection from the
	 * device's stored values.
	 */
	public void showStudy(final Device dev, final Context context) {
		this.dev = dev;
		con = context;
		is_visible_Room_grid = true;

		editDevice = DialogManage.editDevice(context);

		lin = (TextView) editDevice.findViewById(R.id.security_study);
		lin.setVisibility(View.VISIBLE);
		lin.setOnClickListener(this);

		tips = (TextView) editDevice.findViewById(R.id.tips);

		select = (TextView) editDevice.findViewById(R.id.select);
		select.setVisibility(View.VISIBLE);
		select.setOnClickListener(this);
		// A non-empty F2 means a code has already been learned, so the learn label shows the
		// learned text.
		if (dev.getF2() != null && !dev.getF2().equals("")) {
			lin.setText(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.LOCK_HAS_LEARNED));
		} else {
			lin.setText(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.LOCK_NOT_LEARNED));
		}

		study = (RelativeLayout) editDevice.findViewById(R.id.edit_study);
		study.setVisibility(View.VISIBLE);

		editDevice.findViewById(R.id.security_study);
		roomGridView = (GridView) editDevice.findViewById(R.id.room_gridview);

		ImageView icon = (ImageView) editDevice.findViewById(R.id.dev_edit_ico);
		icon.setOnClickListener(this);
		icon.setImageDrawable(dev.getSelectImag());

		editDevice.findViewById(R.id.dialog_edit_device_qd)
				.setOnClickListener(this);
		edit_device_name = (EditText) editDevice
				.findViewById(R.id.edit_device_name);
		edit_device_name.setText(dev.getName());
		rooms = RoomManage.getInstance().getRooms();

		adapter = new RoomListViewAdapter(context, rooms, 1);
		seleroomid = dev.getGroupid();
		// Group id 0 selects no cell; otherwise indexOfKey turns the room id into a grid position
		// because the rooms are keyed by id, and an id not in the array gives a negative position.
		if (seleroomid == 0) {
			adapter.setSelectedPosition(-1);
		} else {
			adapter.setSelectedPosition(rooms.indexOfKey(seleroomid));
		}
		roomGridView.setAdapter(adapter);
		roomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions follow the SparseArray's index order, so valueAt maps the clicked
				// cell back to its room.
				seleroomid = rooms.valueAt(position).getId();
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
			}
		});

		sceneGridView = (GridView) editDevice.findViewById(R.id.scene_gridview);
		final SparseArray<Scene> scenes = ScenesManage.getInstance()
				.getScenes();
		seleScene = new ArrayList<Integer>();
		// F1 is parsed as comma-separated ids, for example "3,7" becomes [3, 7]; a null or empty
		// F1 throws at once and leaves the list empty, while a bad entry keeps only the ids parsed
		// before it.
		try {
			String[] ss = dev.getF1().split(",");
			for (String s : ss) {
				seleScene.add(Integer.parseInt(s));
			}
		} catch (Exception e) {

		}

		sceneListViewAdapter = new SceneListViewAdapter(con, scenes, 1);
		sceneListViewAdapter.setSeleList(seleScene);
		sceneGridView.setAdapter(sceneListViewAdapter);
		sceneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				int id = scenes.valueAt(position).getId();
				// Clicking a selected scene deselects it; Integer.valueOf makes remove delete by
				// value, not by index.
				if (seleScene.contains(id)) {
					seleScene.remove(Integer.valueOf(id));
				} else {
					// A third scene is refused with a tip and the selection is left unchanged.
					if (seleScene.size() >= 2) {
						ToastUtil.tips(SmartHomeApplication.getInstance()
								.getCurrentActivity()
								.getString(R.string.TWO_SCENES));
						return;
					}
					seleScene.add(id);
				}
				sceneListViewAdapter.setSeleList(seleScene);
				sceneListViewAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Lists several candidate RF devices; picking one starts learning with it and closes the list.
	 */
	private void showSelete(final ArrayList<Device> devs) {
		final CustomDialog selectDialog = new CustomDialog(con, Constant.sw1,
				Constant.sh1, R.layout.select_transcoder, R.style.Theme_dialog);
		selectDialog.show();
		GridView select_listv = (GridView) selectDialog
				.findViewById(R.id.select_listv);
		DeviceListAdapter adapter = new DeviceListAdapter(con, devs);
		select_listv.setAdapter(adapter);
		select_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Devicestudy(devs.get(position));
				selectDialog.dismiss();
			}
		});
	}

	/**
	 * Asks rf to learn a code for the device being edited, using the endpoint getDevicePoint
	 * returns for those arguments.
	 */
	private void Devicestudy(final Device rf) {
		if (rf == null) {
			ToastUtil.tips(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.RF_NOTFOUND));
			return;
		}
		String point = null;
		Endpoint end = rf.getDevicePoint("4", "2");
		if (end != null) {
			point = end.getPoint();
		}
		// The busy check runs before the endpoint check, so a missing endpoint still shows the
		// start tip, then resets the flag and reports failure.
		if (isStudy) {
			ToastUtil.tips(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.RF_LEARNING));
			return;
		} else {
			ToastUtil
					.tips(SmartHomeApplication.getInstance()
							.getCurrentActivity()
							.getString(R.string.RF_START_LEARNING));
			isStudy = true;
		}
		if (point == null) {
			isStudy = false;
			ToastUtil.make(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.RF_LEARN_FAILED));
		} else {
			HashMap<String, Object> studyMap = new HashMap<String, Object>();
			studyMap.put("type", "dev.rf.sty");
			studyMap.put("id", rf.getId());
			studyMap.put("point", point);
			// Captures the current device so the reply updates the device that was being edited
			// when the request was sent, even if showStudy has since replaced dev.
			final Device studyDev = dev;
			XlinkAgent.sendTask(new SendTask(studyMap, new XlinkPacketListener() {

				@Override
				public void onTimeout() {
					isStudy = false;
					ToastUtil.make(SmartHomeApplication.getInstance()
							.getCurrentActivity()
							.getString(R.string.RF_LEARNING_OVERTIME));
				}

				@Override
				public void onReceive(String str) {
					isStudy = false;
					try {
						PacketParse parse = new PacketParse(str);
						// Success needs ret 0 and a non-empty value; a code that SecurityManage
						// reports as already existing is rejected and the device is left
						// unchanged.
						if (parse.getRet() == 0 && !parse.getValue().equals("")) {
							if (SecurityManage.getInstance().getRFCodeIsExist(
									parse.getValue())) {
								ToastUtil.tips(SmartHomeApplication
										.getInstance().getCurrentActivity()
										.getString(R.string.RF_BIND_OTHER));
								return;
							}
							ToastUtil
									.make(SmartHomeApplication.getInstance()
											.getCurrentActivity()
											.getString(
													R.string.RF_LEARN_SUCCESSED));
							lin.setVisibility(View.GONE);
							// mac records which RF device learned the code, and networkSendRF
							// later looks the sender up by it; F2 holds the code itself.
							studyDev.setMac(rf.getId());
							studyDev.setF2(parse.getValue());
							NetWorkManage
									.NetWorkUpdataDevice(null, studyDev, null, 0, null);
						} else {
							ToastUtil.make(SmartHomeApplication.getInstance()
									.getCurrentActivity()
									.getString(R.string.RF_LEARN_FAILED)
									+ parse.getDesc());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		}
	}

	/**
	 * Replays rfd's stored code through the RF device whose id is in rfd's mac. That device must
	 * exist, share rfd's group id, be online and have the endpoint; otherwise a tip is shown and
	 * nothing is sent.
	 */
	public void networkSendRF(Device rfd) {
		final Device dev = DeviceManage.getInstance().inquireIDgetDevice(
				rfd.getMac());
		if (dev == null || dev.getGroupid() != rfd.getGroupid()) {
			ToastUtil.tips(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.RF_NOT_BINDED));
			return;
		}

		if (!dev.isOnline()) {
			ToastUtil.tips(SmartHomeApplication.getInstance()
					.getCurrentActivity()
					.getString(R.string.RF_BINDED_OFFLINE));
			return;
		}
		String point = null;
		Endpoint e = dev.getDevicePoint("4", "2");
		if (e != null) {
			point = e.getPoint();
		}

		if (point == null) {
			ToastUtil.tips(SmartHomeApplication.getInstance()
					.getCurrentActivity()
					.getString(R.string.RF_BINDED_NOPOINT));
			return;
		}
		HashMap<String, Object> ctrl = new HashMap<String, Object>();
		ctrl.put("type", "dev.universal.ctrl");
		ctrl.put("id", dev.getId());
		ctrl.put("point", point);
		ctrl.put("value", rfd.getF2());
		// The reply only shows a success or failure tip; a timeout is ignored without any message.
		XlinkAgent.sendTask(new SendTask(ctrl, new XlinkPacketListener() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onReceive(String str) {
				try {
					PacketParse parse = new PacketParse(str);
					if (parse.getRet() == 0) {
						ToastUtil
								.tips(SmartHomeApplication.getInstance()
										.getCurrentActivity()
										.getString(R.string.RF_CTRL_SUCCESSED));
					} else {
						ToastUtil
								.tips(SmartHomeApplication.getInstance()
										.getCurrentActivity()
										.getString(R.string.RF_CTRL_FAILED)
										+ parse.getDesc());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between the room grid and the scene grid and swaps the header and button texts
		// to match.
		case R.id.select:
			if (is_visible_Room_grid) {
				tips.setText(SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.T_SCENE));
				roomGridView.setVisibility(View.GONE);
				sceneGridView.setVisibility(View.VISIBLE);
				select.setText(SmartHomeApplication.getInstance()
						.getCurrentActivity()
						.getString(R.string.T_CHOOSE_ROOM));
				is_visible_Room_grid = false;
			} else {
				is_visible_Room_grid = true;
				tips.setText(SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.T_IN_AREA));
				select.setText(SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.T_CHOOSE_SCENE));
				roomGridView.setVisibility(View.VISIBLE);
				sceneGridView.setVisibility(View.GONE);
			}
			break;
		case R.id.security_study:
			// RF devices are looked up by the device's saved group id, not by the room currently
			// picked in the dialog.
			final ArrayList<Device> rfDevs = DeviceManage.getInstance()
					.getRFdevices(dev.getGroupid());
			// None gives a tip, more than one opens the picker, and exactly one starts learning
			// with it directly.
			if (rfDevs.size() == 0) {
				ToastUtil.tips(SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.RF_NOT_INROOM));
			} else if (rfDevs.size() > 1) {
				showSelete(rfDevs);
			} else {
				Devicestudy(rfDevs.get(0));
			}
			break;
		case R.id.dev_edit_ico:
			DeviceIcon.getInstance().show(v, dev, con);
			break;
		// A name that is blank after trimming keeps the dialog open; otherwise the dialog closes
		// and the edits are saved.
		case R.id.dialog_edit_device_qd:
			String name = edit_device_name.getText().toString().trim();
			if (name.length() == 0) {
				ToastUtil.tips(SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.NAME_EMPTY));
				break;
			}
			editDevice.dismiss();
			StringBuffer sb = new StringBuffer();
			// Joins the scene ids with commas and then drops the trailing comma, for example [3,
			// 7] gives "3,7," and then "3,7"; an empty list gives "".
			for (int i : seleScene) {
				sb.append(i + "");
				sb.append(",");
			}
			if (sb.length() != 0) {
				sb.delete(sb.length() - 1, sb.length());
			}
			// The update is sent only if the name, the room or the scene list changed; a null F1
			// never equals the built string, so it always counts as changed.
			if (!name.equals(dev.getName()) || seleroomid != dev.getGroupid()
					|| !sb.toString().equals(dev.getF1())) {
				dev.setName(name);
				dev.setGroupid(seleroomid);
				dev.setF1(sb.toString());
				NetWorkManage.NetWorkUpdataDevice(null, dev, null, 0, null);
			}
			break;
		}
	}

}
