/*
 * Singleton that drives the server connection lifecycle. It starts the agent service, logs in with
 * the stored credentials, loads the initial data, shows status text on the login and main screens,
 * posts status notifications, and retries every 60 seconds after a drop. The path runs from
 * startSevrice to the agent, which calls networkEventListener.onConnected. That calls
 * NetWorkLogin, and a reply with ret 0 leads to initializeData, whose four list requests report to
 * the static handler. Shared state is kept in statics (user, pw, count, top_type) and in the
 * instance flags logining and onDisconnected.
 */
package io.xlink.home.model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.util.XTUtils;
import io.xlink.net.MyLog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.XlinkCode;
import io.xlink.net.listener.XlinkNetListener;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ServiceManage {
	public static String networkName;
	public static String tag = "ServiceManage";
	/**
	 * count_Login is reset to 0 on a successful login and appears in the login-failure log.
	 */
	public static int count_Login = 0;
	public static int count_DEVICE = 0;
	public static int count_ROOM = 0;
	public static int count_Scnen = 0;
	public static int count_getprops = 0;
	/**
	 * Holds the last load request that reported an error (DEVICE, ROOM or Scnen). Only
	 * startSevrice resets it to 0.
	 */
	public static int top_type = 0;
	/**
	 * Message codes sent to handler. DEVICE, ROOM and Scnen set top_type, and the switch has no
	 * case for getprops or alert_count.
	 */
	public final static int DEVICE = 11;
	public final static int ROOM = 12;
	public final static int Scnen = 13;
	public final static int getprops = 14;
	public final static int alert_count = 15;

	private static ServiceManage instance;

	public static ServiceManage getInstance() {
		if (instance == null) {
			instance = new ServiceManage();
		}
		return instance;
	}

	private ServiceManage() {
	}

	/**
	 * what 1 marks one finished load and counts down count. what 3 is sent on login timeout and
	 * ends in shutdown. DEVICE, ROOM and Scnen record a load error.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				count--;
				MyLog.e(tag, "数据计数：" + count);
				if (count == 0) {
					MainActivity.TopGoge(8);
				}
				break;
			case 3: {
				MyLog.e(tag, "登录失败..." + count_Login);
				NewLoginActivity.background_gone();
				getInstance().shutdown();
				break;
			}
			case DEVICE: {
				top_type = DEVICE;
				break;
			}
			case ROOM: {
				top_type = ROOM;
				break;
			}
			case Scnen: {
				// A Scnen error is recorded only when ScenesManage reports that it has data.
				if (ScenesManage.getInstance().isData()) {
					top_type = Scnen;
				}
				break;
			}

			}
			// Because top_type persists, one error keeps showing on every later message. For
			// example, ROOM sets top_type to 12, and a later what 1 still lowers count but again
			// calls TopGoge(0) and shows SM_GET_DATA_ERROR.
			if (top_type == DEVICE || top_type == ROOM || top_type == Scnen) {
				MainActivity.TopGoge(0);
				getInstance().setTips(
						SmartHomeApplication.getInstance().getCurrentActivity()
								.getString(R.string.SM_GET_DATA_ERROR));
			}
		};
	};
	/**
	 * True means no login request is in flight. NetWorkLogin sets it false before sending, and
	 * each reply or timeout sets it back to true.
	 */
	public boolean logining = true;
	/**
	 * Set true in onConnected and false in onDisconnected.
	 */
	public boolean onDisconnected = false;
	/**
	 * An empty string means no credential. startSevrice and onConnected skip login unless both
	 * user and pw are non-empty.
	 */
	public static String user = "";
	public static String pw = "";

	public void setUserAndPw(String name, String password) {
		user = name;
		pw = password;
	}

	/**
	 * Number of load replies still awaited. initializeData resets it to 4, one for each request it
	 * gives the handler.
	 */
	public static int count = 4;
	public NotificationManager mNotificationManager;

	public XlinkNetListener networkEventListener = new XlinkNetListener() {

		@Override
		public void onNetworkUnavailable() {
			setTips(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.T_PHONE_NO_NET));
			NewLoginActivity.background_gone();
		}

		@Override
		public void onHostNotFound(int statusCode) {
			setTips(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.T_DISCONNECT_SERVICE_RECONNECT));
			// With MainActivity.activity_type at -1, it only hides the login background. Otherwise
			// it starts the reconnect cycle.
			if (MainActivity.activity_type == -1) {
				NewLoginActivity.background_gone();
			} else {
				reconnected();
			}
		}

		@Override
		public void onDisconnected() {
			notficat(
					SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.T_DISCONNECT_SERVICE),
					SmartHomeApplication.getInstance().getCurrentActivity());
			onDisconnected = false;
			// Starts an immediate restart and, on the first call, the 60-second retry timer.
			reconnected();
			MainActivity.TopGoge(0);
		}

		@Override
		public void onConnected(int code) {
			// Only the LAN and WAN codes set networkName; any other code leaves the previous value
			// in the message.
			if (code == XlinkCode.NET_INTERIOR_OK) {
				networkName = SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.T_LAN);
				System.out.println("成功连接内网服务器");
			} else if (code == XlinkCode.NET_EXTERNAL_OK) {
				networkName = SmartHomeApplication.getInstance()
						.getCurrentActivity().getString(R.string.T_WAN);
				System.out.println("成功连接公网服务器");
			}
			getInstance()
					.notficat(
							SmartHomeApplication
									.getInstance()
									.getCurrentActivity()
									.getString(R.string.T_ALREADY_CONNECT)
									+ networkName,
							SmartHomeApplication.getInstance()
									.getCurrentActivity());
			onDisconnected = true;
			NewLoginActivity.background_visible();
			// Auto-login needs both credentials. Otherwise the login background is hidden and
			// nothing is sent.
			if (!user.equals("") && !pw.equals("")) {
				NetWorkLogin();
			} else {
				NewLoginActivity.background_gone();
				MyLog.e(tag, "无帐号密码。。不登录");
			}
		}

		@Override
		public void onPhysicsConnected() {
			setTips(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.T_LAN_SUCCEED));
		}

		@Override
		public void onPhysicsDisconnected() {
			setTips(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.T_LAN_DISCONNET));
		}

	};

	/***************************************************************************
	 * 服务器连接事务
	 */
	public void startSevrice() {
		// Cleared so that a load error from an earlier attempt does not keep the error tip
		// showing.
		top_type = 0;
		if (!user.equals("") && !pw.equals("")) {
			if (!XlinkAgent.isServiceConnected()) {
				if (XTUtils.checkAPP()) {
					SharedPreferencesUtil.keepShared("ip", "127.0.0.1");
					XlinkAgent.startService("127.0.0.1",
							SmartHomeApplication.channelId,
							SmartHomeApplication.getInstance(),
							networkEventListener);
				} else {
					XlinkAgent.startService(SmartHomeApplication.IP,
							SmartHomeApplication.channelId,
							SmartHomeApplication.getInstance(),
							networkEventListener);
				}
				setTips(SmartHomeApplication.getInstance()
						.getCurrentActivity()
						.getString(R.string.SM_CONNECTING_SERVICE));
				MainActivity.TopGoge(0);
			} else {
				// Already connected: log in if needed, otherwise go straight to loading data.
				if (!XlinkAgent.isLogin()) {
					NetWorkLogin();
					MainActivity.TopGoge(0);
				} else {
					initializeData();
				}
			}
		} else {
			MyLog.e(tag, "startSevrice return ");
		}

	}

	public void removEnetworkEventListener() {
		XlinkAgent.removeXlinkNetListener(networkEventListener);
	}

	/***************************************************************************
	 * Login
	 */

	public void NetWorkLogin() {
		MainActivity.TopGoge(0);
		// A login already in flight drops repeated calls, so only one request is outstanding at a
		// time.
		if (!logining) {
			MyLog.e("", "正在登录中 ``拦截 。。。");
		} else {
			MyLog.e("", "要登录了:ssid = " + XlinkAgent.getSSID());
			HashMap<String, Object> login = new HashMap<String, Object>();
			login.put("type", "user.login");
			login.put("uid", user);
			login.put("pwd", pw);
			logining = false;
			setTips(SmartHomeApplication.getInstance().getCurrentActivity()
					.getString(R.string.login_ing) + "..");
			XlinkAgent.sendTask(new SendTask(login,
					new XlinkPacketListener() {
						@Override
						public void onTimeout() {
							logining = true;
							if (NewLoginActivity.activity_type == 2) {
								ToastUtil
										.tips(SmartHomeApplication
												.getInstance()
												.getCurrentActivity()
												.getString(
														R.string.SM_LOGIN_FAILED_CANT_CONNET));
							}
							setTips(SmartHomeApplication.getInstance()
									.getCurrentActivity()
									.getString(R.string.loginfail));
							MyLog.e("", "登录失败。");
							// Message 3 makes the handler hide the login background and call
							// shutdown.
							handler.sendEmptyMessage(3);

						}

						@Override
						public void onReceive(String info) {
							logining = true;
							NewLoginActivity.isRepeatConnect = true;
							PacketParse parse;
							try {
								parse = new PacketParse(info);
								MyLog.e("", "登录onReceive。" + parse.getRet());
								SmartHomeApplication.outLogin = true;
								// ret 0 stores the credentials and role and then loads data. ret
								// -1 shows the wrong-password toast. Any other ret only restores
								// logining, which was already done above.
								if (parse.getRet() == 0) { // 通信接口调用成功
									count_Login = 0;
									SharedPreferencesUtil
											.keepShared("user_name", user);
									SharedPreferencesUtil.keepShared("user_pw",
											pw);
									// The role is stored as a string, and initializeData passes it
									// back to NetWorkGetHomeDevice.
									SharedPreferencesUtil.keepShared("user_role",parse.getRole()+"");											
									SmartHomeApplication.uid = user;
									initializeData();
								} else if (parse.getRet() == -1) {
									ToastUtil
											.tips(SmartHomeApplication
													.getInstance()
													.getCurrentActivity()
													.getString(
															R.string.SM_UN_PW_ERROR));
									logining = true;
									NewLoginActivity.background_gone();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 5));
		}

	}

	/***************************************************************************
	 * 加载数据
	 */

	private void initializeData() {
		count = 4;
		MyLog.e("", "initializeData");
		if (!MainActivity.isCurrentActivity) {
			// Opens the main screen unless MainActivity is already showing, so the screen is not
			// pushed twice on a reconnect.
			NewLoginActivity.IntintMain();
		} else {
			MyLog.e(tag, "MainActivity 可见，不跳转");
		}
		setTips(SmartHomeApplication.getInstance().getCurrentActivity()
				.getString(R.string.T_LOADING_DATA));
		MainActivity.TopGoge(0);
		NetWorkManage.NetWorkDeviceList(handler, 10);
		NetWorkManage.NetWorkRoomList(handler, 8);
		NetWorkManage.NetWorkScenes(handler, 9);
		NetWorkManage.NetWorkGetHomeDevice(SharedPreferencesUtil.queryValue("user_role"), handler, 10);
		NetWorkManage.GetAlertCount(10);
	}

	/***************************************************************************
	 * 设置回显文本
	 */
	public void setTips(String tips) {
		MyLog.e(this.getClass().getSimpleName(), tips);
		NewLoginActivity.setTipsInfo(tips);
		// The reconnect hint is appended only if the tip does not already contain it. For example,
		// tip "X" becomes TIPS + "：X" + T_CLICK_RECONNECT.
		if (tips.contains(SmartHomeApplication.getInstance().getString(R.string.T_CLICK_RECONNECT))) {
			MainActivity.setTips(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.TIPS)
					+ "："
					+ tips
					+ "");
		} else {
			MainActivity.setTips(SmartHomeApplication.getInstance()
					.getCurrentActivity().getString(R.string.TIPS)
					+ ("：" + tips)
					+ SmartHomeApplication.getInstance().getCurrentActivity()
							.getString(R.string.T_CLICK_RECONNECT));
		}
	}

	/***************************************************************************
	 * 关闭服务
	 */

	public void shutdown() {
		// Posts the disconnect notice and shuts down the agent, then restarts only when
		// NewLoginActivity.activity_type is 4.
		notficat(
				SmartHomeApplication.getInstance().getCurrentActivity()
						.getString(R.string.T_DISCONNECT_SERVICE),
				SmartHomeApplication.getInstance().getCurrentActivity());

		XlinkAgent.systemShutdown();
		if (NewLoginActivity.activity_type == 4) {
			reconnected();
		}

	}

	/***************************************************************************
	 * 60 秒重连
	 */
	private void reconnected() {
		// Tries once right away, then schedules a single retry timer. Because reconnectTask stays
		// set, later calls only make the immediate attempt.
		setTips(SmartHomeApplication.getInstance().getCurrentActivity()
				.getString(R.string.T_DISCONNECT_SERVICE_60));
		getInstance().startSevrice();
		if (reconnectTask == null) {
			MyLog.e("", "进入断线重连定时器");
			reconnectTask = new Runnable() {

				@Override
				public void run() {
					// Each tick is skipped while connected, while NewLoginActivity.isRepeatConnect
					// is false, or while the agent's SSID is positive.
					if (XlinkAgent.isServiceConnected()) {
						MyLog.e(tag, "XlinkAgent.isServiceConnected() return");
						return;
					}
					if (!NewLoginActivity.isRepeatConnect) {
						MyLog.e(tag, "NewLoginActivity.isRepeatConnect == false return");
						return;
					}
					if (XlinkAgent.getSSID() > 0) {
						MyLog.e(tag, "PacketWriter.ssidInt > 0");
						return;
					}
					// startSevrice updates views through setTips, so it runs on the main thread
					// and not on the timer's thread.
					XlinkAgent.postToMainThread(new Runnable() {

						@Override
						public void run() {
							MyLog.e(tag, "timer reconnected startSevrice");
							getInstance().startSevrice();
						}
					});

				}
			};

			XlinkAgent.getTimer().scheduleAtFixedRate(reconnectTask, 60000,
					60000, TimeUnit.MILLISECONDS);
		}
	}

	Runnable reconnectTask;

	/***************************************************************************
	 * 顶部通知栏
	 */
	public void notficat(String content, Activity act) {
		// Builds notification id 1 that cannot be swiped away and replaces any earlier one.
		// Tapping it relaunches act's class, named as package name + "." +
		// act.getLocalClassName(). In package io.xlink.home, "activity.MainActivity" becomes
		// io.xlink.home.activity.MainActivity.
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) SmartHomeApplication
				.getInstance().getSystemService(ns);

		int icon = R.drawable.kjd_main_ico_57;
		CharSequence tickerText = SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.app_name);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = SmartHomeApplication.getInstance()
				.getCurrentActivity().getString(R.string.app_name)
				+ SmartHomeApplication.getInstance().getCurrentActivity()
						.getString(R.string.T_RUNING);

		CharSequence contentText = content;

		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		ComponentName componetName = null;

		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		componetName = new ComponentName(SmartHomeApplication.getInstance()
				.getPackageName(), SmartHomeApplication.getInstance()
				.getPackageName()
				+ "."
				+ act.getLocalClassName());

		appIntent.setComponent(componetName);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				SmartHomeApplication.getInstance(), 0, appIntent, 0);

		notification.setLatestEventInfo(SmartHomeApplication.getInstance(),
				contentTitle, contentText, pendingIntent);
		// OR-ing keeps the constructor's flags and adds FLAG_NO_CLEAR, so the notice stays until
		// it is replaced.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		mNotificationManager.notify(1, notification);
	}
}
