/*
 * Runs each job of the More tab end to end, from login onward, against a Gateway started for each
 * test, and then checks both the screen and the gateway's stored state. The static gateway field
 * is assigned in setUp and read by the static helpers, which MoreRulesTest also imports, so the
 * helpers work only between setUp and tearDown. The helpers act like a person's hands: tapping
 * views of the top activity, finding a titled row's grid and a tile in it, and waiting for text or
 * toasts. Most of them pump after a tap so the UI settles before the next lookup.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.fragment.PersonnelMsg;
import io.xlink.home.model.ServiceManage;
import io.xlink.home.util.SharedPreferencesUtil;

/** The More tab in portrait, from login, against the gateway stand-in: one test a job. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Static so that the static helpers, and MoreRulesTest through them, reach the current test's
	 * gateway; setUp replaces it each time.
	 */
	static Gateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	/**
	 * The person logs out and all stops. The next test starts the app afresh (its preferences are
	 * empty), so the credentials the app keeps in memory go too: with them, setting the host would
	 * already log in the last user.
	 */
	@After
	public void tearDown() {
		// Logout runs only when the main screen is on top.
		if (AppHost.top() instanceof MainActivity) {
			PersonnelMsg.Logout(AppHost.top());
			AppHost.pump();
		}
		ServiceManage.getInstance().setUserAndPw("", "");
		AppHost.shutdown();
		gateway.stop();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void deviceManagementSearchesArmsEditsDeletesAndClears() throws Exception {
		// The bedside dimmer is offline, so "Refresh devices" (dev.clear) drops it.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(Gateway.DEFAULT_DATA)), "UTF-8"));
		// Marks the device at index 4 of the default data as offline with status "0" and writes
		// the changed data to a copy.
		data.getJSONArray("devices").getJSONObject(4).put("status", "0");
		Files.write(Paths.get("target/gateway-offline.json"), data.toString().getBytes("UTF-8"));
		gateway.stop();
		// The gateway is restarted from the copy on the default ports, so the app still finds it
		// in the same place.
		gateway = Gateway.start("target/gateway-offline.json", Gateway.TCP_PORT, Gateway.UDP_PORT);
		login("admin", "123456");
		open(R.id.more$EquipmentManage_ll);
		// The search reports a new Switch, which the gateway stores with ptype 1 and the list
		// shows under Unassigned.
		tap(R.id.check_newdevice);
		assertTrue(toasted("New device joined: Switch"));
		assertEquals("1", find("devices", "mac", "00124b0001c1").optString("ptype"));
		assertTrue(shown("Unassigned", "Switch") >= 0);

		AdapterView<?> security = grid(R.id.sort_device_listview, "Security devices");
		// Disarm sets the gateway property alert.status of uid "0" to "0".
		itemTap(security, tile(security, "Disarm"));
		assertTrue(toasted("Disarmed"));
		assertEquals("0", gateway.prop("0", "alert.status"));

		AdapterView<?> living = grid(R.id.sort_device_listview, "Living room");
		// The edit dialog renames TV and moves it to Bedroom; the gateway's device 11 then has
		// groupid 2, and the list moves the tile from Living room to Bedroom.
		longTap(living, tile(living, "TV"), R.id.edit);
		Dialog edit = ShadowDialog.getLatestDialog();
		type(edit, R.id.edit_device_name, "Big TV");
		AdapterView<?> rooms = (AdapterView<?>) edit.findViewById(R.id.room_gridview);
		itemTap(rooms, tile(rooms, "Bedroom"));
		edit.findViewById(R.id.dialog_edit_device_qd).performClick();
		assertTrue(AppHost.waitFor(() -> "Big TV".equals(gateway.device("11").optString("name")), 5000));
		assertEquals(2, gateway.device("11").optInt("groupid"));
		assertTrue(AppHost.waitFor(() -> shown("Bedroom", "Big TV") >= 0, 5000));
		assertEquals(-1, shown("Living room", "TV"));

		living = grid(R.id.sort_device_listview, "Living room");
		// The popup's move button followed by the confirm dialog's OK deletes the set-top box, and
		// the gateway removes device 12.
		longTap(living, tile(living, "Set-top box"), R.id.move);
		ok();
		assertTrue(AppHost.waitFor(() -> gateway.device("12") == null, 5000));
		assertTrue(toasted("Device deleted"));
		assertEquals(-1, shown("Living room", "Set-top box"));

		assertTrue(shown("Bedroom", "Bedside dimmer") >= 0);
		// Refreshing drops the offline device 5 on the gateway, and the dimmer's tile then leaves
		// Bedroom.
		tap(R.id.update_device);
		assertTrue(toasted("Device list refreshed"));
		assertNull(gateway.device("5"));
		assertTrue(AppHost.waitFor(() -> shown("Bedroom", "Bedside dimmer") < 0, 5000));
	}

	@Test
	public void wizardAddsADeviceThatTheListShows() {
		login("admin", "123456");
		Dialog property = wizard("Infrared appliances", "TV");
		// The property dialog is on screen with the kind as its default name.
		assertTrue(AppHost.texts(AppHost.screen()).contains("Device properties"));
		type(property, R.id.add_newdev_name_edit, "Den TV");
		AdapterView<?> rooms = (AdapterView<?>) property.findViewById(R.id.room_gridview);
		itemTap(rooms, tile(rooms, "Kitchen"));
		property.findViewById(R.id.add_newdevice_qd).performClick();
		assertTrue(toasted("Add device:Den TV成功"));
		assertFalse(property.isShowing());
		JSONObject added = find("devices", "name", "Den TV");
		// Den TV in Kitchen is stored with ptype 64, ctype 1 and groupid 3.
		assertEquals("64 1 3", added.optString("ptype") + " " + added.optString("ctype") + " " + added.optInt("groupid"));
		open(R.id.more$EquipmentManage_ll);
		assertTrue(shown("Kitchen", "Den TV") >= 0);
	}

	@Test
	public void addedUserLogsInAndSeesOnlyTheAllowedDevices() {
		login("admin", "123456");
		open(R.id.more$PurviewSetting_ll);
		tap(R.id.fill_dialog_add);
		Dialog add = ShadowDialog.getLatestDialog();
		type(add, R.id.username_et, "guest");
		type(add, R.id.password_et, "guest12");
		type(add, R.id.password_again, "guest12");
		add.findViewById(R.id.sure_adduser).performClick();
		assertTrue(toasted("User added"));
		assertFalse(add.isShowing());
		// The gateway stores the new user's password as typed.
		assertEquals("guest12", user("guest").optString("pwd"));

		pickUser("guest");
		AdapterView<?> living = grid(R.id.purview_list, "Living room");
		// Ticking TV and Hall light and confirming stores their device ids, 11 and 1, as guest's
		// user.dev.permission.
		itemTap(living, tile(living, "TV"));
		itemTap(living, tile(living, "Hall light"));
		tap(R.id.sure_txt);
		assertTrue(AppHost.waitFor(() -> "11,1".equals(gateway.prop("guest", "user.dev.permission")), 5000));

		tap(R.id.pv_edit);
		Dialog chpwd = ShadowDialog.getLatestDialog();
		// The gateway stores the new password that the change dialog sends.
		type(chpwd, R.id.password, "guest99");
		chpwd.findViewById(R.id.sure_chpwduser).performClick();
		assertTrue(AppHost.waitFor(() -> "guest99".equals(user("guest").optString("pwd")), 5000));

		pickUser("family");
		// Deleting family needs the confirm dialog's OK before the gateway drops the user.
		tap(R.id.pv_delete);
		ok();
		assertTrue(toasted("User deleted"));
		assertNull(user("family"));

		tap(R.id.fill_dialog_back);
		open(R.id.more$PersonMsg_ll);
		// popupwindow_btn logs out; guest then logs in with the changed password.
		tap(R.id.popupwindow_btn);
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof NewLoginActivity, 5000));
		logIn("guest", "guest99");
		// The devices in guest's list are hidden, while the other devices still show in the room
		// list.
		assertFalse(shows("Hall light"));
		tap(R.id.room_ll);
		String rooms = AppHost.texts(AppHost.screen());
		assertTrue(rooms, rooms.contains("Window curtain") && rooms.contains("Set-top box"));
		assertFalse(rooms, rooms.contains("TV\n") || rooms.contains("Hall light"));
		tap(R.id.more_ll);
		String more = AppHost.texts(AppHost.screen());
		assertTrue(more, more.contains("Personal info\nHost info\nAbout") && more.contains("guest"));
		// A plain user's More menu has no Permissions or Device management entry.
		assertFalse(more, more.contains("Permissions") || more.contains("Device management"));
	}

	@Test
	public void personalInfoRefusesAWrongOldPasswordAndChangesItsOwn() {
		login("admin", "123456");
		open(R.id.more$PersonMsg_ll);
		assertTrue(shows("User：admin"));
		tap(R.id.reworkpsw_rl);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// family's password is wrong for admin: the dialog stays open and the old-password field
		// is emptied.
		type(dialog, R.id.oldpsw_et, "654321");
		type(dialog, R.id.newpsw_et, "abcdef");
		type(dialog, R.id.qd_newpsw_et, "abcdef");
		dialog.findViewById(R.id.sure_btn).performClick();
		AppHost.pump();
		assertEquals("The old password is wrong", AppHost.toast());
		assertTrue(dialog.isShowing());
		assertEquals("", ((TextView) dialog.findViewById(R.id.oldpsw_et)).getText().toString());
		type(dialog, R.id.oldpsw_et, "123456");
		dialog.findViewById(R.id.sure_btn).performClick();
		// With the right old password the change reaches both the gateway's user entry and the
		// stored user_pw.
		assertTrue(toasted("Changed successfully"));
		assertEquals("abcdef", user("admin").optString("pwd"));
		assertEquals("abcdef", SharedPreferencesUtil.queryValue("user_pw"));

		// The logout entry first asks for confirmation; cancelling only closes that dialog, and
		// popupwindow_btn then logs out.
		tap(R.id.popupwindow_logout);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(AppHost.screen()).contains("Leave Smart Home?"));
		exit.findViewById(R.id.cancel_btn).performClick();
		assertFalse(exit.isShowing());
		tap(R.id.popupwindow_btn);
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof NewLoginActivity, 5000));
		assertEquals("Logged out", AppHost.toast());
		logIn("admin", "abcdef");
		assertTrue(shows("Scenes"));
	}

	@Test
	public void hostInfoAndAboutShowTheConnection() {
		login("admin", "123456");
		open(R.id.more$MachineMsg_ll);
		String host = AppHost.texts(AppHost.screen());
		// Each value is matched with a trailing newline, so it has to end a line of the screen's
		// text and not merely begin one.
		assertTrue(host, host.contains("Host information\n") && host.contains("local network server\n")
				&& host.contains(AppHost.ADDRESS + "\n") && host.contains(gateway.hostId() + "\n"));
		tap(R.id.fill_dialog_back);
		open(R.id.more$About_ll);
		String about = AppHost.texts(AppHost.screen());
		assertTrue(about, about.contains("Version Code: 1\nVersion Name: 1.0\n"));
	}

	// ---------------------------------------------------------------- a person's hands

	/** Starts the app, sets the host and logs in. */
	static void login(String user, String pw) {
		// The main screen counts as ready once "Scenes" shows, which may take up to 15 s.
		AppHost.logIn(gateway.hostId(), user, pw);
		assertTrue(AppHost.waitFor(() -> shows("Scenes"), 15000));
	}

	/** Types name and password on the login screen shown and waits for the main screen's data. */
	static void logIn(String user, String pw) {
		AppHost.typeLogin((NewLoginActivity) AppHost.top(), user, pw);
		assertTrue(AppHost.waitFor(() -> shows("Scenes"), 15000));
	}

	static boolean toasted(String text) {
		// Polls for up to 5 s because the toast follows the gateway's answer.
		return AppHost.waitFor(() -> text.equals(AppHost.toast()), 5000);
	}

	static boolean shows(String text) {
		return AppHost.texts(AppHost.screen()).contains(text);
	}

	static void tap(int id) {
		// Always acts on the top activity, so after a page change it finds the new page's views.
		AppHost.top().findViewById(id).performClick();
		AppHost.pump();
	}

	/** Opens an entry of the More tab. */
	static void open(int item) {
		tap(R.id.more_ll);
		tap(item);
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Home's "+ Add" (devices), "Add new device", a sort opened, a kind tapped: the property dialog. */
	static Dialog wizard(String sort, String kind) {
		// The steps run in the order the screens open: the add menu, "Add new device", then the
		// list of sorts, with a pump after each.
		tap(R.id.add_device);
		ShadowDialog.getLatestDialog().findViewById(R.id.add_newDevice).performClick();
		AppHost.pump();
		AdapterView<?> kinds = grid((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.adddevice_lv), sort);
		((View) kinds.getParent()).findViewById(R.id.devicesort_rl).performClick();
		AppHost.pump();
		itemTap(kinds, tile(kinds, kind));
		Dialog property = ShadowDialog.getLatestDialog();
		// The property dialog's name field starts with the kind's own name.
		assertEquals(kind, ((TextView) property.findViewById(R.id.add_newdev_name_edit)).getText().toString());
		return property;
	}

	/** The grid of the list's row titled title (rows are [title, grid]), scrolled into view; or null. */
	static AdapterView<?> grid(ListView list, String title) {
		// A ListView has child views only for rows on screen, so each position is selected in turn
		// to scroll it into view, and the visible rows are scanned every time.
		for (int pos = 0; pos < list.getCount(); pos++) {
			list.setSelection(pos);
			AppHost.pump();
			for (int i = 0; i < list.getChildCount(); i++) {
				ViewGroup row = (ViewGroup) list.getChildAt(i);
				// The title plus a newline must start the row's text, so "Living" does not match
				// "Living room"; the first match wins, and child 1 of the row is its grid.
				if (AppHost.texts(row).startsWith(title + "\n")) {
					return (AdapterView<?>) row.getChildAt(1);
				}
			}
		}
		return null;
	}

	/** The position of the tile whose text is name, or -1. */
	static int tile(AdapterView<?> grid, String name) {
		// A null grid gives -1, so shown returns -1 for a missing row as well as for a missing
		// tile.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			// Trimmed text must equal the name exactly, so "TV" does not match "Big TV".
			if (AppHost.texts(grid.getChildAt(i)).trim().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	static AdapterView<?> grid(int list, String title) {
		return grid((ListView) AppHost.top().findViewById(list), title);
	}

	/** Where the device management list shows the device in the row, or -1. */
	static int shown(String row, String name) {
		return tile(grid(R.id.sort_device_listview, row), name);
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void itemTap(AdapterView<?> grid, int pos) {
		// Passes the adapter's own item id, so listeners that read the id get the real one.
		grid.performItemClick(grid.getChildAt(pos), pos, grid.getItemIdAtPosition(pos));
		AppHost.pump();
	}

	/** Long-presses a tile, then taps the popup's button. */
	static void longTap(AdapterView<?> grid, int pos, int button) {
		grid.getChildAt(pos).performLongClick();
		AppHost.pump();
		// The latest popup is the one the long press opened; it must be showing before its button
		// is tapped.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		AppHost.pump();
	}

	/** Picks a user in the permission page's drop-down. */
	static void pickUser(String uid) {
		tap(R.id.select_user_rl);
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> users = popup.getContentView().findViewById(R.id.pop_userlist);
		// The user is picked by the text of its row, and the page's selected-user label must then
		// show that uid.
		itemTap(users, tile(users, uid));
		assertEquals(uid, ((TextView) AppHost.top().findViewById(R.id.select_user_tv)).getText().toString());
	}

	/** The gateway's entry of the kind whose key has the value, or null. */
	static JSONObject find(String kind, String key, String value) {
		// The kind must name an array in the gateway's state; the first entry whose key equals the
		// value is returned.
		JSONArray all = gateway.state().optJSONArray(kind);
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString(key).equals(value)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject user(String uid) {
		// Returns null once the user has been deleted.
		return find("users", "uid", uid);
	}
}
