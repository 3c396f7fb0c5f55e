/*
 * Drives a TV remote-control dialog that sends or learns infrared codes through an infrared
 * transcoder device in the TV's room. showControl resolves the TV device and then takes one of
 * three paths: it reuses the transcoder recorded in the device's Mac field, lets the user pick a
 * transcoder from the room, or offers relearning when the stored transcoder is gone or sits in
 * another group. Each successful path ends in showInfrared. Button clicks go through
 * infraredControl, which sends the stored code in control mode and calls NetWorkStudyInf in learn
 * mode. Learned codes live in the TV device's F3 as a JSON array of single-key objects, and static
 * fields carry the device, dialog and mode between these calls.
 */
package io.xlink.home.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.adapter.DeviceListAdapter;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVInfraredControl {
	private static TVInfraredControl instance;
	private Context context;
	/**
	 * TV device being controlled; it is static and survives until the next getInstance call clears
	 * it.
	 */
	private static Device infraredDev;
	/**
	 * Every send uses this device's id, online state and endpoint, and a successful learn writes
	 * its id into the TV device's Mac.
	 */
	private Device devtranscoder; // 红外转码器
	private static CustomDialog controlDialog;
	private static TextView tvTitle;
	private String devname;
	int roomid;
	private static ArrayList<Device> devices; // 房间字段内的所有设备
	private ArrayList<Device> infraredDevices; // 房间内的所有红外转码器
	/**
	 * showSelete and the single-transcoder branch force this on, a matched transcoder forces it
	 * off, and the study label toggles it.
	 */
	private static boolean learnMode = false; // false时是控制
	private static TextView studyText;
	private CustomDialog selectDialog;
	private GridView select_listv;
	/**
	 * Every call clears the TV device, the room device list and the learn mode, so each caller
	 * starts a fresh control session.
	 */
	public static TVInfraredControl getInstance() {
		if (instance == null) {
			instance = new TVInfraredControl();
		}
		infraredDev=null;
		devices=null;
		learnMode=false;
		return instance;
	}
	private TVInfraredControl() {

	}

	/**
	 * 选择哪个转码器进行控制红外或学习
	 */
	private void showSelete(){
		// A transcoder is only picked when the TV has none bound, so the dialog that follows opens
		// in learn mode.
		learnMode=true;
		selectDialog = new CustomDialog(context, Constant.sw1,
				Constant.sh1, R.layout.select_transcoder, R.style.Theme_dialog);
		selectDialog.show();
		select_listv = (GridView) selectDialog.findViewById(R.id.select_listv);

		// The grid lists only the filtered transcoders, so a clicked position indexes
		// infraredDevices directly.
		DeviceListAdapter adapter = new DeviceListAdapter(context, infraredDevices);
		select_listv.setAdapter(adapter);
		select_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				devtranscoder = infraredDevices.get(position);
				selectDialog.dismiss();
				showInfrared();
				
			}
		});
	}
	
	/**
	 * Shown when the recorded transcoder is missing or belongs to another group; it offers to
	 * unbind and relearn, or to close everything.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.ROOM_NOT_MATCH));
		builder.setTitle(SmartHomeApplication.getInstance().getCurrentActivity()
				.getString(R.string.TIPS));
		builder.setPositiveButton(SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.LEARN_AGAIN),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clearing F3 and Mac drops every learned code and the binding before the
						// update is pushed; showControl then sees an empty F3 and takes the
						// transcoder-selection path.
						infraredDev.setF3("");
						infraredDev.setMac("");
						NetWorkManage.NetWorkUpdataDevice(null, infraredDev, null,
								0, null);
						showControl(SmartHomeApplication.getInstance()
								.getCurrentActivity().getString(R.string.LEARN_AGAIN),
								context,roomid);
					}
				});
		builder.setNegativeButton(SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (controlDialog != null) {
							controlDialog.dismiss();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 显示控制界面
	 * @param dev		设备id
	 * @param cont		上下文环境
	 * @param roomid	房间id
	 */
	public void showControl(String dev, Context cont,int roomid) {
		if (dev == null) {
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.DEV_CANT_NULL));
			return;
		}
		context = cont;
		this.roomid=roomid;// 房间id
		// Passing the LEARN_AGAIN text as the device id skips the lookup and reuses the static
		// infraredDev, so getInstance must not be called between showDialog and this reentry.
		if (!dev.equals(SmartHomeApplication.getInstance().getCurrentActivity()
				.getString(R.string.LEARN_AGAIN))) {
			infraredDev = DeviceManage.getInstance().inquireIDgetDevice(dev);
		}
		devname = infraredDev.getName();

		// An empty F3 means no learned codes and no bound transcoder; the Mac field is only
		// consulted once F3 is set.
		if (infraredDev.getF3() == null || infraredDev.getF3().equals("")) {
			// 无绑定的转码器
			if (roomid != 0) {// 没房间的话不能选择转码器
				devices = RoomManage.getInstance().getContentTRoomDevice(roomid);
				  infraredDevices=new ArrayList<Device>(); 
				for (int i = 0; i < devices.size(); i++) {
					// Only devices with these type codes are offered as transcoders; for example,
					// a room with three devices and one match takes the single-transcoder branch
					// below.
					if(devices.get(i).getPtype().equals("4")&&devices.get(i).getCtype().equals("1")){
						infraredDevices.add(devices.get(i));
					}
				}

				if(infraredDevices.size()==0){//没有红外转码器
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.ROOM_NO_INFRARED));
					if (controlDialog != null) {
						controlDialog.dismiss();
					}
				}else if(infraredDevices.size()>1){//有多个红外转码器要选
					showSelete();
				}else{//只有一个红外转码器
					// The device is refetched by id from DeviceManage instead of using the room
					// list entry, so sends use the object DeviceManage holds.
					devtranscoder=DeviceManage.getInstance().inquireIDgetDevice(infraredDevices.get(0).getId());
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.RF_START_LEARNING2));
					learnMode=true;
					showInfrared();
				}


			}else{
				// 用户没房间
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
						.getString(R.string.INFRARED_NO_ROOM));
			}
		} else {// 该设备有转码器，则显示之前学习过的转码器
			// Mac holds the bound transcoder's id, which NetWorkStudyInf writes after a successful
			// learn.
			devtranscoder = DeviceManage.getInstance().inquireIDgetDevice(
					infraredDev.getMac());
			if (devtranscoder == null) {
				showDialog();// 无此转码器，可能删除了这个设备
			} else {
				// 有此转码器，检查房间是否匹配
				boolean match = infraredDev.getGroupid() == devtranscoder
						.getGroupid();
				if (match) {
					learnMode = false;
					showInfrared();// 有此设备，进行正常的控制
				} else {
					showDialog();// 在房间不相匹配，要重新学习
				}
			}
		}
	}

	/**
	 * Builds a new control dialog on each call and binds every button to the shared listener; the
	 * study label's text starts from the current learnMode.
	 */
	private CustomDialog showInfrared() {
		if(MainActivity.isPort){
			controlDialog = new CustomDialog(context, Constant.sw1,
					Constant.sh1, R.layout.dialog_controltv_port, R.style.Theme_dialog);
			tvTitle = (TextView) controlDialog.findViewById(R.id.fill_dialog_title);
			// Only the portrait layout gets its title set here.
			tvTitle.setText("控制-" + devname);
		}else{
			controlDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, R.layout.dialog_controltv, R.style.Theme_dialog);
		}
		
		controlDialog.show();
		studyText = (TextView) controlDialog.findViewById(R.id.tv_study);
		studyText.setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_top).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_below).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_left).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_right).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_onoff).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_ok).setOnClickListener(listener);
		controlDialog.findViewById(R.id.voice).setOnClickListener(listener);
		if (learnMode) {
			studyText.setText(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.RF_LEARNING));
		} else {
			studyText.setText(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.T_LEARN));
		}
		return controlDialog;
	}

	/**
	 * Sends or learns one button's code. It first checks that a transcoder is chosen and online,
	 * reads the transcoder's "4"/"1" endpoint as the point, then branches on learnMode.
	 */
	private void infraredControl(String buttonId) { // 控制过程
		if (devtranscoder == null) {
			ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.ROOM_NO_INFRARED));
			return;
		}
		String point = null;
		if (devtranscoder.isOnline() == false) {
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.STB_TRANSCODER_OFFLINE));
			return;
		}
		Endpoint end = devtranscoder.getDevicePoint("4", "1");
		if (end != null) {
			point = end.getPoint();
		}
		if (learnMode) {
			// 学习红外信号
			String value = "";
			boolean isUpdataF1 = false;
			if (point != null) {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
						.getString(R.string.RF_START_LEARNING2));
				Log.d("学习", "开始学习..");
				// Relearning a button reuses its stored index, so the transcoder slot is
				// overwritten rather than a new one being consumed.
				if (infraredDev.getF3() != null
						&& !infraredDev.getF3().equals("")) {
					try {
						JSONArray array = new JSONArray(infraredDev.getF3());
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							if (ob.has(buttonId)) {
								value = array.getJSONObject(i)
										.getString(buttonId);
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A new button takes the transcoder's F1 as its index, and F1 only advances after
				// the learn succeeds; for example, an empty F1 gives index "1".
				if (value.equals("")) {
					// 先前没学习过
					value = devtranscoder.getF1();// F1最大值
					isUpdataF1 = true; // 要更新f1最大值，用于下一代码的获取
					if (value.equals("")) {// F1为空时从1开始
						value = "1";
					}
				}

				NetWorkStudyInf(point, buttonId, value, isUpdataF1);
			} else {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
						.getString(R.string.STB_NO_POINT_NO_LEARN));
				Log.d("学习", "该转码器无端口号，无法学习");
			}
		} else {
			// 执行控制
			if (point != null && infraredDev.getF3() != null
					&& !infraredDev.getF3().equals("")) {
				try {
					JSONArray array = new JSONArray(infraredDev.getF3());
					boolean notL = true;
					// There is no break here, so if F3 holds several objects with this key, each
					// stored code is sent in turn.
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						if (ob.has(buttonId)) {
							notL = false;
							ToastUtil.make(SmartHomeApplication.getInstance()
									.getCurrentActivity()
									.getString(R.string.STB_START_CTRL));
							NetWorkManage.NetWorksendInf(devtranscoder.getId(),
									ob.getString(buttonId), point);
						}
					}
					if (notL) {
						ToastUtil.make(SmartHomeApplication.getInstance()
								.getCurrentActivity()
								.getString(R.string.STB_NOT_LEARN));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (point == null) {
					ToastUtil.make("point==null" + point);
				} else {
					ToastUtil.make(SmartHomeApplication.getInstance()
							.getCurrentActivity()
							.getString(R.string.STB_NOT_LEARN) + point);
				}

			}
		}
	}

	/**
	 * Set while a learn request is outstanding and cleared by either callback, so further learn
	 * presses are refused until the reply or the timeout arrives.
	 */
	boolean isStudy = false;

	/**
	 * Sends one learn request for buttonId at the given point. On a successful reply it stores the
	 * index in the TV device's F3, binds the transcoder into its Mac, and advances the
	 * transcoder's F1 when a new index was used.
	 */
	public void NetWorkStudyInf(String point, final String buttonId, final String value,final boolean isUpdataF1) {
		if (isStudy) {
			ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.RF_LEARNING2));
		} else {
			isStudy = true;
			HashMap<String, Object> studyMap = new HashMap<String, Object>();
			studyMap.put("type", "dev.inf.sty");
			studyMap.put("id", devtranscoder.getId());
			studyMap.put("point", point);
			// The raw code index is passed through Control.getStudyInfraredCode before it is
			// sent.
			studyMap.put("value", Control.getStudyInfraredCode(value));
			// The device and transcoder are captured now, so the reply updates the pair the
			// request was sent for even if the static fields change before it arrives.
			final Device studyDev = infraredDev;
			final Device studyTranscoder = devtranscoder;
			XlinkAgent.sendTask(new SendTask(studyMap, new XlinkPacketListener() {
				@Override
				public void onTimeout() {
					isStudy = false;
					ToastUtil.make(SmartHomeApplication.getInstance()
							.getCurrentActivity()
							.getString(R.string.STB_LEARN_OVERTIME));
				}

				@Override
				public void onReceive(String arg0) {
					isStudy = false;
					try {
						PacketParse pasrse = new PacketParse(arg0);
						int ret = pasrse.getRet();
						try {
							// Only a ret of 0 with a non-empty value counts as learned; any other
							// ret ends without a message.
							if (ret == 0) {
								if (pasrse.getValue() != null
										&& !pasrse.getValue().equals("")) {
									ToastUtil
											.tips(SmartHomeApplication.getInstance().getCurrentActivity()
													.getString(R.string.RF_LEARN_SUCCESSED));
									// F3 keeps the raw index string, not the converted code sent
									// above; for example, learning btn_1 with index 3 into an
									// empty F3 gives [{"btn_1":"3"}].
									JSONArray array = null;
									if (studyDev.getF3() != null
											&& !studyDev.getF3().equals("")) {
										try {
											array = new JSONArray(studyDev
													.getF3());
										} catch (JSONException e) {
											// An unparseable F3 is replaced by a fresh array,
											// which discards whatever was stored.
											array = new JSONArray();
										}
										boolean isFind = false;
										for (int i = 0; i < array.length(); i++) {
											JSONObject ob = array
													.getJSONObject(i);
											if (ob.has(buttonId)) {
												ob.put(buttonId, value);
												isFind = true;
												break;
											}
										}
										if (!isFind) {
											JSONObject ob = new JSONObject();
											ob.put(buttonId, value);
											array.put(ob);
										}
									} else {
										array = new JSONArray();
										JSONObject ob = new JSONObject();
										ob.put(buttonId, value);
										array.put(ob);
									}
									// F1 only advances when a new index was consumed, so the next
									// unlearned button gets the following index.
									if(isUpdataF1){
										studyTranscoder.setF1IndexPlus();
										NetWorkManage.updataF1Device(studyTranscoder.getF1(),studyTranscoder);
									}
										// Writing the transcoder id into Mac is what lets
										// showControl find this transcoder on the next open.
										studyDev.setMac(studyTranscoder.getId());
									studyDev.setF3(array.toString());
									NetWorkManage.NetWorkUpdataDevice(null,
											studyDev, null, 0, null);

								} else {
									ToastUtil
											.make(SmartHomeApplication.getInstance().getCurrentActivity()
													.getString(R.string.STB_NULL_LEARN_AGAIN));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		}

	}

	/**
	 * Maps each view id to the key its code is stored under in F3; these strings must stay exactly
	 * as they are, or codes already learned are no longer found.
	 */
	private View.OnClickListener listener = new View.OnClickListener() { // 单击事件

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_onoff:
				infraredControl("btn_5");
				break;
			// 上下左右
			case R.id.tv_but_ok:
				infraredControl("but_6");
				break;
			case R.id.tv_but_left:
				infraredControl("btn_3");
				break;
			case R.id.tv_but_right:
				infraredControl("btn_4");
				break;
			case R.id.tv_but_top:
				infraredControl("btn_1");
				break;
			case R.id.tv_but_below:
				infraredControl("btn_2");
				break;
			// The label text is chosen from the old learnMode value before the toggle, so it names
			// the mode being entered.
			case R.id.tv_study:
				if (learnMode) {
					studyText.setText(SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.T_LEARN));
				} else {
					ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.IN_STUDY_MODE));
					studyText.setText(SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.studying));
				}
				learnMode = !learnMode;
				break;
			case R.id.voice:
				infraredControl("but_7");
				break;
			}
		}
	};

}
