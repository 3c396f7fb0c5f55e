/*
 * Shows a four-digit keypad dialog for a lock device, then either checks the entry against the
 * device's stored password field to toggle the lock, or saves a new password. showPwdInput must
 * run first: it stores the device, builds the dialog, clears the shared entry state, wires the
 * keys to onClick and picks the mode. onClick appends digits or handles the cancel and
 * confirm/edit keys, then always calls dotChange, which redraws the four dots and, in control
 * mode, acts once four digits are in. A set-mode confirm with exactly four digits calls
 * UpdataDevicePW, which sends a device.update request and updates the local copy only when the
 * reply's ret is 0.
 */
package io.xlink.home.control;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.home.view.dialog.DialogManage;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import org.json.JSONException;

public class LockControl implements View.OnClickListener {

	private static final int pwdmaxnum = 4;
	private int inputpwd_num = 0;
	private String inputPwd = "";
	private ImageView lockdot1;
	private ImageView lockdot2;
	private ImageView lockdot3;
	private ImageView lockdot4;
	private TextView title_text;
	private TextView confirmpw;
	private Device device;
	CustomDialog lockpwdDialog;
	private static final String tag = "LOCK_CONTROL";
	private final int control = 1;
	private final int setWP = 2;
	/**
	 * Holds control (1) or setWP (2); within one dialog it can move from control to setWP through
	 * the edit key, and nothing here moves it back.
	 */
	private int type;
	/**
	 * Created on the first getInstance call and reused afterwards, so the entry fields below
	 * persist from one dialog to the next.
	 */
	private static LockControl instance = null;

	private LockControl() {

	}

	public static LockControl getInstance() {
		if (instance == null) {
			instance = new LockControl();
		}
		return instance;
	}

	public void showPwdInput(Device device, Context context) {
		this.device = device;
		lockpwdDialog = DialogManage.lockpwdDialog(context);
		// The single instance outlives each dialog, so digits left from an earlier dialog are
		// cleared here before the dots are bound.
		if (inputpwd_num > 0) {
			inputpwd_num = 0;
		}
		if (inputPwd.length() > 0) {
			inputPwd = "";
		}
		lockdot1 = (ImageView) lockpwdDialog.findViewById(R.id.lock_dot1);
		lockdot2 = (ImageView) lockpwdDialog.findViewById(R.id.lock_dot2);
		lockdot3 = (ImageView) lockpwdDialog.findViewById(R.id.lock_dot3);
		lockdot4 = (ImageView) lockpwdDialog.findViewById(R.id.lock_dot4);
		lockpwdDialog.findViewById(R.id.lock_number0).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number1).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number2).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number3).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number4).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number5).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number6).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number7).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number8).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.lock_number9).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.cancel_pwd).setOnClickListener(this);
		lockpwdDialog.findViewById(R.id.chang_pwd).setOnClickListener(this);
		title_text = (TextView) lockpwdDialog.findViewById(R.id.title_text);
		confirmpw = (TextView) lockpwdDialog.findViewById(R.id.confirmpw);
		// An empty F1 is treated as no lock password yet, so the dialog opens in set mode with an
		// OK key; otherwise it opens in control mode with an edit key.
		if (device.getF1().equals("")) {
			title_text.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SET_PW));
			type = setWP;
			confirmpw.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_ok));
		} else {
			type = control;
			title_text.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.INPUT_PW));
			confirmpw.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.edit));
		}
		// only users with role "1" may change or set the lock password
		if(!SharedPreferencesUtil.queryValue("user_role").equals("1"))
		{
			lockpwdDialog.findViewById(R.id.chang_pwd).setVisibility(View.INVISIBLE);
			// In set mode such a user could never save, because the confirm key is hidden, so the
			// dialog is closed at once with a tip.
			if(type==setWP)
			{
				lockpwdDialog.dismiss();
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_PW_CTRL));
			}
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Adding an int to a String appends its decimal digit, so pressing 1, 0, 2 gives "102" and
		// a count of 3.
		case R.id.lock_number0:
			inputPwd += 0;
			inputpwd_num++;
			break;
		case R.id.lock_number1:
			inputPwd += 1;
			inputpwd_num++;
			break;
		case R.id.lock_number2:
			inputPwd += 2;
			inputpwd_num++;
			break;
		case R.id.lock_number3:
			inputPwd += 3;
			inputpwd_num++;
			break;
		case R.id.lock_number4:
			inputPwd += 4;
			inputpwd_num++;
			break;
		case R.id.lock_number5:
			inputPwd += 5;
			inputpwd_num++;
			break;
		case R.id.lock_number6:
			inputPwd += 6;
			inputpwd_num++;
			break;
		case R.id.lock_number7:
			inputPwd += 7;
			inputpwd_num++;
			break;
		case R.id.lock_number8:
			inputPwd += 8;
			inputpwd_num++;
			break;
		case R.id.lock_number9:
			inputPwd += 9;
			inputpwd_num++;
			break;
		case R.id.cancel_pwd:
			// The first press clears a partial entry and a press with nothing entered closes the
			// dialog; with "12" entered, one cancel empties it and redraws hollow dots, and a
			// second cancel dismisses.
			if (inputpwd_num == 0 && inputPwd.equals("")) {
				lockpwdDialog.dismiss();
			}
			inputpwd_num = 0;
			inputPwd = "";
			break;
		case R.id.chang_pwd:
			if(type==setWP)
			{
				// Saving needs exactly four digits; with three or five entered, the PW_4BIT tip
				// shows and the entry is kept.
				if(inputpwd_num==pwdmaxnum)
				{
					UpdataDevicePW(inputPwd);
				}else {
					ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PW_4BIT));
				}
			}else
			{
				// In control mode this key turns the same dialog into set mode and clears the
				// entry, so four new digits followed by this key save a new password.
				if (inputpwd_num > 0) {
					inputpwd_num = 0;
				}
				if (inputPwd.length() > 0) {
					inputPwd = "";
				}
				title_text
				.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SET_PW));
				type = setWP;
				confirmpw.setText(SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.str_ok));
			}
			break;
		}
		// Runs after every key, so cancel and the mode switch also reset the dots to hollow.
		dotChange();
	}

	private void UpdataDevicePW(final String pw) {

		// The dialog closes before the request goes out; the result arrives later through the
		// listener.
		lockpwdDialog.dismiss();
		HashMap<String, Object> upDeMap = new HashMap<String, Object>();
		HashMap<String, Object> deviceMap = new HashMap<String, Object>();
		// The request carries type "device.update", the device id, and a value object in which
		// only f1 is set, to the new password.
		deviceMap.put("f1", pw);
		upDeMap.put("type", "device.update");
		upDeMap.put("id", device.getId());
		upDeMap.put("value", JsonPut.getObject(deviceMap));
		SendTask task = new SendTask(upDeMap, new XlinkPacketListener() {

			@Override
			public void onTimeout() {

			}

			@Override
			public void onReceive(String json) {
				PacketParse mPacketParse;
				try {
					mPacketParse = new PacketParse(json);
					// Only ret 0 counts as success; the local device and the DeviceManage copy
					// then get the new F1, so the next showPwdInput opens in control mode. Any
					// other ret or a JSON parse error leaves the stored password unchanged and
					// shows no tip.
					if (mPacketParse.getRet() == 0) {
						ToastUtil.tips(SmartHomeApplication.getInstance()
								.getCurrentActivity().getString(R.string.LOCKPW_CHANGE_SUCCESSED));
						device.setF1(pw);
						DeviceManage.getInstance().upDateDevice(device);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		XlinkAgent.sendTask(task);
	}

	private void dotChange() {

		// Filled dots match the digit count; a count above pwdmaxnum matches no branch, so the
		// dots keep their last state.
		if (inputpwd_num == 1) {
			lockdot1.setBackgroundResource(R.drawable.dot_wihte);
			lockdot2.setBackgroundResource(R.drawable.dot_hollow);
			lockdot3.setBackgroundResource(R.drawable.dot_hollow);
			lockdot4.setBackgroundResource(R.drawable.dot_hollow);
		} else if (inputpwd_num == 2) {
			lockdot1.setBackgroundResource(R.drawable.dot_wihte);
			lockdot2.setBackgroundResource(R.drawable.dot_wihte);
			lockdot3.setBackgroundResource(R.drawable.dot_hollow);
			lockdot4.setBackgroundResource(R.drawable.dot_hollow);
		} else if (inputpwd_num == 3) {
			lockdot1.setBackgroundResource(R.drawable.dot_wihte);
			lockdot2.setBackgroundResource(R.drawable.dot_wihte);
			lockdot3.setBackgroundResource(R.drawable.dot_wihte);
			lockdot4.setBackgroundResource(R.drawable.dot_hollow);
		} else if (inputpwd_num == pwdmaxnum) {
			lockdot1.setBackgroundResource(R.drawable.dot_wihte);
			lockdot2.setBackgroundResource(R.drawable.dot_wihte);
			lockdot3.setBackgroundResource(R.drawable.dot_wihte);
			lockdot4.setBackgroundResource(R.drawable.dot_wihte);
			// Only control mode acts on the fourth digit; in set mode the last dot just fills and
			// the dialog waits for the confirm key.
			if (type == control) {
				if (inputPwd.equals(device.getF1())) {
					// A status of 0 sends "1" with the unlock tip and any other status sends "0"
					// with the lock tip. The dialog closes after a match or a mismatch, so a wrong
					// entry means opening it again.
					if (device.getDeviceEndpoint().getIntStatus() == 0) {
						ToastUtil.tips(SmartHomeApplication.getInstance()
								.getCurrentActivity().getString(R.string.SEND_UNLOCK_INSTRUCTION));
						NetWorkManage.NetWorkControldevice(device, null, "1");
					} else {
						ToastUtil.tips(SmartHomeApplication.getInstance()
								.getCurrentActivity().getString(R.string.SEND_LOCK_INSTRUCTION));
						NetWorkManage.NetWorkControldevice(device, null, "0");
					}
				} else {
					ToastUtil.tips(SmartHomeApplication.getInstance()
							.getCurrentActivity().getString(R.string.LOCK_PW_WRONG));
				}
				lockpwdDialog.dismiss();
			}
		} else if (inputpwd_num == 0) {
			lockdot1.setBackgroundResource(R.drawable.dot_hollow);
			lockdot2.setBackgroundResource(R.drawable.dot_hollow);
			lockdot3.setBackgroundResource(R.drawable.dot_hollow);
			lockdot4.setBackgroundResource(R.drawable.dot_hollow);
		}
	}
}
