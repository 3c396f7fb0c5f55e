/*
 * Shows one shared dialog for a dimmable light, with a 0–255 brightness slider and off and full
 * buttons. show must run first: it stores the mode, device and scene entry, builds the dialog and
 * starts the slider at the endpoint's saved level. Slider releases and the two buttons go through
 * netWorkCtrl, which sends a dev.universal.ctrl task only in mode 0. In the scene modes they only
 * update rogress, which the confirm button stores on the SceneDevice before SceneSelect adds or
 * updates the entry.
 */
package io.xlink.home.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

/**
 * Led 控制界面
 * 
 */
public class LedControl implements View.OnClickListener {

	/**
	 * Singleton dialog for a dimmable light. mode 0 sends brightness straight to the device.
	 * Types 2 and 3 add or update a scene entry, where only the slider value is stored.
	 */
	private static LedControl instance;
	private int mode = 0;
	private SceneDevice sd;
	private Device dev;
	/**
	 * Latest slider value, kept current by the listener and the buttons; it is the value saved to
	 * a scene.
	 */
	int rogress;
	/**
	 * Starting level read in show from the endpoint.
	 */
	private int progre; // 进度
	CustomDialog dialog;
	private SeekBar seekBar;
	TextView degree;

	/**
	 * @return 执行单例对象
	 */
	public static LedControl getInstance() {
		if (instance == null) {
			instance = new LedControl();
		}
		return instance;
	}

	private LedControl() {

	}

	/**
	 * @param type
	 *            显示场景界面
	 */
	public void show(int type, Context con, Object device) {
		this.mode = type;
		dev = (Device) device;
		// An offline light gets only a toast and no dialog, in every mode, but mode and dev have
		// already been overwritten.
		if (!dev.isOnline()) {
			ToastUtil.make(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.DEVICE_OFFLINE));
			return;
		}
		if (device instanceof SceneDevice) {
			sd = (SceneDevice) device;

		} else if (device instanceof Device) {
			dev = (Device) device;
		}

		if (MainActivity.isPort) {
			dialog = new CustomDialog(con, Constant.sw1, Constant.sh1,
					R.layout.dialog_control_light_port, R.style.Theme_dialog);
			dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		} else {
			dialog = new CustomDialog(con, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					R.layout.dialog_control_light, R.style.Theme_dialog);
		}
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.scene_head);
		// The scene modes read sd here, and sd is replaced only when the passed object is a
		// SceneDevice.
		if (mode == 0) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
			ll.findViewById(R.id.add_scene_dev_qd).setOnClickListener(this);
			ll.findViewById(R.id.cancel).setOnClickListener(this);
			ll.findViewById(R.id.clean).setOnClickListener(this);
			degree = (TextView) ll.findViewById(R.id.degree);
			degree.setText("" + sd.getDescribe());

		}

		dialog.findViewById(R.id.light_switch).setOnClickListener(this);
		dialog.findViewById(R.id.light_sun).setOnClickListener(this);
		seekBar = (SeekBar) dialog.findViewById(R.id.light_seekBar);
		// The 0–255 range matches the single value that netWorkCtrl sends as hex.
		seekBar.setMax(255);
		dialog.show();
		// Without an endpoint the slider keeps its current position.
		progre = dev.getDeviceEndpoint() == null ? seekBar.getProgress() : dev
				.getDeviceEndpoint().getIntStatus();
		seekBar.setProgress(progre);
		rogress = seekBar.getProgress();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A command goes out once per drag, on release; onProgressChanged only tracks the
				// value.
				rogress = seekBar.getProgress();
				netWorkCtrl(rogress);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				rogress = seekBar.getProgress();

			}
		});

	}

	// 网络控制
	private void netWorkCtrl(int progress) {

		if (!dev.isOnline()) {
			ToastUtil.make("该调光灯不在线！");
			return;
		}
		// The scene modes send nothing, so choosing a level there leaves the real light unchanged.
		if (mode == 0) {

			if (dev.getDeviceEndpoint() == null) {

				ToastUtil
						.tips(SmartHomeApplication
								.getInstance()
								.getCurrentActivity()
								.getString(R.string.CURTAIN_POINT_NOTFOUND));
				return;

			}
			HashMap<String, Object> ctrl = new HashMap<String, Object>();
			ctrl.put("type", "dev.universal.ctrl");
			ctrl.put("id", dev.getId());// 设备id
			ctrl.put("point", dev.getDeviceEndpoint().getPoint());
			ctrl.put("dptype", "");
			ctrl.put("dctype", "");
			// The value is lowercase hex without padding: 255 becomes "ff", 15 becomes "f" and 0
			// becomes "0".
			ctrl.put("value", Integer.toHexString(progress));

			XlinkAgent.sendTask(new SendTask(ctrl, new XlinkPacketListener() {

				@Override
				public void onTimeout() {
				}

				@Override
				public void onReceive(String packet) {
					// Any reply sets the status to "1"; its content is not checked.
					dev.setStatus("1");

				}
			}));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button sends first and then moves the slider; in the scene modes only the slider
		// and rogress change.
		case R.id.light_switch:// 关
			netWorkCtrl(0);
			seekBar.setProgress(0);
			rogress = 0;
			break;
		case R.id.light_sun:// 开
			netWorkCtrl(255);
			seekBar.setProgress(255);
			rogress = 255;
			break;
		case R.id.cancel:// 取消
			dialog.dismiss();
			break;
		case R.id.add_scene_dev_qd:// 确定
			dialog.dismiss();
			// The scene keeps the chosen brightness as hex, for example "c8", as direct mode sends
			// it.
			sd.setTemporaryStatus(Integer.toHexString(rogress));

			if (mode == 2) {
				SceneSelect.NetWorkAddSceneDev(sd, SceneSelect.getEndpoint(sd));
			} else if (mode == 3) {
				SceneSelect.NetWorkUpdateSd(sd, SceneSelect.getEndpoint(sd));
			}

			break;
		}

	}
}
