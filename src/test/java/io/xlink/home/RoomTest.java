package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;

/** The Room tab and the device control dialogs, from login, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTest {
	private Gateway gateway;

	/**
	 * The stand-in's home plus a Bedroom TV learnt on the Living room's transcoder and an air
	 * conditioner never set up.
	 */
	@Before
	public void setUp() throws Exception {
		JSONObject home = new JSONObject(new String(Files.readAllBytes(Paths.get(Gateway.DEFAULT_DATA)), "UTF-8"));
		home.getJSONArray("devices")
				.put(new JSONObject("{id:'17',name:'Bedroom TV',ptype:'64',ctype:'1',groupid:2,mac:'8',status:'1',icon:'',"
						+ "f1:'',f2:'0',f3:'[{\\'btn_5\\':\\'1\\'}]',endpoint:[]}"))
				.put(new JSONObject("{id:'18',name:'空调',ptype:'64',ctype:'2',groupid:2,mac:'',status:'1',icon:'',"
						+ "f1:'',f2:'0',f3:'',endpoint:[]}"));
		Path data = Paths.get("target/room-gateway.json");
		Files.write(data, home.toString().getBytes("UTF-8"));
		gateway = Gateway.start(data.toString(), Gateway.TCP_PORT, Gateway.UDP_PORT);
		AppHost.setUpPhone();
	}

	@After
	public void tearDown() {
		AppHost.shutdown();
		gateway.stop();
	}

	// ------------------------------------------------------------ a person's hands and eyes

	/** Logs in as admin and opens the Room tab. */
	private void openRooms() {
		NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
		login.findViewById(R.id.setting_ip).performClick();
		AppHost.pump();
		ShadowDialog.getLatestDialog().findViewById(R.id.shuru).performClick();
		AppHost.pump();
		Dialog setting = ShadowDialog.getLatestDialog();
		((EditText) setting.findViewById(R.id.ip_edit)).setText(AppHost.ADDRESS);
		((EditText) setting.findViewById(R.id.cid_edit)).setText(gateway.hostId());
		setting.findViewById(R.id.setting_qd).performClick();
		((EditText) login.findViewById(R.id.login_ednm)).setText("admin");
		((EditText) login.findViewById(R.id.login_edpw)).setText("123456");
		login.findViewById(R.id.login_but).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof MainActivity, 15000));
		tap(AppHost.top().findViewById(R.id.room_ll));
		pause();
	}

	/** The phone's back key, on the topmost window. */
	private static void back() {
		win().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		win().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.pump();
	}

	/** The topmost window: a popup, a dialog or the activity. */
	private static View win() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		return views.get(views.size() - 1);
	}

	private static String shown() {
		return AppHost.texts(win());
	}

	/** A finger on the view at (x, y) of its own for the given time. */
	private static void touch(View v, float x, float y, long hold) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		x += xy[0];
		y += xy[1];
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AppHost.pump();
	}

	private static void touch(View v, long hold) {
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f, hold);
	}

	/** Lets the app's 800 ms guard against double taps on one device pass. */
	private static void pause() {
		AppHost.waitFor(() -> false, 850);
	}

	/** The endpoint status the gateway holds for device id, point "1" unless given. */
	private String point(String id, int point) {
		return gateway.device(id).optJSONArray("endpoint").optJSONObject(point - 1).optString("status");
	}

	private static void tap(View v) {
		assertNotNull(v);
		touch(v, 40);
	}

	private static void tap(int id) {
		tap(win().findViewById(id));
	}

	/** Taps the visible text on the topmost window. */
	private static void tap(String text) {
		View v = find(win(), text);
		assertNotNull(text + " not on screen:\n" + shown(), v);
		touch(v, 40);
	}

	private static void longPress(String text) {
		View v = find(win(), text);
		assertNotNull(text + " not on screen:\n" + shown(), v);
		touch(v, 900);
	}

	private static void type(int id, String text) {
		((EditText) win().findViewById(id)).setText(text);
	}

	private static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View f = find(((ViewGroup) root).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static boolean toastIs(int id) {
		return str(id).equals(AppHost.toast());
	}

	/** The gateway's room of that name, or null. */
	private JSONObject group(String name) {
		JSONArray groups = gateway.state().optJSONArray("groups");
		for (int i = 0; i < groups.length(); i++)
			if (groups.optJSONObject(i).optString("name").equals(name))
				return groups.optJSONObject(i);
		return null;
	}

	/** Whether the gateway sent a control request of that type to device id with that value. */
	private boolean sent(String type, String id, String value) {
		JSONArray sent = gateway.sent();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject q = sent.optJSONObject(i);
			if (q.optString("type").equals(type) && q.optString("id").equals(id) && q.optString("value").equals(value))
				return true;
		}
		return false;
	}

	private boolean hasGroup(String name) {
		return group(name) != null;
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void roomsAreAddedRenamedGivenAnIconAndDeleted() throws Exception {
		openRooms();
		assertTrue(shown(), shown().startsWith("Living room\nBedroom\nKitchen\n"));

		tap(R.id.room_add_but);
		tap(R.id.add_room_icon);
		AdapterView<?> icons = (AdapterView<?>) win().findViewById(R.id.gridview_icon);
		tap(icons.getChildAt(4));
		type(R.id.add_newdev_name_edit, "Study");
		tap(R.id.aaadd_newRoom_qd);
		assertTrue(AppHost.waitFor(() -> shown().contains("Study"), 5000));
		assertEquals("r5", group("Study").getString("icon"));

		tap(R.id.room_add_but);
		type(R.id.add_newdev_name_edit, "Bedroom");
		tap(R.id.aaadd_newRoom_qd);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.ROOM_EXISTED), 5000));
		tap(R.id.room_add_but);
		type(R.id.add_newdev_name_edit, "Garage");
		tap(R.id.aaadd_newRoom_qd);
		assertTrue(AppHost.waitFor(() -> hasGroup("Garage"), 5000));
		assertEquals("", group("Garage").getString("icon"));

		longPress("Study");
		System.out.println("=== POP\n" + shown());
		tap(R.id.remove_erid);
		type(R.id.edit_room_name, "Office");
		tap(R.id.dialog_edit_room_qd);
		assertTrue(AppHost.waitFor(() -> hasGroup("Office") && shown().contains("Office"), 5000));
		longPress("Office");
		tap(R.id.remove_erid);
		tap(R.id.room_edit_ico);
		tap(((AdapterView<?>) win().findViewById(R.id.gridview_icon)).getChildAt(6));
		assertTrue(AppHost.waitFor(() -> "r7".equals(group("Office").optString("icon")), 5000));
		tap(R.id.dialog_edit_room_qd);
		System.out.println("=== ROOMS\n" + shown());
		System.out.println(AppHost.png(win(), "rooms"));

		longPress("Office");
		tap(R.id.remove_delete);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.DEL_ROOM_SUCCESSED), 5000));
		assertTrue(!hasGroup("Office") && !shown().contains("Office"));
	}

	@Test
	public void devicesAreAssignedEditedSentHomeAndSwitchedTogether() throws Exception {
		openRooms();
		tap("Kitchen");
		tap(R.id.room_addDevice);
		System.out.println("=== ADD\n" + shown());
		tap("Desk socket");
		System.out.println("=== ADD2\n" + shown());
		tap(R.id.dialog_add_device_qd);
		assertTrue(AppHost.waitFor(() -> gateway.device("2").optInt("groupid") == 3 && shown().contains("Desk socket"), 5000));

		longPress("Desk socket");
		System.out.println("=== POP\n" + shown());
		tap(R.id.add_shortcut);
		assertTrue(AppHost.waitFor(() -> "1".equals(gateway.device("2").optString("f2")), 5000));
		longPress("Desk socket");
		tap(R.id.movetofirst);
		assertTrue(AppHost.waitFor(() -> gateway.prop("admin", "dev.home.list").contains("2"), 5000));
		longPress("Desk socket");
		tap(R.id.edit);
		System.out.println("=== EDIT\n" + shown());
		type(R.id.edit_device_name, "Kettle");
		tap(R.id.dialog_edit_device_qd);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.UPDATA_DEVICE_SUCCEED) && shown().contains("Kettle"), 5000));
		assertEquals("Kettle", gateway.device("2").optString("name"));

		tap(R.id.off_ico);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.EXCUTE_SUCCESSED), 5000));
		assertTrue(AppHost.waitFor(() -> gateway.device("2").toString().contains("\"status\":\"0\"}"), 5000));
		System.out.println(AppHost.png(win(), "kitchen"));
		longPress("Kettle");
		tap(R.id.move);
		assertTrue(AppHost.waitFor(() -> gateway.device("2").optInt("groupid") == 0 && !shown().contains("Kettle"), 5000));
	}

	@Test
	public void switchesCurtainsAndLightsShowWhatTheGatewayDid() throws Exception {
		openRooms();
		tap("Hall light");
		assertTrue(AppHost.waitFor(() -> point("1", 1).equals("1"), 5000));

		tap("Window curtain");
		tap(R.id.curtain_off);
		assertTrue(AppHost.waitFor(() -> point("3", 1).equals("2") && win().findViewById(R.id.curtain_off).isSelected(), 5000));
		tap(R.id.curtain_stop);
		assertTrue(AppHost.waitFor(() -> point("3", 1).equals("1") && win().findViewById(R.id.curtain_stop).isSelected(), 5000));
		tap(R.id.fill_dialog_back);

		tap("Bedroom");
		tap("Bay curtains");
		tap(R.id.curtain_off_2);
		assertTrue(AppHost.waitFor(() -> point("4", 2).equals("0") && win().findViewById(R.id.curtain_off_2).isSelected(), 5000));
		assertTrue(win().findViewById(R.id.curtain_on_1).isSelected());
		tap(R.id.fill_dialog_back);

		tap("Bedside dimmer");
		tap(R.id.light_sun);
		assertTrue(AppHost.waitFor(() -> point("5", 1).equals("ff"), 5000));
		View bar = win().findViewById(R.id.light_seekBar);
		touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, 40);
		assertTrue(AppHost.waitFor(() -> !point("5", 1).equals("ff"), 5000));
		System.out.println("=== DIM " + point("5", 1));
		tap(R.id.fill_dialog_back);

		tap("Living room");
		tap("Colour light");
		pause();
		tap(R.id.redCircle);
		assertTrue(AppHost.waitFor(() -> point("6", 1).equals("ff:0:0:80"), 5000));
		pause();
		View wheel = win().findViewById(R.id.color_pv);
		float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 1;
		touch(wheel, wheel.getWidth() / 2f + r * 0.5f, wheel.getHeight() / 2f + r * 0.866f, 40);
		assertTrue(AppHost.waitFor(() -> point("6", 1).equals("ff:ff:0:80"), 5000));
		pause();
		tap(R.id.history2);
		assertTrue(AppHost.waitFor(() -> point("6", 1).equals("ff:0:0:80"), 5000));
		System.out.println(AppHost.png(win(), "rgb"));
		pause();
		tap(R.id.light_switch);
		assertTrue(AppHost.waitFor(() -> point("6", 1).equals("0:0:0:0"), 5000));
	}

	@Test
	public void theLockOpensOnItsCodeOnlyAndTakesANewOne() throws Exception {
		openRooms();
		tap("Front door lock");
		assertTrue(shown(), shown().contains(str(R.string.INPUT_PW)));
		for (int key : new int[] { R.id.lock_number1, R.id.lock_number2, R.id.lock_number3, R.id.lock_number5 })
			tap(key);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.LOCK_PW_WRONG), 5000));
		pause();
		tap("Front door lock");
		for (int key : new int[] { R.id.lock_number1, R.id.lock_number2, R.id.lock_number3, R.id.lock_number4 })
			tap(key);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.SEND_UNLOCK_INSTRUCTION) && point("7", 1).equals("1"), 5000));

		pause();
		tap("Front door lock");
		tap(R.id.chang_pwd);
		assertTrue(shown(), shown().contains(str(R.string.SET_PW)));
		for (int key : new int[] { R.id.lock_number9, R.id.lock_number8, R.id.lock_number7, R.id.chang_pwd })
			tap(key);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.PW_4BIT), 5000));
		tap(R.id.lock_number6);
		tap(R.id.chang_pwd);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.LOCKPW_CHANGE_SUCCESSED), 5000));
		assertEquals("9876", gateway.device("7").optString("f1"));
		pause();
		tap("Front door lock");
		for (int key : new int[] { R.id.lock_number9, R.id.lock_number8, R.id.lock_number7, R.id.lock_number6 })
			tap(key);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.SEND_LOCK_INSTRUCTION) && point("7", 1).equals("0"), 5000));
	}

	@Test
	public void tvAndSetTopBoxKeysAreLearntAndSent() throws Exception {
		openRooms();
		tap("TV");
		tap(R.id.tv_onoff);
		assertTrue(AppHost.waitFor(() -> sent("dev.inf.ctrl", "8", "86:1:0:0"), 5000));
		tap(R.id.tv_but_left);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.STB_NOT_LEARN), 5000));
		tap(R.id.tv_study);
		tap(R.id.tv_but_left);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.RF_LEARN_SUCCESSED) && sent("dev.inf.sty", "8", "88:4:0:0"), 5000));
		assertTrue(AppHost.waitFor(() -> gateway.device("11").optString("f3").contains("{\"btn_3\":\"4\"}"), 5000));
		assertEquals("5", gateway.device("8").optString("f1"));
		tap(R.id.tv_study);
		tap(R.id.tv_but_left);
		assertTrue(AppHost.waitFor(() -> sent("dev.inf.ctrl", "8", "86:4:0:0"), 5000));
		back();

		pause();
		tap("Set-top box");
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.IN_STUDY_MODE), 5000));
		tap(R.id.menu);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.learning_success), 5000));
		assertTrue(AppHost.waitFor(() -> gateway.device("12").optString("f3").equals("[{\"but_7\":\"5\"}]"), 5000));
		tap(R.id.tv_study);
		tap(R.id.menu);
		assertTrue(AppHost.waitFor(() -> sent("dev.inf.ctrl", "8", "86:5:0:0"), 5000));
		tap(R.id.home);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.STB_NOT_LEARN), 5000));
		tap(R.id.fill_dialog_back);

		tap("Bedroom");
		tap("Bedroom TV");
		System.out.println("=== AGAIN\n" + shown());
		tap(str(R.string.LEARN_AGAIN));
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.ROOM_NO_INFRARED), 5000));
		assertTrue(AppHost.waitFor(() -> gateway.device("17").optString("f3").isEmpty(), 5000));
		assertEquals("", gateway.device("17").optString("mac"));
	}

	@Test
	public void airConditionersAreSetUpByBrandAndControlled() throws Exception {
		openRooms();
		tap("Bedroom");
		tap("Air conditioner");
		assertTrue(AppHost.waitFor(() -> sent("dev.air.ctrl", "10", "2:1:2c:8"), 5000));
		for (int key : new int[] { R.id.ac_oNandOff, R.id.pattern_cold, R.id.fs_gao, R.id.wendu_add })
			tap(key);
		assertTrue(AppHost.waitFor(() -> sent("dev.air.ctrl", "10", "06:26:8:8") && "26".equals(gateway.device("13").optString("f1")), 5000));
		assertTrue(sent("dev.air.ctrl", "10", "4:ff:8:8") && sent("dev.air.ctrl", "10", "5:01:8:8") && sent("dev.air.ctrl", "10", "7:3:8:8"));
		assertTrue(shown(), shown().contains("26℃"));
		back();

		pause();
		tap("空调");
		tap(R.id.next);
		assertTrue(AppHost.waitFor(() -> "请选择品牌".equals(AppHost.toast()), 5000));
		tap(R.id.select_brand);
		tap("美的");
		assertTrue(AppHost.waitFor(() -> sent("dev.air.ctrl", "10", "2:0:2:8"), 5000));
		tap(R.id.ac_su_qd);
		assertTrue(AppHost.waitFor(() -> "美的空调".equals(gateway.device("18").optString("name")) && shown().contains("控制-美的空调"), 5000));
		assertEquals("2", gateway.device("18").optString("f3"));
		assertEquals("10", gateway.device("18").optString("mac"));
		System.out.println(AppHost.png(win(), "ac"));
	}

	@Test
	public void rfSwitchesAreLearntAndUsedAndTheMusicHostNeedsItsPlayer() throws Exception {
		openRooms();
		tap("RF wall switch");
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.RF_CTRL_SUCCESSED) && sent("dev.universal.ctrl", "9", "5e0b01"), 5000));
		longPress("RF wall switch");
		tap(R.id.edit);
		tap(R.id.security_study);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.RF_LEARN_SUCCESSED), 5000));
		assertTrue(AppHost.waitFor(() -> "5e0c01".equals(gateway.device("14").optString("f2")), 5000));
		tap(str(R.string.T_CHOOSE_SCENE));
		for (String scene : new String[] { "Back home", "Leave home", "Alarm" })
			tap(scene);
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.TWO_SCENES), 5000));
		tap(R.id.dialog_edit_device_qd);
		assertTrue(AppHost.waitFor(() -> "1,2".equals(gateway.device("14").optString("f1")), 5000));
		longPress("RF wall switch");
		tap(R.id.edit);
		tap(str(R.string.T_CHOOSE_SCENE));
		tap("Back home");
		tap("Leave home");
		tap(R.id.dialog_edit_device_qd);
		assertTrue(AppHost.waitFor(() -> "".equals(gateway.device("14").optString("f1")), 5000));
		pause();
		tap("RF wall switch");
		assertTrue(AppHost.waitFor(() -> sent("dev.universal.ctrl", "9", "5e0c01"), 5000));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("Music host");
		assertTrue(AppHost.waitFor(() -> toastIs(R.string.NO_PLAYER), 5000));
	}

	/** The point status the gateway keeps for device id in the Alarm scene (3), or null. */
	private String inAlarm(String id) {
		JSONArray sds = gateway.state().optJSONArray("scenedevices");
		for (int i = 0; i < sds.length(); i++)
			if (sds.optJSONObject(i).optInt("sceneid") == 3 && sds.optJSONObject(i).optString("deviceid").equals(id))
				return sds.optJSONObject(i).optString("pointstatus");
		return null;
	}

	@Test
	public void sceneModesStoreWhatWasChosen() throws Exception {
		openRooms();
		tap(AppHost.top().findViewById(R.id.home_ll));
		longPress("Alarm");
		tap(R.id.remove_erid);
		assertTrue(AppHost.waitFor(() -> win().findViewById(R.id.scene_add) != null, 5000));
		tap(R.id.scene_add);
		tap("Window curtain");
		tap(R.id.curtain_on);
		tap(R.id.add_scene_dev_qd);
		assertTrue(AppHost.waitFor(() -> "1=0".equals(inAlarm("3")), 5000));
		tap("Bay curtains");
		tap(R.id.curtain_on_1);
		tap(R.id.curtain_off_2);
		tap(R.id.add_scene_dev_qd);
		assertTrue(AppHost.waitFor(() -> "1=1,2=0".equals(inAlarm("4")), 5000));
		tap("Desk socket");
		tap(R.id.switch_light);
		tap(R.id.add_scene_dev_qd);
		assertTrue(AppHost.waitFor(() -> "1=1".equals(inAlarm("2")), 5000));
		tap("Bedside dimmer");
		tap(R.id.light_sun);
		tap(R.id.add_scene_dev_qd);
		assertTrue(AppHost.waitFor(() -> "1=ff".equals(inAlarm("5")), 5000));
		tap("Air conditioner");
		tap(R.id.ac_oNandOff);
		tap(R.id.pattern_cold);
		tap(R.id.wendu_subtract);
		tap(R.id.add_scene_dev_qd);
		assertTrue(AppHost.waitFor(() -> "1=2:1:2c:8,1=4:ff:8:8,1=5:01:8:8,1=06:24:8:8".equals(inAlarm("13")), 5000));
		back();
		assertTrue(shown(), shown().contains("Hall light\n开\n") && shown().contains("Bay curtains\n开,关,\n")
				&& shown().contains("Desk socket\n开\n"));
		System.out.println(AppHost.png(win(), "scene"));
		tap("Colour light");
		pause();
		tap(R.id.blueCircle);
		tap(R.id.add_scene_dev_qd);
		assertTrue(AppHost.waitFor(() -> "1=0:ff:0:ff".equals(inAlarm("6")), 5000));
		assertEquals("ff:0:0:80", point("6", 1));
	}
}
