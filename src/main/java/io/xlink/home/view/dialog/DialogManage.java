/*
 * Static helpers that build a CustomDialog from a layout and theme, show it and return it so
 * callers can wire up its views. Each call creates a new dialog and stores it in a static field,
 * replacing the earlier reference. Most use Constant.sw1 and Constant.sh1 as the size. editDevice
 * adapts its header to MainActivity.isPort, and addDevice shows or hides a hint based on the
 * device list.
 */
package io.xlink.home.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.model.Constant;

public class DialogManage {
	
	private static CustomDialog cameraSettingDialog;
	private static CustomDialog lockpwdDialog;
	private static CustomDialog addDeviceDialog;
	private static CustomDialog controlDialog;
	private static CustomDialog editDevice;
	private static CustomDialog cameraloginDialog;
	static TextView fill_dialog_title;//设备填写设置栏目名称
	static TextView edit_device_title;//设备编辑
	private static CustomDialog addpushuser;
	private static CustomDialog repeatDate;
	private static CustomDialog addSmarttime;
	private static CustomDialog stDialog;
	public static CustomDialog addNewsDeviceDialog;
	public static Switch switch_light;
	public static SeekBar light_bar;
	public static TextView title_tv;
	public static TextView plan_tv;
	
	
	public static CustomDialog cameraSetting(Context context){
		// Constant.sw1 and Constant.sh1 supply the width and height passed to the dialog.
		cameraSettingDialog=new CustomDialog(context, Constant.sw1, Constant.sh1,R.layout.dialog_camerasetting, R.style.Theme_dialog);
		cameraSettingDialog.show();
		return cameraSettingDialog;
	}
	public static CustomDialog addpushuser(Context context){
		addpushuser=new CustomDialog(context, Constant.sw1, Constant.sh1, R.layout.dialog_addpushuser, R.style.Theme_dialog);
		addpushuser.show();
		return addpushuser;
	}
	
	public static CustomDialog editDevice(Context context){
		editDevice = new CustomDialog(context, Constant.sw1, Constant.sh1, R.layout.edit_device, R.style.Theme_dialog);
		editDevice.show();
		// In portrait the included header gets the title and its back button dismisses the dialog;
		// otherwise that header is hidden and a separate title view gets the text.
		if(MainActivity.isPort){
			fill_dialog_title=(TextView) editDevice.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText("设备编辑");
			editDevice.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editDevice.dismiss();
				}
			});
		}else{
			editDevice.findViewById(R.id.edit_device_inclu).setVisibility(View.GONE);
			edit_device_title=(TextView) editDevice.findViewById(R.id.edit_device_title);
			edit_device_title.setText("设备编辑");
		}

		return editDevice;
	}
	
	
	
	public static CustomDialog lockpwdDialog(Context context){
		// Passes MATCH_PARENT for width and height instead of Constant.sw1 and Constant.sh1.
		lockpwdDialog=new CustomDialog(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.lockpwd, R.style.Theme_dialog);
		lockpwdDialog.show();
		return lockpwdDialog;
		
	}
	public static CustomDialog addDevice(Context context) {
		addDeviceDialog = new CustomDialog(context, Constant.sw1, Constant.sh1,
				R.layout.dialog_add_device, R.style.Theme_dialogw);

		addDeviceDialog.show();
		TextView tv_lin=(TextView) addDeviceDialog.findViewById(R.id.tv_lin);
		// tv_lin shows only when DeviceManage's getArrayDes list is empty: a size of 0 shows it,
		// and a size of 3 hides it.
		if(DeviceManage.getInstance().getArrayDes().size()==0){
			tv_lin.setVisibility(View.VISIBLE);
		}else{
			tv_lin.setVisibility(View.GONE);
		}
		return addDeviceDialog;
	}
	
	

}
