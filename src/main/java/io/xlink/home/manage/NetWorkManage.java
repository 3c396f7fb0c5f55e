/*
 * Wraps each request to the xlink gateway and handles its reply. Every method builds a HashMap
 * packet whose "type" names the command and hands it to XlinkAgent.sendTask, usually with a
 * listener. On a reply, PacketParse reads it, and ret 0 counts as success. Success updates the
 * matching singleton store (DeviceManage, RoomManage, ScenesManage, UserManage, HomeListManage,
 * PermissionManage, SecurityManage). An intent is then broadcast so the screens refresh, and a
 * caller's Handler may also get a message code. The isStudy flag and the ServiceManage retry
 * counters are the state shared across calls.
 */
package io.xlink.home.manage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.xlink.home.R;
import io.xlink.home.adapter.DeviceManageAdapter;
import io.xlink.home.control.AcDevControl;
import io.xlink.home.control.Control;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.entity.Scene;
import io.xlink.home.entity.UserInfo;
import io.xlink.home.fragment.SecurityFragment;
import io.xlink.home.icon.RoomIcon;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.model.ServiceManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.GroupJson;
import io.xlink.home.parse.JSonUserProp;
import io.xlink.home.parse.JsonDeviceParse;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.parse.SceneJson;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.MyLog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkManage {
	/**
	 * Tag for the Log helper below and for the MyLog calls in the list fetches.
	 */
	private static final String LOG_TAG = "NetWorkManage";
	/**
	 * Info-level shortcut under LOG_TAG. A bare call such as Log("...") resolves to this method,
	 * while qualified calls such as Log.e(...) still reach android.util.Log, because method and
	 * type names live in separate namespaces.
	 */
	public static void Log(String content){
		Log.i(LOG_TAG, content);
	}
	
	/**
	 * Broadcasts a room-level event that room screens react to. A null content is sent as "0" so
	 * receivers always find a string extra; group.get passes null and so delivers "0".
	 */
	public static void RoomReceiver(String type, String content){
		String s = content == null ? "0" : content;
		Intent mIntent = new Intent("io.xlink.home.receiver.room");
		mIntent.putExtra("type", type);
		mIntent.putExtra("content", s);
		SmartHomeApplication.getInstance().sendBroadcast(mIntent);
	}
	/**
	 * Broadcasts a device-level event. A null content becomes an empty string.
	 * HomeListManage.isUpdate is raised before sending, so every device change, including
	 * home_update and app.props.get, also flags the home list as changed.
	 */
	public static void DeviceReceiver(String type, String content){
		String s = content == null ? "" : content;
		HomeListManage.isUpdate = true;
		Intent mIntent = new Intent("io.xlink.home.receiver.device");
		mIntent.putExtra("type", type);
		mIntent.putExtra("content", s);
		SmartHomeApplication.getInstance().sendBroadcast(mIntent);
	}
	/**
	 * Scene events carry an int content; NetWorkScenes sends 0 after a successful list refresh.
	 */
	public static void SceneReceiver(String type, int content){
		Intent mIntent = new Intent("io.xlink.home.receiver.scene");
		mIntent.putExtra("type", type);
		mIntent.putExtra("content", content);
		SmartHomeApplication.getInstance().sendBroadcast(mIntent);
	}public static void TimingReceiver(String type, int content){
		Intent mIntent = new Intent("io.xlink.home.receiver.timing");
		mIntent.putExtra("type", type);
		mIntent.putExtra("content", content);
		SmartHomeApplication.getInstance().sendBroadcast(mIntent);
	}
	/**
	 * Weather events carry only the type extra.
	 */
	public static void WeatherReceiver(String type){
		Intent mIntent = new Intent("io.xlink.home.receiver.weather");
		mIntent.putExtra("type", type);
		SmartHomeApplication.getInstance().sendBroadcast(mIntent);
	}
	/**
	 * The disconnect broadcast has no extras, so receivers can only react to the action itself.
	 */
	public static void disconnectedReceiver(){
		Intent mIntent = new Intent("io.xlink.home.receiver.disconnected");
		SmartHomeApplication.getInstance().sendBroadcast(mIntent);
	}
	/**
	 * Lets only one infrared learning request run at a time. NetWorkStudyInf sets it before
	 * sending, and both of its listener callbacks clear it again.
	 */
	static boolean isStudy = false;
	
	/**
	 * Asks for the alert count with the caller's time value passed to SendTask. On ret 0, the
	 * total and value from the reply go to AlertManage. A timeout is ignored, and a non-zero ret
	 * is only logged.
	 */
	public static void GetAlertCount(int time){
		HashMap<String, Object> resem = new HashMap<String, Object>();
		
		resem.put("type", "alert.count");
		XlinkAgent.sendTask(new SendTask(resem, new XlinkPacketListener() {
			
			@Override
			public void onTimeout() {
				
			}
			
			@Override
			public void onReceive(String info) {
				PacketParse pa;
				try {
					pa = new PacketParse(info);
					if(pa.getRet()==0){
						System.out.println(pa.getInfo());
						try {
							// saveAlert can throw JSONException on a malformed value. That is
							// caught here so it is logged together with the raw reply text.
							AlertManage.getInstance().saveAlert(pa.getTotal(),pa.getValue());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("NetWork", "获取报警次数JSONException："+pa.getInfo());
						}
					} else {
						Log.e("NetWork", "获取报警次数错误数据："+pa.getInfo());
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		},time));
	}
	/**
	 * 删除设备
	 * 
	 * */
	public static void DeleteDevice(Device device) {
		// A true result from isPeDe for this id is treated as lacking authority: a toast is shown
		// and nothing is sent.
		if (PermissionManage.getInstance().isPeDe(device.getId())) {
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_AUTHORITY));
			return;
		}
		HashMap<String, Object> deleteDMap = new HashMap<String, Object>();
		deleteDMap.put("type", "device.del");
		deleteDMap.put("id", device.getId());
		 // Local state changes only on ret 0. The device is removed from DeviceManage, then both
		 // device and room receivers get its id so every list drops it. A non-zero reply changes
		 // nothing and shows no toast.
		 XlinkAgent.sendTask(new SendTask(deleteDMap,
				 new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_DEL_DEV_FAILED));
					}
					@Override
					public void onReceive(String info) {
						try {
							final PacketParse pa = new PacketParse(info);
							if (pa.getRet() == 0) {
								ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_DEL_DEV_SUCCEED));
								DeviceManage.getInstance().deleteDev(device.getId());
								DeviceReceiver("device.del",device.getId());
								RoomReceiver("device.del",device.getId());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * Runs a universal control command, the ctrlCode, on the device's current endpoint. The guards
	 * run in order: null, permission, online state, then endpoint count. Each failing guard
	 * returns before anything is sent, and every one except the null check shows a toast.
	 */
	public static void NetWorkControldevice(final Device device,final Handler handler, String ctrlCode){
		if(device==null){
			Log("_device不能为空");
			return;
		}
		if (PermissionManage.getInstance().isPeDe(device.getId())) {
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_AUTHORITY));
			return;
		}
		
		if(!device.isOnline()){
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEVICE_OFFLINE));
			return;
		}
		
		// Checked before getDeviceEndpoint is called, so a device with no endpoints never reaches
		// the packet building.
		if(device.getEndpoints().size() == 0){
			ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CURTAIN_POINT_NOTFOUND));
			return;
		}
		
		HashMap<String, Object> ctrl = new HashMap<String, Object>();
		ctrl.put("type", "dev.universal.ctrl");
		ctrl.put("id", device.getId());
		ctrl.put("point",device.getDeviceEndpoint().getPoint());        
		ctrl.put("dptype", "");
		ctrl.put("dctype", "");
		ctrl.put("value", ctrlCode);
		// Passes 7 in the same position where the list fetches pass their caller's time value.
		XlinkAgent.sendTask(new SendTask(ctrl,
				new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						Log("设备控制超时");
					}
					@Override
					public void onReceive(String info) {
						try {
							final PacketParse pa = new PacketParse(info);
							if (pa.getRet() == 0) {
								// On success, status is forced to "1", and the value and point
								// echoed in the reply are stored for this device. The room
								// broadcast carries the group id as text, so group 3 is sent as
								// "3".
								device.setStatus("1");
								DeviceManage.getInstance().updateStatus(
										pa.getValue(), pa.getPoint(),
										device.getId());
								DeviceReceiver("dev.universal.ctrl",device.getId());
								RoomReceiver("Equipment", device.getGroupid() + "");
							} else {
								// the device reported itself offline: mark it logged out
								if(pa.getDesc().contains(
										SmartHomeApplication.getInstance().getCurrentActivity()
												.getString(R.string.NOT_ONLINE))){
									// Reached only when a failing reply's description contains the
									// localised NOT_ONLINE text. Any other non-zero reply leaves
									// the device untouched.
									DeviceManage.getInstance().updateDevLogot(device.getId());
									DeviceReceiver("device_logout",device.getId());
									RoomReceiver("device_logout",device.getId());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				7));
		
	}

	/**
	 * Sends the room's name and icon as a JSON value object. On ret 0, the local room is replaced
	 * with the result of RoomIcon.getRoomIcon(room), and the room id is broadcast.
	 */
	public static void netWorkUpdateRoom(final Room room) {
		HashMap<String, Object> editRoomMap = new HashMap<String, Object>();
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		editRoomMap.put("type", "group.update");
		editRoomMap.put("id", room.getId());
		valueMap.put("name", room.getName());
		valueMap.put("icon", room.getIcon());
		editRoomMap.put("value", JsonPut.getObject(valueMap));
		XlinkAgent.sendTask(new SendTask(editRoomMap,
				new XlinkPacketListener() {
					@Override
					public void onTimeout() {
					}
					@Override
					public void onReceive(String info) {
						try {
							final PacketParse pa = new PacketParse(info);
							if (pa.getRet() == 0) {
								RoomManage.getInstance().updateRoom(RoomIcon.getInstance().getRoomIcon(room));
								RoomReceiver("group.update",room.getId()+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * Runs a scene with no listener. The success toast appears as soon as the task is queued, so
	 * it does not reflect the gateway's answer.
	 */
	public static void NetWorkSceneKz(final Scene sc) {
		HashMap<String, Object> kzMap = new HashMap<String, Object>();
		kzMap.put("type", "scene.exec");
		
		kzMap.put("uid", SharedPreferencesUtil.queryValue("user_name"));
		kzMap.put("id", sc.getId());

		XlinkAgent.sendTask(new SendTask(kzMap));
		ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_RUN_SCENE_SUCCEED));
	}
	
	/**
	 * Asks the device to learn an infrared code on the given point. A learned value is stored in
	 * the device's F3 field under butID, and the whole device is then pushed back to the gateway.
	 */
	public static void NetWorkStudyInf(final Device device,final String point,final String butID, String value){

		// A second request while one is pending only shows the "learning" toast.
		if(isStudy){
			ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_LEARNING));
			return ;
		}
		isStudy = true;
		
		HashMap<String, Object> studyMap = new HashMap<String, Object>();
		studyMap.put("type", "dev.inf.sty");
		studyMap.put("id", device.getId());
		studyMap.put("point",point);
		studyMap.put("value", value);
		
		XlinkAgent.sendTask(new SendTask(studyMap, new XlinkPacketListener() {
			
			@Override
			public void onTimeout() {
				isStudy = false;
				Log("学习设备超时");
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.STB_LEARN_OVERTIME));
			}
			
			@Override
			public void onReceive(String info) {
				// Cleared first, so any reply releases the lock, including a failing or unparsable
				// one.
				isStudy = false;
				final PacketParse pa;
				try {
					pa = new PacketParse(info);
					if(pa.getRet()==0){
						Log("学习设备成功");
						JSONArray array;
						try {
							System.out.println("f3="+ device.getF3());
							System.out.println("getValue==" + pa.getValue());
							// A null or empty learned value counts as nothing captured, and the
							// user is asked to learn again.
							if (pa.getValue() != null
									&& !pa.getValue().equals("")) {
								ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
										.getString(R.string.learning_success));
								boolean pd = false;
								// store the learned code under the button id, replacing an existing entry
								if (device.getF3() != null
										&& !device.getF3().equals("")) {
									// F3 holds a JSON array of single-key objects. If F3 is
									// [{"b1":"A"}] and the new code is "B", butID "b1" gives
									// [{"b1":"B"}], while butID "b2" gives
									// [{"b1":"A"},{"b2":"B"}].
									array = new JSONArray(
											device.getF3());

									for (int i = 0; i < array.length(); i++) {
										JSONObject ob = array.getJSONObject(i);
										if (ob.has(butID)) {
											ob.put(butID, pa.getValue());
											pd = true;
											break;
										}
									}
									if (!pd) {
										JSONObject ob = new JSONObject();
										ob.put(butID, pa.getValue());
										array.put(ob);
									}
								} else {
									array = new JSONArray();
									JSONObject ob = new JSONObject();
									ob.put(butID, pa.getValue());
									array.put(ob);
								}
								// The array is written back as text before the update call,
								// because NetWorkUpdataDevice reads F3 from the device.
								device.setF3(array.toString());
								// Type 0 with no dialog or handler takes the ordinary device path:
								// a success toast, a local update and device and room broadcasts.
								NetWorkUpdataDevice(null, device, null, 0, null);
							} else {
								ToastUtil.make(SmartHomeApplication.getInstance()
										.getCurrentActivity()
										.getString(R.string.STB_NULL_LEARN_AGAIN));
							}
						} catch (final JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * Sends an infrared code after converting it with Control.getControlInfraredCode. The reply is
	 * only logged, and no local state changes.
	 */
	public static void NetWorksendInf(String id,String value,String point){
			HashMap<String, Object> sendMap = new HashMap<String, Object>();
			sendMap.put("type", "dev.inf.ctrl");
			sendMap.put("id", id);
			sendMap.put("value", Control.getControlInfraredCode(value));
			sendMap.put("point", point);
			XlinkAgent.sendTask(new SendTask(sendMap, new XlinkPacketListener() {
				
				@Override
				public void onTimeout() {
					Log("红外控制超时");
				}
				
				@Override
				public void onReceive(String info) {
					final PacketParse pa;
					try {
						pa = new PacketParse(info);
						if(pa.getRet()==0){
							Log("红外控制成功"+pa.getInfo());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}));
	}
	
	/**
	 * Loads every user for the current user_name. The value is parsed into a UserInfo array and
	 * saved to UserManage. Any parsing error is caught broadly and logged with the raw reply.
	 */
	public static void NetWorkgetUserInfo(){
		HashMap<String, Object> getus = new HashMap<String, Object>();
		getus.put("type", "user.getalluser");
		getus.put("uid",  SharedPreferencesUtil.queryValue("user_name"));
		XlinkAgent.sendTask(new SendTask(getus,
				new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						Log("获取用户信息列表超时");
					}
					@Override
					public void onReceive(String info) {
						try {
							final PacketParse pa = new PacketParse(info);
							if (pa.getRet() == 0) {
								try {
									UserInfo[] us=JSonUserProp.getUserInfos(pa.getValue());
									UserManage.getInstance().saveUserInfo(us);
									Log("获取用户信息UserInfo个数"+us.length);
								}catch (Exception e) {
									e.printStackTrace();
									Log.e("NetWorkgetUserInfo", "获取用户信息列表json解析异常:"+pa.getInfo());
								}
							}

						} catch (final JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}
	/***
	 * 设置某用户的权限
	 * @param uid
	 * @param handler
	 * @param strings
	 */
	public static void NetWorkSetPermission(final String uid,final Handler handler, final StringBuffer strings) {

		// Writes the user.dev.permission app property for uid. The StringBuffer itself is placed
		// in the packet as the value.
		HashMap<String, Object> setHDMap = new HashMap<String, Object>();
		if(strings.length()==0){
			setHDMap.put("value", "null");
		}
		setHDMap.put("type", "app.props.set");
		setHDMap.put("uid", uid);
		setHDMap.put("key", "user.dev.permission");
		setHDMap.put("value", strings);
		XlinkAgent.sendTask(new SendTask(setHDMap, new XlinkPacketListener() {
			@Override
			public void onTimeout() {

				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.add_contants_error));
				Log("添加权限设备连接超时");
			}

			@Override
			public void onReceive(String info) {

				final PacketParse pa;
				try {
					pa = new PacketParse(info);
					if (pa.getRet() == 0) {
						// On ret 0, the local copy for uid is updated with the same buffer that
						// was sent, so it matches what the gateway accepted.
						UserManage.getInstance().updateUserDev(uid, strings);
					} else {
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.add_contants_error)+"："+pa.getDesc());
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	
			
	}
	
	/**
	 * Writes the current user's dev.home.list app property. The dialog, if given, is closed on
	 * timeout and on every parsed reply.
	 */
	public static void NetWorksetHomeDevice(final CustomDialog deviceDialog, final StringBuffer strings){
		HashMap<String, Object> setHDMap = new HashMap<String, Object>();
		if(strings.length()==0){
			setHDMap.put("value", "null");
		}
		setHDMap.put("type", "app.props.set");
		setHDMap.put("uid",  SharedPreferencesUtil.queryValue("user_name"));
		setHDMap.put("key", "dev.home.list");
		setHDMap.put("value", strings);
		XlinkAgent.sendTask(new SendTask(setHDMap, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.HOME_DEV_ADD_OVERTIME));
				Log.d("修改首页数据", "首页设备添加超时");
				if(deviceDialog!=null){
					deviceDialog.dismiss();
				}
			}
			
			@Override
			public void onReceive(String info) {
				
				final PacketParse pa;
				try {
					pa = new PacketParse(info);
					// Dismissed before ret is checked, so a failing reply also closes the dialog.
					if(null!=deviceDialog){
						deviceDialog.dismiss();
					}
					if(pa.getRet()==0){
						Log.i("修改首页数据成功→",pa.getInfo());
						ToastUtil.debug("修改首页数据成功");
						// On success, the local home list takes the sent text. The home_update
						// broadcast goes out with empty content, and DeviceReceiver also raises
						// isUpdate.
						HomeListManage.getInstance().setStrings(strings.toString());
						DeviceReceiver("home_update",null);
					}else{
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SET_HOME_DEV_FAILED)+pa.getRet());
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	
	/**
	 * Fetches the scene list with the caller's time value. The handler gets an empty message 1 on
	 * success. On a timeout or a parse failure it gets what=ServiceManage.Scnen with obj 1. On a
	 * non-zero ret it gets what=2 with obj 1.
	 */
	public static void NetWorkScenes(final Handler handler, final int time) {
		MyLog.e(LOG_TAG,"获取情景列表");
		HashMap<String, Object> scenesMap = new HashMap<String, Object>();
		scenesMap.put("type", "scene.get");
		scenesMap.put("uid", SharedPreferencesUtil.queryValue("user_name"));
		XlinkAgent.sendTask(new SendTask(scenesMap,
				new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						MyLog.e(LOG_TAG,"获取情景超时！");
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.GET_SCENE_OVERTIME));
						if (handler != null) {
							Message msg = new Message();
							msg.obj = 1;
							msg.what = ServiceManage.Scnen;
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onReceive(String info) {
						try {
							final PacketParse pa = new PacketParse(info);
							MyLog.e(LOG_TAG,"获取情景成功！");
							if (pa.getRet() == 0) {
								// Reset as soon as ret is 0 and before parsing, so the counter
								// stays reset even when the value then fails to parse.
								ServiceManage.count_Scnen = 0;
								try {
									final Scene[] scenes = SceneJson.getScenes(pa.getValue());
									// The scenes are saved before the handler and the broadcast
									// fire, so receivers read the new list.
									ScenesManage.getInstance().saveScene(scenes);
									
									if (handler != null) {
										handler.sendEmptyMessage(1);
									}
									SceneReceiver("scene.get",0);
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("NetWorkManage", "获取情景列表→JSON异常"+pa.getInfo());
									if (handler != null) {
										Message msg = new Message();
										msg.obj = 1;
										msg.what = ServiceManage.Scnen;
										handler.sendMessage(msg);
									}
								}
							} else {
								Log.e("NetWorkManage", "获取情景列表失败"+pa.getInfo());
								if (handler != null) {
									Message msg = new Message();
									msg.obj = 1;
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} catch (final JSONException e) {
							e.printStackTrace();
						}
					}
				},time));
	}
	/**
	 * Fetches the room list. Every failure path, whether timeout, parse error or non-zero ret,
	 * sends what=ServiceManage.ROOM with obj 2 to a non-null handler.
	 */
	public static void NetWorkRoomList(final Handler handler, final int time) {
		HashMap<String, Object> getR = new HashMap<String, Object>();
		getR.put("type", "group.get");
		MyLog.e(LOG_TAG,"获取房间列表");
		XlinkAgent.sendTask(new SendTask(getR, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				MyLog.e(LOG_TAG,"获取房间列表,连接超时！");
				if (handler != null) {
					Message msg = new Message();
					msg.obj = 2;
					msg.what = ServiceManage.ROOM;

					handler.sendMessage(msg);
				}
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.GET_ROOM_OVERTIME));
				Log("获取房间列表→onTimeout");
			}

			@Override
			public void onReceive(String info) {
				try {
					final PacketParse pa = new PacketParse(info);
					MyLog.e(LOG_TAG,"获取房间列表,成功！");
					if (pa.getRet() == 0) {
						ServiceManage.count_ROOM = 0;
						try {
							// The raw value string is checked first. An empty value shows a toast
							// and returns, with no save, no handler message and no broadcast,
							// though count_ROOM has already been reset.
							if(pa.getData().getString("value").equals("")){
								ToastUtil.make("无房间列表！");
								return;
							}
							Room[] rooms = GroupJson.getRoomList(pa
									.getValue());
							RoomManage.getInstance().saveRooms(rooms);
							
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
							// Passing null sends "0" as content, because RoomReceiver substitutes
							// it.
							RoomReceiver("group.get",null);
						} catch (JSONException e) {
							Log.e("NetWorkManage", "获取房间列表→json解析异常" + pa.getInfo());
							if (handler != null) {
								Message msg = new Message();
								msg.obj = 2;
								msg.what = ServiceManage.ROOM;
								handler.sendMessage(msg);
							}
						}

					} else {
						Log.e("NetWorkManage", "获取房间列表失败" + pa.getInfo());
						if (handler != null) {
							Message msg = new Message();
							msg.obj = 2;
							msg.what = ServiceManage.ROOM;
							handler.sendMessage(msg);
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}

			}
		},time));
	}
	
	/**
	 * Sends a caller-built add request. The dialog is dismissed unconditionally on timeout and on
	 * reply, so it must not be null. The map must also hold name, ctype and ptype, plus groupid
	 * and mac when kind is not 1, because each is read back with toString.
	 */
	public static void NetWorkaddDevice(HashMap<String, Object> addNewsDeMap,
			final CustomDialog addNewsDeviceDialog,final int kind) {
		XlinkAgent.sendTask(new SendTask(addNewsDeMap,
				new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_ADD_DEV_OVERTIME));
						Log("添加新设备→超时");
						addNewsDeviceDialog.dismiss();
					}
					@Override
					public void onReceive(String info) {
						try {
							final PacketParse pa = new PacketParse(info);
							addNewsDeviceDialog.dismiss();
							Log.d("NetWorkManage", "添加设备成功："+pa.getInfo());
							if (pa.getRet() == 0) {
								Device device = new Device();
								// Kind 1 stores the device in SecurityManage and notifies the
								// security fragment with code "1". It sends no broadcasts and
								// shows no success toast.
								if(kind == 1){
									String dev_name = addNewsDeMap.get("name").toString(); 
									device.setName(dev_name);
									device.setCtype(addNewsDeMap.get("ctype").toString());
									// The id comes from the reply rather than the request, so a
									// returned id of 15 becomes "15".
									device.setId(pa.getIntId()+"");
									device.setPtype(addNewsDeMap.get("ptype").toString());
									device.setF1("");
									device.setF2("");
									device.setF3("");
									device.setStatus("1");
									SecurityManage.getInstance().saveDevices(device);
									SecurityFragment.getInstance().transfermsg("1", device);
								}else{
									device.setName(addNewsDeMap.get("name").toString());
									device.setCtype(addNewsDeMap.get("ctype").toString());
									// groupid must be numeric text, since it goes through
									// Integer.parseInt.
									device.setGroupid(Integer.parseInt(addNewsDeMap.get("groupid").toString()));
									device.setId(pa.getIntId()+"");
									device.setPtype(addNewsDeMap.get("ptype").toString());
									device.setMac(addNewsDeMap.get("mac").toString());
									device.setF1("");
									device.setF2("");
									device.setF3("");
									device.setStatus("1");
									ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.add_device)+":"+ device.getName()+"成功");
									// 添加设备本地内存
									DeviceManage.getInstance().addDevice(device);
								
									RoomReceiver("device.add",device.getId());
									DeviceReceiver("device.add",device.getId());
								}

							} else if (pa.getRet() == -2) {
								ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_DEV_EXISTED));
							} else {
								ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.add_contants_error));
							}
						} catch (final JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	
	/**
	 * 暂时不再使用用户名密码登陆
	 * */
	@Deprecated
	public static void NetWorkLogin(final String userName, final String password, final Handler handler) {
		// Logs in with a name and password. A timeout clears outLogin and sends message 3. Success
		// saves the uid, credentials and role to shared preferences and sends message 4.
		HashMap<String, Object> login = new HashMap<String, Object>();
		login.put("type", "user.login");
		login.put("uid", userName);
		login.put("pwd", password);
		XlinkAgent.sendTask(new SendTask(login,
				new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						SmartHomeApplication.outLogin = false;
						Log("登录超时→自动登录");
						if (handler != null) {
							handler.sendEmptyMessage(3);
						}
					}
					@Override
					public void onReceive(String info) {
						try {
							PacketParse pa = new PacketParse(info);
							// Success also needs the reply type to be user.login. Any other reply
							// shows the wrong credentials toast.
							if (pa.getRet() == 0 & pa.getType().equals("user.login")) {
								SmartHomeApplication.uid = userName;
								SharedPreferencesUtil.keepShared("user_name", userName);
								SharedPreferencesUtil.keepShared("user_pw",password);
								SharedPreferencesUtil.keepShared("user_role",pa.getRole() + "");
								if (handler != null) {
									handler.sendEmptyMessage(4);
								}
							} else {
								ToastUtil
								.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SM_UN_PW_ERROR));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},7));
	}
	/**
	 * Fetches the device list. Every handler message carries the device receiver action as obj. A
	 * timeout or non-zero ret uses what=ServiceManage.DEVICE, and a parse failure uses what=2.
	 */
	public static void NetWorkDeviceList(final Handler handler, final int time) {
		HashMap<String, Object> getD = new HashMap<String, Object>();
		getD.put("type", "device.get");
		MyLog.e(LOG_TAG,"NetWorkDeviceList");
		XlinkAgent.sendTask(new SendTask(getD, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				MyLog.e(LOG_TAG,"获取设备连接超时！");
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_GET_DEV_OVERTIME));
				Log.e("NetWorkManage", "获取设备列表→超时");
				if (handler != null) {
					Message msg = new Message();
					msg.obj = "io.xlink.home.receiver.device";
					msg.what = ServiceManage.DEVICE;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onReceive(String info) {
				
				try {
					final PacketParse pa = new PacketParse(info);
					MyLog.e(LOG_TAG,"获取设备成功！");
					if (pa.getRet() == 0) {
						ServiceManage.count_DEVICE = 0;
						try {
							// An empty value shows a "no devices" toast and returns without saving
							// or notifying, after count_DEVICE has already been reset.
							if(pa.getData().getString("value").equals("")){
								ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_NO_DEVLIST));
								return;
							}
							Device[] devices = JsonDeviceParse.getDevices(pa.getValue());
							Log.e("NetWorkManage", "获取设备大小 :"+devices.length);
							// Devices are saved before the handler message and the device.get
							// broadcast, so listeners see the new list.
							DeviceManage.getInstance().saveDevices(devices);
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
							DeviceReceiver("device.get",null);
						} catch (JSONException e) {
							Log.e("NetWorkManage", "设备列表解析失败!"+pa.getInfo());
							e.printStackTrace();
							if (handler != null) {
								Message msg = new Message();
								msg.obj = "io.xlink.home.receiver.device";
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}

					}else{
						Log.e("NetWorkManage", "设备列表失败!"+pa.getInfo());
						if (handler != null) {
							Message msg = new Message();
							msg.obj = "io.xlink.home.receiver.device";
							msg.what = ServiceManage.DEVICE;
							handler.sendMessage(msg);
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		},time));

	}
	

	/**
	 * Sends a device update that carries only f1 and has no listener. Local device state is not
	 * changed here.
	 */
	public static void updataF1Device(String cycleIndex,Device device){
		HashMap<String, Object> upDeMap = new HashMap<String, Object>();
		HashMap<String, Object> deviceMap = new HashMap<String, Object>();
		deviceMap.put("f1", cycleIndex);
		upDeMap.put("type", "device.update");
		upDeMap.put("id", device.getId());
		upDeMap.put("value", JsonPut.getObject(deviceMap));
		XlinkAgent.sendTask(new SendTask(upDeMap));
	}
	/**
	 * Pushes a device's editable fields. Type 3 suppresses both toasts. Type 1 updates
	 * SecurityManage and notifies the security fragment with "2". Every other type updates
	 * DeviceManage, the room adapter and both receivers, and type 2 also opens the AC control
	 * view.
	 */
	public static void NetWorkUpdataDevice(final CustomDialog deviceDialog,
			final Device device, final Handler handler, final int type,Object ob) {
		HashMap<String, Object> upDeMap = new HashMap<String, Object>();
		HashMap<String, Object> deviceMap = new HashMap<String, Object>();
		// Name and groupid are always sent. f1, f2, f3 and mac go into the value object only when
		// they are non-null.
		deviceMap.put("name", device.getName());
		deviceMap.put("groupid", device.getGroupid());
		if (device.getF3() != null) {
			deviceMap.put("f3", device.getF3());
			Log.i("NetWorkUpdataDevice ob.toString()==",
					device.getF3() + "");
		}
		if (device.getF2() != null) {
			deviceMap.put("f2", device.getF2());
		}
		if (device.getF1() != null) {
			deviceMap.put("f1", device.getF1());
			Log.i("NetWorkUpdataDevice ob.toString()==",
					device.getF1() + "");
		}
		if (device.getMac() != null) {
			deviceMap.put("mac", device.getMac());
			Log.i("NetWorkUpdataDevice ob.toString()==", device.getMac() + "");
		}

		upDeMap.put("type", "device.update");
		upDeMap.put("id", device.getId());
		upDeMap.put("value", JsonPut.getObject(deviceMap));
		XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				Log.i("NetWorkUpdataDevice", "NetWorkUpdataDevice_更新设备超时");
				if (type != 3) {
					ToastUtil.make(SmartHomeApplication
							.getInstance()
							.getCurrentActivity()
							.getString(R.string.UPDATA_DEVICE_OVERTIME));
				}
				// On timeout the handler gets message 3. On success it gets message 2, but only
				// for non-security types.
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
				if (deviceDialog != null) {
					deviceDialog.dismiss();
				}
			}
			@Override
			public void onReceive(String info) {
				try {
					final PacketParse pa = new PacketParse(info);
					if (pa.getRet() == 0) {
						if (deviceDialog != null) {
							deviceDialog.dismiss();
						}
						if (type != 3) {
							ToastUtil.make(SmartHomeApplication
									.getInstance()
									.getCurrentActivity()
									.getString(R.string.UPDATA_DEVICE_SUCCEED));
						}
						if (type == 1) {
							SecurityManage.getInstance().upDateDevice(device);
							IBtnCallListener listener = SecurityFragment.getInstance();
							listener.transfermsg("2",device);
						} else {
							DeviceManage.getInstance().upDateDevice(device);
							// An exception from the adapter update is printed and swallowed, so
							// the broadcasts below still run.
							try{
								DeviceManageAdapter.updateRoomDev(device);
							}catch (Exception e) {
								System.out.println(e.toString());
							}

							DeviceReceiver("device.update",device.getId());
							RoomReceiver("device.update",device.getId());
							if (type == 2) {
								AcDevControl.getInstance().showAcControl(0,SmartHomeApplication.getInstance()
												.getCurrentActivity(),device);
							}
							if (handler != null) {
								handler.sendEmptyMessage(2);
							}
						}

					} else {
						// A non-zero ret shows a fixed toast and leaves any dialog open.
						ToastUtil.make("更新设备失败");
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}));

	}
	
	/**
	 * Reads the current user's app properties. A role of "1" limits the request to dev.home.list,
	 * and any other role sends no key. role must not be null.
	 */
	public static void NetWorkGetHomeDevice(final String role, final Handler handler, final int time) {
		
		HashMap<String, Object> getHDMap = new HashMap<String, Object>();
		getHDMap.put("type", "app.props.get");
		getHDMap.put("uid",  SharedPreferencesUtil.queryValue("user_name"));
		if (role.equals("1")) {
			getHDMap.put("key", new JSONArray().put("dev.home.list"));
		}
		XlinkAgent.sendTask(new SendTask(getHDMap, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				// On a timeout, or when the reply fails to parse, a non-null handler gets
				// what=ServiceManage.getprops with obj 4. A non-zero ret sends nothing.
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_USERDATA_OVERTIME));
				Log.e("NetWorkManage", "用户属性数据→user.getprops超时");
				if (handler != null) {
					Message msg = new Message();
					msg.obj = 4;
					msg.what = ServiceManage.getprops;
					handler.sendMessage(msg);
				}
			}
			@Override
			public void onReceive(String info) {
				try {
					final PacketParse pa = new PacketParse(info);
					if (pa.getRet() == 0) {
						ServiceManage.count_getprops = 0;
						try {
							HashMap<String,String> mapdata = JSonUserProp.getUserProp(pa.getValue());
							
							// An absent property calls setData(true) on its manager instead of
							// setStrings. This is decided separately for the home list and the
							// permission list.
							if(null==mapdata.get("dev.home.list")){
								HomeListManage.getInstance().setData(true);
							}else{
								HomeListManage.getInstance().setStrings(mapdata.get("dev.home.list"));
							}
							if(null==mapdata.get("user.dev.permission")){
								PermissionManage.getInstance().setData(true);
							}else{
								System.out.println("获取黑名单："+mapdata.get("user.dev.permission"));
								PermissionManage.getInstance().setStrings(mapdata.get("user.dev.permission"));
							}

							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
							// The broadcast goes out only after both managers are filled, and it
							// also raises HomeListManage.isUpdate.
							DeviceReceiver("app.props.get",null);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("用户属性数据出错", pa.getValue());
							if (handler != null) {
								Message msg = new Message();
								msg.obj = 4;
								msg.what = ServiceManage.getprops;
								handler.sendMessage(msg);
							}
						}

					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		},time));
	}
	/**
	 * Loads user.dev.permission for one uid. The result is stored on that user's entry in
	 * UserManage, so uid must already be in getUserInfos(). Otherwise the lookup fails inside the
	 * broad catch and nothing is stored.
	 */
	public static void NetWorkGetUserAttribute(final String uid) {
		HashMap<String, Object> getHDMap = new HashMap<String, Object>();
		getHDMap.put("type", "app.props.get");
		getHDMap.put("uid", uid);
		getHDMap.put("key", new JSONArray().put("user.dev.permission"));
		XlinkAgent.sendTask(new SendTask(getHDMap, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				Log("获取用户权限数据.管理员管理所用超时");
			}
			@Override
			public void onReceive(String info) {
				try {
					final PacketParse pa = new PacketParse(info);
					if (pa.getRet() == 0) {
						try {
							HashMap<String,String> mapdata = JSonUserProp.getUserProp(pa.getValue());
							String data=mapdata.get("user.dev.permission");
							if (data != null) {
								// Permission text goes through GetpropsUtil.getDev. When the
								// property is absent, the user gets an empty list instead.
								UserManage.getInstance().getUserInfos().get(uid).setDev(GetpropsUtil.getDev(data));
							}
							else{
								UserManage.getInstance().getUserInfos().get(uid).setDev(new ArrayList<String>());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
	
					}
					else{
						// A non-zero ret shows the operation-error toast followed by the raw reply
						// text.
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NWM_OP_ERROR)+pa.getInfo());
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
