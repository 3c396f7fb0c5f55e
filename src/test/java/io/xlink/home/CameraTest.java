/*
 * Drives the camera tab through Robolectric against a Gateway started fresh for each test. Each
 * test logs in through AppHost, opens the tab with security_ll, and then acts on the
 * HorizontalListView rows. It uses synthetic touches, long-press popups and the add/edit form
 * dialog. Results are checked on the screen's texts and toasts and in the gateway's device JSON.
 * Tests change the CameraStore records' online and password fields, and tearDown puts them back
 * before the next test. The LAN search's chooser appears only after the main looper's fake clock
 * is moved past the search's wait.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.jwkj.CallActivity;

import gateway.Gateway;
import io.xlink.home.activity.CameraFramgent;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.camer.PlayActivity;
import io.xlink.home.camer.SearchCamera;
import io.xlink.home.view.HorizontalListView;
import object.p2pcamcommon.client.BridgeService;
import standin.CameraStore;

/**
 * The camera tab (CameraFramgent) from login: the gateway's cameras, adding, editing and deleting
 * them, the LAN search that fills the add form, and watching a camera of either brand; then the
 * form checks, the connection statuses and the search's own paths.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Camera ID of the row named "Gate camera": used to find its CameraStore record and expected
	 * in the search list and in the play screen's title.
	 */
	private static final String GATE = "VSTC001122AABBC";
	private Gateway gateway;
	private MainActivity main;
	/**
	 * The portrait row list that row and touch work on, so openCameraTab must run before either;
	 * it is fetched again after the tab is left and reopened.
	 */
	private HorizontalListView list;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new gateway and a fresh phone setup, so no device changed by one test
		// is seen by the next.
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	@After
	public void tearDown() {
		// Restores the camera records first, while the app still runs, so a test that set a camera
		// offline or changed its password cannot affect later tests.
		camerasAsInTheirFile();
		// the app's exit: its connection ends, so the next test logs in afresh
		io.xlink.net.XlinkAgent.systemShutdown();
		// The boolean waitFor returns is ignored, so tearDown goes on after 3 s even if the login
		// flag is still set.
		AppHost.waitFor(() -> !io.xlink.net.XlinkAgent.isLogin(), 3000);
		// At most ten rounds, so the loop cannot spin forever if finishing does not take an
		// activity off the top; each pump lets the finish happen before the next check.
		for (int i = 0; i < 10 && AppHost.top() != null; i++) {
			AppHost.top().finish();
			AppHost.pump();
		}
		AppHost.shutdown();
		gateway.stop();
	}

	@Test
	public void cameraTabListsTheGatewaysCamerasOfBothBrands() throws Exception {
		openCameraTab("admin", "123456");
		// Row texts joined with newlines: one brand-1 and one brand-2 camera, in this order.
		assertEquals("Gate camera\nHall camera\n", AppHost.texts(list));
		// The add button is visible to the admin; aUserWhoIsNotAdminCanNeitherAddNorEdit checks it
		// is gone for another user.
		assertEquals(View.VISIBLE, main.findViewById(R.id.add_but).getVisibility());
		System.out.println(AppHost.png(AppHost.screen(), "camera-tab"));
	}

	@Test
	public void cameraAddedEditedAndDeletedByTheAdmin() throws Exception {
		openCameraTab("admin", "123456");
		main.findViewById(R.id.add_but).performClick();
		Dialog form = fill(ShadowDialog.getLatestDialog(), "VSTC009988ZZYYX", "888888", "admin", "Garage");
		form.findViewById(R.id.addcamera_sure_txt).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("Garage"), 5000));
		// The new record is found on the gateway by its mac, which holds the camera ID typed in
		// the form.
		JSONObject added = camera("VSTC009988ZZYYX");
		// The gateway keeps the form's user in f1 and password in f2, with ptype 66 and ctype 1
		// for this camera.
		assertEquals("66 1 admin 888888 Garage", added.getString("ptype") + " " + added.getString("ctype") + " "
				+ added.getString("f1") + " " + added.getString("f2") + " " + added.getString("name"));

		// A long press on the row opens its popup; remove_erid there opens the same form dialog in
		// edit mode, filled from the record.
		popup(row("Garage")).findViewById(R.id.remove_erid).performClick();
		AppHost.pump();
		form = ShadowDialog.getLatestDialog();
		assertEquals("Edit camera", text(form, R.id.fill_dialog_title));
		assertEquals("888888", text(form, R.id.camerapwd_et));
		fill(form, "VSTC009988ZZYYX", "999999", "admin", "Garage door").findViewById(R.id.addcamera_sure_txt).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.texts(list).contains("Garage door"), 5000));
		// Looked up by the gateway's id from the added record, so the edit must have updated the
		// same device rather than adding a new one.
		assertEquals("999999", gateway.device(added.getString("id")).getString("f2"));

		popup(row("Garage door")).findViewById(R.id.remove_delete).performClick();
		assertTrue(AppHost.waitFor(() -> !AppHost.texts(list).contains("Garage"), 5000));
		// device returns null once the gateway has deleted the record.
		assertNull(gateway.device(added.getString("id")));
	}

	@Test
	public void lanSearchListsBothBrandsAndThePickFillsTheAddForm() throws Exception {
		openCameraTab("admin", "123456");
		main.findViewById(R.id.add_but).performClick();
		AlertDialog found = search(ShadowDialog.getLatestDialog());
		// Title, then each found camera's name and ID, then the two buttons; the brand-2 camera
		// has a numeric ID.
		assertEquals("选择摄像头\nGate\n" + GATE + "\nHall\n3071234\n重新搜索\n取消\n", AppHost.texts(AppHost.screen()));
		System.out.println(AppHost.png(AppHost.screen(), "camera-search"));
		// Position 1 is the second camera, the brand-2 one.
		found.getListView().performItemClick(null, 1, 1);
		AppHost.pump();
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form.isShowing());
		assertEquals("3071234 admin", text(form, R.id.cameraID_et) + " " + text(form, R.id.camerauser_et));
		RadioButton brand2 = (RadioButton) form.findViewById(R.id.brand2);
		assertTrue(brand2.isChecked());
		// Picking a found camera checks its brand and makes that button unclickable, so the brand
		// cannot be changed by hand after a search pick.
		assertFalse(brand2.isClickable());
	}

	@Test
	public void watchingABrand1CameraOpensPlayAndABrand2CameraOpensCall() throws Exception {
		openCameraTab("admin", "123456");
		// Hold 0 makes a plain tap, which starts the connection.
		touch(row("Gate camera"), 0);
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
		assertEquals("Connecting… Gate camera", AppHost.toast());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The phone setup has no Wi-Fi network, so the question is about mobile data;
		// eachConnectionStatusShowsItsMessage sets Wi-Fi and gets other words.
		assertTrue(AppHost.texts(AppHost.screen()).contains("Watching video uses mobile data. Continue?"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both the play screen and its first frame in vedioview.
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof PlayActivity
				&& ((ImageView) AppHost.top().findViewById(R.id.vedioview)).getDrawable() != null, 5000));
		assertTrue(AppHost.texts(AppHost.screen()).contains("Gate camera  (" + GATE + ")"));
		System.out.println(AppHost.png(AppHost.screen(), "camera-play"));
		AppHost.top().findViewById(R.id.play_back).performClick();
		// play_back closes the play screen and returns to the main activity.
		assertTrue(AppHost.waitFor(() -> AppHost.top() == main, 3000));

		touch(row("Hall camera"), 0);
		// A brand-2 camera goes straight to CallActivity, with no toast or question first.
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof CallActivity, 3000));
		Intent call = AppHost.top().getIntent();
		// Extras expected on the call: the camera ID, its name, password 123, an outgoing call and
		// type 1.
		assertEquals("3071234 Hall camera 123 true 1", call.getStringExtra("callId") + " " + call.getStringExtra("contactName")
				+ " " + call.getStringExtra("password") + " " + call.getBooleanExtra("isOutCall", false) + " "
				+ call.getIntExtra("type", 0));
		assertTrue(AppHost.waitFor(() -> ((ImageView) AppHost.top().findViewById(R.id.vedioview)).getDrawable() != null, 3000));
		assertTrue(AppHost.texts(AppHost.screen()).contains("Watching"));
	}

	@Test
	public void addAndEditFormsCheckTheirFieldsAndShowTheGatewaysRefusal() throws Exception {
		openCameraTab("admin", "123456");
		// Device count before the attempts, so a refused add can be shown to leave it unchanged.
		int devices = gateway.state().getJSONArray("devices").length();
		main.findViewById(R.id.add_but).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		// Columns are ID, password, user, name and the toast expected; each step fills one more
		// field, so the add form's checks fire in the order ID, password, name, account.
		String[][] steps = { { "", "", "", "", "The camera ID cannot be empty" }, { "X1", "", "", "", "The password cannot be empty" },
				{ "X1", "1", "", "", "The name cannot be empty" }, { "X1", "1", "", "N", "The account cannot be empty" } };
		for (String[] s : steps) {
			fill(add, s[0], s[1], s[2], s[3]).findViewById(R.id.addcamera_sure_txt).performClick();
			AppHost.pump();
			assertEquals(s[4], AppHost.toast());
			// A failed check leaves the form open.
			assertTrue(add.isShowing());
		}
		// GATE is already on the gateway, so the gateway's refusal is shown as a toast and no
		// device is added.
		fill(add, GATE, "1", "admin", "Twin").findViewById(R.id.addcamera_sure_txt).performClick();
		assertTrue(AppHost.waitFor(() -> "Add camera device exists".equals(AppHost.toast()), 5000));
		assertEquals(devices, gateway.state().getJSONArray("devices").length());

		popup(row("Gate camera")).findViewById(R.id.remove_erid).performClick();
		AppHost.pump();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The edit form checks in another order (ID, name, password, user name) and words the user
		// check differently from the add form.
		String[][] editSteps = { { "", "1", "u", "N", "The camera ID cannot be empty" }, { GATE, "1", "u", "", "The name cannot be empty" },
				{ GATE, "", "u", "N", "The password cannot be empty" }, { GATE, "1", "", "N", "The user name cannot be empty" } };
		for (String[] s : editSteps) {
			fill(edit, s[0], s[1], s[2], s[3]).findViewById(R.id.addcamera_sure_txt).performClick();
			AppHost.pump();
			assertEquals(s[4], AppHost.toast());
		}
		// Device 30 keeps f2 "123456", so no refused edit reached the gateway.
		assertEquals("123456", gateway.device("30").getString("f2"));
	}

	@Test
	public void eachConnectionStatusShowsItsMessage() throws Exception {
		openCameraTab("admin", "123456");
		// The camera record now reports offline, which the app shows as its own toast.
		CameraStore.find(GATE).online = false;
		touch(row("Gate camera"), 0);
		assertTrue(AppHost.waitFor(() -> "The camera is offline".equals(AppHost.toast()), 5000));
		CameraStore.find(GATE).online = true;
		// A password on the camera that differs from the app's stored 123456 gives the
		// wrong-password toast.
		CameraStore.find(GATE).password = "654321";
		touch(row("Gate camera"), 0);
		assertTrue(AppHost.waitFor(() -> "Wrong camera password".equals(AppHost.toast()), 5000));
		CameraStore.find(GATE).password = "123456";

		// On Wi-Fi the code asks in its own words; a second camera is refused while one connects.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected Wi-Fi network changes the question the app asks before watching.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		touch(row("Gate camera"), 0);
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
		assertTrue(AppHost.texts(AppHost.screen()).contains("已成功连接摄像头，确定观看吗？"));
		// A second tap while Gate camera still waits for an answer is refused, and the toast names
		// the camera that is connecting.
		touch(row("Hall camera"), 0);
		AppHost.pump();
		assertEquals("Connecting to Gate camera", AppHost.toast());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Statuses the camera library reports that the stand-in cannot bring about.
		int[][] statuses = { { 1, R.string.pppp_status_initialing }, { 3, R.string.pppp_status_connect_failed },
				{ 4, R.string.pppp_status_disconnect }, { 5, R.string.pppp_status_invalid_id },
				{ 7, R.string.pppp_status_connect_timeout }, { 99, R.string.pppp_status_unknown },
				{ 1004, R.string.pppp_status_can_err } };
		// Calls BridgeService.notifyMsg directly with each status for GATE; resetting the toasts
		// first means showedToast can only match a toast from this status.
		for (int[] s : statuses) {
			ShadowToast.reset();
			BridgeService.notifyMsg(GATE, 0, s[0]);
			AppHost.pump();
			assertTrue(s[0] + " shows its message", ShadowToast.showedToast(main.getString(s[1])));
		}
	}

	@Test
	public void searchFindingNothingThenAgainAfterLeavingTheTabFillsTheEditForm() throws Exception {
		openCameraTab("admin", "123456");
		// With every camera offline, neither search finds anything.
		for (CameraStore.Cam c : CameraStore.all()) {
			c.online = false;
		}
		main.findViewById(R.id.add_but).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_search).performClick();
		// 5100 ms of fake time passes the search's wait, after which the empty result is reported
		// as a toast.
		clock(5100);
		assertEquals("没搜索到", AppHost.toast());
		// Cameras back online before the second search.
		camerasAsInTheirFile();

		main.findViewById(R.id.home_ll).performClick();
		AppHost.pump();
		main.findViewById(R.id.security_ll).performClick();
		AppHost.pump();
		// After switching to Home and back the list is fetched again, because row and touch act on
		// the list field.
		list = (HorizontalListView) main.findViewById(R.id.pcamera_listview_model);
		popup(row("Hall camera")).findViewById(R.id.remove_erid).performClick();
		AppHost.pump();
		Dialog edit = ShadowDialog.getLatestDialog();
		AlertDialog found = search(edit);
		assertEquals("选择摄像头\nGate\n" + GATE + "\nHall\n3071234\n重新搜索\n取消\n", AppHost.texts(AppHost.screen()));
		// Position 0 is Gate camera, so its ID replaces the Hall camera ID in the still-open edit
		// form.
		found.getListView().performItemClick(null, 0, 0);
		AppHost.pump();
		assertTrue(edit.isShowing());
		assertEquals(GATE, text(edit, R.id.cameraID_et));
	}

	@Test
	public void aUserWhoIsNotAdminCanNeitherAddNorEdit() throws Exception {
		openCameraTab("family", "654321");
		assertEquals(View.GONE, main.findViewById(R.id.add_but).getVisibility());
		// A long press held past the timeout opens no popup for this user, and none was opened
		// earlier in the test.
		touch(row("Gate camera"), ViewConfiguration.getLongPressTimeout() + 100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	private static void camerasAsInTheirFile() {
		for (CameraStore.Cam c : CameraStore.all()) {
			// Every camera is online except VSTC009988ZZYYX, the one
			// cameraAddedEditedAndDeletedByTheAdmin adds; for example, a record set offline by a
			// test is online again.
			c.online = !c.id.equals("VSTC009988ZZYYX");
		}
		CameraStore.find(GATE).password = "123456";
	}

	/** In landscape the admin's add row follows the cameras: a tap on it connects to none of them. */
	@Test
	@Config(qualifiers = "land")
	public void aTapOnTheLandscapeAddRowConnectsNoCamera() throws Exception {
		// In landscape the tab has a plain ListView, camera_listview_model, instead of the
		// horizontal list.
		main = AppHost.logIn(gateway.hostId(), "admin", "123456");
		main.findViewById(R.id.security_ll).performClick();
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.camera_listview_model) != null, 5000));
		ListView cameras = (ListView) main.findViewById(R.id.camera_listview_model);
		// Three rows: two cameras and the admin's add row.
		assertTrue(AppHost.waitFor(() -> cameras.getCount() == 3, 5000));
		cameras.performItemClick(cameras.getChildAt(0), 0, 0);
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the question must clear the connecting flag first; otherwise the later tap
		// would be refused for that reason and the test would prove nothing.
		assertTrue(AppHost.waitFor(() -> !CameraFramgent.isConnecting, 5000));
		// Position 2 is the add row; the flag staying false shows the tap started no connection.
		cameras.performItemClick(cameras.getChildAt(2), 2, 0);
		assertFalse(CameraFramgent.isConnecting);
	}

	private void openCameraTab(String user, String password) {
		main = AppHost.logIn(gateway.hostId(), user, password);
		main.findViewById(R.id.security_ll).performClick();
		// Waits because the camera tab's views come up after the click, not during it.
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.pcamera_listview_model) != null, 5000));
		list = (HorizontalListView) main.findViewById(R.id.pcamera_listview_model);
	}

	/** Starts the search from a camera form and waits until both searches have ended. */
	private AlertDialog search(Dialog form) throws Exception {
		// With each step, the form's search button starts both brands' searches.
		form.findViewById(R.id.camera_search).performClick();
		AppHost.pump();
		// still searching, though the brand-2 search has already reported its cameras
		assertEquals("Loading\n", AppHost.texts(AppHost.screen()));
		// Reads the private static instance's field by reflection and waits, for up to 3 s, until
		// its list holds an entry.
		java.lang.reflect.Field cs = SearchCamera.class.getDeclaredField("cs");
		cs.setAccessible(true);
		List<?> hits = (List<?>) cs.get(SearchCamera.getInstance());
		// the brand-1 search answers on its own thread before its 3 s are up
		assertTrue(AppHost.waitFor(() -> !hits.isEmpty(), 3000));
		// Moves fake time past the search's wait, so the chooser dialog is shown and becomes the
		// latest dialog.
		clock(5100);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void clock(long millis) {
		// Runs main-looper tasks due within millis of fake time, then lets AppHost pump the rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppHost.pump();
	}

	private View row(String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Row text must be exactly the name plus a newline; only children currently laid out
			// are checked.
			if (AppHost.texts(list.getChildAt(i)).equals(name + "\n")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in " + AppHost.texts(list));
	}

	/** A finger on the row, a moment after the last one: held for holdMillis, then lifted. */
	private void touch(View row, long holdMillis) {
		// First lets the double-tap timeout pass, so this touch is not taken as the second tap of
		// a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
		// Centre of the row in the list's coordinates, since getLeft and getTop are relative to
		// the parent list.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding 0 ms makes a tap; the long-press timeout plus 100 ms makes a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		// The up event keeps the down event's downTime, so the list sees one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.pump();
	}

	private View popup(View row) {
		touch(row, ViewConfiguration.getLongPressTimeout() + 100);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Checks the popup is showing, because the latest popup window can be an older one.
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static Dialog fill(Dialog form, String id, String password, String user, String name) {
		((EditText) form.findViewById(R.id.cameraID_et)).setText(id);
		((EditText) form.findViewById(R.id.camerapwd_et)).setText(password);
		((EditText) form.findViewById(R.id.camerauser_et)).setText(user);
		((EditText) form.findViewById(R.id.cameraName_et)).setText(name);
		// Returns the form so a click can follow in the same statement.
		return form;
	}

	private static String text(Dialog form, int id) {
		return ((android.widget.TextView) form.findViewById(id)).getText().toString();
	}

	private JSONObject camera(String mac) throws Exception {
		org.json.JSONArray all = gateway.state().getJSONArray("devices");
		for (int i = 0; i < all.length(); i++) {
			// optString gives "" for a record without mac, so such records never match.
			if (mac.equals(all.getJSONObject(i).optString("mac"))) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError(mac + " not on the gateway");
	}
}
