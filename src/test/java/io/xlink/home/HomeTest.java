/*
 * Tests the main screen's tabs, status banner, alert badge, exit and logout paths, and the Home
 * tab's device controls, home list and scenes. It uses Robolectric against a Gateway started for
 * each test. Helpers find views by their exact visible text in the topmost window (the newest
 * dialog still showing, else the top activity), then tap or long-press the AdapterView row around
 * that text, or press buttons of the latest popup. wait polls for up to 15 s and fails with the
 * screen's text. Assertions check both the screen and the gateway's JSON state and its counts of
 * received requests. sceneDescriptionsFollowTheControls needs no login and calls JSONScene
 * directly.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.manage.HomeListManage;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.model.SecurityBootService;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JSONScene;
import io.xlink.net.XTService;

/** The main screen's shell and the Home tab, from login, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Replaced by a new gateway in the banner test after the first is stopped, so tearDown stops
	 * whichever is current.
	 */
	private Gateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	/** Leaves as a person would: the menu's logout, then every screen closed. */
	@After
	public void tearDown() {
		// Logs out only when the main screen is on top; tests that already left it skip this.
		if (AppHost.top() instanceof MainActivity)
			shadowOf(AppHost.top()).clickMenuItem(R.id.user_logut);
		AppHost.pump();
		// Finishes the top activity and pumps until no activity is left.
		for (Activity a; (a = AppHost.top()) != null; AppHost.pump())
			a.finish();
		AppHost.shutdown();
		gateway.stop();
	}

	/** Sets the host as the login screen's dialog asks, logs in and waits for the Home tab. */
	static MainActivity login(Gateway gateway, String user, String pw) {
		MainActivity main = AppHost.logIn(gateway.hostId(), user, pw);
		// "Back home" is the name of scene 1 on the Home tab, so its text means the tab has
		// loaded.
		wait(() -> shows("Back home"));
		return main;
	}

	private static void wait(BooleanSupplier condition) {
		// On timeout the message carries the topmost window's texts.
		if (!AppHost.waitFor(condition, 15000))
			throw new AssertionError("waited in vain, the screen shows:\n" + AppHost.texts(screen()));
	}

	/** The window on top: the newest dialog still showing, else the top activity. */
	private static View screen() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Checked from the newest: dismissed dialogs stay in the shown list, so isShowing picks
		// the one really on top.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i).getWindow().getDecorView();
		return AppHost.top().getWindow().getDecorView();
	}

	private static boolean shows(String text) {
		return find(screen(), text) != null;
	}

	private static View find(View v, String text) {
		// Invisible or gone views are skipped with their children, so text on a hidden tab or page
		// never matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Only the whole text matches, and the first match in depth-first child order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	private static void click(int id) {
		// The id is looked up in the topmost window only, so a button behind an open dialog cannot
		// be clicked this way.
		screen().findViewById(id).performClick();
		AppHost.pump();
	}

	private static void type(int id, String text) {
		((EditText) screen().findViewById(id)).setText(text);
	}

	/** The list row (an AdapterView's child) that shows the text. */
	private static View row(String text) {
		View v = find(screen(), text);
		assertTrue("no " + text + " in\n" + AppHost.texts(screen()), v != null);
		// Climbs from the text view until its parent is the list, so the text must sit inside an
		// AdapterView row.
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		return v;
	}

	/** Taps the list row that shows the text; long presses it when press is set. */
	private static void tap(String text, boolean... press) {
		View r = row(text);
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		int p = list.getPositionForView(r);
		// Any extra argument, true or false, means a long press, because only the count is
		// checked.
		if (press.length > 0)
			list.getOnItemLongClickListener().onItemLongClick(list, r, p, 0);
		else
			list.performItemClick(r, p, list.getItemIdAtPosition(p));
		AppHost.pump();
	}

	private static String text(String row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	/** Taps a button of the last popup. */
	private static void popup(int id) {
		// Uses the newest popup window the application has seen, so a long press that opens one
		// must come just before.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		AppHost.pump();
	}

	private String status(String deviceId) {
		// Status of the device's first endpoint, as a string.
		return gateway.device(deviceId).optJSONArray("endpoint").optJSONObject(0).optString("status");
	}

	private JSONObject sceneDevice(int sceneId, String deviceId) {
		// Returns the entry for that scene and device, or null when the scene does not hold the
		// device.
		JSONArray all = gateway.state().optJSONArray("scenedevices");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optInt("sceneid") == sceneId && all.optJSONObject(i).optString("deviceid").equals(deviceId))
				return all.optJSONObject(i);
		return null;
	}

	private String sceneNames() {
		// The whole scenes array as JSON text, checked with contains.
		return gateway.state().optJSONArray("scenes").toString();
	}

	private static void back(Activity a) {
		// Only a key-down event is dispatched.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsSwitchTheBannerFollowsTheGatewayAndTheBadgeCountsAlerts() throws Exception {
		MainActivity main = login(gateway, "admin", "123456");
		TextView badge = main.findViewById(R.id.item_num);
		// Login shows one alert on the badge.
		wait(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
		main.findViewById(R.id.room_ll).performClick();
		wait(() -> shows("Bedroom"));
		assertTrue(main.findViewById(R.id.room_ll).isSelected() && !main.findViewById(R.id.home_ll).isSelected());
		main.findViewById(R.id.security_ll).performClick();
		wait(() -> shows("Gate camera"));
		main.findViewById(R.id.more_ll).performClick();
		// On the More tab both the camera row and the scene name are hidden, which find proves
		// because it skips views that are not visible.
		wait(() -> main.findViewById(R.id.more_ll).isSelected() && !shows("Gate camera") && !shows("Back home"));
		main.findViewById(R.id.home_ll).performClick();
		wait(() -> shows("Back home") && main.findViewById(R.id.home_ll).isSelected());

		// trigger returns true when the gateway raised the alarm for device 21; the badge then
		// counts 2.
		assertTrue(gateway.trigger("21"));
		wait(() -> badge.getText().toString().equals("2"));

		View banner = main.findViewById(R.id.main_top_linear);
		assertEquals(View.GONE, banner.getVisibility());
		gateway.stop();
		// Stopping the gateway makes the main screen show its banner.
		wait(() -> banner.getVisibility() == View.VISIBLE);
		gateway = Gateway.start();
		banner.performClick();
		// A click on the banner reconnects to the new gateway; the banner hides and the badge
		// reads 1 again, as at login.
		wait(() -> banner.getVisibility() == View.GONE && badge.getText().toString().equals("1"));
	}

	@Test
	public void backThreeTimesExitsToTheBackgroundAndTheMenuLogsOut() throws Exception {
		MainActivity main = login(gateway, "admin", "123456");
		back(main);
		back(main);
		// Two back presses are not enough; the third one asks to leave.
		assertFalse(shows("Leave Smart Home?"));
		back(main);
		assertTrue(shows("Leave Smart Home?"));
		((CheckBox) screen().findViewById(R.id.isaccept_cb)).setChecked(true);
		// Checking the box stores isBackstage at once, before the confirmation.
		assertTrue(SmartHomeApplication.sharedPreferences.getBoolean("isBackstage", false));
		screen().findViewById(R.id.confirm_btn).performClick();
		assertTrue(main.isFinishing());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		// Confirming with the box checked finishes the main screen and starts SecurityBootService.
		assertEquals(SecurityBootService.class.getName(), started.getComponent().getClassName());
		// The gateway sees exactly one logout and holds no sessions.
		wait(() -> gateway.received("user.logout") == 1 && gateway.state().optJSONArray("sessions").length() == 0);
		// In the background an alarm still reaches the phone as a notification.
		assertTrue(gateway.trigger("21"));
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		wait(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// The notification title names the alarmed device.
		assertEquals("Alarm device: Kitchen smoke", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		main = login(gateway, "admin", "123456");
		shadowOf(main).clickMenuItem(R.id.user_logut);
		wait(() -> AppHost.top() instanceof NewLoginActivity && shows("Log in"));
		assertEquals("Logged out", AppHost.toast());
		// A menu logout also ends the gateway session, and the login screen says so in a toast.
		wait(() -> gateway.state().optJSONArray("sessions").length() == 0);
	}

	/** With the host's id alone the app goes through its internet path (the relay stand-in). */
	@Test
	public void theHostIdAloneLogsInThroughTheRelay() throws Exception {
		NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
		// The first field stays empty and only the host id is given.
		AppHost.typeHost(login, "", gateway.hostId());
		AppHost.typeLogin(login, "admin", "123456");
		wait(() -> shows("Back home") && shows("Hall light"));
		// The condition is always false, so this just lets 1 s of time pass, longer than the
		// device's 800 ms pause.
		AppHost.waitFor(() -> false, 1000);
		tap("Hall light");
		wait(() -> status("1").equals("1"));
		// The connection used was not the intranet one.
		assertFalse(XTService.getInstance().intranet);
	}

	@Test
	public void homeDevicesAreControlledEditedAndRemoved() throws Exception {
		login(gateway, "admin", "123456");
		// A device takes no tap within 800 ms of its data arriving or of its last tap
		// (Device.isAllowSendPackage): a person's pause.
		AppHost.waitFor(() -> false, 1000);
		tap("Hall light");
		// Device 1 is Hall light; a tap turns its status from 0 to 1.
		wait(() -> status("1").equals("1"));
		tap("Window curtain");
		assertTrue(shows("停"));
		click(R.id.curtain_off);
		// curtain_off sets the Window curtain's status to 2.
		wait(() -> status("3").equals("2"));
		click(R.id.fill_dialog_back);

		tap("Colour light", true);
		popup(R.id.edit);
		assertEquals("Colour light", ((EditText) screen().findViewById(R.id.edit_device_name)).getText().toString());
		type(R.id.edit_device_name, "Sofa light");
		// In the edit dialog the tap picks Bedroom, room 2, for the device.
		tap("Bedroom");
		click(R.id.dialog_edit_device_qd);
		wait(() -> shows("Sofa light") && "Device updated".equals(AppHost.toast()));
		assertEquals("Sofa light", gateway.device("6").getString("name"));
		// The rename and the room reach the gateway as device 6's name and groupid.
		assertEquals(2, gateway.device("6").getInt("groupid"));

		tap("Sofa light", true);
		popup(R.id.move);
		wait(() -> !shows("Sofa light"));
		// move takes device 6 off the home list; the saved prop keeps a trailing comma.
		assertEquals("1,3,16,", gateway.prop("admin", "dev.home.list"));
	}

	@Test
	public void choosingTheHomeDevicesSavesTheListAndPagesTheGrid() throws Exception {
		MainActivity main = login(gateway, "admin", "123456");
		click(R.id.add_device);
		TextView count = (TextView) screen().findViewById(R.id.fill_dialog_num);
		// The dialog starts with 4 chosen, the current home list.
		assertEquals("4", count.getText().toString());
		// Hall light is already chosen, so this tap unchooses it: 4 - 1 + 6 taps = 9.
		tap("Hall light");
		for (String name : new String[] { "TV", "Set-top box", "RF wall switch", "Desk socket", "Bay curtains", "Bedside dimmer" })
			tap(name);
		assertEquals("9", count.getText().toString());
		click(R.id.dialog_add_device_qd);
		// The saved order keeps the remaining ids first; id 1, Hall light, is gone.
		wait(() -> "3,6,16,11,12,14,2,4,5".equals(gateway.prop("admin", "dev.home.list")));
		wait(() -> main.findViewById(R.id.viewGroup).getVisibility() == View.VISIBLE);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		// Nine devices fill two grid pages, with a dot per page in viewGroup.
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.myviewpager)).getAdapter().getCount());
		assertFalse(shows("Hall light"));
		System.out.println(AppHost.texts(screen()) + AppHost.png(screen(), "home-chosen"));
	}

	/** A device taken off the home list and another put on it before the host has answered. */
	@Test
	public void aRemovalAndAnAdditionBeforeTheAnswerKeepTheOtherIds() throws Exception {
		login(gateway, "admin", "123456");
		HomeListManage home = HomeListManage.getInstance();
		// From the home list 1,3,6,16: taking off 6 and adding 2 gives 1,3,16,2.
		home.DeleteHomeID("6");
		assertEquals("1,3,16,2", home.addHomeID("2").toString());
	}

	@Test
	public void aSceneAddedWithTwoDevicesAppearsAndRuns() throws Exception {
		MainActivity main = login(gateway, "admin", "123456");
		click(R.id.add_but);
		View add = screen();
		click(R.id.add_scene_icon);
		((GridView) screen().findViewById(R.id.gridview_icon)).performItemClick(null, 3, 3);
		((EditText) add.findViewById(R.id.edit_scene_name)).setText("Movie");
		add.findViewById(R.id.dialog_add_scene_next).performClick();
		wait(() -> shows("Edit scene") && shows("+ Add device"));
		click(R.id.scene_add);
		tap("Hall light");
		((Switch) screen().findViewById(R.id.switch_light)).setChecked(true);
		click(R.id.add_scene_dev_qd);
		wait(() -> shows("Add scene devices") && !shows("Hall light"));
		tap("Window curtain");
		click(R.id.curtain_off);
		click(R.id.add_scene_dev_qd);
		wait(() -> shows("Add scene devices") && !shows("Window curtain"));
		click(R.id.fill_dialog_back);
		// The new scene's rows describe what was chosen: the light's switch and the curtain's
		// close button.
		assertEquals("开", text("Hall light", R.id.details));
		assertEquals("关窗帘", text("Window curtain", R.id.details));
		click(R.id.fill_dialog_back);

		// Three scenes exist at login, so this one gets id 4.
		assertTrue(sceneNames().contains("{\"id\":4,\"name\":\"Movie\",\"icon\":\"s4\"}"));
		// Hall light is still off before the scene runs.
		assertEquals("0", status("1"));
		tap("Movie");
		assertEquals("Scene started", AppHost.toast());
		// Running the scene sets both devices as chosen: light on, curtain 2.
		wait(() -> status("1").equals("1") && status("3").equals("2"));
		System.out.println(AppHost.texts(screen()) + AppHost.png(screen(), "scene-run"));
	}

	@Test
	public void aSceneIsEditedItsDevicesChangedDelayedRemovedAndTheSceneDeleted() throws Exception {
		login(gateway, "admin", "123456");
		tap("Back home", true);
		popup(R.id.remove_erid);
		// Editing scene 1 lists its devices; these texts show the device list has loaded.
		wait(() -> shows("开窗帘") && shows("撤防"));
		click(R.id.scene_add);
		tap("Desk socket");
		((Switch) screen().findViewById(R.id.switch_light)).setChecked(true);
		click(R.id.add_scene_dev_qd);
		wait(() -> !shows("Desk socket"));
		click(R.id.fill_dialog_back);
		tap("Desk socket");
		assertTrue(((Switch) screen().findViewById(R.id.switch_light)).isChecked());
		((Switch) screen().findViewById(R.id.switch_light)).setChecked(false);
		click(R.id.add_scene_dev_qd);
		wait(() -> "关".equals(text("Desk socket", R.id.details)));
		// Switching the socket off again is saved as point 1 = 0, one point in all.
		assertEquals("1=0", sceneDevice(1, "2").getString("pointstatus"));
		assertEquals(1, sceneDevice(1, "2").getInt("total"));

		row("Desk socket").findViewById(R.id.dev_status).performClick();
		ListView delays = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_userlist);
		// Position 2 of the delay list is 2.0 s, saved as 2000 ms.
		delays.performItemClick(delays.getChildAt(2), 2, 2);
		wait(() -> text("Desk socket", R.id.dev_status).equals("Delay 2.0 s"));
		assertEquals(2000, sceneDevice(1, "2").getInt("delay"));

		tap("Window curtain", true);
		// The confirm dialog's button2 removes the curtain from scene 1.
		click(android.R.id.button2);
		wait(() -> !shows("Window curtain"));
		assertNull(sceneDevice(1, "3"));

		click(R.id.scene_edit_ico);
		((GridView) screen().findViewById(R.id.gridview_icon)).performItemClick(null, 5, 5);
		// A new icon is saved on the gateway at once, before the name is confirmed.
		wait(() -> sceneNames().contains("\"icon\":\"s6\""));
		type(R.id.edit_scene_name, "Welcome");
		click(R.id.edit_scana_qd);
		wait(() -> shows("Welcome") && !shows("Back home"));
		// Scene 1 keeps its id while its name and icon change.
		assertTrue(sceneNames().contains("{\"id\":1,\"name\":\"Welcome\",\"icon\":\"s6\"}"));

		tap("Welcome", true);
		popup(R.id.remove_delete);
		// button1 confirms the deletion; the scene's devices go with it.
		click(android.R.id.button1);
		wait(() -> !shows("Welcome") && "Scene deleted".equals(AppHost.toast()));
		assertFalse(sceneNames().contains("Welcome"));
		assertNull(sceneDevice(1, "1"));
	}

	/** A logout from the More tab's page also leads the next login to the Home tab. */
	@Test
	public void aLogoutFromAnotherTabReopensOnTheHomeTab() throws Exception {
		MainActivity main = login(gateway, "admin", "123456");
		main.findViewById(R.id.more_ll).performClick();
		wait(() -> shows("Personal info"));
		click(R.id.more$PersonMsg_ll);
		click(R.id.popupwindow_btn);
		wait(() -> AppHost.top() instanceof NewLoginActivity);
		// The login screen's fields still hold the last login, so one click logs in again.
		AppHost.top().findViewById(R.id.login_but).performClick();
		wait(() -> AppHost.top() instanceof MainActivity && shows("Back home") && shows("Hall light"));
		// The next login opens on the Home tab even though the logout was made from More.
		assertTrue(AppHost.top().findViewById(R.id.home_ll).isSelected());
	}

	/** Without the background box, confirming the exit ends the process (System.exit(0)). */
	@Test
	public void exitWithoutTheBackgroundBoxEndsTheProcess() throws Exception {
		MainActivity main = login(gateway, "admin", "123456");
		shadowOf(main).clickMenuItem(R.id.action_settings);
		((CheckBox) screen().findViewById(R.id.isaccept_cb)).setChecked(false);
		assertFalse(SmartHomeApplication.sharedPreferences.getBoolean("isBackstage", false));
		SecurityManager before = System.getSecurityManager();
		int[] exited = { -1 };
		// A SecurityManager that allows everything but exit records the status and throws, so
		// System.exit cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			screen().findViewById(R.id.confirm_btn).performClick();
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally, whether or not the exit was reached.
			System.setSecurityManager(before);
		}
		assertEquals(0, exited[0]);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		// The app stops its main service by this action before exiting.
		assertEquals("com.SmartHome2uCamera.mainservice", stopped.getAction());
		AppHost.pump();
		wait(() -> gateway.state().optJSONArray("sessions").length() == 0);
	}

	@Test
	public void sceneChecksRefuseEmptyNamesTakenNamesAndDevicesAScenesCannotHold() throws Exception {
		MainActivity main = login(gateway, "admin", "123456");
		click(R.id.add_but);
		// A name of only spaces counts as empty.
		type(R.id.edit_scene_name, "   ");
		click(R.id.dialog_add_scene_next);
		assertEquals("The scene name cannot be empty", AppHost.toast());
		assertTrue(shows("Add scene"));
		type(R.id.edit_scene_name, "Alarm");
		click(R.id.dialog_add_scene_next);
		// "Alarm" is already taken, and the gateway's refusal leaves three scenes.
		wait(() -> AppHost.toast().contains("scene exists"));
		assertEquals(3, gateway.state().getJSONArray("scenes").length());

		tap("Back home", true);
		popup(R.id.remove_erid);
		wait(() -> shows("开窗帘"));
		click(R.id.scene_add);
		tap("IR transcoder");
		// The scene device picker refuses the transcoder and the TV at the tap, with different
		// toasts.
		assertEquals("A transcoder cannot be added to a scene", AppHost.toast());
		tap("TV");
		assertEquals("This device cannot be added to a scene for now", AppHost.toast());
		tap("Bay curtains");
		click(R.id.add_scene_dev_qd);
		// A curtain needs a state before it can be added, and nothing reaches the gateway until
		// one is chosen.
		assertEquals("Choose the curtain state", AppHost.toast());
		assertNull(sceneDevice(1, "4"));
		click(R.id.curtain_off_1);
		click(R.id.add_scene_dev_qd);
		wait(() -> !shows("Bay curtains"));
		// Bay curtains has two points: curtain_off_1 sets point 1 to 0 while point 2 is 1.
		assertEquals("1=0,2=1", sceneDevice(1, "4").getString("pointstatus"));
		click(R.id.fill_dialog_back);
		click(R.id.edit_scana_qd);
		// Confirming a scene whose name and icon did not change sends no scene.update.
		assertEquals(0, gateway.received("scene.update"));
	}

	@Test
	public void aSubAccountCannotEditOrAddDevicesAndAnUnchangedHomeListIsNotSent() throws Exception {
		MainActivity main = login(gateway, "family", "654321");
		tap("Hall light", true);
		popup(R.id.edit);
		// The popup's edit is refused for a sub-account, so no room picker opens.
		assertEquals("A sub-account cannot edit this device", AppHost.toast());
		assertFalse(shows("Room"));
		click(R.id.add_device);
		// Confirming the home-list dialog without changes sends no app.props.set.
		click(R.id.dialog_add_device_qd);
		click(R.id.add_device);
		click(R.id.add_newDevice);
		assertEquals("A sub-account cannot add devices", AppHost.toast());
		assertEquals(0, gateway.received("app.props.set"));
		assertTrue(shows("Desk socket"));
	}

	/** Scene rows describe each device's chosen state as its control sets it (1 = on / open). */
	@Test
	public void sceneDescriptionsFollowTheControls() {
		// Arguments are ptype, ctype and pointstatus; each point is written as point=value.
		assertEquals("开", describe("1", "1", "1=1"));
		assertEquals("关", describe("8", "1", "1=0"));
		assertEquals("开窗帘", describe("2", "1", "1=0"));
		assertEquals("关窗帘", describe("2", "1", "1=2"));
		assertEquals("开,关", describe("2", "2", "1=1,2=0"));
		// A colour light's status hex ff:0:80:ff is shown as brightness 100% and read as rgb(255,
		// 128, 0).
		assertEquals(" 亮度100%", describe("3", "4", "1=ff:0:80:ff"));
		assertEquals(Color.rgb(255, 128, 0), (int) scene("3", "4", "1=ff:0:80:ff").getRgb());
		// An unhandled ptype with an empty status gets the fallback text.
		assertEquals("暂无！", describe("67", "1", ""));
	}

	private static SceneDevice scene(String ptype, String ctype, String pointstatus) {
		SceneDevice sd = new SceneDevice();
		sd.setPtype(ptype);
		sd.setCtype(ctype);
		sd.setPointstatus(pointstatus);
		// Returns the SceneDevice that getDevDescribe gives back, with its describe text and rgb.
		return JSONScene.getInstance().getDevDescribe(sd);
	}

	private static String describe(String ptype, String ctype, String pointstatus) {
		// String.valueOf turns a null description into "null", so a missing text fails the
		// comparison instead of throwing.
		return String.valueOf(scene(ptype, ctype, pointstatus).getDescribe());
	}
}
