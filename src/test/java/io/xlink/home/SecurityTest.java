/*
 * Drives the Security tab of a Robolectric-hosted MainActivity against a Gateway started for each
 * test, checking sensor rows, arming, adding, editing, alarm logs and what a sub-account may not
 * do. Each test first calls securityTab, which logs in and waits for the Emergency button row,
 * then works the screen through tap, open, details and longPress and reads the gateway's JSON
 * state to see what the app sent. Screen changes and gateway replies arrive asynchronously, so
 * each cross-check polls with AppHost.waitFor under a timeout instead of asserting at once. Phone
 * opens a second raw connection so a test can change sensors behind the app's back.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.fragment.PersonnelMsg;

/** The Security tab: sensors by kind, arming, adding and editing sensors, and their alarm logs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-port")
public class SecurityTest {
	/**
	 * Started fresh for each test; alerts and the assertions read its state() JSON to confirm what
	 * the app sent.
	 */
	Gateway gateway;
	/**
	 * Set by securityTab, so securityTab must run before any test code that looks views up in it.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	@After
	public void tearDown() {
		PersonnelMsg.delete(); // what a logout clears, so the next test's login starts afresh
		// Teardown runs in the reverse order of setUp, and the gateway is stopped last.
		AppHost.shutdown();
		gateway.stop();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void sensorsShowByKindWithStateAndArmAllOrOne() throws Exception {
		ExpandableListView list = securityTab("admin", "123456");
		open(list, "Door sensor");
		open(list, "Wide-angle infrared sensor");
		// Sensor rows carry csecurity_signal and kind rows gsecurity_signal, so the same row()
		// lookup reads both levels; "Wide-angle" matches its kind row because row() matches
		// substrings.
		assertEquals(R.drawable.security_cgreen_right, res(row(list, "Front door"), R.id.csecurity_signal));
		assertEquals(R.drawable.security_cred_wrong, res(row(list, "Hall motion"), R.id.csecurity_signal));
		assertEquals(R.drawable.security_ggreen_tright, res(row(list, "Door sensor"), R.id.gsecurity_signal));
		assertEquals(R.drawable.security_gred_mright, res(row(list, "Wide-angle"), R.id.gsecurity_signal));
		// An id of 0 makes res read the arm-all view itself rather than a child; it starts yellow.
		assertEquals(R.drawable.security_middle_yellowico, res(main.findViewById(R.id.security_signal), 0));

		// The first tap sets alert.status of device 0 to "0" and turns the icon red; the second
		// tap returns the status to "1".
		main.findViewById(R.id.security_signal).performClick();
		assertTrue(AppHost.waitFor(() -> "0".equals(gateway.prop("0", "alert.status")), 5000));
		assertTrue(toast(main.getString(R.string.SF_UNDEF_SUCCEED)));
		assertEquals(R.drawable.security_middle_redico, res(main.findViewById(R.id.security_signal), 0));
		main.findViewById(R.id.security_signal).performClick();
		assertTrue(AppHost.waitFor(() -> "1".equals(gateway.prop("0", "alert.status")), 5000));

		View details = details(list, "Front door");
		// Turning the switch alone changes nothing on the gateway until security_qd confirms it;
		// then device 20 gets status "0" and its row turns from the green mark to the red one.
		details.findViewById(R.id.security_switch).performClick();
		details.findViewById(R.id.security_qd).performClick();
		assertTrue(AppHost.waitFor(() -> "0".equals(gateway.device("20").optString("status")), 5000));
		assertTrue(AppHost.waitFor(() -> res(row(list, "Front door"), R.id.csecurity_signal) == R.drawable.security_cred_wrong, 3000));
	}

	@Test
	public void addedSensorIsLearnedEditedAlarmsIntoItsLogAndIsDeleted() throws Exception {
		ExpandableListView list = securityTab("admin", "123456");
		main.findViewById(R.id.security_add).performClick();
		AppHost.pump();
		View add = AppHost.screen();
		AdapterView<?> kinds = (AdapterView<?>) add.findViewById(R.id.add_secu_listview);
		// With the name field empty the tap is refused with a toast; the same tap after a name is
		// typed creates the device and opens its edit screen.
		tap(kinds, "Gas sensor");
		assertTrue(toast(main.getString(R.string.SF_DEVICE_NAME_NOT_NULL)));
		((EditText) add.findViewById(R.id.add_secu_edit)).setText("Boiler gas");
		tap(kinds, "Gas sensor");
		assertTrue(AppHost.waitFor(() -> AppHost.screen().findViewById(R.id.security_ok) != null, 5000));
		// Takes the digits of the "id" value that sits just before "name":"Boiler gas" in the
		// state's JSON text, so it depends on id being written before name in that object.
		String id = gateway.state().toString().replaceAll(".*\"id\":\"(\\d+)\",\"name\":\"Boiler gas\".*", "$1");
		assertEquals("4", gateway.device(id).optString("ctype"));

		View edit = AppHost.screen();
		// Learning fills f3 on the gateway, and only then does secu_isstudy show LOCK_HAS_LEARNED.
		edit.findViewById(R.id.security_study).performClick();
		assertTrue(AppHost.waitFor(() -> !gateway.device(id).optString("f3").isEmpty(), 5000));
		assertEquals(main.getString(R.string.LOCK_HAS_LEARNED), text(edit, R.id.secu_isstudy));
		((EditText) edit.findViewById(R.id.security_edit)).setText("Boiler");
		((EditText) edit.findViewById(R.id.security_edit_content)).setText("Gas by the boiler");
		// Saving sends the new name, the description as f2, and the Alarm pick from the grid as f1
		// "3".
		tap((AdapterView<?>) edit.findViewById(R.id.scene_gridview), "Alarm");
		edit.findViewById(R.id.security_ok).performClick();
		assertTrue(AppHost.waitFor(() -> gateway.device(id).optString("name").equals("Boiler"), 5000));
		assertEquals("Gas by the boiler", gateway.device(id).optString("f2"));
		assertEquals("3", gateway.device(id).optString("f1"));

		open(list, "Gas sensor");
		// The alarm toast appends the device's f2 text after a colon, which shows the saved
		// description reached the app.
		assertTrue(gateway.trigger(id));
		assertTrue(toast(main.getString(R.string.RSP_RECIVE_ALERT_INFO) + ":Gas by the boiler"));
		View details = details(list, "Boiler");
		assertTrue(AppHost.texts(details).matches("(?s).*Alarm.*Gas by the boiler.*"));
		details.findViewById(R.id.fill_dialog_back).performClick();
		// A long press brings up the confirm dialog; its positive button deletes the device on the
		// gateway, after which the row leaves the tree.
		longPress(list, "Boiler");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> gateway.device(id) == null, 5000));
		assertTrue(AppHost.waitFor(() -> row(list, "Boiler") == null, 3000));
	}

	@Test
	public void triggeredSensorShowsInBadgeAndLogIsReadThenCleared() throws Exception {
		ExpandableListView list = securityTab("admin", "123456");
		TextView badge = (TextView) main.findViewById(R.id.item_num);
		// The item_num badge sits inside security_ll, which places the count on the Security tab.
		assertEquals("1", badge.getText().toString()); // Front door's unread alarm, on the Security tab
		assertTrue(badge.getParent() == main.findViewById(R.id.security_ll));
		open(list, "Smoke sensor");
		// A new alarm from device 21 raises the tab badge from 1 to 2 and shows 1 in that sensor's
		// security_tip.
		assertTrue(gateway.trigger("21"));
		assertTrue(AppHost.waitFor(() -> badge.getText().toString().equals("2"), 5000));
		assertTrue(AppHost.waitFor(() -> text(row(list, "Kitchen smoke"), R.id.security_tip).equals("1"), 3000));

		View details = details(list, "Kitchen smoke");
		String log = AppHost.texts(details.findViewById(R.id.sec_log));
		// The fresh alarm's text is listed above the entry stamped 08:00:00, so the newest entry
		// comes first.
		assertTrue(log, log.indexOf("Smoke in the kitchen") < log.indexOf("08:00:00"));
		assertEquals(2, ((AdapterView<?>) details.findViewById(R.id.sec_log)).getCount());
		// Opening the log marks its alarms read: the badge drops back to 1 and no alarm of device
		// 21 keeps status "0".
		assertTrue(AppHost.waitFor(() -> badge.getText().toString().equals("1"), 5000));
		assertEquals(0, alerts("21", "0"));

		// security_delete removes every alarm of device 21 on the gateway, then empties the log
		// list and shows TC_DELET_SUCCESSED.
		details.findViewById(R.id.security_delete).performClick();
		assertTrue(AppHost.waitFor(() -> alerts("21", null) == 0, 5000));
		assertTrue(AppHost.waitFor(() -> ((AdapterView<?>) details.findViewById(R.id.sec_log)).getCount() == 0, 3000));
		assertTrue(toast(main.getString(R.string.TC_DELET_SUCCESSED)));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void subAccountSeesSensorsButCannotAddEditArmOrClear() throws Exception {
		ExpandableListView list = securityTab("family", "654321");
		// The add button is hidden, and the arm-all tap below is checked at the end to have sent
		// nothing.
		assertEquals(View.GONE, main.findViewById(R.id.security_add).getVisibility());
		main.findViewById(R.id.security_signal).performClick();
		open(list, "Door sensor");
		assertTrue(AppHost.waitFor(() -> row(list, "Front door") != null, 3000));
		assertNull(row(list, "Arm")); // the arm/disarm devices are the admin's only

		Dialog before = ShadowDialog.getLatestDialog();
		// The long press is consumed (returns true) yet opens no dialog: the latest dialog is
		// still the same object.
		assertTrue(longPress(list, "Front door"));
		assertTrue(ShadowDialog.getLatestDialog() == before);

		View details = details(list, "Front door");
		// Edit and confirm controls are hidden, and delete answers only with
		// SF_SUBACCOUNT_CANT_DEL, leaving the one alarm of device 20 in place.
		assertEquals(View.GONE, details.findViewById(R.id.details_edit).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.security_qd).getVisibility());
		details.findViewById(R.id.security_delete).performClick();
		assertTrue(toast(main.getString(R.string.SF_SUBACCOUNT_CANT_DEL)));
		details.findViewById(R.id.fill_dialog_back).performClick();
		assertEquals(1, alerts("20", null));
		assertEquals("1", gateway.prop("0", "alert.status")); // the arm-all tap sent nothing

		open(list, "Wide-angle infrared sensor");
		before = ShadowDialog.getLatestDialog();
		tap(list, "Hall motion"); // not learned: an admin would get the edit dialog
		assertTrue(toast(main.getString(R.string.SF_DEVICE_NOT_STUDY)));
		assertTrue(ShadowDialog.getLatestDialog() == before);

		main.findViewById(R.id.more_ll).performClick();
		// The More tab is opened only to show that the alert-settings entry is hidden for this
		// account.
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.more$AlertSetting_ll) != null, 3000));
		assertEquals(View.GONE, main.findViewById(R.id.more$AlertSetting_ll).getVisibility());
	}

	@Test
	public void sensorsChangedOnAnotherPhoneFollowInTheTree() throws Exception {
		// The admin connection stays open for the whole test and closes through
		// try-with-resources.
		try (Phone admin = new Phone("admin", "123456")) {
			ExpandableListView list = securityTab("family", "654321");
			open(list, "Emergency button");
			// device.add answers with the new id, which the update and delete requests below
			// reuse.
			String id = admin.ask(new JSONObject().put("type", "device.add").put("name", "Panic").put("ptype", "65")
					.put("ctype", "7").put("groupid", 0).put("mac", "").put("status", "1")).getString("id");
			assertTrue(AppHost.waitFor(() -> row(list, "Panic") != null, 5000));
			admin.ask(new JSONObject().put("type", "device.update").put("id", id)
					.put("value", new JSONObject().put("name", "Panic button").put("status", "0")));
			assertTrue(AppHost.waitFor(() -> row(list, "Panic button") != null, 5000));
			// The status "0" sent in the update gives the same red icon that disarming Front door
			// gave in the first test.
			assertEquals(R.drawable.security_cred_wrong, res(row(list, "Panic button"), R.id.csecurity_signal));
			admin.ask(new JSONObject().put("type", "device.del").put("id", id));
			assertTrue(AppHost.waitFor(() -> row(list, "Panic") == null, 5000));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in from the launcher as a person would, opens the Security tab and returns its list. */
	ExpandableListView securityTab(String user, String pw) {
		// Also stores the activity in main, which the tests and details read later.
		main = login(gateway, user, pw);
		main.findViewById(R.id.security_ll).performClick();
		// The Emergency button row comes from the login's data, so its presence means the tree has
		// been filled.
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.expandablelistview) != null
				&& row((ViewGroup) main.findViewById(R.id.expandablelistview), "Emergency button") != null, 5000));
		return (ExpandableListView) main.findViewById(R.id.expandablelistview);
	}

	static MainActivity login(Gateway gateway, String user, String pw) {
		MainActivity main = AppHost.logIn(gateway.hostId(), user, pw); // then the login's data, alarm counts last
		// The badge text stays empty until the alarm counts arrive; waiting for it lets tests rely
		// on the whole login's data.
		assertTrue(AppHost.waitFor(() -> !((TextView) main.findViewById(R.id.item_num)).getText().toString().isEmpty(), 10000));
		return main;
	}

	/** Opens a kind's group (the list keeps groups open across logins, as the fragment is kept). */
	static void open(ExpandableListView list, String kind) {
		// A group tap toggles, so only closed groups are tapped; an open group stays open, and
		// calling open twice is harmless.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			if (((io.xlink.home.entity.Secunrity) list.getExpandableListAdapter().getGroup(g)).getName().equals(kind) && !list.isGroupExpanded(g))
				tap(list, kind);
	}

	/** Taps a sensor that has been learned and returns its details dialog once its log is in. */
	View details(ExpandableListView list, String name) {
		tap(list, name);
		// The dialog's sec_log view shows up once the log is in; AppHost.screen() is read again so
		// the returned view is that dialog.
		assertTrue(AppHost.waitFor(() -> AppHost.screen().findViewById(R.id.sec_log) != null, 5000));
		return AppHost.screen();
	}

	/** How many alarms the stand-in holds for the device (with that status, or any when null). */
	int alerts(String deviceId, String status) {
		// Counts across every alarm in the gateway state; a null status counts them all, which the
		// clearing test uses to see that none remain.
		JSONArray all = gateway.state().optJSONArray("alerts");
		int n = 0;
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString("deviceid").equals(deviceId)
					&& (status == null || all.optJSONObject(i).optString("status").equals(status)))
				n++;
		return n;
	}

	static View row(ViewGroup list, String text) {
		// Scans only the children the list has laid out and returns the first whose text contains
		// the string (a substring match), or null when none does.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	static void tap(AdapterView<?> list, String text) {
		// Waits up to 3 s for the row, because groups and rows fill asynchronously after a tap or
		// a push.
		assertTrue(text, AppHost.waitFor(() -> row(list, text) != null, 3000));
		View v = row(list, text);
		int pos = list.getPositionForView(v);
		// Passes the adapter's own item id so listeners that read the id, not only the position,
		// see real values.
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		AppHost.pump();
	}

	static boolean toast(String expected) {
		// Polls for 5 s until AppHost.toast() equals the expected text exactly.
		return AppHost.waitFor(() -> expected.equals(AppHost.toast()), 5000);
	}

	static boolean longPress(AdapterView<?> list, String text) {
		View v = row(list, text);
		int pos = list.getPositionForView(v);
		// Calls the listener directly and returns whether it consumed the press, which the
		// sub-account test asserts.
		return list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The drawable resource an image view (id 0: the view itself) shows, as image or background. */
	static int res(View in, int id) {
		View v = id == 0 ? in : in.findViewById(id);
		// Uses the ImageView's drawable when it has one and otherwise the view's background, since
		// the icons are set either way.
		Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
		// Robolectric's shadow records which resource id the drawable was loaded from, letting
		// tests compare it with R.drawable values.
		return shadowOf(d).getCreatedFromResId();
	}

	/** Another phone logged in to the stand-in, speaking the app's frames (16-byte head, then JSON). */
	static final class Phone implements AutoCloseable {
		final Socket socket;
		final DataInputStream in;

		Phone(String user, String pw) throws Exception {
			// Uses the same address and TCP port as the app, so the gateway sees it as another
			// logged-in client.
			socket = new Socket(AppHost.ADDRESS, Gateway.TCP_PORT);
			in = new DataInputStream(socket.getInputStream());
			// The gateway speaks first, so its greeting frame must be drained before the first
			// request or ask would read it as the answer.
			read(); // the greeting
			assertEquals(0, ask(new JSONObject().put("type", "user.login").put("uid", user).put("pwd", pw)).getInt("ret"));
		}

		/** Sends a request and returns its answer, skipping pushes. */
		JSONObject ask(JSONObject q) throws Exception {
			// Tags the request (and the caller's JSONObject) with pid "phone"; answers echo it,
			// and that is how ask tells its answer from pushes.
			byte[] body = q.put("pid", "phone").toString().getBytes(StandardCharsets.UTF_8);
			ByteBuffer frame = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
			// Head is four little-endian ints 1, 0, 0 and the body length; a 20-byte body makes a
			// 36-byte frame with 14 00 00 00 at bytes 12 to 15.
			socket.getOutputStream().write(frame.putInt(1).putInt(0).putInt(0).putInt(body.length).put(body).array());
			JSONObject a;
			// Pushes such as device updates for other clients arrive in between and are read and
			// dropped until a pid "phone" frame comes.
			do
				a = new JSONObject(read());
			while (!a.optString("pid").equals("phone"));
			return a;
		}

		String read() throws IOException {
			byte[] head = new byte[16];
			in.readFully(head);
			// The body length is the little-endian int at bytes 12 to 15 of the head; readFully
			// blocks until that many bytes have come.
			byte[] body = new byte[ByteBuffer.wrap(head, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
			in.readFully(body);
			return new String(body, StandardCharsets.UTF_8);
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
