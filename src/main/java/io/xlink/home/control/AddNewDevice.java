/*
 * Runs the two-dialog flow for adding a device by hand and sends the result as a "device.add"
 * request. showAddNewsDevice clears the pending fields and opens the first dialog with the device
 * sort list. addDevictSelectRoom, called with the chosen sort and sub-class, fills ptype and ctype
 * and opens a property dialog with a name field and a room grid. The shared listener either goes
 * back, clearing the fields and showing the first dialog again, or checks the name and calls
 * addNewDevictBut. The back paths call addNewsDeviceDialog.show(), so showAddNewsDevice must have
 * run before addDevictSelectRoom.
 */
package io.xlink.home.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.RoomFramgent;
import io.xlink.home.adapter.DialogAddDeviceListAdapter;
import io.xlink.home.adapter.RoomListViewAdapter;
import io.xlink.home.entity.Classify;
import io.xlink.home.entity.DeviceSort;
import io.xlink.home.entity.Room;
import io.xlink.home.manage.DeviceSortManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加设备
 */
public class AddNewDevice {
	
	/**
	 * Creates the single shared instance on first use; because the same object serves every run,
	 * the pending-device fields below carry over between calls unless cleared.
	 */
	public static AddNewDevice getInstance(){
		if(instance == null)
			instance = new AddNewDevice();
		return instance;
	}
	private AddNewDevice(){}
	
	private static AddNewDevice instance;
	
	private ArrayList<DeviceSort> DeviceSorts;
	public CustomDialog addNewsDeviceDialog;
	private CustomDialog addNewsDeviceDiaa;
	private ListView adddevicelv;
	SparseArray<Room> rooms;
	private EditText editText;
	TextView add_newdevice_back,addtitle;
	TextView title;
	ImageView dialog_back;
	TextView fill_dialog_title;
	/* 设备类型 */
	public String ptype;
	/* 副型 */
	public String ctype;
	/* 房间id */
	public int groupid;
	/* 设备名字 */
	public String name;
	public String f3;
	public String mac;

	/**
	 * The pending fields are cleared first so values from a cancelled or earlier run don't go into
	 * the next request. MainActivity.isPort picks which header the layout shows. In portrait the
	 * included header has its own back icon that only dismisses. In landscape that header is
	 * hidden and the other title view is used. Both branches assign title before it is read.
	 */
	public CustomDialog showAddNewsDevice(Context context) {
		ptype = null;
		ctype = null;
		groupid = 0;
		name = null;
		addNewsDeviceDialog = new CustomDialog(context, Constant.sw1,Constant.sh1,
				R.layout.add_device_ctype, R.style.Theme_dialog);
		addNewsDeviceDialog.show();
if(MainActivity.isPort){
	addNewsDeviceDialog.findViewById(R.id.add_device_incl).setVisibility(View.VISIBLE);
	title = (TextView)addNewsDeviceDialog.findViewById(R.id.fill_dialog_title);
	dialog_back = (ImageView)addNewsDeviceDialog.findViewById(R.id.fill_dialog_back);
	dialog_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			addNewsDeviceDialog.dismiss();
		}
	});
}else{
addNewsDeviceDialog.findViewById(R.id.add_device_rl).setVisibility(View.VISIBLE);
addNewsDeviceDialog.findViewById(R.id.add_device_incl).setVisibility(View.GONE);
	title = (TextView)addNewsDeviceDialog.findViewById(R.id.add_device_title);
}
		title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.add_device));
		// 设备大类适配器
		adddevicelv = (ListView)addNewsDeviceDialog.findViewById(R.id.adddevice_lv);
			// The sort list comes from DeviceSortManage and is handed to the adapter.
			DeviceSorts = DeviceSortManage.getInstance().getDeviceSortList();
			DialogAddDeviceListAdapter sortDeviceListAdapter = new DialogAddDeviceListAdapter(
					context, DeviceSorts);
			adddevicelv.setAdapter(sortDeviceListAdapter);

		return addNewsDeviceDialog;
	}

	/**
	 * Second step of adding a device. Records ptype and ctype from the chosen sort and sub-class,
	 * then opens the property dialog; the first one was closed by the tapped tile and is shown
	 * again on back. The name is prefilled from the sub-class name.
	 */
	public void addDevictSelectRoom(DeviceSort ds, Classify cy, Context con) {
		//获取设备大类类型
		ptype = ds.getZid();
		//获取设备副类类型
		ctype = cy.getId();
		// A new property dialog is built on each call and is not reused.
		addNewsDeviceDiaa = new CustomDialog(con, Constant.sw1,Constant.sh1,
				R.layout.add_new_device, R.style.Theme_dialog);
		addNewsDeviceDiaa.show();
		add_newdevice_back = (TextView) addNewsDeviceDiaa
				.findViewById(R.id.add_newdevice_back);
		add_newdevice_back.setOnClickListener(listener);
		// In portrait the text back button is hidden and the header back icon takes over. It does
		// the same as the listener's back case: it closes this dialog, reshows the sort dialog and
		// clears all four pending fields.
		if (MainActivity.isPort) {
			add_newdevice_back.setVisibility(View.GONE);
			addNewsDeviceDiaa.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            addNewsDeviceDiaa.dismiss();
		            addNewsDeviceDialog.show();
		            ptype = null;
		    		ctype = null;
		    		groupid = 0;
		    		name = null;
				}
			});
			fill_dialog_title = (TextView) addNewsDeviceDiaa.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText((SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.device_property)));
		}else{
			addNewsDeviceDiaa.findViewById(R.id.add_newdevice_inclu).setVisibility(View.GONE);
			addtitle = (TextView)addNewsDeviceDiaa.findViewById(R.id.addtitle);
			addtitle.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.device_property));
		}
		addNewsDeviceDiaa.findViewById(R.id.add_newdevice_qd).setOnClickListener(listener);
		
		GridView gridView = (GridView) addNewsDeviceDiaa.findViewById(R.id.room_gridview);
		TextView tv = (TextView) addNewsDeviceDiaa.findViewById(R.id.ptype_name);
		tv.setText(ds.getName());
		editText = (EditText) addNewsDeviceDiaa.findViewById(R.id.add_newdev_name_edit);
		editText.setText(cy.getName());
		// No room is selected at first (-1). If rooms exist and a room is currently open in
		// RoomFramgent, that room's id becomes groupid and its index is selected. For example,
		// with keys {3, 5, 9} and open room id 5, indexOfKey gives 1. If the id isn't a key,
		// SparseArray.indexOfKey returns a negative value. With no rooms, groupid stays 0 from the
		// earlier reset.
		rooms = RoomManage.getInstance().getRooms();
		RoomListViewAdapter adapter = new RoomListViewAdapter(con, rooms, 1);
		adapter.setSelectedPosition(-1);
		if(rooms.size()!=0){
		if(RoomFramgent.onClickRoom != null){
			groupid = RoomFramgent.onClickRoom.getId();
		int index = rooms.indexOfKey(groupid);
		adapter.setSelectedPosition(index);
		}
		}
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions follow the SparseArray order, so valueAt(position) gives the
				// tapped room. Its id replaces any preselected groupid.
				groupid = rooms.valueAt(position).getId();
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
			}

		});

	}
	/**
	 * One listener serves both the landscape back text and the confirm button, told apart by view
	 * id.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_newdevice_back:
				 addNewsDeviceDiaa.dismiss();
		            addNewsDeviceDialog.show();
		            ptype = null;
		    		ctype = null;
		    		groupid = 0;
		    		name = null;
				break;
			case R.id.add_newdevice_qd:// 确定键
				// The name is trimmed, so only spaces counts as empty and shows the toast. Only
				// names of 1 to 8 characters after trimming reach addNewDevictBut; a longer name
				// leaves the dialog open.
				name = editText.getText().toString().trim();
				if (name != null && !name.equals("")) {
					
					if(name.length() <= 8)
						addNewDevictBut();
				} else {
					ToastUtil.make("设备名和房间不能为空");
				}
				break;
			}
		}
	};
	/**
	 * Both dialogs are dismissed before sending. mac is sent empty and status as "1". groupid is 0
	 * when no room was chosen.
	 */
	public void addNewDevictBut() {
		// 创建设备
		addNewsDeviceDiaa.dismiss();
		addNewsDeviceDialog.dismiss();
		HashMap<String, Object> addNewsDeMap = new HashMap<String, Object>();
		addNewsDeMap.put("type", "device.add");
		addNewsDeMap.put("name", name);
		addNewsDeMap.put("ptype", ptype);
		addNewsDeMap.put("ctype", ctype);
		addNewsDeMap.put("mac","");
		addNewsDeMap.put("status", "1");
		addNewsDeMap.put("groupid", groupid);
		// The map already holds the values, so clearing the fields here doesn't change the
		// request. It leaves the singleton ready for the next run.
		groupid = 0;
		name = null;
		ptype = null;
		ctype = null;
		NetWorkManage.NetWorkaddDevice(addNewsDeMap, addNewsDeviceDiaa, 0);
	}
}
