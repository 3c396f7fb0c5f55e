/*
 * Login screen that either waits for saved credentials to log in on their own or takes typed ones
 * and starts the login service through ServiceManage. Static view references and the static
 * instance let other code switch between the loading background and the form, update the tip text,
 * and move to MainActivity. activity_type tracks the lifecycle (1 create, 2 resume, 3 pause, 4
 * destroy) and guards those static calls. When XTUtils.checkAPP() holds, an external server
 * activity is launched first, and login starts only when its broadcast arrives.
 */
package io.xlink.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.control.ScanSetting;
import io.xlink.home.model.Constant;
import io.xlink.home.model.ReaderServicePacket;
import io.xlink.home.model.ServiceManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.util.XTUtils;
import io.xlink.net.MyLog;
import io.xlink.net.XlinkAgent;

public class NewLoginActivity extends Activity implements View.OnClickListener{
	public final static String tag="NewsLoginActivity";
	
	/**
	 * Values matched against type in onCreate to choose the dialog shown.
	 */
	public final static int User_delete=2;
	public final static int pw_updata=3;
	public final static int logins=4;
	EditText edit_user;
	EditText edit_pw;
	public static NewLoginActivity instance=null;
	
	public static boolean isPort = false;
	public static int type=-1;//2-用户已删除,3-密码已修改,4-用户已在别处登录
	public static int activity_type=-1;//1-create 2-resume 3-pause 4-destroy
	public static boolean isRepeatConnect =false;
	/**
	 * When false, onCreate skips automatic login, and onResume neither jumps to MainActivity nor
	 * starts the service.
	 */
	public static boolean isAutomaticLogin =true;
	
	public static int sw1, sh1, sw2, sh2;
	public int screenWidth, screenheight;

		 // 获取屏幕的宽高
		void getWidth_Height() {
			// Stores 75% and 65% of the screen size in Constant; for a 1280x800 screen, sw1
			// becomes 960 and sw2 becomes 832. In portrait, sw1 and sh1 become MATCH_PARENT.
			if(sw1==0){
				// 获取屏幕的宽高
				Resources resources = this.getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Constant.sw1 = (int) (dm.widthPixels * 0.75);
				Constant.sh1 = (int) (dm.heightPixels * 0.75);
				Constant.sw2 = (int) (dm.widthPixels * 0.65);
				Constant.sh2 = (int) (dm.heightPixels * 0.65);
				if(isPort){
					Constant.sw1=ViewGroup.LayoutParams.MATCH_PARENT;
					Constant.sh1=ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}
		}
	
	
	
	 
	
	private String name;
	private String pw;
	public AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			MyLog.e(tag, "onCreate");
			setContentView(R.layout.user_aty);
			// Other orientation values leave isPort as it was.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    	isPort=true;
			}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				isPort=false;
			}
			activity_type=1;
		instance=this;
		SmartHomeApplication.getInstance().setCurrentActivity(this);
			// Must come before the check below, since it loads name and pw from saved preferences.
			initView();	 			
			// A type other than the three codes shows no dialog and leaves the form as it is. User
			// deleted clears the fields and the stored name and pw; a changed password clears only
			// the password box.
			if(name.equals("")||pw.equals("")||!isAutomaticLogin){
				switch (type) {
				case User_delete:
					showDialog(getString(R.string.CURRENT_USER_DELETED));//用户已被删除
					name = "";
					pw = "";
					edit_user.setText("");
					edit_pw.setText("");
					break;
				case pw_updata:
					showDialog(getString(R.string.CURRENT_USER_CHANGEPW));//密码已被修改；
					edit_pw.setText("");
					break;

				case logins:
					//用户已在别处登陆；
					showDialog(getString(R.string.CURRENT_USER_LOGOHTER));
					break;
				}
			
			}else if(XTUtils.checkAPP()){
				tips.setText(getString(R.string.STARTING_SERVICE));//客户端启动中；
				registerBoradcastReceiver();	 
			}else{
				startService();	 
			}
	}
	 
	/**
	 * The dialog cannot be cancelled, and its only button exits the app through MainActivity.exit.
	 */
	public void showDialog(String str){
		builder = new AlertDialog.Builder(this );
		builder.setCancelable(false);
		builder.setMessage(str);
		builder.setTitle(getString(R.string.TIPS));//提示
		builder.setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.exit();
			}
		});
		builder.create().show();	
	}

	private static TextView tips;
	/**
	 * Does nothing when no login screen is bound. A null info is shown as the text "null".
	 */
	public static void setTipsInfo(String info){
		if(tips!=null){
			tips.setText(info+"");
			MyLog.e("", "界面状态:"+info);
		}
	}
	static RelativeLayout login_back_re;
	static RelativeLayout login_re;
	static TextView setting_ip;
	/**
	 * Shows the form and the IP setting and hides the loading background. It is skipped after
	 * onDestroy or before initView has bound the views.
	 */
	public static void background_gone(){
		if(activity_type!=4){
			if(login_back_re!=null){
				MyLog.e("LoginActivity", ":登录界面显示");
				login_back_re.setVisibility(View.GONE);
				setting_ip.setVisibility(View.VISIBLE);
				login_re.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	public static void background_visible(){
		if(activity_type!=4){
			if(login_back_re!=null){
				MyLog.e("LoginActivity", ":加载数据背景显示");
				login_back_re.setVisibility(View.VISIBLE);
				setting_ip.setVisibility(View.GONE);
				login_re.setVisibility(View.GONE);
			}
		}
	}
	
	
	 

	/**
	 * Binds the views into static fields for the static helpers and fills the boxes with the saved
	 * name and password.
	 */
	private void initView() {
		MyLog.e("LoginActivity", "onCreate");
		getWidth_Height();
		edit_user = (EditText) findViewById(R.id.login_ednm);
		edit_pw = (EditText) findViewById(R.id.login_edpw);
		tips=(TextView) findViewById(R.id.tips);
		findViewById(R.id.login_but).setOnClickListener(this);
		setting_ip=(TextView) findViewById(R.id.setting_ip);		
		setting_ip.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		login_back_re=(RelativeLayout) findViewById(R.id.login_back_re);
		login_re=(RelativeLayout) findViewById(R.id.login_re);
		/*登录时的默认用户名和密码*/
		name= SharedPreferencesUtil.queryValue("user_name");
		pw= SharedPreferencesUtil.queryValue("user_pw");
		edit_user.setText(name);
		edit_pw.setText(pw);
		 
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReaderServicePacket.getInstance().addListener();
		MyLog.e(tag, "onResume"+name+isAutomaticLogin+!XlinkAgent.isServiceConnected());
		activity_type=2;
		// activity_type 2 is the state IntintMain requires. A session that is already logged in
		// skips the form and goes to MainActivity.
		if(XlinkAgent.isLogin()&&isAutomaticLogin){
			MyLog.e(tag, "onResume 发现登录过..跳转到main");
			finish();
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
		}else if(isAutomaticLogin&&!XlinkAgent.isLogin()&&!name.equals("")&&!pw.equals("")){
			ServiceManage.getInstance().startSevrice();
		}
	 
	 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId())
		 {
				// 退出
				case R.id.action_settings:
					MainActivity.exit();
					break;
			
		 }
		return false;
	}

	/**
	 * Switches to the loading view and tip first, then passes the current name and pw before
	 * starting.
	 */
	private void startService(){
		background_visible();
		setTipsInfo(getString(R.string.CONNETING));//连接登录服务器中...
		ServiceManage.getInstance().setUserAndPw(name, pw);
		ServiceManage.getInstance().startSevrice();
	}
	
 
 	/**
 	 * If launching the external activity fails, the error is only logged and the receiver is still
 	 * registered. The action string must match the sender's exactly.
 	 */
 	private void registerBoradcastReceiver() {
		ComponentName componetName = new ComponentName(
				"io.xlink.server","io.xlink.server.MyActivity");
		try {
			Intent startint = new Intent();
			startint.setComponent(componetName);

			this.startActivity(startint);
			Log.e("Xlink","启动客户端");
			setTipsInfo(getString(R.string.STARTING_SERVICE));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Xlink","启动服务端失败");
		}
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("io.xink.service.succeed");
	 	// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}
 	
 	
 	/**
 	 * Each broadcast starts the service again with the current name and pw.
 	 */
 	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.e(tag, "收到xlink server 广播。");
			startService();
			
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK passes the scan text to ScanSetting.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			ScanSetting.getInstance().setScanResult(data.getStringExtra("SCAN_RESULT"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		activity_type=3;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity_type=4;
		MyLog.e(tag, "onDestroy");
		instance=null;
		// Static views are cleared only if they belong to this activity, since a newer login
		// screen may already have replaced them.
		if(login_back_re!=null&&login_back_re.getContext()==this){
			login_back_re=null;
			login_re=null;
			setting_ip=null;
		}
		if(tips!=null&&tips.getContext()==this){
			tips=null;
		}
		// The receiver is registered only on the external-app path; unregistering it otherwise
		// throws, which is swallowed.
		try{
			unregisterReceiver(receiver);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Moves to MainActivity only while this screen is resumed and bound; instance is cleared, so a
	 * second call does nothing.
	 */
	public static void IntintMain(){
		if(activity_type==2){
			if(instance!=null){
				instance.finish();
				MyLog.e(tag, "跳转到主界面");
				instance.startActivity(new Intent(instance, MainActivity.class));
				instance=null;
			}else{
				MyLog.e(tag, "instance==null 不跳转Main界面");
			}
		}else{
			MyLog.e(tag, "activity_type==2 不跳转Main界面");
		}
	}
  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			background_gone();
			break;
			case R.id.login_but:
				String host=SmartHomeApplication.IP;
				String channelId=SmartHomeApplication.channelId;
				// Login needs a server IP or a channel id; only both empty is refused.
				if(host.equals("")&&channelId.equals("")){
					ToastUtil.tips(getString(R.string.CONFIG_IP_ID));//请你先设置IP,或者ID
				}else {
					// Trimmed, so input made only of spaces counts as empty.
					name = edit_user.getText().toString().trim();
					pw = edit_pw.getText().toString().trim();
					if (name.equals("") || name == null) {
						ToastUtil.tips(getString(R.string.USERNAME_EMPTY));//用户名不能为空！
					} else if (pw.equals("") || pw == null) {
						ToastUtil.tips(getString(R.string.PW_EMPTY));//密码不能为空
					} else {
						startService();
					}
				}
				break;
			case R.id.setting_ip:
				ScanSetting.getInstance().show(this);
				break;
		}
		
	}

 

	
	 
}
