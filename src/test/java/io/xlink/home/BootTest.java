package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;
import io.xlink.net.XlinkAgent;

/**
 * After the phone boots, with the keep-running-in-background option on, the app connects to the
 * host without a login, and an alert the host pushes becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
	private Gateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	@After
	public void tearDown() {
		// The app's services and activities are ended first, so nothing is left running when the
		// gateway stops.
		AppHost.shutdown();
		gateway.stop();
	}

	@Test
	public void anAlertAfterBootBecomesANotification() {
		Application app = RuntimeEnvironment.getApplication();
		// Written here with putBoolean because savedPreferences stores only strings; it must be
		// committed before that call, whose onCreate rereads the preferences.
		app.getSharedPreferences("SmartHome", Context.MODE_PRIVATE).edit().putBoolean("isBackstage", true).commit();
		AppHost.savedPreferences("ip", AppHost.ADDRESS, "channelId", gateway.hostId());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(AppHost.waitFor(XlinkAgent::isServiceConnected, 15000));
		// The connection must come from the boot alone: no login has happened.
		assertTrue(!XlinkAgent.isLogin());

		assertTrue(gateway.trigger("20"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 10000));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.allarm_robot) + "Front door",
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.alarm_detail) + ":Front door opened",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
