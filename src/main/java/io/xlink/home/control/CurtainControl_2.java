/*
 * Shows one shared dialog for a curtain with two control points, either to drive the device
 * directly (type 0) or to pick open or closed states for a scene entry (type 2 adds, type 3
 * updates). show must run first: it looks up the Device in DeviceManage, builds the dialog and
 * fills point_1, point_2 and their statuses, which onClick, updataState and onUIAlter then read
 * and write. In direct mode a button press sends a dev.universal.ctrl task, and the buttons and
 * picture change only after a successful reply; updataState lets pushed status changes reach an
 * open dialog. In scene mode a press changes only local state and the description text, and the
 * confirm button writes both statuses into the SceneDevice before passing it to SceneSelect.
 */
package io.xlink.home.control;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.manage.DeviceManage;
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

import org.json.JSONException;

/**
 * 窗帘控制
 *
 */
public class CurtainControl_2 implements View.OnClickListener {
	/**
	 * Every call to show overwrites the fields below, so state is held for only one curtain dialog
	 * at a time.
	 */
	private static CurtainControl_2 instance;
	Button curtain_off_1, curtain_off_2, curtain_on_1, curtain_on_2;
	TextView degree_tv;
	/**
	 * Statuses are the strings "0" (off) and "1" (on), plus "2", which onUIAlter draws as off.
	 */
	String point_1, pointStatus_1 = "0",// 控制点1状态 默认关
			point_2,pointStatus_2 = "0";// 控制点2状态 默认关
	ImageView wdimage;
	/**
	 * Per-side scene description fragments; show resets them to empty, and onClick joins them into
	 * degree_tv.
	 */
	String left, right;
	CustomDialog dialog;
	private Device de;
	private int type;
	private SceneDevice sd;
	/**
	 * Chooses NetWorkAddSceneDev (true) or NetWorkUpdateSd (false) when a scene entry is
	 * confirmed.
	 */
	private boolean ifAdd = true;
	/**
	 * Set only when both control points were resolved; onClick rejects every press while it is
	 * false.
	 */
	private boolean isOnline = false;
	private final String off = "0";
	private final String on = "1";

	/**
	 * @return 执行单例对象
	 */
	public static CurtainControl_2 getInstance() {
		if (instance == null) {
			instance = new CurtainControl_2();
		}
		return instance;
	}

	private CurtainControl_2() {

	}

	// 更新状态
	public void updataState(String id, String point, String vuale) {
		// Pushed updates apply only to an open direct-control dialog showing the same device id,
		// so edits in a scene dialog are never overwritten.
		if (type != 0) {
			return;
		}
		if (dialog == null || !dialog.isShowing())
			return;

		if (de != null) {
			if (de.getId().equals(id)) {
				if (point_1 == null || point_2 == null) {
					return;
				}
				// A point that matches neither side is still stored on the device, and both shown
				// statuses stay as they were.
				if (point.equals(point_1)) {
					pointStatus_1 = vuale;
				} else if (point.equals(point_2)) {
					pointStatus_2 = vuale;
				}
				de.setDevicePointStatus(point, vuale);
				onUIAlter(pointStatus_1, pointStatus_2);
			}
		}
	}

	/**
	 * Fills both points from a scene's saved string of comma-separated point=status pairs; for
	 * example "p1=1,p2=0" gives point_1 "p1" on and point_2 "p2" off. A null string falls back to
	 * the device's two endpoints, and three or more pairs leave the fields unchanged.
	 */
	private void parsePoint(String pointsat) {

		if (pointsat == null) {
			ArrayList<Endpoint> endpints = de.getEndpoints();
			if (endpints.size() == 2) {
				isOnline = true;
				point_1 = endpints.get(0).getPoint();
				pointStatus_1 = endpints.get(0).getStatus();
				point_2 = endpints.get(1).getPoint();
				pointStatus_2 = endpints.get(1).getStatus();
				onUIAlter(pointStatus_1, pointStatus_2);
			} else {
				ToastUtil
						.tips(SmartHomeApplication
								.getInstance()
								.getApplicationContext()
								.getString(R.string.NO_CURTAIN_POINT));
				isOnline = false;
			}
			return;
		}

		try {
			isOnline = true;
			String[] point = pointsat.split(",");
			// With a single pair only point 1 comes from the string; point 2 is the device's other
			// endpoint with its current status.
			if (point.length == 1) {
				String[] p = point[0].split("=");
				point_1 = p[0];
				pointStatus_1 = p[1];
				ArrayList<Endpoint> endpints = de.getEndpoints();
				Endpoint other = endpints.get(endpints.get(0).getPoint().equals(point_1) ? 1 : 0);
				point_2 = other.getPoint();
				pointStatus_2 = other.getStatus();
			} else if (point.length == 2) {
				String[] p = point[0].split("=");
				String[] p2 = point[1].split("=");
				point_1 = p[0];
				pointStatus_1 = p[1];
				point_2 = p2[0];
				pointStatus_2 = p2[1];
			}
		} catch (Exception e) {
			// Any parse failure ends up here, such as a pair without "=" or a single pair on a
			// device with fewer than two endpoints. It then falls back to the device's endpoints,
			// and with any endpoint count other than two the dialog stays unusable.
			ArrayList<Endpoint> endpints = de.getEndpoints();
			if (endpints.size() == 2) {
				isOnline = true;
				point_1 = endpints.get(0).getPoint();
				pointStatus_1 = endpints.get(0).getStatus();
				point_2 = endpints.get(1).getPoint();
				pointStatus_2 = endpints.get(1).getStatus();
				onUIAlter(pointStatus_1, pointStatus_2);
			} else {
				ToastUtil.tips(SmartHomeApplication.getInstance()
						.getApplicationContext()
						.getString(R.string.DEVICE_OFFLINE));
				isOnline = false;
			}
			e.printStackTrace();
			Log.e("窗帘界面", "更新情景设备获取状态失败:" + pointsat);

		}
	}

	/**
	 * 显示弹出界面
	 */

	public void show(Context con, Object device, int type) {
		// The instance is shared, so state left by an earlier show is reset first.
		this.type = type;
		ifAdd = true;
		isOnline = false;
		left = right = "";
		Device dd = (Device) device;
		// Status is taken from the registry's Device with the same id, not from the passed object.
		// sd is replaced only when the passed object is a SceneDevice, and types 2 and 3 read it.
		de = DeviceManage.getInstance().getDes().get(dd.getId());

		if (device instanceof SceneDevice) {
			sd = (SceneDevice) device;
		}
		if (type == 2) {
			ifAdd = true;
		} else if (type == 3) {
			ifAdd = false;
		}

		// Portrait fills the screen with the Constant sizes and adds a back control that closes
		// the dialog; landscape wraps its content.
		if (MainActivity.isPort) {
			dialog = new CustomDialog(con, Constant.sw1, Constant.sh1,
					R.layout.dialog_window2_port, R.style.Theme_dialog);
			dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		} else {
			dialog = new CustomDialog(con, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_window_2,
					R.style.Theme_dialog);
		}
		dialog.show();
		curtain_on_1 = (Button) dialog.findViewById(R.id.curtain_on_1);
		curtain_on_1.setOnClickListener(this);
		curtain_off_1 = (Button) dialog.findViewById(R.id.curtain_off_1);
		curtain_off_1.setOnClickListener(this);

		curtain_on_2 = (Button) dialog.findViewById(R.id.curtain_on_2);
		curtain_off_2 = (Button) dialog.findViewById(R.id.curtain_off_2);
		curtain_on_2.setOnClickListener(this);
		curtain_off_2.setOnClickListener(this);

		wdimage = (ImageView) dialog.findViewById(R.id.wd_2);

		// 情景编辑请情况下状态
		if (type == 2 || type == 3) {
			degree_tv = (TextView) dialog.findViewById(R.id.degree);
			dialog.findViewById(R.id.cancel).setOnClickListener(this);
			dialog.findViewById(R.id.clean).setVisibility(View.GONE);
			// With no saved description the field shows only a hint and its text stays empty, so
			// confirm is refused until a side is pressed.
			if (sd.getDescribe() == null) {
				degree_tv.setHint("请选择窗帘状态!");
			} else {
				degree_tv.setText("" + sd.getDescribe());
			}
			dialog.findViewById(R.id.scene_head).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.add_scene_dev_qd).setOnClickListener(this);
		} else {
			dialog.findViewById(R.id.scene_head).setVisibility(View.GONE);

		}

		// Updating an entry starts from the scene's saved statuses; every other type starts from
		// the device's live endpoint statuses.
		if (type == 3) {
			parsePoint(sd.getPointstatus());
			onUIAlter(pointStatus_1, pointStatus_2);
		} else {
			ArrayList<Endpoint> endpints = de.getEndpoints();
			if (endpints.size() == 2) {
				isOnline = true;
				point_1 = endpints.get(0).getPoint();
				pointStatus_1 = endpints.get(0).getStatus();
				point_2 = endpints.get(1).getPoint();
				pointStatus_2 = endpints.get(1).getStatus();
				onUIAlter(pointStatus_1, pointStatus_2);
			} else {
				ToastUtil.tips(SmartHomeApplication.getInstance()
						.getApplicationContext()
						.getString(R.string.NO_CURTAIN_POINT));
				isOnline = false;
			}
		}

	}

	/**
	 * The parameters shadow the fields, so turning "2" into "0" changes only the display, not
	 * pointStatus_1 or pointStatus_2. Each of the four 0/1 combinations selects one button per
	 * side and a matching picture; any other value leaves buttons and picture as they were.
	 */
	private void onUIAlter(String pointStatus_1, String pointStatus_2) {
		// 如果状态是为控制过的话，就默认为关
		if (pointStatus_1.equals("2")) {

			pointStatus_1 = "0";

		}
		if (pointStatus_2.equals("2")) {

			pointStatus_2 = "0";

		}
		if (pointStatus_1.equals("0") && pointStatus_2.equals("0")) {
			curtain_off_1.setSelected(true);
			curtain_off_2.setSelected(true);
			curtain_on_1.setSelected(false);
			curtain_on_2.setSelected(false);
			wdimage.setImageResource(R.drawable.curtain_off_off);
		} else if (pointStatus_1.equals("0") && pointStatus_2.equals("1")) {
			curtain_off_1.setSelected(true);
			curtain_on_1.setSelected(false);

			curtain_off_2.setSelected(false);
			curtain_on_2.setSelected(true);
			wdimage.setImageResource(R.drawable.curtain_off_on);
		} else if (pointStatus_1.equals("1") && pointStatus_2.equals("0")) {
			curtain_off_1.setSelected(false);
			curtain_on_1.setSelected(true);
			curtain_off_2.setSelected(true);
			curtain_on_2.setSelected(false);
			wdimage.setImageResource(R.drawable.curtain_on_off);
		} else if (pointStatus_1.equals("1") && pointStatus_2.equals("1")) {
			curtain_off_1.setSelected(false);
			curtain_on_1.setSelected(true);
			curtain_off_2.setSelected(false);
			curtain_on_2.setSelected(true);
			wdimage.setImageResource(R.drawable.curtain_on_on);
		}
	}

	@Override
	public void onClick(View v) {

		if (!isOnline) {
			ToastUtil
					.tips(SmartHomeApplication
							.getInstance()
							.getCurrentActivity()
							.getString(R.string.CURTAIN_POINT_NOTFOUND));
			return;
		}

		// The pressed view is selected only until the end of this method; the lasting selection
		// comes from onUIAlter.
		v.setSelected(true);
		String satus = null;
		int satusType = 0;
		// satusType names the side (1 left, 2 right) and satus the target state; 0 means the press
		// was not a curtain button.
		switch (v.getId()) {
		case R.id.curtain_on_1:
			satusType = 1;
			satus = "1";
			break;
		case R.id.curtain_off_1:
			satusType = 1;
			satus = "0";
			break;
		case R.id.curtain_off_2:
			satusType = 2;
			satus = "0";
			break;
		case R.id.curtain_on_2:
			satusType = 2;
			satus = "1";
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.add_scene_dev_qd:

			// Confirm needs description text, which in scene mode comes only from a side press or
			// a saved description.
			if (degree_tv.getText().toString().equals("")) {

				ToastUtil.make(SmartHomeApplication.getInstance()
						.getCurrentActivity()
						.getString(R.string.CHOOSE_CURTAIN_STATUS));

				return;
			} else {
				dialog.dismiss();

				// Both points are written, including a side left untouched, so the scene always
				// stores a full pair.
				sd.setDevicePointStatus(point_1, pointStatus_1);
				sd.setDevicePointStatus(point_2, pointStatus_2);

				if (ifAdd) {
					SceneSelect.NetWorkAddSceneDev(sd, RGBlight.getEndpoint(sd));
				} else {
					SceneSelect.NetWorkUpdateSd(sd, RGBlight.getEndpoint(sd));
				}

			}
			break;

		}
		v.setSelected(false);

		if (satusType != 0) {
			// Direct mode changes the UI only after the device replies, while scene mode just
			// records the choice.
			if (type == 0) {

				if (satus != null) {
					NetWorkControldevice(satus, satusType);// 发网络
				}

			} else {
				// Pressing left open and then right closed gives "左边开,右边关,". Because show clears
				// left and right, the first press after opening replaces any saved description
				// with one side only.
				if (satusType == 1) {
					if (satus.equals("1")) {
						left = "左边开,";
					} else {
						left = "左边关,";
					}
					pointStatus_1 = satus;
				} else {
					if (satus.equals("1")) {
						right = "右边开,";
					} else {
						right = "右边关,";
					}
					pointStatus_2 = satus;
				}
				degree_tv.setText(left + right);
				onUIAlter(pointStatus_1, pointStatus_2);
			}
		}
	}

	// 发送网络命令
	private void NetWorkControldevice(final String ctrlCode, final int type) {

		// Sends one point's new value. The type parameter shadows the field and picks the side: 1
		// is left, any other value is right.
		if (!de.isOnline()) {
			ToastUtil.make(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.DEVICE_OFFLINE));
			return;
		}
		HashMap<String, Object> ctrl = new HashMap<String, Object>();
		ctrl.put("type", "dev.universal.ctrl");
		ctrl.put("id", de.getId());
		if (type == 1) {
			ctrl.put("point", point_1);
		} else {
			ctrl.put("point", point_2);
		}

		ctrl.put("dptype", "");
		ctrl.put("dctype", "");
		ctrl.put("value", ctrlCode);

		XlinkAgent.sendTask(new SendTask(ctrl, new XlinkPacketListener() {

			// A timeout is ignored, so the buttons keep their previous state.
			@Override
			public void onTimeout() {
			}

			@Override
			public void onReceive(String packet) {
				try {
					PacketParse parse = new PacketParse(packet);
					// Ret 0 is success: the device status is set to "1", the sent value becomes
					// that side's local status, and the point and value echoed in the reply are
					// stored on the device before redrawing.
					if (parse.getRet() == 0) {
						de.setStatus("1");

						if (type == 1) {
							pointStatus_1 = ctrlCode;

						} else if (type == 2) {
							pointStatus_2 = ctrlCode;
						}
						de.setDevicePointStatus(parse.getPoint(),
								parse.getValue());

						// 控制成功更改UI
						onUIAlter(pointStatus_1, pointStatus_2);

					} else {
						// On failure the local statuses stay unchanged and only the reply's
						// description is shown.
						ToastUtil.tips(SmartHomeApplication.getInstance()
								.getCurrentActivity()
								.getString(R.string.CONTROL_FAILED)
								+ "：" + parse.getDesc());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

}
