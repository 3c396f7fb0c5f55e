/*
 * Fragment that lets the signed-in user change a six-character password and reports the server's
 * answer in toasts. The confirm button reads both edit fields, checks their length, and sends a
 * "user.chpwd" request through XlinkAgent. The request's listener shows a toast for success, for a
 * wrong old password, or for a timeout. The cancel button swaps in a PersonnelMsg fragment, either
 * through MainActivity in portrait mode or into the right-hand container of this fragment's child
 * manager.
 */
package io.xlink.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import org.json.JSONException;

public class ReworkPassword extends BaseFragment implements View.OnClickListener{
	EditText oldpsw,newpsw;
	TextView sure_btn,cancel_btn;
	/**
	 * Created on the first cancel click and reused for every later one.
	 */
	PersonnelMsg pm;
	/**
	 * Static, so it is shared by every instance and is overwritten by whichever instance ran
	 * onCreate last.
	 */
	public static FragmentManager fm;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("Reworkpassword", "onAttach");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Reworkpassword", "onDestroy");
		super.onPause();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		fm = getFragmentManager();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied against the container.
		View view = inflater.inflate(R.layout.rework_password, null);
		initWidgets(view);
		return view;
	}
	/**
	 * Must run before any click reaches chpwd, since chpwd reads oldpsw and newpsw, which are set
	 * here.
	 */
	private void initWidgets(View view) {
		view.findViewById(R.id.sure_btn).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		oldpsw=(EditText) view.findViewById(R.id.oldpsw_et);
		newpsw=(EditText) view.findViewById(R.id.newpsw_et);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sure_btn:
			chpwd();
			break;
		case R.id.cancel_btn:
			if (pm==null) {
				pm=new PersonnelMsg();
			}
			// MainActivity.isPort is a static flag, checked at click time, that chooses how the
			// fragment is swapped.
			if(MainActivity.isPort){
				((MainActivity) getActivity()).replaceFragment(pm,false,"pm");
			}else{
				// Child fragment transactions look up layout_rightcontent inside this fragment's
				// own view, not the activity's.
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.layout_rightcontent, pm);
				ft.commit();
			}
			break;
		}
	}
	public void chpwd(){
		String newpwde=newpsw.getText().toString();
		String oldpwde=oldpsw.getText().toString();
		// Both fields must be exactly six characters; for example, an old password of "12345"
		// shows the six-digit toast and nothing is sent.
		if("" == newpwde||newpwde.length() != 6||"" == oldpwde||oldpwde.length() != 6){
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RP_6BIT_INPUT));
		}else{
			HashMap<String, Object> getR = new HashMap<String, Object>();
			getR.put("type", "user.chpwd");
			// The uid is the "user_name" value stored in SharedPreferences.
			getR.put("uid", SharedPreferencesUtil.queryValue("user_name"));
			getR.put("newpwd", newpwde);
			getR.put("oldpwd", oldpwde);
			// The send is asynchronous, so chpwd returns at once and the listener methods report
			// the outcome later.
			XlinkAgent.sendTask(new SendTask(getR, new XlinkPacketListener() {
				
				@Override
				public void onTimeout() {
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.pppp_status_connect_timeout));
				}
				
				@Override
				public void onReceive(String info) {
					try {
						PacketParse parse = new PacketParse(info);
						// ret 0 with a matching type means success and ret -1 means the old
						// password was rejected; any other ret shows no message.
						if(parse.getRet()==0 && parse.getType().equals("user.chpwd")){
							Log.i("Reworkpassword", "用户密码修改成功！");
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity()
									.getString(R.string.RP_USERPW_SUCCEED));
						}
						if(parse.getRet()==-1 && parse.getType().equals("user.chpwd")){
							Log.i("Reworkpassword", "原密码错误！");
							ToastUtil.make(SmartHomeApplication
									.getInstance()
									.getCurrentActivity()
									.getString(R.string.RP_OLDPW_ERROR));
						}
					} catch (JSONException e) {
						// A reply that fails to parse only prints a stack trace, and the user sees
						// no toast.
						e.printStackTrace();
					}
				}
			}));
		}
	}
}
