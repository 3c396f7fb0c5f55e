package io.xlink.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.net.UdpScanTask;
import io.xlink.net.XTService;

/**
 * Plays the phone for the app under Robolectric: gives it a Wi-Fi address on this machine, runs
 * the activities and services it starts (Robolectric only records them), and drives the main
 * looper while the app's own threads talk to the gateway stand-in.
 */
public final class AppHost {
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The activity that started one for a result, and that request. */
	private static final Map<ActivityController<? extends Activity>, Object[]> callers = new HashMap<>();

	/** The gateway stand-in's address, which the phone's Wi-Fi shares. */
	public static final String ADDRESS = gateway.Gateway.ADDRESS;

	/** Points the phone's Wi-Fi and the scan's broadcast at the gateway's loopback address. */
	public static void setUpPhone() throws Exception {
		activities.clear();
		services.clear();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setInetAddress(InetAddress.getByName(ADDRESS));
		shadowOf(wifi).setConnectionInfo(info);
		if (System.getProperty("applog") != null) {
			ShadowLog.stream = System.out;
		}
		UdpScanTask.broadcastAddress = ADDRESS;
		XTService.pingHost = ADDRESS;
	}

	/**
	 * Saves preferences (key, value, key, value...) as an earlier run left them, then lets the
	 * application read them as it does when its process starts.
	 */
	public static void savedPreferences(String... pairs) {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor = app.getSharedPreferences("SmartHome", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < pairs.length; i += 2) {
			editor.putString(pairs[i], pairs[i + 1]);
		}
		editor.commit();
		app.onCreate();
	}

	/** Ends what the app left running: its services and activities. */
	public static void shutdown() {
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		for (ActivityController<? extends Activity> controller : activities) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		activities.clear();
		pump();
	}

	/** Starts the launcher as a person tapping the app's icon would. */
	public static <T extends Activity> T launch(Class<T> launcher) {
		ActivityController<T> controller = Robolectric.buildActivity(launcher).setup();
		activities.add(controller);
		pump();
		return controller.get();
	}

	/** A finger put on the middle of a row of the list, held that long, then lifted. */
	public static void press(ViewGroup list, View row, long millis) {
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		pump();
	}

	/** Runs what the app has asked for since the last call, then the main looper's tasks. */
	@SuppressWarnings("unchecked")
	public static void pump() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			if (name == null || !hasClass(name)) {
				continue;
			}
			ServiceController<? extends Service> controller = services.get(name);
			try {
				if (controller == null) {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, controller);
				}
				controller.withIntent(intent).startCommand(0, 1);
			} catch (LinkageError e) {
				// A service whose native library this machine lacks is not run, as on a phone
				// without it.
				services.remove(name);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = name == null ? null : services.remove(name);
			if (controller != null) {
				controller.destroy();
			}
		}
		ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			if (name != null && hasClass(name)) {
				try {
					ActivityController<? extends Activity> started = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
					if (forResult != null && forResult.intent.filterEquals(intent)) {
						callers.put(started, new Object[] { top(), forResult });
					}
					activities.add(started);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
			if (controller.get().isFinishing()) {
				activities.remove(controller);
				controller.pause().stop().destroy();
				Object[] caller = callers.remove(controller);
				if (caller != null) {
					shadowOf((Activity) caller[0]).receiveResult(((ShadowActivity.IntentForResult) caller[1]).intent,
							shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean hasClass(String name) {
		try {
			Class.forName(name);
			return name.startsWith("io.xlink.") || name.startsWith("com.") || name.startsWith("object.");
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the app, types the host's address and id into the host dialog, then logs in as a
	 * person would; returns the main screen once it shows.
	 */
	public static MainActivity logIn(String hostId, String user, String password) {
		NewLoginActivity login = launch(NewLoginActivity.class);
		typeHost(login, ADDRESS, hostId);
		return typeLogin(login, user, password);
	}

	/** Types the host's address (may be empty) and id into the login screen's host dialog. */
	public static void typeHost(NewLoginActivity login, String ip, String hostId) {
		login.findViewById(R.id.setting_ip).performClick();
		pump();
		ShadowDialog.getLatestDialog().findViewById(R.id.shuru).performClick();
		pump();
		Dialog setting = ShadowDialog.getLatestDialog();
		((EditText) setting.findViewById(R.id.ip_edit)).setText(ip);
		((EditText) setting.findViewById(R.id.cid_edit)).setText(hostId);
		setting.findViewById(R.id.setting_qd).performClick();
	}

	/** Types name and password on the login screen and taps Log in. */
	public static void pressLogin(NewLoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_ednm)).setText(user);
		((EditText) login.findViewById(R.id.login_edpw)).setText(password);
		login.findViewById(R.id.login_but).performClick();
	}

	/** Types name and password on the login screen and waits for the main screen. */
	public static MainActivity typeLogin(NewLoginActivity login, String user, String password) {
		pressLogin(login, user, password);
		if (!waitFor(() -> top() instanceof MainActivity, 15000)) {
			throw new AssertionError("no main screen; the screen shows:\n" + texts(screen()));
		}
		return (MainActivity) top();
	}

	/** Pumps until the condition holds or the time runs out; tells whether it held. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		pump();
		return condition.getAsBoolean();
	}

	/** The activity on top, the one a person sees. */
	public static Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** The window a person sees: the latest dialog still showing, else the top activity. */
	public static View screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return top().getWindow().getDecorView();
	}

	/** The texts of the visible views, one a line: what a person reads on the screen. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) {
				shown = "[" + text.getHint() + "]";
			}
			if (!shown.isEmpty()) {
				out.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The latest toast's text, or null, once the toasts posted so far are shown. */
	public static String toast() {
		pump();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Draws the view into a PNG file and returns its path. */
	public static String png(View view, String name) throws Exception {
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
