/*
 * Shows a singleton curtain dialog used in two modes. With type 0, the three buttons send a
 * "dev.universal.ctrl" command at once and mark the matching button when the reply's ret is 0.
 * With type 2 or 3, buttons only record a scene state in scenesatue. Confirm then adds (type 2) or
 * updates (type 3) the SceneDevice through SceneSelect. Status "0", "1" and "2" belong to the on,
 * stop and off buttons in every path. updataState lets outside status pushes refresh the open
 * dialog, but only in type 0 for the shown device and endpoint.
 */
package io.xlink.home.control;

import android.content.Context;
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
import io.xlink.home.manage.PermissionManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 窗帘控制.
 */
public class CurtainControl implements View.OnClickListener {
	private static CurtainControl instance;

	public static CurtainControl getInstance() {
		if(instance == null)
			instance = new CurtainControl();
		return instance;
	}
	private CurtainControl(){}
	CustomDialog dialog;
	Button curtain_on, curtain_stop, curtain_off;
	String point,pointStatus;
	private Device de;
	TextView degree_tv;
	ImageView wdimage;
	private SceneDevice sd;
	private boolean ifAdd = true;
	int type;
	//刷新UI
	public void updataState(String devId,String ep,String status){
		if(type!=0)
			return;
		if(dialog == null || !dialog.isShowing())
			return;
		if(de == null || !de.getId().equals(devId))
			return;
		if(point == null || !ep.equals(point))
			return;
		pointStatus = status;
		de.setDevicePointStatus(ep, pointStatus);
		onUiUpdata(pointStatus);
	}
	String scenesatue = null;
	/**
	 * Per-call state is reset because the singleton is reused across devices and modes. The object
	 * must be a Device for the cast below. When type is 2 or 3, it must also be a SceneDevice,
	 * since sd is read further down.
	 */
	public void show(Context con,Object device,int type) {
		this.type = type;
		ifAdd = true;
		scenesatue = null;
		point = null;
		pointStatus = null;
		
		de = (Device) device;
		Endpoint e = de.getDevicePoint("2", "1");
		if(e!=null){
			point = e.getPoint();
			pointStatus = e.getStatus();
		}else{
			// With no matching endpoint, the first endpoint is used. The catch leaves e null if
			// the list is empty or missing, and then only a toast is shown; the dialog still opens
			// with point null.
			try {
				e = de.getEndpoints().get(0);
				point = e.getPoint();
				pointStatus = e.getStatus();
			} catch (Exception e1) {}
		}
		if(e==null){
			ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_CURTAIN_POINT));
		}
		if(device instanceof SceneDevice)
			sd = (SceneDevice) device;
		// ifAdd picks add versus update on scene confirm. Types other than 2 and 3 keep true, and
		// it is only read in the confirm case.
		if (type == 2) {
			ifAdd = true;
		} else if (type == 3) {
			ifAdd = false;
		}
		if(MainActivity.isPort){
			 dialog = new CustomDialog(con, Constant.sw1,Constant.sh1,
						R.layout.dialog_window_port, R.style.Theme_dialog);
				dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		}else{
			 dialog = new CustomDialog(con, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,R.layout.dialog_window,R.style.Theme_dialog);
		}
		dialog.show();
		curtain_on = (Button) dialog.findViewById(R.id.curtain_on);
		curtain_on.setOnClickListener(this);
		curtain_off = (Button) dialog.findViewById(R.id.curtain_off);
		curtain_off.setOnClickListener(this);
		wdimage = (ImageView)dialog.findViewById(R.id.wd);
		curtain_stop = (Button) dialog.findViewById(R.id.curtain_stop);
		// The buttons start from the endpoint's stored status. A status other than "0", "1" or "2"
		// leaves them all unselected.
		if(pointStatus!=null){
			onUiUpdata(pointStatus);
		}
		
		
		
		// Scene mode hides the stop button, so a scene entry can only store "0" or "2". The stop
		// listener is attached only in direct mode.
		if(type==2 || type == 3){
			degree_tv = (TextView) dialog.findViewById(R.id.degree);
			dialog.findViewById(R.id.cancel).setOnClickListener(this);
			dialog.findViewById(R.id.clean).setVisibility(View.GONE);
			if(sd.getDescribe() == null){
				degree_tv.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CHOOSE_CURTAIN_STATUS));
			}else{
				degree_tv.setText(sd.getDescribe()+"");
			}
			dialog.findViewById(R.id.scene_head).setVisibility(View.VISIBLE);
			curtain_stop.setVisibility(View.GONE);
			dialog.findViewById(R.id.add_scene_dev_qd).setOnClickListener(this);
		}else{
			dialog.findViewById(R.id.scene_head).setVisibility(View.GONE);
			curtain_stop.setOnClickListener(this);
		}
		
	}
	
	
	
	
	/**
	 * The three checks are independent, and a value matching none of them changes nothing.
	 */
	private void onUiUpdata(String pointStatus){
		if (pointStatus.equals("1")) {
			wdimage.setImageResource(R.drawable.window_status_stop);
			curtain_stop.setSelected(true);
			curtain_on.setSelected(false);
			curtain_off.setSelected(false);
		}
		if(pointStatus.equals("2")){
			curtain_off.setSelected(true);
			curtain_on.setSelected(false);
			curtain_stop.setSelected(false);
			wdimage.setImageResource(R.drawable.window_status_off);
		}
		if(pointStatus.equals("0")){
			curtain_on.setSelected(true);
			curtain_stop.setSelected(false);
			curtain_off.setSelected(false);
			wdimage.setImageResource(R.drawable.window_status_on);
		}
	}
	

	@Override
	public void onClick(View v) {
		// satus is set only in direct mode (type 0), so only then is a command sent. In scene mode
		// the on and off buttons update the view and scenesatue right away without sending.
		String satus = null;
		switch (v.getId()) {
		case R.id.curtain_on:
			if(type == 0)
				satus = "0";
			else{
				degree_tv.setText(SmartHomeApplication
						.getInstance().getCurrentActivity()
						.getString(R.string.OPEN_CURTIAN));
				curtain_off.setSelected(false);
				curtain_on.setSelected(true);
				curtain_stop.setSelected(false);
				wdimage.setImageResource(R.drawable.window_status_on);
				scenesatue = "0";
			}
			break;
		case R.id.curtain_stop:
			if(type == 0)
				satus = "1";
			break;
		case R.id.curtain_off:
			if(type == 0)
				satus = "2";
			else{
				curtain_off.setSelected(true);
				curtain_on.setSelected(false);
				curtain_stop.setSelected(false);
				degree_tv.setText(SmartHomeApplication
						.getInstance().getCurrentActivity()
						.getString(R.string.CLOSE_CURTIAN));
				scenesatue = "2";
				wdimage.setImageResource(R.drawable.window_status_off);
			}
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		// Confirm needs both a chosen state and a resolved endpoint. The state is stored on the
		// SceneDevice as its temporary status before SceneSelect adds or updates it.
		case R.id.add_scene_dev_qd:
			if(scenesatue == null){
				ToastUtil.make(SmartHomeApplication
						.getInstance().getCurrentActivity()
						.getString(R.string.CHOOSE_CLOSE_OPEN));
				return;
			}
			if(point == null){
				ToastUtil.make(SmartHomeApplication
						.getInstance().getCurrentActivity()
						.getString(R.string.NO_CURTAIN_POINT));
				return;
			}
			dialog.dismiss();
			sd.setTemporaryStatus(scenesatue);
			if(ifAdd)
				SceneSelect.NetWorkAddSceneDev(sd,SceneSelect.getEndpoint(sd));
			else
				SceneSelect.NetWorkUpdateSd(sd,SceneSelect.getEndpoint(sd));
			
			break;
		}
		if(satus!=null){
			NetWorkControldevice(satus);
		}
	}
	/**
	 * Permission is checked again here because direct mode can be reached without going through
	 * Control.onClickListener. The packet carries the device id, the resolved endpoint and the
	 * button's code. The dptype and dctype fields are sent empty.
	 */
	private void NetWorkControldevice(final String ctrlCode) {
		if(PermissionManage.getInstance().isPeDe(de.getId())){
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_AUTHORITY));
			return;
		}
		HashMap<String, Object> ctrl = new HashMap<String, Object>();
		ctrl.put("type", "dev.universal.ctrl");
		ctrl.put("id", de.getId());
		ctrl.put("point", point);
		ctrl.put("dptype", "");
		ctrl.put("dctype", "");
		ctrl.put("value", ctrlCode);
		XlinkAgent.sendTask(new SendTask(ctrl, new XlinkPacketListener() {
			// A timeout leaves the device state and buttons unchanged.
			@Override
			public void onTimeout() {
				// 返回超时
			}

			@Override
			public void onReceive(String content) {
				try {
					PacketParse parse = new PacketParse(content);
					// Only ret 0 updates the local model. The device is marked with status "1",
					// and the endpoint named in the reply gets the sent code.
					if (parse.getRet() == 0) {
						de.setStatus("1");
						de.setDevicePointStatus(parse.getPoint(), ctrlCode);
						// Uses the same code-to-button and image mapping as onUiUpdata, applied to
						// the views held in the fields when the reply arrives.
						if(ctrlCode!=null)
							if (ctrlCode.equals("1")) {
								wdimage.setImageResource(R.drawable.window_status_stop);
								curtain_stop.setSelected(true);
								curtain_on.setSelected(false);
								curtain_off.setSelected(false);
							} else if (ctrlCode.equals("0")) {
								curtain_on.setSelected(true);
								curtain_stop.setSelected(false);
								curtain_off.setSelected(false);
								wdimage.setImageResource(R.drawable.window_status_on);
							} else if (ctrlCode.equals("2")) {
								curtain_off.setSelected(true);
								curtain_on.setSelected(false);
								curtain_stop.setSelected(false);
								wdimage.setImageResource(R.drawable.window_status_off);
							}
							
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
		}));
	}
}
