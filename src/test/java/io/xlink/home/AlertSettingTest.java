package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.fragment.PersonnelMsg;
import io.xlink.home.manage.UserManage;
import io.xlink.home.model.SecurityBoot;

/** More → Alarm settings: alarms on or off for all and for oneself, and who the alarms are pushed to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-port")
public class AlertSettingTest {
	Gateway gateway;
	MainActivity main;

	@After
	public void tearDown() {
		PersonnelMsg.delete();
		AppHost.shutdown();
		gateway.stop();
	}

	@Test
	public void alarmsSwitchedAndRecipientsAddedAndDeleted() throws Exception {
		ListView recipients = alarmSettings("admin,family");
		assertEquals("admin\nfamily\n", AppHost.texts(recipients));

		main.findViewById(R.id.alertPush_r2).performClick();
		assertTrue(AppHost.waitFor(() -> "0".equals(gateway.prop("0", "alert.status")), 5000));
		assertTrue(SecurityTest.toast(main.getString(R.string.T_ALERT_ALLOFF)));
		assertEquals(R.drawable.camera_off, SecurityTest.res(main.findViewById(R.id.alert_allpush), 0));

		main.findViewById(R.id.alert_push).performClick(); // no more alarms to me
		assertTrue(AppHost.waitFor(() -> "family".equals(recipients()), 5000));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(recipients).equals("family\n"), 3000));
		assertEquals(R.drawable.camera_off, SecurityTest.res(main.findViewById(R.id.alert_push), 0));

		main.findViewById(R.id.addMobileNum).performClick();
		AppHost.pump();
		View add = AppHost.screen();
		AdapterView<?> users = (AdapterView<?>) add.findViewById(R.id.add_user_listview);
		assertTrue(AppHost.waitFor(() -> SecurityTest.row(users, "family") != null, 3000));
		assertTrue(((CheckBox) SecurityTest.row(users, "family").findViewById(R.id.selectCb)).isChecked());
		SecurityTest.tap(users, "admin");
		add.findViewById(R.id.sureadd).performClick();
		assertTrue(AppHost.waitFor(() -> "family,admin".equals(recipients()), 5000));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(recipients).equals("family\nadmin\n"), 3000));

		swipe(recipients, "family");
		SecurityTest.row(recipients, "family").findViewById(R.id.delete_btn).performClick();
		assertTrue(AppHost.waitFor(() -> "admin".equals(recipients()), 5000));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(recipients).equals("admin\n"), 3000));

		boolean background = SecurityBoot.getBackstage();
		main.findViewById(R.id.alert_background).performClick();
		assertNotEquals(background, SecurityBoot.getBackstage());
		assertEquals(background ? R.drawable.camera_off : R.drawable.camera_on, SecurityTest.res(main.findViewById(R.id.alert_background), 0));
	}

	@Test
	public void ownSwitchSendsTheShownRecipientsPlusMeOnly() throws Exception {
		// "ghost" is no user of the home: the app drops it; ticks left without OK change nothing.
		ListView recipients = alarmSettings("ghost,family");
		assertEquals("family\n", AppHost.texts(recipients));
		assertEquals(R.drawable.camera_off, SecurityTest.res(main.findViewById(R.id.alert_push), 0));

		main.findViewById(R.id.addMobileNum).performClick();
		AppHost.pump();
		View add = AppHost.screen();
		AdapterView<?> users = (AdapterView<?>) add.findViewById(R.id.add_user_listview);
		SecurityTest.tap(users, "family");
		SecurityTest.tap(users, "admin");
		add.findViewById(R.id.fill_dialog_back).performClick();
		AppHost.pump();
		assertEquals("family\n", AppHost.texts(recipients));

		main.findViewById(R.id.alert_push).performClick();
		assertTrue(AppHost.waitFor(() -> "family,admin".equals(recipients()), 5000));
		assertTrue(SecurityTest.toast(main.getString(R.string.AS_SET_PUSHUSER_SUCCEED)));
		assertEquals(R.drawable.camera_on, SecurityTest.res(main.findViewById(R.id.alert_push), 0));
	}

	/** A swipe over another row moves the delete button there, and that recipient is the one deleted. */
	@Test
	public void aSwipeOverAnotherRowMovesTheDeleteButtonThere() throws Exception {
		ListView recipients = alarmSettings("admin,family");
		swipe(recipients, "family");
		swipe(recipients, "admin");
		SecurityTest.row(recipients, "admin").findViewById(R.id.delete_btn).performClick();
		assertTrue(AppHost.waitFor(() -> "family".equals(recipients()), 5000));
	}

	/** Starts the stand-in with the given recipients, logs in as admin and opens More → Alarm settings. */
	ListView alarmSettings(String list) throws Exception {
		String data = new String(Files.readAllBytes(Paths.get(Gateway.DEFAULT_DATA)), StandardCharsets.UTF_8);
		Path file = Files.createTempFile("gateway", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, data.replace("\"alert.user.list\": \"admin,family\"", "\"alert.user.list\": \"" + list + "\"").getBytes(StandardCharsets.UTF_8));
		gateway = Gateway.start(file.toString(), Gateway.TCP_PORT, Gateway.UDP_PORT);
		AppHost.setUpPhone();
		main = SecurityTest.login(gateway, "admin", "123456");
		main.findViewById(R.id.more_ll).performClick();
		if (AppHost.waitFor(() -> main.findViewById(R.id.mobilenum_lv) != null, 300)) // the page left open there
			main.findViewById(R.id.fill_dialog_back).performClick();
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.more$AlertSetting_ll) != null
				&& UserManage.getInstance().getAllArrayUser().size() == 2, 5000)); // the home's users are in
		main.findViewById(R.id.more$AlertSetting_ll).performClick();
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.mobilenum_lv) != null, 3000));
		return (ListView) main.findViewById(R.id.mobilenum_lv);
	}

	String recipients() {
		return gateway.prop("0", "alert.user.list");
	}

	/** A finger swipes sideways over the row, which shows its delete button. */
	static void swipe(ListView list, String text) {
		View row = SecurityTest.row(list, text);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] x = { 20, 120, 220, 320 };
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action[i], x[i], y, 0));
		AppHost.pump();
	}
}
