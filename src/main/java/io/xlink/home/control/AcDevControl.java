/*
 * Drives the air-conditioner dialogs of one shared instance: direct control (type 0), adding the
 * unit to the current scene (type 2) and editing its scene entry (other non-zero types).
 * showAcControl resets the per-dialog state and then opens one of two dialogs: the control dialog,
 * or a brand-study dialog when the device has no stored brand code or transcoder link. In control
 * mode, button presses become colon-separated command strings that NetWorkAc sends straight
 * through the linked transcoder. In scene mode they are collected in degreeList and later written
 * as the scene's pointstatus. The study flow tries brand codes from the "brand" asset one at a
 * time, and on confirm it saves the chosen code and the transcoder on the device.
 */
package io.xlink.home.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.HomeFramgent;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.adapter.PopuserListAdapter;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.listener.SceneListener;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AcDevControl implements OnClickListener {

	private CustomDialog controlDialog;
	private Device device;
	private CustomDialog acStudyDialog;
	private RelativeLayout select_brand;
	private ListView brand_lv;
	/**
	 * Brand names in asset file order; static and filled once by getACtype, so every later dialog
	 * shares them.
	 */
	public static ArrayList<String> deAy;
	private TextView pinpai;
	private TextView count;
	private PopuserListAdapter listAdapter;
	private PopupWindow selectPop;
	/**
	 * Brand name to its list of candidate codes, built together with deAy by getACtype.
	 */
	public static HashMap<String, ArrayList<Integer>> hashMap;
	/**
	 * Codes of the picked brand; stays null until a brand is picked, which the study onClick
	 * checks before anything else.
	 */
	public static ArrayList<Integer> codes;
	private static AcDevControl instance;
	private static TextView tvTitle;
	/**
	 * Code currently being tried, or -1 after showAcControl resets it.
	 */
	public static int code = -1;
	private Context con;
	private String devname;
	private String brand;
	private RelativeLayout tempBGColor;
	private HashMap<String, String> describeMap = new HashMap<String, String>();
	/**
	 * Current temperature command held in degreeList, kept so that a new temperature replaces it
	 * instead of adding a second entry; set by getTemp and by the temperature buttons.
	 */
	private String temp = null;

	/**
	 * Command strings sent to the transcoder and stored in a scene's describe list. The leading
	 * field groups them: 4 is power, 5 is mode and 7 is fan. The scene toggling relies on this
	 * grouping, and getdescribe's keys are these values.
	 */
	final String on = "4:ff:8:8";
	final String off = "4:00:8:8";
	final String fs_gao = "7:3:8:8";
	final String fs_zhong = "7:2:8:8";
	final String fs_di = "7:1:8:8";

	final String pattern_self = "5:00:8:8";
	final String pattern_refrigeration = "5:01:8:8";
	final String pattern_xeransis = "5:02:8:8";
	final String pattern_hot = "5:04:8:8";

	private AcDevControl() {
	}

	/**
	 * Returns a label plus the degrees for a temperature command such as "06:26:8:8" (the "26"),
	 * or null for anything else. As a side effect it sets pdTemp and temp, so rendering a scene's
	 * list through parseList marks its existing temperature entry for later replacement. A bare
	 * "06" with no second field throws inside the try and is only logged.
	 */
	public String getTemp(String ma) {
		String wd = null;
		String[] s = ma.split(":");
		try {
			if (s.length != 0 && s[0].equals("06")) {
				pdTemp = true;
				wd = "温度：" + s[1];
				temp = ma;
			}
		} catch (Exception e) {
			Log.e("AcDevControl", "获取温度格式不对：" + ma);
		}
		return wd;
	}

	/**
	 * The one instance and its fields are reused by every dialog, which is why showAcControl
	 * resets them each time.
	 */
	public static AcDevControl getInstance() {
		if (instance == null)
			instance = new AcDevControl();
		return instance;
	}

	/**
	 * Fills the text map on first use, from con as set in showAcControl, or from the application
	 * when no dialog was opened yet. An unknown command yields an empty string.
	 */
	public String getdescribe(String ma) {
		if (con == null)
			con = SmartHomeApplication.getInstance();
		if (describeMap.size() == 0) {
			describeMap.put(on, con.getString(R.string.TURN_ON_AC));
			describeMap.put(off, con.getString(R.string.TURN_OFF_AC));
			describeMap.put(fs_gao, con.getString(R.string.FAN_HIGH));
			describeMap.put(fs_zhong, con.getString(R.string.FAN_MID));
			describeMap.put(fs_di, con.getString(R.string.FAN_LOW));
			describeMap.put(pattern_self, con.getString(R.string.AC_AUTO));
			describeMap.put(pattern_refrigeration, con.getString(R.string.AC_COOL));
			describeMap.put(pattern_xeransis, con.getString(R.string.AC_DRY));
			describeMap.put(pattern_hot, con.getString(R.string.AC_HOT));
		}
		// Known commands map to fixed text; other strings fall through to getTemp, which may set
		// pdTemp and temp.
		String key = describeMap.get(ma);
		if (key == null)
			key = getTemp(ma);

		if (key == null)
			key = "";
		return key;
	}

	/**
	 * 0 is direct control, 2 adds to a scene, and any other value updates an existing scene entry.
	 */
	int type;

	/**
	 * Entry point for each dialog. Every per-dialog field is reset first because the shared
	 * instance outlives earlier dialogs. For non-zero types the same object is cast to both Device
	 * and SceneDevice, so it must be a SceneDevice.
	 */
	public void showAcControl(int type, Context context, Object device) {
		this.type = type;
		pdTemp = false;
		con = context;
		this.device = (Device) device;
		devtranscoder = null;
		point = null;
		codes = null;
		code = -1;
		study_intwd = 25;
		degreeList = null;
		powerOn = true;
		brandIndex = 0;		
		if(type == 0)
			 isControl = true;
		else {
			isControl = false;
		}
		if(type != 0)
			scenedev = (SceneDevice) device;
		devname = this.device.getName();
		// An empty brand code (F3) or transcoder link (MAC) means the unit was never studied:
		// control mode starts the study flow, while scene mode cannot go on.
		if (this.device.getF3() == null || this.device.getF3().equals("")
				|| this.device.getMac() == null
				|| this.device.getMac().equals(""))
			if (type == 0)
				addACstudy();
			else {
				ToastUtil.make(con.getString(R.string.NO_AC_MODEL));
				return;
			}
		else {
			showAcDialog();
		}
	}

	TextView wd_text;
	TextView degree;
	/**
	 * True once degreeList holds a temperature command, whose text is in temp.
	 */
	private boolean pdTemp;
	private boolean isControl;

	/**
	 * Shared handler for the control buttons in both modes. Control mode needs an online
	 * transcoder and sends each command at once; scene mode only edits degreeList and its text.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isControl && (devtranscoder == null || !devtranscoder.isOnline())) {
				ToastUtil.tips(con.getString(R.string.AC_TRANSCODER_OFFLINE));
				return;
			}
			String command = null;
			switch (v.getId()) {
			case R.id.ac_oNandOff:
				// powerOn holds the command the next press sends, starting with on, so presses
				// alternate on, off, on, and the header colour follows.
				if (powerOn) {
					tempBGColor.setBackgroundColor(Color.parseColor("#0099ff"));
					command = on;
				} else {
					tempBGColor.setBackgroundColor(Color.parseColor("#919191"));
					command = off;
				}
				powerOn = !powerOn;
				break;
			case R.id.wendu_add:
				// The guards let the buttons reach 16 to 33: at 33 add returns and at 16 subtract
				// returns. For example, 32 becomes 33 and builds "06:33:8:8".
				if (intwd > 32)
					return;
				intwd++;
				StringBuffer sb = new StringBuffer();
				sb.append("06:");
				sb.append(intwd + ":");
				sb.append("8:8");
				command = sb.toString();
				wd_text.setText(con.getString(R.string.AC_TEMP) + ":" + intwd
						+ "℃");
				break;
			case R.id.wendu_subtract:
				if (intwd < 17)
					return;
				intwd--;
				StringBuffer sba = new StringBuffer();
				sba.append("06:");
				sba.append(intwd + ":");
				sba.append("8:8");
				command = sba.toString();
				wd_text.setText(con.getString(R.string.AC_TEMP) + ":" + intwd
						+ "℃");
				break;
			case R.id.fs_gao:
				command = fs_gao;
				break;
			case R.id.fs_zhong:
				command = fs_zhong;
				break;
			case R.id.fs_di:
				command = fs_di;
				break;
			case R.id.pattern_hot:
				command = pattern_hot;
				break;
			case R.id.pattern_dry:
				command = pattern_xeransis;
				break;
			case R.id.pattern_cold:
				command = pattern_refrigeration;
				break;
			case R.id.pattern_self:
				command = pattern_self;
				break;
			default:
				break;
			}
			if (isControl) {
				if(!command.startsWith("06:"))
					NetWorkAc(command, point);
				else {
					// Temperatures are only sent, and saved to F1 through updateWD, within 15 to
					// 33.
					if((intwd >= 15 && intwd <= 33)){
						NetWorkAc(command, point);
						updateWD(intwd);
					}
				}
			}
			else{
				// Power commands exclude each other, and a fan (7:) or mode (5:) command replaces
				// any entry of its group. The group removal also removes the pressed command, so
				// the contains check below then adds it, and only power entries toggle off. For
				// example, ["4:ff:8:8", "7:1:8:8"] with fan high gives ["4:ff:8:8", "7:3:8:8"],
				// and pressing on again removes "4:ff:8:8".
				if(!command.startsWith("06:")){
					if(command.equals(on) && degreeList.contains(off))
						degreeList.remove(off);
					
					if(command.equals(off) && degreeList.contains(on))
						degreeList.remove(on);
					
					if(command.startsWith("7:")){
						degreeList.remove(fs_gao);
						degreeList.remove(fs_di);
						degreeList.remove(fs_zhong);
					}
					
					if(command.startsWith("5:")){
						degreeList.remove(pattern_self);
						degreeList.remove(pattern_refrigeration);
						degreeList.remove(pattern_xeransis);
						degreeList.remove(pattern_hot);
					}
					if(degreeList.contains(command))
						degreeList.remove(command);
					else
						degreeList.add(command);
				}else{
					if((intwd < 15 || intwd > 33))
						return;
					// Replaces the previous temperature entry, found through temp, or adds the
					// first one.
					if(pdTemp){
						degreeList.remove(temp);
						degreeList.add(command);
						temp = command;
					}else{
						degreeList.add(command);
						temp = command;
						pdTemp = true;
					}
				}
				degree.setText(parseList(degreeList) + "");
			}
		}
	};

	/**
	 * Transcoder that sends the commands, found by the id kept in the device's MAC field, and its
	 * endpoint, passed as point with every command.
	 */
	Device devtranscoder;
	String point;
	/**
	 * Temperature stepped by the study dialog, separate from intwd, which the control dialog uses.
	 */
	int study_intwd = 25;
	int intwd = 25;
	
	SceneDevice  scenedev;
	ArrayList<String> degreeList;
	
	/**
	 * Saves the temperature locally in F1 and on the server with a device.update, so the next
	 * showAcDialog starts from it.
	 */
	private void updateWD(int wdu) {
		HashMap<String, Object> upDeMap = new HashMap<String, Object>();
		HashMap<String, Object> deviceMap = new HashMap<String, Object>();
		deviceMap.put("f1", wdu + "");
		device.setF1(wdu + "");
		upDeMap.put("type", "device.update");
		upDeMap.put("id", device.getId());
		upDeMap.put("value", JsonPut.getObject(deviceMap));
		XlinkAgent.sendTask(new SendTask(upDeMap));
	}

	/**
	 * Joins the label of each command, each followed by a comma; unknown commands add only the
	 * comma. Through getdescribe this can also set pdTemp and temp.
	 */
	public String parseList(ArrayList<String> list){
		StringBuffer sb = new StringBuffer();
		for(String s : list){
			sb.append(getdescribe(s));
			sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Bottom bar of the scene dialog: confirm adds for type 2 and updates otherwise; clean empties
	 * the selection and forgets the temperature entry.
	 */
	private OnClickListener sceneListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				controlDialog.dismiss();
				break;
			case R.id.add_scene_dev_qd:
				if(type == 2)
					AcScDevAdd();
				else
					updateAcScDev();
				break;
			case R.id.clean:
				degreeList.clear();
				pdTemp = false;
				degree.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Position in codes of the next code the study dialog's next button tries; a brand pick sets
	 * it to 1 because the code at 0 is sent right away.
	 */
	int brandIndex = 0;
	boolean powerOn = true;
	
	/**
	 * Builds the control dialog with the portrait or landscape layout chosen by
	 * MainActivity.isPort, the portrait one adding a back button and a title, and wires every
	 * control button to listener.
	 */
	private  void showAcDialog() {
		if(MainActivity.isPort){
			controlDialog = new CustomDialog(con, Constant.sw1, Constant.sh1,
					R.layout.dialog_airconditioning_port,
					R.style.Theme_dialogw);
			controlDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							controlDialog.dismiss();
						}
					});
			tvTitle = (TextView) controlDialog
					.findViewById(R.id.fill_dialog_title);
			tvTitle.setText("控制-" + devname);
		}else{
			controlDialog = new CustomDialog(con, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					R.layout.control_aircondition, R.style.Theme_dialog);
			
		}
		controlDialog.show();
		LinearLayout ll = (LinearLayout) controlDialog.findViewById(R.id.ac_top);
		tempBGColor = (RelativeLayout) controlDialog
				.findViewById(R.id.airbg_top);
		if(type == 0)
			ll.setVisibility(View.GONE);
		else{
			// Works on a clone of the scene's describe list, so edits reach the scene only after a
			// successful add or update. Rendering it here also runs getTemp, which records an
			// existing temperature entry.
			if (scenedev != null
					&& scenedev.getDescribe() != null) {
				ArrayList<String> x = (ArrayList<String>) scenedev
						.getDescribe();
				degreeList = (ArrayList<String>) x
						.clone();
			}
			if(degreeList == null)
				degreeList = new ArrayList<String>();
			ll.setVisibility(View.VISIBLE);
			ll.findViewById(R.id.add_scene_dev_qd).setOnClickListener(sceneListener);
			ll.findViewById(R.id.cancel).setOnClickListener(sceneListener);
			ll.findViewById(R.id.clean).setOnClickListener(sceneListener);
			degree = (TextView) ll.findViewById(R.id.degree);
			degree.setText(parseList(degreeList)+ "");
		}
		
		wd_text = (TextView) controlDialog.findViewById(R.id.wd_text);
		controlDialog.findViewById(R.id.ac_oNandOff).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.wendu_add).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.wendu_subtract).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.fs_gao).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.fs_zhong).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.fs_di).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.pattern_hot).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.pattern_dry).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.pattern_cold).setOnClickListener(
				listener);
		controlDialog.findViewById(R.id.pattern_self).setOnClickListener(
				listener);

		// The transcoder is looked up by the id stored in the device's MAC field.
		devtranscoder = DeviceManage.getInstance().inquireIDgetDevice(
				device.getMac());
		// Starts from the saved F1 temperature, or from 25 when F1 is empty or outside 15 to 34.
		if (device.getF1() == null || device.getF1().equals("")) {
			intwd = 25;
		} else {
			int a = Integer.parseInt(device.getF1());
			if (a < 15 || a > 34)
				intwd = 25;
			else
				intwd = a;
		}
		wd_text.setText(con.getString(R.string.AC_TEMP) + "："
				+ intwd + "℃");

		// In control mode, opening the dialog first sends the stored brand code to the transcoder.
		// If no endpoint is returned for "4", "3", the study flow starts instead.
		if (type == 0) {
			if (devtranscoder != null) {
				Endpoint end = devtranscoder.getDevicePoint("4", "3");
				if (end != null) {
					point  = end.getPoint();
				}
				if (point  == null) {
					ToastUtil.make(con.getString(R.string.AC_TRANSCODER_ERROR));
					addACstudy();
					return;

				}
				NetWorkAc(shortToString(device.getF3()), point );
			}
		} else {
			// Scene mode only needs point for getPointS; it may stay null, and both confirm
			// actions check for that.
			if (devtranscoder != null) {
				Endpoint end = devtranscoder.getDevicePoint("4", "3");
				if (end != null) {
					point  = end.getPoint();
				}
			}
		}
	}

	/**
	 * Builds the scene "pointstatus" string as "point=value" pairs joined by commas. If no entry
	 * is a brand code ("2:..." as shortToString makes it), the stored code from getF3 goes first.
	 * For example, point P, list ["4:ff:8:8"] and F3 "300" give "P=2:1:2c:8,P=4:ff:8:8". The last
	 * comma is cut, so at least one pair must have been written.
	 */
	private String getPointS(ArrayList<String> list){
		boolean pd = false;
		for(String s : list){
			if (s.startsWith("2:")) {
				pd = true;
			}
		}
		StringBuffer sb = new StringBuffer();
		if (!pd) {
			sb.append(point );
			sb.append("=");
			sb.append(shortToString(device.getF3()));
			sb.append(",");
		}
		for(String s : list){
			sb.append(point );
			sb.append("=");
			sb.append(s);
			sb.append(",");
		}
		// Removes the trailing comma.
		sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
		
	}
	/**
	 * Closes the dialog, then sends scenedevice.add for the current scene with a delay of 500; an
	 * empty selection or a missing point stops before sending. On a zero ret the scene device gets
	 * the same pointstatus and describe, is added to ScenesManage and is announced through a new
	 * HomeFramgent used as a SceneListener.
	 */
	private void AcScDevAdd(){
		controlDialog.dismiss();
		if(degreeList.size() == 0){
			ToastUtil.make(con.getString(R.string.AC_CHOOSE_FIRST));
			return;
		}
		if(point == null){
			ToastUtil.make(con.getString(R.string.AC_NO_POINT_VALUE));
			return;
		}
		HashMap<String, Object> addSd = new HashMap<String, Object>();
		addSd.put("type", "scenedevice.add");
		addSd.put("sceneid", HomeFramgent.itemScene.getId());
		addSd.put("deviceid", device.getId());// 设备ID
		addSd.put("total", 1);
		addSd.put("delay", 500); // 延迟时间
		addSd.put("trigger", "");
		addSd.put("runtime", "");
		addSd.put("pointstatus", getPointS(degreeList));
		XlinkAgent.sendTask(new SendTask(addSd,
				new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						ToastUtil.make(con
								.getString(R.string.ADD_SCEDEVICE_OVERLOAD));
					}
					@Override
					public void onReceive(String str) {
						try {
							PacketParse parse = new PacketParse(str);
							if (parse.getRet() == 0) {
									scenedev
											.setPointStatus(getPointS(degreeList));
									scenedev.setDescribe(degreeList);
									scenedev.setDelay(500);
									ScenesManage.getInstance()
											.addSceneDevs(
													HomeFramgent.itemScene,
													scenedev);
									SceneListener listener = new HomeFramgent();
									listener.sceneListener(scenedev, null);
								
							} else {
								ToastUtil.make(con
										.getString(R.string.ADD_SCENE_FAILED));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * Works like AcScDevAdd but sends scenedevice.update carrying only the new pointstatus, and
	 * sends nothing when it equals the stored one. The local scene device and ScenesManage change
	 * only on a zero ret.
	 */
	private void updateAcScDev(){
		controlDialog.dismiss();
		if(degreeList.size() == 0){
			ToastUtil.make(con.getString(R.string.AC_CHOOSE_FIRST));
			return;
		}
		if(point == null){
			ToastUtil.make(con.getString(R.string.AC_NO_POINT_VALUE));
			return;
		}
		final String updatepoints = getPointS(degreeList);
		if(updatepoints.equals(scenedev.getPointstatus()))
			return;
		final HashMap<String, Object> addSd = new HashMap<String, Object>();
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		addSd.put("type", "scenedevice.update");
		addSd.put("sceneid", HomeFramgent.itemScene.getId());
		addSd.put("deviceid", scenedev.getId());// 设备ID
		valueMap.put("pointstatus", updatepoints);
		addSd.put("value",
				JsonPut.getObject(valueMap));
		XlinkAgent.sendTask(new SendTask(addSd,
				new XlinkPacketListener() {// 修改场景设备
					@Override
					public void onTimeout() {
						ToastUtil.make(con
								.getString(R.string.UPDATA_SCEDEVICE_OVERLOAD));
					}
					@Override
					public void onReceive(String str) {
						try {
							PacketParse parse = new PacketParse(str);
							if (parse.getRet() == 0) {
								
								ToastUtil.make(con
										.getString(R.string.UPDATA_SCEDEVICE_SUCCESSED));
									scenedev
											.setPointStatus(updatepoints);
									scenedev.setDescribe(degreeList);
									ScenesManage
											.getInstance()
											.updateSceneDev(
													HomeFramgent.itemScene
															.getId(),
															scenedev);
									SceneListener listener = new HomeFramgent();
									listener.sceneListener(
											scenedev, null);
								
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	
	}
	/**
	 * Opens the brand-study dialog once a transcoder and its endpoint are known; its buttons are
	 * handled by this class's onClick.
	 */
	private void addACstudy() {
		// A linked transcoder (the device's MAC) is looked up first; without one, or when it is gone,
		// the first device in the same room with ptype "4" and ctype "3" is used. This relies on
		// devtranscoder having been reset to null in showAcControl.
		if(device.getMac() != null && !device.getMac().equals("") && devtranscoder == null){
			devtranscoder = DeviceManage.getInstance().inquireIDgetDevice(device.getMac());
			if (devtranscoder != null && devtranscoder.getDevicePoint("4", "3") != null)
				point = devtranscoder.getDevicePoint("4", "3").getPoint();
		}
		if(devtranscoder == null){ // 如果没有关联的转码器
			ArrayList<Device> devices = RoomManage.getInstance()
					.getContentTRoomDevice(device.getGroupid());
			for (Device d : devices) {
				if (d.getPtype().equals("4") && d.getCtype().equals("3")) {
					devtranscoder = d;
					break;
				}
			}
			if(devtranscoder == null){
				ToastUtil.make(con.getString(R.string.NO_TRANSCODER_INROOM));
				return;
			}
			Endpoint ie = devtranscoder.getDevicePoint("4", "3");
			if (ie != null)
				point  = ie.getPoint();
			if (point  == null) {
				ToastUtil.make(con.getString(R.string.AC_NO_POINT_VALUE2));
				return;
			}
		}
		acStudyDialog = new CustomDialog(con, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, R.layout.ac_study_dialog1,
				R.style.Theme_dialog);
		acStudyDialog.show();
		select_brand = (RelativeLayout) acStudyDialog
				.findViewById(R.id.select_brand);
		count = (TextView) acStudyDialog.findViewById(R.id.count);
		pinpai = (TextView) acStudyDialog.findViewById(R.id.pinpai);

		select_brand.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showUserListPop();
			}
		});

		acStudyDialog.findViewById(R.id.no_off).setOnClickListener(this);
		acStudyDialog.findViewById(R.id.study_temperature).setOnClickListener(this);
		acStudyDialog.findViewById(R.id.study_wendu_subtract).setOnClickListener(this);
		acStudyDialog.findViewById(R.id.ac_su_qd).setOnClickListener(this);
		acStudyDialog.findViewById(R.id.next).setOnClickListener(this);
	}

	/**
	 * Loads the brand tables on first use, then shows the names as a drop-down 50 pixels wider
	 * than the brand row.
	 */
	private void showUserListPop() {

		if (hashMap == null || deAy == null) {

			getACtype(con);
		}

		View userpop_view = LayoutInflater.from(con).inflate(
				R.layout.userlist_popwindow, null);
		selectPop = new PopupWindow(userpop_view, select_brand.getWidth() + 50,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		brand_lv = (ListView) userpop_view.findViewById(R.id.pop_userlist);
		listAdapter = new PopuserListAdapter(deAy, con);
		brand_lv.setAdapter(listAdapter);
		selectPop.setAnimationStyle(R.style.Animation_dropdown);
		selectPop.setFocusable(true);
		selectPop.setOutsideTouchable(true);
		selectPop.setBackgroundDrawable(new BitmapDrawable());
		selectPop.setTouchable(true);
		selectPop.showAsDropDown(select_brand, 0, 0);

		brand_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Picking a brand sends its first code at once and sets brandIndex to 1, so next
				// continues with the second code.
				dismissUserpop();
				pinpai.setText(deAy.get(arg2));
				codes = hashMap.get(deAy.get(arg2));
				code = codes.get(0);
				brand = deAy.get(arg2);
				count.setText(con.getString(R.string.AC_BRAND) + ":" + code);
				NetWorkAc(shortToString(code + ""), point);
				brandIndex = 1;
			}
		});
	}

	private void dismissUserpop() {
		if (selectPop != null && selectPop.isShowing()) {

			selectPop.dismiss();
		}
	}

	/**
	 * Turns a decimal code into a brand command "2:hi:lo:8", with both bytes in hex and no leading
	 * zeros. For example, 25 gives "2:0:19:8", and 200 gives "2:0:c8:8" because %x prints a Byte
	 * as unsigned. Values above 32767 throw in parseShort.
	 */
	private String shortToString(String a) {
		short j = Short.parseShort(a);
		byte mhig = (byte) ((j & 0xff00) >> 8);
		byte mlow = (byte) (j & 0x00ff);
		String cmd = "2:";
		cmd = cmd + String.format("%1$x", mhig) + ":";
		cmd = cmd + String.format("%1$x", mlow) + ":8";
		System.out.println("........................" + cmd);
		return cmd;
	}

	/**
	 * Sends one command through the transcoder. devtranscoder must already be set.
	 */
	private void NetWorkAc(String value, String point) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "dev.air.ctrl");
		map.put("id", devtranscoder.getId());
		map.put("value", value);
		map.put("point", point);
		XlinkAgent.sendTask(new SendTask(map));

	}

	/**
	 * Handles the study dialog; no button does anything until a brand is picked.
	 */
	@Override
	public void onClick(View v) {

		if (codes == null) {
			ToastUtil.make("请选择品牌");
			return;
		}

		switch (v.getId()) {

		case R.id.ac_su_qd:
			// Confirming renames a unit still called by the default name with the brand as prefix.
			// It stores the tried code as F3, links the transcoder by writing its id into MAC and
			// resets F1 to 25, so showAcControl opens the control dialog next time.
			if (device.getName().equals("空调")) {

				device.setName(brand + "空调");
			}
			acStudyDialog.dismiss();
			device.setMac(devtranscoder.getId());
			device.setF1("25");
			device.setF3(code + "");
			NetWorkManage.NetWorkUpdataDevice(null, device, null, 2,null);

			break;
		case R.id.no_off:

			// Same alternating power command as the control dialog, sharing powerOn.
			if (powerOn) {
				NetWorkAc(on, point);
			} else {
				NetWorkAc(off, point);
			}
			powerOn = !powerOn;

			break;

		case R.id.study_temperature:

			// study_intwd starts at 25, as reset in showAcControl, and each press sends the new
			// value at once.
			study_intwd++;
			StringBuffer sbe = new StringBuffer();
			sbe.append("06:");
			sbe.append(study_intwd + ":");
			sbe.append("8:8");
			NetWorkAc(sbe.toString(), point);

			break;

		case R.id.study_wendu_subtract:
			study_intwd--;

			StringBuffer sb = new StringBuffer();
			sb.append("06:");
			sb.append(study_intwd + ":");
			sb.append("8:8");
			NetWorkAc(sb.toString(), point);

			break;
		case R.id.next:
			try {
			
				// Stops at the end of the brand's list: with 3 codes, the pick sends the first
				// code, next sends the second and third, and the next press reports none left.
				if(brandIndex == codes.size()){
					ToastUtil.make(con.getString(R.string.AC_NONEXT));
					return;
				}
				code = codes.get(brandIndex);
				count.setText(con.getString(R.string.AC_BRAND) + ":" + code);
				brandIndex ++;
				NetWorkAc(shortToString(code + ""), point);

			} catch (Exception e) {
				ToastUtil.make(con.getString(R.string.AC_NONEXT));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取空调品牌信息
	 */

	public void getACtype(Context context) {

		// Rebuilds the static brand tables from the "brand" asset. Each line is "name---list",
		// where the list holds comma-separated single codes and ranges "a-b" with b excluded:
		// "X---1,5-8" gives [1, 5, 6, 7]. A line that fails to parse ends loading there, and
		// earlier lines are kept.
		hashMap = new HashMap<String, ArrayList<Integer>>();
		deAy = new ArrayList<String>();

		BufferedReader bufReader = null;
		InputStreamReader inputReader = null;
		try {
			String line;
			inputReader = new InputStreamReader(context.getResources()
					.getAssets().open("brand"));
			bufReader = new BufferedReader(inputReader);
			while ((line = bufReader.readLine()) != null) {
				ArrayList<Integer> integer = new ArrayList<Integer>();
				String[] all = line.split("---");
				String[] Ints = all[1].split(",");

				// A single entry is handled the same way as in the loop below; for example,
				// "10-13" gives [10, 11, 12] and "10" gives [10].
				if (Ints.length == 1) {
					String[] Int = all[1].split("-");
					if (Int.length > 1) {

						for (int i = Integer.parseInt(Int[0]); i < Integer
								.parseInt(Int[1]); i++) {
							integer.add(i);
						}
					} else {
						integer.add(Integer.parseInt(all[1]));
					}
				} else {
					for (String Int : Ints) {
						String[] i = Int.split("-");
						if (i.length == 1) {
							integer.add(Integer.parseInt(Int));
						} else {
							for (int z = Integer.parseInt(i[0]); z < Integer
									.parseInt(i[1]); z++) {
								integer.add(z);
							}
						}
					}
				}

				deAy.add(all[0]);
				hashMap.put(all[0], integer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (IOException e) {
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
