/*
 * Background service that keeps an agent connection while the app is not logged in and turns
 * "alert.get" server packets into a vibration, the default notification sound and a status-bar
 * notification that opens the login activity. onCreate registers it as a server-packet listener
 * and onDestroy removes it. onStartCommand starts the agent only when the background flag is set,
 * no connection exists, NewLoginActivity.activity_type is -1 and XTUtils.checkAPP() is false.
 * START_STICKY asks the system to recreate the service after it is killed.
 */
package io.xlink.home.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import io.xlink.home.R;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.XTUtils;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkNetListener;
import io.xlink.net.listener.XlinkServerPacketListener;

import org.json.JSONArray;
import org.json.JSONException;

public class SecurityBootService extends Service implements
		XlinkServerPacketListener {

	/**
	 * Overrides no callbacks; it is only passed to XlinkAgent.startService so the agent has a
	 * network listener.
	 */
	XlinkNetListener networkEventListener = new XlinkNetListener() {
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if(SecurityBoot.getBackstage() && !XlinkAgent.isServiceConnected()){
			if (NewLoginActivity.activity_type == -1 && !XTUtils.checkAPP()) {
				XlinkAgent.startService(SmartHomeApplication.IP,SmartHomeApplication.channelId,
						SmartHomeApplication.getInstance(), networkEventListener);
			}
		}
		return Service.START_STICKY;
	}

	public void onCreate() {
		super.onCreate();
		XlinkAgent.addXlinkServerListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
		XlinkAgent.removeXlinkServerListener(this);
	}

	/**
	 * Vibrates for one second, plays the default notification sound, then posts notification id 1
	 * built from the packet's JSON value.
	 */
	public void notficat(PacketParse packet) {
		Vibrator vibrator = (Vibrator) SmartHomeApplication.getInstance()
				.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);
		// The player is released exactly once, either by the completion listener after playback or
		// in the catch block if setup throws.
		MediaPlayer mp = new MediaPlayer();
		try {
			Uri localUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mp.setDataSource(SmartHomeApplication.getInstance(), localUri);
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
		}

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) SmartHomeApplication
				.getInstance().getSystemService(ns);

		int icon = R.drawable.kjd_main_ico_57;
		CharSequence tickerText = SmartHomeApplication.getInstance()
				.getString(R.string.RSP_RECIVE_ALERT_INFO);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		String name = null;
		String details = null;
		Log.e("", packet.getValue());
		JSONArray array;
		try {
			// Expects a JSON array and reads "name" and "f2" from its first element. For
			// [{"name":"Door","f2":"open"}] the title becomes allarm_robot + "Door" and the text
			// alarm_detail + ":open". On a parse error both stay null and are concatenated as
			// "null".
			array = new JSONArray(packet.getValue());
			name = array.getJSONObject(0).getString("name");
			details = array.getJSONObject(0).getString("f2");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CharSequence contentTitle = SmartHomeApplication.getInstance()
				.getString(R.string.allarm_robot) + name;

		CharSequence contentText = SmartHomeApplication.getInstance()
				.getString(R.string.alarm_detail) + ":"
				+ details;

		Intent appIntent = new Intent(Intent.ACTION_MAIN);

		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Fixed component, so a tap always opens NewLoginActivity in io.xlink.home, whichever
		// screen was last shown.
		ComponentName componetName = new ComponentName(
				"io.xlink.home",
				"io.xlink.home.activity.NewLoginActivity");

		appIntent.setComponent(componetName);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				SmartHomeApplication.getInstance(), 0, appIntent, 0);

		notification = new Notification.Builder(SmartHomeApplication.getInstance()).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent).build();
		// Assigning, rather than OR-ing, replaces all flags so that a tap dismisses the alert.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// ServiceManage.notficat uses the same id 1, so an alert and the connection-status
		// notification replace each other.
		mNotificationManager.notify(1, notification);
	}

	@Override
	public void onReceive(String info) {
		// Alerts are notified here only while the agent reports no login. Packets of any other
		// type are dropped.
		if (!XlinkAgent.isLogin()) {
			try {
				PacketParse param = new PacketParse(info);
				if (param.getType().equals("alert.get")) {
					notficat(param);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
