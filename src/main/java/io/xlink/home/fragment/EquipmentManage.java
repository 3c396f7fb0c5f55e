/*
 * Lists rooms and their devices for management and sends two device commands. initwidgets puts
 * RoomManage's rooms into a DeviceManageAdapter kept in a static field beside a static ListView. A
 * broadcast receiver for the room and device actions is registered in onCreateView and refreshes
 * or rebuilds that adapter, but only while getIsRun() is true. "Check new device" sends "dev.add"
 * without a reply handler, and the update button sends "dev.clear" and shows a tip on ret 0.
 * onDestroyView clears the statics and unregisters the receiver.
 */
package io.xlink.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.MoreFramgment;
import io.xlink.home.adapter.DeviceManageAdapter;
import io.xlink.home.adapter.RoomDeviceListAdapter;
import io.xlink.home.entity.Room;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import org.json.JSONException;

public class EquipmentManage extends BaseFragment implements View.OnClickListener {
	FragmentManager manager;
	/**
	 * Static so the receiver and the static adapter refer to the same list view; it is cleared in
	 * onDestroyView.
	 */
	private static ListView sort_device;
	public static DeviceManageAdapter roomDeviceListAdapter;
	private SparseArray<Room> roomsa;
	TextView check_newdevice;
	private ImageView add_device_img;
	ImageView equip_back;
	TextView fill_dialog_title;
	private View view;
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Resetting the adapter and DeviceManageAdapter's static arrS and rooms means the next
		// build or broadcast starts from fresh room data.
		roomDeviceListAdapter = null;
		DeviceManageAdapter.arrS = null;
		DeviceManageAdapter.rooms = null;
		sort_device = null;
		if (receiver != null) {
			// unregisterReceiver throws if the receiver is not registered; that exception is
			// swallowed here.
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("EquipmentManage", "=onCreate=");
		MoreFramgment.isMoreChildFg = true;
		manager = getChildFragmentManager();
	}
	
	/**
	 * Called on each onCreateView, which pairs it with the unregister in onDestroyView.
	 */
	private void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("io.xlink.home.receiver.room");
		myIntentFilter.addAction("io.xlink.home.receiver.device");
		getActivity().registerReceiver(receiver, myIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.equipment_manage, null);
		initwidgets(view);
		registerBoradcastReceiver();
		return view;
	}
	
	private void initwidgets(View view) {
		view.findViewById(R.id.update_device).setOnClickListener(this);
		if (MainActivity.isPort) {
			fill_dialog_title = (TextView) view.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_DEVICE_MANAGE));
			
			equip_back = (ImageView) view.findViewById(R.id.fill_dialog_back);
			equip_back.setOnClickListener(this);
		}
		sort_device = (ListView) view.findViewById(R.id.sort_device_listview);
		check_newdevice = (TextView) view.findViewById(R.id.check_newdevice);
		check_newdevice.setOnClickListener(this);
		roomsa = RoomManage.getInstance().getRooms();
		// The flag is set before the adapter is constructed.
		RoomDeviceListAdapter.ishomadapter = 1;
		roomDeviceListAdapter = new DeviceManageAdapter(getActivity(), roomsa);
		sort_device.setAdapter(roomDeviceListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fill_dialog_back: // title back
			MoreFramgment.ismenu=false;
			((MainActivity) getActivity()).replaceFragment(MainActivity.moreFramgent, false, "more");
			break;
			
		case R.id.check_newdevice:
			checknewdevice();
			break;
			
		case R.id.update_device:
			updateDevice();
			break;

		default:
			break;
		}		
	}

	/**
	 * 查找设备
	 */
	private void checknewdevice() {
		HashMap<String, Object> getR = new HashMap<String, Object>();
		getR.put("type", "dev.add");
		ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHECKING));
		// No listener is passed, so any reply to "dev.add" is not handled by this fragment.
		XlinkAgent.sendTask(new SendTask(getR));
	}
	
	/**
	 * 清除所有设备
	 */
	private void updateDevice() {
		HashMap<String, Object> update = new HashMap<String, Object>();
		update.put("type", "dev.clear");
		ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_UPDATING));
		// A timeout is ignored; a tip appears only on a reply with ret 0.
		XlinkAgent.sendTask(new SendTask(update, new XlinkPacketListener() {
			
			@Override
			public void onTimeout() {
			
			}
			
			@Override
			public void onReceive(String packet) {
				PacketParse parse;
				try {
					parse = new PacketParse(packet);
					if (parse.getRet() == 0) {
						ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_UPDATA_SUCCEED));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while not running are dropped, and this code does no catch-up
			// refresh afterwards.
			if (!getIsRun()) {   // 没有在前台的时候刷新为data也没有用，所以做了一个标记，在前台的时候刷新data
				return;
			}else{
				final String action = intent.getAction();
				// Room and device broadcasts are handled the same way, by reloading every room
				// from RoomManage.
				if (action.equals("io.xlink.home.receiver.room")||action.equals("io.xlink.home.receiver.device")) {
					if (roomDeviceListAdapter != null) {
						roomDeviceListAdapter.setData(RoomManage.getInstance().getRooms());
						roomDeviceListAdapter.notifyDataSetChanged();
					} else {
						// With no adapter, for example after onDestroyView, a new adapter is built
						// on the current activity with the statics reset. It is attached only if
						// the list view still exists.
						roomsa = RoomManage.getInstance().getRooms();
						roomDeviceListAdapter = null;
						DeviceManageAdapter.arrS = null;
						DeviceManageAdapter.rooms = null;
						roomDeviceListAdapter = new DeviceManageAdapter(SmartHomeApplication.getInstance().getCurrentActivity(), roomsa);				
						if(sort_device!=null)
						sort_device.setAdapter(roomDeviceListAdapter);
					}				
				}				
			}
		}	
	};	
}
