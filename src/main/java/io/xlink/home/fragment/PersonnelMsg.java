package io.xlink.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.MoreFramgment;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.manage.AlertManage;
import io.xlink.home.manage.CameraDevManage;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.HomeListManage;
import io.xlink.home.manage.PermissionManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.manage.SecurityManage;
import io.xlink.home.manage.TimingManage;
import io.xlink.home.manage.UserManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import object.p2pcamcommon.client.BridgeService;

import org.json.JSONException;

public class PersonnelMsg extends BaseFragment implements  View.OnClickListener{

	private TextView company_tv;
	RelativeLayout  reworkpsw_rl;
	TextView fill_dialog_title;
	public static FragmentManager fm;
	TextView pmsgBack;
	EditText oldpsw_et,newpsw_et,qd_newpsw_et;
	CustomDialog editPWDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is a static field, so it holds the manager of the most recently created instance.
		fm = getFragmentManager();
		MoreFramgment.isMoreChildFg=true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personnel_msg, null);
		initWidgets(view);
		return view;
	}
	private void initWidgets(View view) {
		company_tv = (TextView) view.findViewById(R.id.company_tv);
		company_tv.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_USER)+"\uff1a"+SharedPreferencesUtil.queryValue("user_name"));
		reworkpsw_rl = (RelativeLayout) view.findViewById(R.id.reworkpsw_rl);
		reworkpsw_rl.setOnClickListener(this);
		view.findViewById(R.id.popupwindow_btn).setOnClickListener(this);
		view.findViewById(R.id.popupwindow_logout).setOnClickListener(this);
		fill_dialog_title = (TextView) view.findViewById(R.id.fill_dialog_title);
		// Portrait uses the included title bar with its back button. Landscape hides that bar
		// instead.
		if (MainActivity.isPort) {
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_PERSON_INFO));
			view.findViewById(R.id.fill_dialog_back).setOnClickListener(this);
			view.findViewById(R.id.personnel_msg_title).setVisibility(View.GONE);
		}else {
			view.findViewById(R.id.personnel_msg_inclu).setVisibility(View.GONE);
		}
	}
	
	
	 
	/**
	 * This clears every manager singleton's cached data. Logout calls it after the logout request
	 * is queued.
	 */
	public static void delete() {
		DeviceManage.getInstance().clear();
		RoomManage.getInstance().clear();
		HomeListManage.getInstance().clear();
		ScenesManage.getInstance().clear();
		UserManage.getInstance().clear();
		PermissionManage.getInstance().clear();
		SecurityManage.getInstance().clear();
		TimingManage.getInstance().clear();
		CameraDevManage.getInstance().clear();
		UserManage.getInstance().clear();
		AlertManage.getInstance().clear();
	}
	
	 public static void Logout(Activity activity) {
		// Nothing happens when no user name is stored (null or empty).
		if (SharedPreferencesUtil.queryValue("user_name")==null||SharedPreferencesUtil.queryValue("user_name").equals("")) {
			return;
		}
		activity.startActivity(new Intent(activity,NewLoginActivity.class));
		activity.finish();
		NewLoginActivity.isAutomaticLogin=false;
		// The next login builds the main screen afresh, on the Home tab, as after the menu's logout.
		MainActivity.isInit=false;
		MainActivity.Current_Framgent=-1;
		Intent inte=new Intent(activity,BridgeService.class);
		activity.stopService(inte);
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("type", "user.logout");
		// "user_name" is still readable here because only "user_role" is removed from the
		// preferences.
		map.put("uid", SharedPreferencesUtil.queryValue("user_name"));
		SendTask sk=new SendTask(map);
		XlinkAgent.sendTask(sk);
		SharedPreferencesUtil.deleteValue("user_role");
		delete();
		XlinkAgent.systemShutdown();
		ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.logout_succeed));
	}

	private void addUserpop() {
		// A new dialog is built on each open, and the edit fields are rebound to the latest one.
		editPWDialog = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.rework_password, R.style.Theme_dialog);
		editPWDialog.show();
		oldpsw_et = (EditText) editPWDialog.findViewById(R.id.oldpsw_et);
		newpsw_et = (EditText) editPWDialog.findViewById(R.id.newpsw_et);
		qd_newpsw_et = (EditText) editPWDialog.findViewById(R.id.qd_newpsw_et);
		editPWDialog.findViewById(R.id.sure_btn).setOnClickListener(this);
		editPWDialog.findViewById(R.id.cancel_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// editPWDialog is set only in addUserpop.
			if (editPWDialog!=null) {
				editPWDialog.dismiss();
			}
			break;
		case R.id.fill_dialog_back:
			MoreFramgment.ismenu=false;
			((MainActivity)getActivity()).replaceFragment(MainActivity.moreFramgent,false,"more");
			break;
		case R.id.reworkpsw_rl:
			addUserpop();
			break;
		case R.id.popupwindow_btn:
			Logout(getActivity());
			break;
		case R.id.popupwindow_logout:
			((MainActivity) getActivity()).exitDialog();
			break;
		case R.id.sure_btn:
			String oldpw = oldpsw_et.getText().toString();
			// This is final because the reply listener below captures it and saves it on success.
			final String newpw = newpsw_et.getText().toString();
			String qd_newpw = qd_newpsw_et.getText().toString();
			// The checks run in this order: minimum length, then confirmation match, then old
			// password, then unchanged password. Only the field that failed is cleared, and the
			// dialog stays open.
			if (newpw.length() < 4) {
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PM_5BIT_PW));
				return;
			}
			if (!newpw.equals(qd_newpw)) {
				qd_newpsw_et.setText("");
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.differentpassword));
				return;
			}
			// An empty old password is rejected even when the stored "user_pw" is also empty. The
			// local copy is the only check made before the request is sent.
			if (!oldpw.equals(SharedPreferencesUtil.queryValue("user_pw"))||oldpw.length()==0) {
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.old_pwd_error));
				oldpsw_et.setText("");
				return;
			}
			// Reusing the old password closes the dialog without sending anything to the server.
			if (oldpw.equals(newpw)) {
				editPWDialog.dismiss();
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_NOT_CHANGE_PW));
				return;
			}else {
				// The dialog is dismissed before the request goes out, so the result is reported
				// only through a toast.
				editPWDialog.dismiss();
				 HashMap<String, Object> getR=new HashMap<String, Object>();
			     getR.put("type", "user.chpwd");
			     getR.put("uid", SharedPreferencesUtil.queryValue("user_name"));
			     getR.put("newpwd", newpw);
			     getR.put("oldpwd", oldpw);
	    		 XlinkAgent.sendTask(new SendTask(getR, new XlinkPacketListener() {
					
					@Override
					public void onTimeout() {
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.pppp_status_connect_timeout));
					}
					
					@Override
					public void onReceive(String packet) {
						 PacketParse pp=null;
							try {
								pp = new PacketParse(packet);
								// The stored password is replaced only when the reply's ret is 0.
								// Any other value, or a parse error, keeps the old stored value,
								// so the next local check still expects it.
								if (pp.getRet()==0) {
				    				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.modify_success));
				    				SharedPreferencesUtil.keepShared("user_pw", newpw);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				}));
			}
			break;
		default:
			break;
		}
	}
}
