/*
 * Checks the rules that the More tab's jobs rest on, using the static helpers of MoreTest: the
 * change-password and add-user dialogs refuse bad input before anything reaches the gateway; a
 * permission list set by an admin on a second connection changes what a plain user sees; the
 * add-device wizard's kinds, its duplicate and empty-name refusals and the types it stores; and
 * which page the More tab keeps open. setUp and tearDown are handed to a MoreTest instance,
 * because its setUp assigns the static gateway that login, find and user read. change and add fill
 * a dialog, tap OK and return the toast, so each refusal is asserted by its text.
 */
package io.xlink.home;

import static io.xlink.home.MoreTest.find;
import static io.xlink.home.MoreTest.grid;
import static io.xlink.home.MoreTest.itemTap;
import static io.xlink.home.MoreTest.login;
import static io.xlink.home.MoreTest.longTap;
import static io.xlink.home.MoreTest.open;
import static io.xlink.home.MoreTest.shows;
import static io.xlink.home.MoreTest.tap;
import static io.xlink.home.MoreTest.tile;
import static io.xlink.home.MoreTest.toasted;
import static io.xlink.home.MoreTest.type;
import static io.xlink.home.MoreTest.user;
import static io.xlink.home.MoreTest.wizard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.xlink.home.manage.DeviceManage;

/** The rules the More jobs rest on: password checks, permissions on the device list, the wizard's kinds, the pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreRulesTest {
	/**
	 * Used only for its setUp and tearDown.
	 */
	private final MoreTest app = new MoreTest();

	@Before
	public void setUp() throws Exception {
		app.setUp();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	@Test
	public void passwordChecksRefuseBeforeAnythingIsSent() {
		login("admin", "123456");
		open(R.id.more$PersonMsg_ll);
		tap(R.id.reworkpsw_rl);
		Dialog own = ShadowDialog.getLatestDialog();
		// Each case breaks a single rule, and the toast names that rule.
		assertEquals("The password must have at least 4 characters", change(own, "123456", "abc", "abc"));
		assertEquals("The two new passwords do not match", change(own, "123456", "abcd", "abce"));
		// A mismatch leaves the confirm field empty.
		assertEquals("", ((TextView) own.findViewById(R.id.qd_newpsw_et)).getText().toString());
		assertEquals("The old password is wrong", change(own, "", "abcd", "abcd"));
		// A wrong old password keeps the dialog open; the same-as-old case that follows closes it.
		assertTrue(own.isShowing());
		assertEquals("The new password is the same as the old one", change(own, "123456", "123456", "123456"));
		assertFalse(own.isShowing());

		tap(R.id.fill_dialog_back);
		open(R.id.more$PurviewSetting_ll);
		tap(R.id.fill_dialog_add);
		Dialog add = ShadowDialog.getLatestDialog();
		// A name of one space counts as empty, and " gst1 " is refused as shorter than 6 although
		// it has 6 characters, so both checks work on the text without its outer spaces.
		assertEquals("Enter a user name", add(add, " ", "guest12", "guest12"));
		assertEquals("The password must have at least 6 characters", add(add, "guest", " gst1 ", " gst1 "));
		assertEquals("The two passwords do not match", add(add, "guest", "guest12", "guest21"));
		assertTrue(add.isShowing());
		// The gateway still holds admin's old password and has no guest, so none of the refused
		// dialogs sent a change.
		assertEquals("123456", user("admin").optString("pwd"));
		assertNull(user("guest"));
	}

	@Test
	public void permissionsHideTheListedDevicesOfAPlainUserExceptTranscodersAndSensors() throws Exception {
		// Before any change, family's room list shows the RF wall switch and not the front door
		// lock.
		login("family", "654321");
		tap(R.id.room_ll);
		assertTrue(shows("RF wall switch"));
		assertFalse(shows("Front door lock"));
		// The admin, on another phone, changes what this user may not use.
		try (SecurityTest.Phone admin = new SecurityTest.Phone("admin", "123456")) {
			// The value is a comma-separated list of device ids; once it is set, the lock shows
			// and the wall switch is hidden, while devices 8 and 16 are still known to
			// DeviceManage.
			admin.ask(new JSONObject("{\"type\":\"app.props.set\",\"uid\":\"family\",\"key\":\"user.dev.permission\",\"value\":\"14,8,16\"}"));
			assertTrue(AppHost.waitFor(() -> shows("Front door lock") && !shows("RF wall switch"), 5000));
			assertNotNull(DeviceManage.getInstance().inquireIDgetDevice("8"));
			assertNotNull(DeviceManage.getInstance().inquireIDgetDevice("16"));
			// An empty list hides nothing, so both devices show again.
			admin.ask(new JSONObject("{\"type\":\"app.props.set\",\"uid\":\"family\",\"key\":\"user.dev.permission\",\"value\":\"\"}"));
			assertTrue(AppHost.waitFor(() -> shows("Front door lock") && shows("RF wall switch"), 5000));
		}
	}

	@Test
	public void wizardOffersItsKindsAndSendsTheirTypes() {
		login("admin", "123456");
		// TV is offered with its kind as the default name; that name is already taken, so adding
		// it is refused.
		Dialog tv = wizard("Infrared appliances", "TV");
		tv.findViewById(R.id.add_newdevice_qd).performClick();
		assertTrue(toasted("This device already exists"));

		wizard("Infrared appliances", "Aircon").findViewById(R.id.add_newdevice_qd).performClick();
		// Aircon is new and is stored with ptype 64 and ctype 2.
		assertTrue(toasted("Add device:Aircon成功"));
		JSONObject aircon = find("devices", "name", "Aircon");
		assertEquals("64 2", aircon.optString("ptype") + " " + aircon.optString("ctype"));

		Dialog music = wizard("RF appliances", "Music");
		// The screen lists the sort and the chosen kind on separate lines.
		assertTrue(shows("RF appliances\nMusic\n"));
		// With this name the tap keeps the dialog open and stores nothing; a name of one space
		// then gets its own refusal toast.
		type(music, R.id.add_newdev_name_edit, "Bedroom speaker");
		music.findViewById(R.id.add_newdevice_qd).performClick();
		assertTrue(music.isShowing());
		assertNull(find("devices", "name", "Bedroom speaker"));
		type(music, R.id.add_newdev_name_edit, " ");
		music.findViewById(R.id.add_newdevice_qd).performClick();
		assertTrue(toasted("设备名和房间不能为空"));
		// Back closes the property dialog and returns to the add-device list of sorts.
		music.findViewById(R.id.fill_dialog_back).performClick();
		AppHost.pump();
		assertFalse(music.isShowing());
		assertTrue(shows("Add device\nInfrared appliances\n"));
	}

	@Test
	public void moreTabKeepsAnOpenPageUntilThePersonLeavesIt() {
		login("admin", "123456");
		open(R.id.more$EquipmentManage_ll);
		AdapterView<?> security = grid(R.id.sort_device_listview, "Security devices");
		// The popup's edit button is refused for security tiles, while tapping the Arm tile arms
		// the system.
		longTap(security, tile(security, "Front door"), R.id.edit);
		assertEquals("Security devices cannot be edited here", AppHost.toast());
		itemTap(security, tile(security, "Arm"));
		assertEquals("Armed", AppHost.toast());
		// Switching to Home and back keeps device management open; only its own back button
		// returns to the menu, and after that the menu stays when switching tabs.
		tap(R.id.home_ll);
		tap(R.id.more_ll);
		assertTrue(shows("Search new devices"));
		tap(R.id.fill_dialog_back);
		tap(R.id.home_ll);
		tap(R.id.more_ll);
		assertTrue(shows("Personal info\nHost info\nAbout"));
		tap(R.id.more$About_ll);
		// The back key on the About page returns to the More menu.
		AppHost.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.pump();
		assertTrue(shows("Personal info\nHost info\nAbout"));
	}

	/** Fills the change-password dialog, taps OK and returns the toast. */
	private static String change(Dialog dialog, String old, String pw, String again) {
		type(dialog, R.id.oldpsw_et, old);
		type(dialog, R.id.newpsw_et, pw);
		type(dialog, R.id.qd_newpsw_et, again);
		dialog.findViewById(R.id.sure_btn).performClick();
		AppHost.pump();
		return AppHost.toast();
	}

	/** Fills the add-user dialog, taps OK and returns the toast. */
	private static String add(Dialog dialog, String name, String pw, String again) {
		type(dialog, R.id.username_et, name);
		type(dialog, R.id.password_et, pw);
		type(dialog, R.id.password_again, again);
		dialog.findViewById(R.id.sure_adduser).performClick();
		AppHost.pump();
		return AppHost.toast();
	}
}
