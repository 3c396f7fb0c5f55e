/*
 * Hosts the app's main tabbed screen: four tab headers (home, room, security, more) swap fragments
 * into one frame, the back key drives a press-counting exit path, and a static handler saves
 * weather results. Much state is static so it outlives one instance: the selected tab, the init
 * flag, the view references, and This, which static helpers such as IntinLogin, setTips, TopGoge
 * and exit use. onCreate picks the saved tab or home and shows it through initFramgent, which
 * calls replaceFragment. onResume restarts the connection service when the user is not logged in.
 * exit tears down listeners, services and notifications, then ends the process or hands off to a
 * background service.
 */
package io.xlink.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import io.xlink.home.R;
import io.xlink.home.adapter.RoomDeviceListAdapter;
import io.xlink.home.fragment.PersonnelMsg;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.manage.AlertManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.Weather;
import io.xlink.home.model.Constant;
import io.xlink.home.model.ReaderServicePacket;
import io.xlink.home.model.SecurityBoot;
import io.xlink.home.model.SecurityBootService;
import io.xlink.home.model.ServiceManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.model.WeatherManage;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.MyLog;
import io.xlink.net.XlinkAgent;

import java.util.HashMap;

import object.p2pcamcommon.client.BridgeService;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnClickListener,
		IBtnCallListener {
	/**
	 * Static handle to the live instance; set in onCreate and cleared in onDestroy and IntinLogin,
	 * so static callers must check it for null.
	 */
	public static Activity This;
	public static boolean isPort = false;
	public static View layoutview;
	private HomeFramgent homeFramgent;
	private RoomFramgent roomFramgent;
	private CameraFramgent securityFramgent;
	public static MoreFramgment moreFramgent;
	LinearLayout title_home, title_room, title_security, title_more;
	private static TextView item_num,main_top_tips;
	public static IBtnCallListener listener;
	FrameLayout layout;
	private FragmentManager manager;
	public static boolean isCurrentActivity = false;
	CustomDialog alertUserDialog;
	private View view;
	private int temp1;
	private int temp2;
	String id = "";
	public static boolean manualLogout=false;
	/**
	 * Back-press window in milliseconds; touchTime holds the start of the current window and count
	 * the presses inside it.
	 */
	static long waitTime = 2500;
	static long touchTime = 0;
	static int count=0;
	/**
	 * Lifecycle marker written by this class: 1 after onCreate, 2 in onResume, 3 in onPause, 4 in
	 * onDestroy, -1 before any of them.
	 */
	public static int   activity_type=-1;
	/**
	 * Static guard so the first tab is attached only once per session; exit, logout and each back
	 * press reset it to false.
	 */
	public static boolean isInit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed (true), so the framework's default back handling never
		// runs here; only the first ACTION_DOWN of a press (repeat count 0) is counted, so holding
		// the key is not counted again.
		boolean b=false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: // 表示按的是返回键，我这里是做的监听返回键。
			b=true;
	    	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
	    		exitApp();//退出应用程序响应方法
			}
			break;

		default:
			b=super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	static boolean IsExit = false;
	/**
	 * Resource id of the selected tab header, or -1 for none; being static, it survives recreation
	 * and onCreate reopens that tab.
	 */
	public static int Current_Framgent = -1;
	/**
	 * touchTime moves only when a window opens, so the 2500 ms is measured from the first press.
	 * Example: presses at 0, 1000 and 2000 ms give count 1, 2, 3, and the third opens the exit
	 * dialog; a press at 3000 ms opens a new window with count 1. On the first press, if a child
	 * page of the more tab is showing, the more fragment replaces it.
	 */
	public void exitApp(){
		isInit=false;
		long currentTime = System.currentTimeMillis();
		if ((currentTime - touchTime) >= waitTime) {
			touchTime = currentTime;
			count=0;
			count++;
			if(count ==1&& MoreFramgment.isMoreChildFg&&MoreFramgment.isMoreFg ){
				MoreFramgment.ismenu=false;
				replaceFragment(moreFramgent, false, "more");
				MoreFramgment.isMoreChildFg=false;
			}
			
			
		}else{
			count++;
			if(count==3){
				
				exitDialog();
			}
		} 
	}
	
	private final String TAG = "MainActivity";
	public MainActivity() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    CheckBox isaccept;
	/**
	 * Builds a new dialog on each call. Confirm turns off repeat connecting and runs the static
	 * exit; cancel only dismisses. The checkbox starts from SecurityBoot.getBackstage and writes
	 * each change back, and exit later reads that same flag.
	 */
	public void exitDialog() {
		alertUserDialog = new CustomDialog(MainActivity.this,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				R.layout.alertuser_dialog, R.style.Theme_dialog);
		isaccept = (CheckBox) alertUserDialog.findViewById(R.id.isaccept_cb);
		alertUserDialog.findViewById(R.id.confirm_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertUserDialog.dismiss();
						NewLoginActivity.isRepeatConnect=false;
						exit();
						
					}
				});
		alertUserDialog.findViewById(R.id.cancel_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertUserDialog.dismiss();
					}
				});
		isaccept.setChecked(SecurityBoot.getBackstage());
		isaccept.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SecurityBoot.setBackstage(isChecked);
			}
		});
		alertUserDialog.show();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			NewLoginActivity.isRepeatConnect=false;
			exitDialog();
			break;
		case R.id.user_logut:
			isInit=false;
			Current_Framgent=-1;
			NewLoginActivity.isRepeatConnect=false;
			PersonnelMsg.Logout(this);
			break;
		default:
			break;
		}

		// Always returns false, including for the two items handled here.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Orientation goes to shared preferences, not to the Bundle, so it is kept even when the
		// system does not restore a saved state.
		SharedPreferencesUtil.keepShared("isPort",isPort);
		MyLog.e(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Finishes the tracked instance, opens the login screen from it and turns off automatic login;
	 * if no instance is tracked, it only logs.
	 */
	public static void IntinLogin() {
		if (MainActivity.This != null) {
			This.finish();
			This.startActivity(new Intent(This,NewLoginActivity.class));
			MainActivity.This = null;
			MyLog.e("Main界面", "main界面 跳转登录界面");
			NewLoginActivity.isAutomaticLogin=false;
		} else {
			MyLog.e("Main界面", "This==null不去跳转到登录界面");
		}

	}

	

	@Override
	protected void onResume() {
		activity_type=2;
		super.onResume();
		// Refreshes isPort and the dialog size constants each time the screen returns, since
		// rotation may have changed them.
		getWidth_Height();
		SmartHomeApplication.getInstance().setCurrentActivity(this);
		MyLog.e(TAG, "onResume");
		
        // The top banner shows only when the service has not flagged a disconnect and the agent is
        // not logged in; then the service is restarted with the stored user name and password.
        if(!ServiceManage.getInstance().onDisconnected && !XlinkAgent.isLogin()){
        	main_top_linear.setVisibility(View.VISIBLE);
        	ServiceManage.getInstance().setUserAndPw(SharedPreferencesUtil.queryValue("user_name"), SharedPreferencesUtil.queryValue("user_pw"));
        	ServiceManage.getInstance().startSevrice();
        }else{
        	main_top_linear.setVisibility(View.GONE);
        }
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activity_type=3;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any view exists, so it uses only getString and
		// this as a Context.
		if (XlinkAgent.isServiceConnected()) {
			ServiceManage.getInstance().notficat(getString(R.string.LOGIN_SERVICES_SUCCESSFULLY),this);
		} else {
			ServiceManage.getInstance().notficat(getString(R.string.DISCONNET_SUCCESSFULLY),this);
		}
		super.onCreate(savedInstanceState);
		MyLog.e(TAG, "onCreate");
		
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			isPort=true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);		
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			isPort=false;
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		}
		activity_type=1;
		manager = getSupportFragmentManager();
        manualLogout=false;
		listener = this;
		isCurrentActivity = true;

		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);

		MainActivity.This = this;
		Log.e("MainActivity", "onCreate");
		layout = (FrameLayout) findViewById(R.id.frame_content);

		title_home = (LinearLayout) findViewById(R.id.home_ll);
		title_home.setOnClickListener(this);
		title_room = (LinearLayout) findViewById(R.id.room_ll);
		title_room.setOnClickListener(this);
		title_security = (LinearLayout) findViewById(R.id.security_ll);
		title_security.setOnClickListener(this);
		title_more = (LinearLayout) findViewById(R.id.more_ll);
		title_more.setOnClickListener(this);
		item_num = (TextView) findViewById(R.id.item_num);
		main_top_linear=(LinearLayout)findViewById(R.id.main_top_linear);
		main_top_tips=(TextView)findViewById(R.id.main_top_tips);
		// Tapping the banner calls startSevrice again, which serves as a manual retry.
		main_top_linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceManage.getInstance().startSevrice();
				
			}
		});
		
		// Seeds the badge from the current alert count; transfermsg keeps it updated afterwards.
		if (AlertManage.getInstance().getAll()>0) {
			item_num.setVisibility(View.VISIBLE);
			item_num.setText(AlertManage.getInstance().getAll()+"");
		}else{
			item_num.setVisibility(View.GONE);
		}
		// With no saved tab, home is the default; otherwise the tab kept in the static field is
		// highlighted and recorded in view.
		if (Current_Framgent == -1) {
			Current_Framgent = R.id.home_ll;
		}
		InitWeather();
		switch (Current_Framgent) {
		case R.id.home_ll:
			title_home.setSelected(true);
			view = title_home;

			break;
		case R.id.room_ll:
			title_room.setSelected(true);
			view = title_room;
			break;
		case R.id.security_ll:
			title_security.setSelected(true);
			view = title_security;
			break;
		case R.id.more_ll:
			title_more.setSelected(true);
			view = title_more;
			// In landscape the more tab's fragment is attached here even when isInit is already
			// true, so the fragment is restored after rotation.
			if (!isPort)
				initFramgent(Current_Framgent);
			break;
		}
		if (!isInit) {
			initFramgent(Current_Framgent);
			isInit=true;
		}
	}

	/**
	 * Records id as the current tab, clears the old header's highlight and highlights the new one.
	 * Each tab fragment is created on first use and reused on later visits, so its state is kept.
	 * An id that matches no case still becomes Current_Framgent but attaches nothing.
	 */
	private void initFramgent(int id) {

		Log.e(TAG, "fragment id" + id);
		Current_Framgent = id;
		if (view != null)
			view.setSelected(false);
		switch (Current_Framgent) {
		case R.id.home_ll:
			if (homeFramgent == null) {
				homeFramgent = new HomeFramgent();
				replaceFragment(homeFramgent, true, "home");
			} else {
				replaceFragment(homeFramgent, false, "home");
			}

			title_home.setSelected(true);
			view = title_home;
			break;
		case R.id.room_ll:
			if (roomFramgent == null) {
				roomFramgent = new RoomFramgent();
				replaceFragment(roomFramgent, true, "room");
			} else {
				replaceFragment(roomFramgent, false, "room");
			}

			title_room.setSelected(true);
			view = title_room;
			break;
		case R.id.security_ll:
			if (securityFramgent == null) {
				securityFramgent = new CameraFramgent();
				replaceFragment(securityFramgent, true, "security");
			} else {
				replaceFragment(securityFramgent, false, "security");
			}

			title_security.setSelected(true);
			view = title_security;
			break;
		case R.id.more_ll:
			MoreFramgment.ismenu = true;
			if (moreFramgent == null) {
				moreFramgent = new MoreFramgment();
				replaceFragment(moreFramgent, true, "more");
			} else {
				replaceFragment(moreFramgent, false, "more");
			}
			title_more.setSelected(true);
			view = title_more;
			// In portrait, if the more tab last showed a child page, that child replaces the more
			// list right away, so the tab reopens where the user left it.
			if (isPort&&MoreFramgment.Current_moreFramgent != -1&&MoreFramgment.isMoreChildFg ) {
				switch (MoreFramgment.Current_moreFramgent) {
				case R.id.more$EquipmentManage_ll:
					replaceFragment(MoreFramgment.em, false, "em");
					break;
				case R.id.more$AlertSetting_ll:
					replaceFragment(MoreFramgment.as, false, "as");
					break;
				case R.id.more$PurviewSetting_ll:
					replaceFragment(MoreFramgment.ps, false, "ps");
					break;
				case R.id.more$MachineMsg_ll:
					replaceFragment(MoreFramgment.lm, true, "lm");
					break;
				case R.id.more$PersonMsg_ll:
					replaceFragment(MoreFramgment.pm, false, "pm");
					break;
				case R.id.more$About_ll:
					replaceFragment(MoreFramgment.af, true, "af");
					break;

				}
			}
			break;
		}
	}
	
	static LinearLayout main_top_linear;
	private void InitWeather(){
		// Starts the weather fetch only when a network is present and it is not already running;
		// results come back through the static handler.
		if(WeatherManage.checkNetwork(this)&& !WeatherManage.isStart){
			WeatherManage.getInstance(handler).start();
		}
	}
	  @SuppressLint("HandlerLeak")
	  public static Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case WeatherManage.VIEW_UPDATE:
					Weather.getInstance().setWeather(false);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map=(HashMap<String, Object>) msg.obj;
					JSONObject data1=(JSONObject)map.get("data1");
					JSONObject data2=(JSONObject)map.get("data2");
					try {
						String weather = data1.getString("weather");
						String temp1 = data1.getString("temp1");
						String temp2 = data1.getString("temp2");
						String city = data1.getString("city");
						String temp = data2.getString("temp");
						
						SharedPreferencesUtil.keepShared("lasttemp1", temp1);
						SharedPreferencesUtil.keepShared("lasttemp2",temp2);
						SharedPreferencesUtil.keepShared("lastcity",city);
						SharedPreferencesUtil.keepShared("lastweather",weather);
						SharedPreferencesUtil.keepShared("lasttemp",temp);
						NetWorkManage.WeatherReceiver("outdoor");
						// The fetch time is stored only on success, in epoch milliseconds.
						SharedPreferencesUtil.keepShared("weather_time", System.currentTimeMillis());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case WeatherManage.VIEW_PM:
					// VIEW_PM carries one JSONObject whose "pm2_5" string is stored under "pm25",
					// followed by the same "outdoor" notification.
					JSONObject pm25Obj = (JSONObject)msg.obj;
					try {
						String pm2_5 = pm25Obj.getString("pm2_5");	
						System.out.println(pm2_5);
						SharedPreferencesUtil.keepShared("pm25",pm2_5);
						NetWorkManage.WeatherReceiver("outdoor");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}				
					break;
				default:
					break;
				}
			}
	  };
	  /**
	   * Static so service code can update the banner text; it does nothing while no view is
	   * attached.
	   */
	  public static void setTips(String tips){
		  if(main_top_tips!=null){			  
			  main_top_tips.setText(tips);
		  }
		  
	  }
	  /**
	   * viewtype is passed straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or
	   * GONE.
	   */
	  public static  void TopGoge(int viewtype){
			if(main_top_linear!=null){			  
				  main_top_linear.setVisibility(viewtype);
			  }
	  }
	/**
	 * Dialog sizes come from the screen size. Example: 1080×1920 gives sw1 810, sh1 1440, sw2 702,
	 * sh2 1248. In portrait, sw1 and sh1 then become MATCH_PARENT.
	 */
	public void getWidth_Height() {
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			isPort=true;
		}else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			isPort=false;
		}
		Resources resources = this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Constant.sw1 = (int) (dm.widthPixels * 0.75);
		Constant.sh1 = (int) (dm.heightPixels * 0.75);
		Constant.sw2 = (int) (dm.widthPixels * 0.65);
		Constant.sh2 = (int) (dm.heightPixels * 0.65);
		if (isPort) {
			Constant.sw1 = LayoutParams.MATCH_PARENT;
			Constant.sh1 = LayoutParams.MATCH_PARENT;
		}

	}

	/**
	 * Resets the static tab state so the next launch starts fresh, then detaches listeners, clears
	 * notifications, stops the weather task and the camera service, and sends logout when logged
	 * in. The rest needs a current activity: with the background option off, the agent exits and
	 * System.exit ends the process, so the lines after it never run; with it on,
	 * SecurityBootService is started, the activity is finished and background processes are
	 * killed.
	 */
	public static void exit() {
		isInit=false;
		Current_Framgent=-1;
		NewLoginActivity.activity_type=-1;
		NewLoginActivity.isAutomaticLogin=true;
		ServiceManage.getInstance().removEnetworkEventListener();
		ReaderServicePacket.getInstance().removeListener();
		if (ServiceManage.getInstance().mNotificationManager != null) {
			ServiceManage.getInstance().mNotificationManager.cancelAll();
		}
		WeatherManage.getInstance(handler).stop();
		Intent p2pservice = new Intent(
				"com.SmartHome2uCamera.mainservice").setPackage(SmartHomeApplication.getInstance().getPackageName());
		SmartHomeApplication.getInstance().stopService(p2pservice);

		MyLog.e("MainActivity", "``Exit---");
		
		
		IsExit = true;
		if (XlinkAgent.isLogin()) {
			XlinkAgent.sendLogoutTask(SharedPreferencesUtil.queryValue("user_name"));
		}
		manualLogout=true;
		Activity act = SmartHomeApplication.getInstance().getCurrentActivity();
		if (act != null) {
			Intent inte = new Intent(act, BridgeService.class);
			act.stopService(inte);
			if (!SecurityBoot.getBackstage()) {
				XlinkAgent.exit(act);
				System.exit(0);
			}else {
				Intent startInt=new Intent(act,SecurityBootService.class);
				act.startService(startInt);
			}
			act.finish();
			ActivityManager am = (ActivityManager) SmartHomeApplication.context
                    .getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(SmartHomeApplication.context
                    .getPackageName());
			Log.e("", "exit 执行完成");
		}

	}

	@Override
	protected void onDestroy() {
		activity_type=4;
		super.onDestroy();
		isCurrentActivity = false;
		MyLog.e(TAG, "onDestroy");
		// Drops the adapter's static list, so the next instance builds it again.
		if (RoomDeviceListAdapter.arrS != null) {
			RoomDeviceListAdapter.arrS.clear();
			RoomDeviceListAdapter.arrS=null;
		}
		// Clears static view references so they do not keep this destroyed instance alive.
		This = null;
		item_num=null;
		layoutview=null;
		// The banner views are cleared only if they belong to this instance, so a newer instance
		// that already assigned its own keeps them.
		if (main_top_linear != null && main_top_linear.getContext() == this) {
			main_top_linear=null;
			main_top_tips=null;
		}
		if (ServiceManage.getInstance().mNotificationManager != null) {
			ServiceManage.getInstance().mNotificationManager.cancelAll();
		}
	}

	/**
	 * Replaces whatever occupies frame_content with fragment under tag, with fade animations;
	 * commit only schedules the change, so the swap happens after this returns.
	 */
	public void replaceFragment(Fragment fragment, boolean isAdd, String tag) {
		Log.e(TAG, "切换fragment " + tag);
		// 每次替换的时候，都是使用Fragment的事务来添加fragment
		FragmentTransaction mFragmentTransaction = manager.beginTransaction();
		
		//设置动画
		mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// 调用事务的replace的方法来替换
		mFragmentTransaction.replace(R.id.frame_content, fragment, tag);

		mFragmentTransaction.commit();

	}

	@Override
	public void onClick(View v) {
		// The clicked view's id is the tab key; only the four tab headers register this listener.
		initFramgent(v.getId());
	}

	@Override
	public void transfermsg(String id, Object object) {
		// object must be an Integer count; any other type throws ClassCastException, and null
		// throws NullPointerException on unboxing. id is not read, and a count of 0 or less hides
		// the badge.
		int i = (Integer) object;
		if (item_num != null)
			if (i > 0) {
				item_num.setVisibility(View.VISIBLE);
				item_num.setText(i + "");
			} else {
				item_num.setVisibility(View.GONE);
			}
	}

}
