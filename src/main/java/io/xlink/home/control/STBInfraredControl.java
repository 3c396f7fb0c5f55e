/*
 * Shows a remote-control dialog for an infrared set-top box and either sends learned codes through
 * a transcoder device or teaches the transcoder new ones. showControl looks up the box by id and
 * reads its F3 field, a JSON array of one-key objects mapping button keys to code indexes, and its
 * Mac field, the id of the transcoder it learned with. From these it opens the remote directly,
 * asks the user to pick a transcoder in the room, or offers to relearn. Button taps go through
 * listener to infraredControl, which sends a stored index or calls NetWorkStudyInf; a successful
 * study writes the index back into F3. Call getInstance before showControl each time, because
 * getInstance clears the static infraredDev, devices and isLearning, and showControl sets the
 * context, name and transcoder that later taps rely on.
 */
package io.xlink.home.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

public class STBInfraredControl {
	/**STB机顶盒控制逻辑*/
	private static STBInfraredControl instance;
	/**
	 * Devices of the room being searched for transcoders; set only in the not-yet-learned branch
	 * of showControl.
	 */
	private static ArrayList<Device> devices;
	/**
	 * Set-top box being controlled; its F3 and Mac are read and rewritten by learning and
	 * relearning.
	 */
	private static Device infraredDev;
	/**
	 * Room devices whose ptype is "4" and ctype is "1", the candidates offered in showSelete.
	 */
	private ArrayList<Device> infraredDevices;
	/**
	 * Transcoder every send and study request goes through; stays null until showControl or the
	 * selection list sets it.
	 */
	private Device devtranscoder;
	private CustomDialog selectDialog;
	private GridView select_listv;
	private static CustomDialog controlDialog;
	private static TextView tvTitle, studyStatusView;
	/**
	 * When true, button taps study a code instead of sending one; the tv_study label shows this
	 * state.
	 */
	private static boolean isLearning = false;
	private String devname;
	private Context context;
	int roomid;

	public static STBInfraredControl getInstance() {
		if (instance == null)
			instance = new STBInfraredControl();
		// Reset on every call, so a caller that skips getInstance keeps the previous box and mode.
		infraredDev = null;
		devices = null;
		isLearning = false;
		return instance;
	}

	private STBInfraredControl() {

	}

	/**
	 * Used only for a box with no learned codes, so the remote opens in learning mode once a
	 * transcoder is picked.
	 */
	private void showSelete() {
		isLearning = true;
		selectDialog = new CustomDialog(context, Constant.sw1, Constant.sh1,
				R.layout.select_transcoder, R.style.Theme_dialog);
		selectDialog.show();
		select_listv = (GridView) selectDialog.findViewById(R.id.select_listv);
		DeviceListAdapter adapter = new DeviceListAdapter(context, infraredDevices);
		select_listv.setAdapter(adapter);
		select_listv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes infraredDevices, the same list the adapter shows.
						devtranscoder = infraredDevices.get(position);
						selectDialog.dismiss();
						showInfrared();
					}
				});

	}

	/**
	 * Shown when the stored transcoder is missing or in another group. Relearn clears F3 and Mac,
	 * saves the box, then calls showControl with the LEARN_AGAIN text so the current box is
	 * reused; with F3 now empty, that call takes the room-search branch. Cancel closes any open
	 * remote.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.ROOM_NOT_MATCH));
		builder.setTitle(SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.TIPS));
		builder.setPositiveButton(SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.LEARN_AGAIN),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						infraredDev.setF3("");
						infraredDev.setMac("");
						NetWorkManage.NetWorkUpdataDevice(null, infraredDev,
								null, 0, null);
						showControl(
								SmartHomeApplication
										.getInstance().getCurrentActivity().getString(R.string.LEARN_AGAIN), context,
								roomid);
					}
				});
		builder.setNegativeButton(SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (controlDialog != null)
							controlDialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * dev is a device id, not a name: it goes to inquireIDgetDevice unless it equals the
	 * LEARN_AGAIN text. A null dev only shows a toast and leaves every field unchanged.
	 */
	public void showControl(String dev, Context cont, int roomid) {
		if (dev == null) {
			ToastUtil.make(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.DEV_CANT_NULL));
		} else {
			this.context = cont;
			this.roomid = roomid;
			// For the LEARN_AGAIN text the device from the previous call is reused, so infraredDev
			// must already be set or getName below throws.
			if (!dev.equals(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.LEARN_AGAIN)))
				infraredDev = DeviceManage.getInstance().inquireIDgetDevice(dev);
			devname = infraredDev.getName();
			// A non-empty F3 means at least one button was learned; Mac then holds the transcoder
			// id saved after a successful study.
			if (infraredDev.getF3() != null
					&& !infraredDev.getF3().equals("")) {// 已学习过--直接控制
				devtranscoder = DeviceManage.getInstance().inquireIDgetDevice(
						infraredDev.getMac());
				if (devtranscoder != null) {
					// Offline is only a warning; the remote still opens so the user sees the
					// state.
					if (!devtranscoder.isOnline()) {
						ToastUtil.make(SmartHomeApplication.getInstance()
								.getCurrentActivity()
								.getString(R.string.DEVICE_OFFLINE));
					}

					// The box and its transcoder must share a group id; otherwise the user is
					// offered relearning.
					if (infraredDev.getGroupid() != devtranscoder.getGroupid()) {
						showDialog();
						ToastUtil
								.make(SmartHomeApplication
										.getInstance()
										.getCurrentActivity()
										.getString(
												R.string.INFRARED_ID_NOT_MATCH));
					} else {
						isLearning = false;
						showInfrared();
					}
				} else {
					showDialog();
					ToastUtil.make(SmartHomeApplication.getInstance()
							.getCurrentActivity().getString(R.string.INFRARED_NOT_EXIST));
				}
			} else
			// 未学习过--自动选择转码器
			{
				// Roomid 0 gives no room to search, so an unlearned box cannot be matched to a
				// transcoder.
				if (roomid == 0) {
					ToastUtil.make(SmartHomeApplication.getInstance()
							.getCurrentActivity().getString(R.string.INFRARED_NOT_LEARN));
				} else {
					devices = RoomManage.getInstance().getContentTRoomDevice(
							roomid);
					infraredDevices = new ArrayList<Device>();
					for (int i = 0; i < devices.size(); i++) {
						if (devices.get(i).getPtype().equals("4")
								&& devices.get(i).getCtype().equals("1"))
							infraredDevices.add(devices.get(i));
					}
					if (infraredDevices.size() == 0) {
						ToastUtil
								.make(SmartHomeApplication.getInstance()
										.getCurrentActivity()
										.getString(R.string.NO_INFRARED_INROOM));
						if (controlDialog != null)
							controlDialog.dismiss();
					} else if (infraredDevices.size() == 1) {// 转码器唯一--直接控制
						// Fetches the transcoder again from DeviceManage by id instead of using
						// the room list entry.
						devtranscoder = DeviceManage.getInstance()
								.inquireIDgetDevice(infraredDevices.get(0).getId());
						ToastUtil.make(SmartHomeApplication.getInstance()
								.getCurrentActivity().getString(R.string.IN_STUDY_MODE));
						isLearning = true;
						showInfrared();
					} else {// 转码器不唯一，且第一次进行学习--显示选择列表
						// Several candidates: devtranscoder stays unset until the user taps one in
						// the list.
						showSelete();
					}
				}
			}
		}
	}

	/**
	 * Each call builds a new dialog and replaces the static controlDialog. Portrait gets a layout
	 * with a title and back button; landscape uses wrap-content size with no title. All ten
	 * buttons share listener, and the study label starts from isLearning.
	 */
	private CustomDialog showInfrared() {
		if (MainActivity.isPort) {
			controlDialog = new CustomDialog(context, Constant.sw1,
					Constant.sh1, R.layout.dialog_controltv_box_port,
					R.style.Theme_dialog);
			controlDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							controlDialog.dismiss();
						}
					});
			tvTitle = (TextView) controlDialog
					.findViewById(R.id.fill_dialog_title);
			tvTitle.setText("控制-" + devname);
		} else {
			controlDialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_controltv_box,
					R.style.Theme_dialog);
		}
		controlDialog.show();
		studyStatusView = (TextView) controlDialog.findViewById(R.id.tv_study);
		studyStatusView.setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_top).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_below)
				.setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_left).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_right)
				.setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_onoff).setOnClickListener(listener);
		controlDialog.findViewById(R.id.tv_but_ok).setOnClickListener(listener);
		controlDialog.findViewById(R.id.menu).setOnClickListener(listener);
		controlDialog.findViewById(R.id.home).setOnClickListener(listener);
		controlDialog.findViewById(R.id.back).setOnClickListener(listener);

		if (isLearning) {
			studyStatusView.setText(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.RF_LEARNING));

		} else {
			studyStatusView.setText(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.T_LEARN));
		}
		return controlDialog;

	}

	/**红外控制机顶盒按键--btn_1、上 ;btn_2、下; btn_3、左 ;btn_4、右;
	 * btn_5、开关 ;but_6、确定 ;but_7、菜单 ;but_8、主页 ;but_9、返回;*/
	private void infraredControl(String bnt) {
		// Learn mode finds the button's index: the first F3 object holding the key, or else the
		// transcoder's F1, or "1" if F1 is empty. Example: F3 [{"btn_1":"3"}], F1 "5". Tapping
		// btn_1 relearns slot "3" and leaves F1 alone; tapping btn_2 studies slot "5" with
		// isUpdataF1 true.
		if (devtranscoder == null) {
			ToastUtil.tips(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.STB_NO_TRANSCODER));
		} else {
			if (!devtranscoder.isOnline()) {
				ToastUtil.make(SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.STB_TRANSCODER_OFFLINE));
			} else {
				String point = null;
				// The endpoint for the "4"/"1" pair gives the port; without it, neither study nor
				// send can run.
				Endpoint end=devtranscoder.getDevicePoint("4", "1");
				if(end!=null)
				point=end.getPoint();
				if (isLearning) {// 执行学习
					String index = "";
					boolean isUpdataF1 = false;
					if (point != null) {
						ToastUtil.make(SmartHomeApplication.getInstance()
								.getCurrentActivity()
								.getString(R.string.RF_START_LEARNING2));
						Log.d("学习", SmartHomeApplication.getInstance()
								.getCurrentActivity()
								.getString(R.string.RF_START_LEARNING2));

						if (infraredDev.getF3() != null
								&& !infraredDev.getF3().equals("")) {
							try {
								JSONArray ja = new JSONArray(
										infraredDev.getF3());
								for (int i = 0; i < ja.length(); i++) {
									if (ja.getJSONObject(i).has(bnt)) {
										index = ja.getJSONObject(i)
												.getString(bnt);
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// 按钮未学习过--向转码器申请新的编号
						if (index.equals("")) {
							// Marks the index as newly taken from F1, so a successful study calls
							// setF1IndexPlus.
							isUpdataF1 = true;
							index = devtranscoder.getF1();
							if (index.equals("")) {
								index = "1";
							}
						}
						NetWorkStudyInf(point, bnt, index, isUpdataF1);
					} else {
						ToastUtil.make(SmartHomeApplication.getInstance()
								.getCurrentActivity().getString(R.string.STB_NO_POINT_NO_LEARN));
						Log.d("学习", "该转码器无端口号，无法学习");
					}
				} else {// 执行控制
					// Control mode needs both a port and learned codes; each missing case has its
					// own toast.
					if (point == null || infraredDev.getF3() == null
							|| infraredDev.getF3().equals("")) {
						if (point == null) {
							ToastUtil.make("point==null" + point);
						} else {
							ToastUtil.make(SmartHomeApplication.getInstance()
									.getCurrentActivity()
									.getString(R.string.STB_NOT_LEARN) + point);
						}
					} else {
						try {
							JSONArray array = new JSONArray(
									infraredDev.getF3());
							boolean nolearn = true;// 标记是否存在学习过的按钮
							// The loop does not stop at the first match, so a key stored in
							// several objects is sent once for each.
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								if (object.has(bnt)) {
									nolearn = false;
									ToastUtil.make(SmartHomeApplication
											.getInstance().getCurrentActivity()
											.getString(R.string.STB_START_CTRL));
									NetWorkManage.NetWorksendInf(devtranscoder
											.getId(),
											object.getString(bnt), point);
								}
							}
							if (nolearn)
								ToastUtil.make(SmartHomeApplication
										.getInstance().getCurrentActivity()
										.getString(R.string.STB_NOT_LEARN));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Blocks a second study request while one is waiting; cleared on timeout or on any reply.
	 */
	boolean isStudy = false;

	/**
	 * value is the slot index, turned into the request value by Control.getStudyInfraredCode. On
	 * success, the same index (not the reply content) is stored in F3 under butID.
	 */
	public void NetWorkStudyInf(final String point, final String butID,
			final String value, final boolean isUpdataF1) {
		HashMap<String, Object> studyMap = new HashMap<String, Object>();
		studyMap.put("type", "dev.inf.sty");
		studyMap.put("id", devtranscoder.getId());
		studyMap.put("point", point);
		studyMap.put("value", Control.getStudyInfraredCode(value));
		if (isStudy)
			ToastUtil
					.tips(SmartHomeApplication.getInstance()
							.getCurrentActivity()
							.getString(R.string.RF_LEARNING));
		else {
			isStudy = true;
			// Keeps the box and transcoder as they were at send time, so the reply updates them
			// even if showControl changes the fields meanwhile.
			final Device studyDev = infraredDev;
			final Device studyTranscoder = devtranscoder;
			XlinkAgent.sendTask(new SendTask(studyMap,
					new XlinkPacketListener() {

						@Override
						public void onTimeout() {
							isStudy = false;
							ToastUtil.make(SmartHomeApplication.getInstance()
									.getCurrentActivity().getString(R.string.STB_LEARN_OVERTIME));
						}

						@Override
						public void onReceive(String packet) {
							isStudy = false;
							try {
								PacketParse parse = new PacketParse(packet);
								int ret = parse.getRet();
								try {
									// Only ret 0 with a non-empty value counts as learned; any
									// other ret ends without a message.
									if (0 == ret) {// 学习返回值
										System.out.println("f3="
												+ studyDev.getF3());
										System.out.println("getValue=="
												+ parse.getValue());
										if (parse.getValue() == null
												|| parse.getValue().equals("")) {
											ToastUtil
													.make(SmartHomeApplication
															.getInstance()
															.getCurrentActivity()
															.getString(R.string.STB_NULL_LEARN_AGAIN));
										} else {
											ToastUtil
													.make(SmartHomeApplication
															.getInstance()
															.getCurrentActivity()
															.getString(R.string.learning_success));

											JSONArray array;
											if (studyDev.getF3() == null
													|| studyDev
															.getF3()
															.equals("")) {
												array = new JSONArray();
												JSONObject ob = new JSONObject();
												ob.put(butID, value);
												array.put(ob);
											} else {
												// An F3 that will not parse is replaced by an empty
												// array, so earlier learned buttons are lost when it
												// is saved.
												try {
													array = new JSONArray(
															studyDev.getF3());
												} catch (JSONException e) {
													array = new JSONArray();
												}
												// Found an existing entry for this button, whose
												// index is overwritten in place instead of a
												// duplicate object being added.
												boolean pd = false;
												for (int i = 0; i < array
														.length(); i++) {// 更换学习过按钮对应的值
													JSONObject item = array
															.getJSONObject(i);
													if (item.has(butID)) {
														item.put(butID, value);
														pd = true;
														break;
													}
												}
												if (!pd) {
													JSONObject ob = new JSONObject();
													ob.put(butID, value);
													array.put(ob);
												}
											}
											// F1 advances only when a fresh slot was used, so
											// relearning a button does not take a new index.
											if (isUpdataF1) {
												studyTranscoder.setF1IndexPlus();
												NetWorkManage
														.updataF1Device(
																studyTranscoder
																		.getF1(),
																studyTranscoder);
											}
											// Mac is what showControl later uses to find this
											// transcoder again.
											studyDev.setMac(studyTranscoder
													.getId());
											studyDev
													.setF3(array
															.toString());
											NetWorkManage.NetWorkUpdataDevice(
													null, studyDev, null, 0,
													null);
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
	 * The key strings here are the ones stored in F3. From OK onward they start with "but_" rather
	 * than "btn_", so renaming any key leaves its learned code unreachable.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_but_top:
				infraredControl("btn_1");
				break;
			case R.id.tv_but_below:
				infraredControl("btn_2");
				break;
			case R.id.tv_but_left:
				infraredControl("btn_3");
				break;
			case R.id.tv_but_right:
				infraredControl("btn_4");
				break;
			case R.id.tv_onoff:
				infraredControl("btn_5");
				break;
			case R.id.tv_but_ok:
				infraredControl("but_6");
				break;
			case R.id.tv_study:
				// Only flips the mode and its label; the next button tap reads isLearning to
				// choose between study and send.
				if (isLearning) {
					studyStatusView.setText(SmartHomeApplication.getInstance()
							.getCurrentActivity().getString(R.string.T_LEARN));
				} else {
					studyStatusView.setText(SmartHomeApplication.getInstance()
							.getCurrentActivity()
							.getString(R.string.RF_LEARNING));
				}
				isLearning = !isLearning;
				break;
			case R.id.menu:
				infraredControl("but_7");
				break;
			case R.id.home:
				infraredControl("but_8");
				break;
			case R.id.back:
				infraredControl("but_9");
				break;
			}
		}
	};

}
