/*
 * Handles a tap on a device. It reads the device again from DeviceManage by id and stops if the
 * device is missing, not allowed to send, or blocked by PermissionManage. It then branches on
 * ptype, read as hexadecimal, and on ctype. Switch-like types are toggled directly through
 * NetWorkManage. Curtains, lights, locks and infrared or RF devices open their own control
 * dialogs. Other types only show a toast. Two helpers wrap infrared codes with a prefix and two
 * zero fields while isNewVersion is true.
 */
package io.xlink.home.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.PermissionManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.ToastUtil;

/**
 *	控制设备传递;
 */
public class Control {
	
	static boolean isNewVersion = true;
	
	/**
	 * With isNewVersion true, "A1B2" becomes "88:A1B2:0:0". Otherwise the code is returned
	 * unchanged.
	 */
	public static String getStudyInfraredCode(String data){
		if(isNewVersion){
			data = "88:" + data +":" + 0+":"+0;
		}
		return data;
	}
	
	/**
	 * Same wrapping as the study helper but with the 86 prefix; for example, "A1B2" becomes
	 * "86:A1B2:0:0".
	 */
	public static String getControlInfraredCode(String data){
		if(isNewVersion){
			data = "86:" + data+":"+0+":"+0;
		}
		return data;
	}
	
	/**
	 * @param context 上下文对象
	 * @param onClickDevice 被点击的device
	 * @param roomid 房间id
	 */
	public static void onClickListener(Context context, Device onClickDevice, int roomid){
		// The passed object only supplies the id; every later check and command uses the instance
		// held by DeviceManage.
		Device device = DeviceManage.getInstance().inquireIDgetDevice(onClickDevice.getId());
		if(device == null){
			ToastUtil.tips(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.DEVICE_NOT_FOUND));
			return;
		}
		if(!device.isAllowSendPackage()){
			return;
		}
		Log.d("Control", "主类型为" + device.getPtype() + "名字为：" + device.getName()
				+ "id为：" + device.getId());
		// isPeDe returning true means this device is blocked for the user, so nothing is sent.
		if(PermissionManage.getInstance().isPeDe(device.getId())){
			ToastUtil.make(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.NO_AUTHORITY));
			return;
		}
		
	
		// ptype is parsed as base 16, so "1" is 1, "64" is case 100 and "69" is case 105. A null
		// or non-hex ptype throws NumberFormatException out of this method.
		int swit = Integer.parseInt(device.getPtype(), 16);
		switch (swit) {
		case 1://控制开关或插座
			Endpoint strEndPoint = device.getDeviceEndpoint();
			
			if(strEndPoint == null){
				ToastUtil.tips(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.DEVICE_POINT_FAILED));
				return;
			}
			// Toggle rule: status 0 sends "1", and any other status sends "0". Case 8 below uses
			// the same rule.
			if(strEndPoint.getIntStatus() == 0){
				NetWorkManage.NetWorkControldevice(device, null, "1");
			}else{
				NetWorkManage.NetWorkControldevice(device, null, "0");
			}
			break;
		case 2:// 窗帘
			// The curtain dialog is opened with type 0, its direct-control mode.
			if(device.getCtype().equals("2")){
				// 窗帘控制
				CurtainControl_2.getInstance().show(context, device,0);
			}else{
				// 窗帘控制
				CurtainControl.getInstance().show(context, device,0);
			}
			break;
		case 3://调光调色开关
			if(device.getDeviceEndpoint() == null){
				ToastUtil.tips(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.DEVICE_POINT_FAILED));
				return;
			}
			
			if(device.getCtype().equals("4")){
				RGBlight.getInstance().show(0, context, device);
			}else{
				LedControl.getInstance().show(0, context, device);
			}
			break;
		// This type only shows a toast chosen by ctype; nothing is sent.
		case 4:
			if(device.getCtype().equals("1")){
				ToastUtil.make(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.INFRARED_NO_TRANSFER));
			}else if(device.getCtype().equals("2")){
				ToastUtil.make(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.RF_NO_TRANSFER));
			}else{
				ToastUtil.make(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.AC_NO_TRANSFER));
			}
			break;
		case 8:// 普通开关
			Endpoint strEndP = device.getDeviceEndpoint();
			if(strEndP == null){
				ToastUtil.tips(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.DEVICE_POINT_FAILED));
				return;
			}
			if(strEndP.getIntStatus() == 0){
				NetWorkManage.NetWorkControldevice(device, null, "1");
			}else{
				NetWorkManage.NetWorkControldevice(device, null, "0");
				
			}
			break;
		case 9: //指纹锁
			Endpoint strEndPoint9 = device.getDeviceEndpoint();
			if(strEndPoint9 == null){
				ToastUtil.tips(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.DEVICE_POINT_FAILED));
				return;
			}
			
			//直接显示密码输入
			LockControl.getInstance().showPwdInput(device,context);
			break;
		case 100:
			// Any ctype other than "1", "2" or "3" falls through with no action and no message.
			if (device.getCtype().equals("1")) {//tv
				TVInfraredControl.getInstance().showControl(device.getId(),context,roomid);
			} else if(device.getCtype().equals("2")){//空调
				AcDevControl.getInstance().showAcControl(0, context, device);
			}else if(device.getCtype().equals("3")){//机顶盒
				STBInfraredControl.getInstance().showControl(device.getId(),context,roomid);
			}
			break;
		case 105:
			if(device.getCtype().equals("1")){
				// Not learned: mac (the bound transmitter) or f2 (the learned code) is missing. Then
				// the study dialog opens instead of sending.
				if(device.getMac() == null || device.getMac().equals("") || device.getF2() == null || device.getF2().equals("")){
					ToastUtil.tips("还没学习，不能控制！");
					RFSwitchControl.getInstance().showStudy(device,context);
				}else {
					RFSwitchControl.getInstance().networkSendRF(device);
				}
				
			}else if(device.getCtype().equals("2")){
				String PackageName = "com.yf.cnwise";
				String ActivityName = "com.yf.cnwise.MainActivity";
				// Starts another app's activity by explicit component. If that app is not
				// installed, startActivity throws, and the catch shows the NO_PLAYER toast
				// instead.
				ComponentName componetName = new ComponentName(PackageName , ActivityName );
				try{
					Intent startint = new Intent();
					startint.setComponent(componetName);
				
					SmartHomeApplication.getInstance().getCurrentActivity().startActivity(startint);
				}catch(Exception e){
					ToastUtil.tips(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.NO_PLAYER));
				}
			}
			break;
			
		default:
			// Unknown types show the raw ptype string after the message, for example "...:0a".
			ToastUtil.tips(SmartHomeApplication.getInstance().getApplicationContext().getString(R.string.NOT_IDENTIFIED_DEVICE)+":"+device.getPtype());
			return;
		}
	}
	
}
