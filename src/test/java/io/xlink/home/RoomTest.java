/*
 * Drives the Room tab and its control dialogs through Robolectric by sending made-up touches and
 * key presses to whichever window is on top. Each test then checks both the screen (texts,
 * selection, tile colour, toasts) and what the gateway recorded (device fields, endpoint statuses,
 * received requests, scene entries). setUp writes an extended home file, starts a gateway on it
 * and prepares the phone; tearDown undoes both. The helpers share one static value, mark, which
 * tap and longPress set and toast reads, so a toast check only sees messages raised since the
 * latest tap or long press began. Every test logs in through openRooms first.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import gateway.Gateway;

/** The Room tab and the control dialogs, from login, by taps, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTest {
	/**
	 * Started fresh for each test in setUp and stopped in tearDown; the lookup helpers read its
	 * live state and request log.
	 */
	private Gateway gateway;

	/**
	 * The stand-in's home plus: a Bedroom TV learnt on the Living room's transcoder, an air
	 * conditioner never set up, and in the Kitchen an offline light, an unlearnt RF switch and a
	 * lock without a code; admin's Home shows the transcoders and the set-top box.
	 */
	@Before
	public void setUp() throws Exception {
		// Parses a copy of the default home so the additions below never touch the shared data
		// file.
		JSONObject home = new JSONObject(new String(Files.readAllBytes(Paths.get(Gateway.DEFAULT_DATA)), "UTF-8"));
		// Leaves the closing brace off on purpose: each entry below appends its own fields and the
		// closing brace, and sets again the keys it needs to differ.
		String device = "{ptype:'64',status:'1',icon:'',f1:'',f2:'0',f3:'',mac:'',endpoint:[]";
		// In these tests group 2 is the Bedroom and group 3 the Kitchen, as the room lists and the
		// group.del of id 2 show.
		home.getJSONArray("devices")
				.put(new JSONObject(device + ",id:'17',name:'Bedroom TV',ctype:'1',groupid:2,mac:'8',f3:'[{\"btn_5\":\"1\"}]'}"))
				.put(new JSONObject(device + ",id:'18',name:'空调',ctype:'2',groupid:2}"))
				.put(new JSONObject(device + ",id:'19',name:'Porch light',ptype:'1',ctype:'1',groupid:3,status:'0',"
						+ "endpoint:[{point:'1',pointptype:'1',pointctype:'1',status:'0'}]}"))
				.put(new JSONObject(device + ",id:'23',name:'Garden switch',ptype:'69',ctype:'1',groupid:3,f2:''}"))
				.put(new JSONObject(device + ",id:'24',name:'Back door lock',ptype:'9',ctype:'1',groupid:3,"
						+ "endpoint:[{point:'1',pointptype:'9',pointctype:'1',status:'0'}]}"));
		// Sets admin's Home order as comma-separated device ids; the movetofirst check later
		// expects ",2" to appear at the end of this list.
		home.getJSONObject("props").getJSONObject("admin").put("dev.home.list", "1,3,6,16,8,9,10,12");
		Path data = Paths.get("target/room-gateway.json");
		// Written under target so each run rebuilds it; the gateway below is started on this file
		// rather than the default.
		Files.write(data, home.toString().getBytes("UTF-8"));
		gateway = Gateway.start(data.toString(), Gateway.TCP_PORT, Gateway.UDP_PORT);
		AppHost.setUpPhone();
	}

	/**
	 * Shuts down in the reverse of setUp's order: the phone first, then the gateway.
	 */
	@After
	public void tearDown() {
		AppHost.shutdown();
		gateway.stop();
	}

	// ------------------------------------------------------------ a person's hands and eyes

	/** Logs in and opens the Room tab. */
	private void openRooms(String user, String password) {
		// Logs in on this gateway's host id, switches to the Room tab, then waits out the tap
		// guard so the test's first tap on a device is not swallowed.
		AppHost.logIn(gateway.hostId(), user, password);
		tap(R.id.room_ll);
		pause();
	}

	/**
	 * The admin account, which the tests use for full rights; the sub-account goes through
	 * openRooms(user, password).
	 */
	private void openRooms() {
		openRooms("admin", "123456");
	}

	/** The topmost window: a popup, a dialog or the activity. */
	private static View win() {
		// Uses the shadow window manager's list of attached views; the last one added is taken as
		// the topmost, so a popup or dialog shadows the activity.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		return views.get(views.size() - 1);
	}

	/**
	 * All texts of the topmost window as AppHost.texts joins them; the checks look for lines
	 * ending in newlines within it.
	 */
	private static String shown() {
		return AppHost.texts(win());
	}

	/** A finger put on the view at (x, y) of its own, held, drawn to (x2, y2) and lifted. */
	private static void touch(View v, float x, float y, float x2, float y2, long hold) {
		// The x and y are relative to v, so they are shifted by its position in the window,
		// because events go to the root view.
		assertNotNull(v);
		int[] o = new int[2];
		v.getLocationInWindow(o);
		long t = SystemClock.uptimeMillis();
		// Twelve events: i = 0 is the press, 1 to 10 are moves, 11 is the lift. The fraction f is
		// min(i, 10) / 10, so for x = 0 and x2 = 100 the moves run 10, 20 … 100 and the lift
		// repeats 100.
		for (int i = 0; i <= 11; i++) {
			float f = Math.min(i, 10) / 10f;
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + hold + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, o[0] + x + (x2 - x) * f, o[1] + y + (y2 - y) * f, 0));
			// After the press the looper runs for the full hold time, which is what makes a 900 ms
			// hold a long press; each later step runs 20 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? hold : 20));
		}
		// An extra 300 ms plus a pump lets the click handlers, network answers and toasts that
		// follow the lift settle before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AppHost.pump();
	}

	private static void touch(View v, float x, float y) {
		// A 40 ms hold with no movement, short enough to count as a click.
		touch(v, x, y, x, y, 40);
	}

	/** Taps each in turn: a view id or a text on the topmost window, or a view. */
	private static void tap(Object... what) {
		// Taken once before the first touch, so toast() covers messages from every tap in this
		// call.
		mark = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		for (Object w : what) {
			// Each argument is looked up on the window on top at that moment, so an id tapped
			// after a dialog opened is found in the dialog. Integers are view ids, strings must
			// match a text exactly, and views are used as they are.
			View v = w instanceof View ? (View) w : w instanceof Integer ? win().findViewById((Integer) w) : find(win(), (String) w);
			assertNotNull(w + " not on screen:\n" + shown(), v);
			touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
		}
	}

	private static void longPress(String text) {
		// Resets mark like tap does, so a toast from an earlier step cannot satisfy a check made
		// after the long press.
		mark = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		View v = find(win(), text);
		assertNotNull(text + " not on screen:\n" + shown(), v);
		// Held 900 ms in the middle of the view so the app sees a long press rather than a tap.
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f, 900);
	}

	/** A finger drawn up the whole height of the list that holds the text. */
	private static void scroll(String text) {
		View v = find(win(), text);
		// Climbs from the matched text to its enclosing AdapterView, the list to be scrolled.
		while (!(v instanceof AdapterView))
			v = (View) v.getParent();
		// Drags from 2 px above the bottom to 2 px below the top, scrolling the list by about its
		// own height.
		touch(v, v.getWidth() / 2f, v.getHeight() - 2, v.getWidth() / 2f, 2, 40);
	}

	/** The phone's back key. */
	private static void back() {
		// Press and release both go to the topmost window, so back closes a popup or dialog before
		// it reaches the activity.
		win().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		win().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.pump();
	}

	/** Lets the app's 800 ms guard against a second tap on one device pass, as a person would. */
	private static void pause() {
		// The condition is always false, so this simply waits 850 ms, 50 ms past the guard; the
		// result is ignored.
		AppHost.waitFor(() -> false, 850);
	}

	/**
	 * Sets the text directly with no key events, which is enough for the dialogs that read the
	 * field on confirm.
	 */
	private static void type(int id, String text) {
		((EditText) win().findViewById(id)).setText(text);
	}

	private static View find(View root, String text) {
		// A hidden view hides its whole subtree, so a text inside a GONE or INVISIBLE parent is
		// never matched.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		// Depth first in child order; the first exact full-text match wins, and null means nothing
		// visible matched.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View f = find(((ViewGroup) root).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The count of toasts shown before the latest tap. */
	private static int mark;

	/** Whether that message (a string id or a text) was shown since the latest tap began. */
	private static boolean toast(Object message) {
		// Integers are string resource ids, resolved to text first; other messages are compared as
		// given.
		String text = message instanceof Integer ? str((Integer) message) : (String) message;
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Starts at mark, so only toasts raised since the latest tap or long press count; the text
		// is read from the shadow's "text" field.
		for (int i = mark; i < shown.size(); i++)
			if (text.equals(ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text")))
				return true;
		return false;
	}

	private static void waits(BooleanSupplier condition) {
		// Polls for up to five seconds; the failure message is the screen text taken before the
		// wait starts, because arguments are evaluated first.
		assertTrue(shown(), AppHost.waitFor(condition, 5000));
	}

	/** The colour in the middle of the picture of a device's tile. */
	private static int tile(String name) {
		// The tile is the text's parent, and its icon is the ivAppIcon inside it.
		View icon = ((View) find(win(), name).getParent()).findViewById(R.id.ivAppIcon);
		Bitmap b = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the icon into a real ARGB bitmap, which works because the class runs in native
		// graphics mode; only the centre pixel is returned for before-and-after comparison.
		icon.draw(new Canvas(b));
		return b.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	/** The entries of a list that hold the given key/value pairs (a null value matches any). */
	private static List<JSONObject> having(JSONArray list, String... pairs) {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			boolean all = true;
			// pairs alternates key and value, so it must have an even length. Values are compared
			// through optString, so a numeric field like groupid 3 matches "3", and a null value
			// skips that key.
			for (int k = 0; k < pairs.length; k += 2)
				all &= pairs[k + 1] == null || pairs[k + 1].equals(list.optJSONObject(i).optString(pairs[k]));
			if (all)
				found.add(list.optJSONObject(i));
		}
		return found;
	}

	/** The gateway's room of that name, or null. */
	private JSONObject group(String name) {
		List<JSONObject> g = having(gateway.state().optJSONArray("groups"), "name", name);
		// The first room with that exact name, or null when the gateway has none, which is how the
		// delete checks see that a room is gone.
		return g.isEmpty() ? null : g.get(0);
	}

	private String field(String id, String key) {
		// optString gives "" for a missing field, so checks such as isEmpty() also pass when the
		// field is absent.
		return gateway.device(id).optString(key);
	}

	/** The status the gateway holds for a point of device id. */
	private String point(String id, int point) {
		// Points are numbered from 1, so point 1 reads endpoint[0] and point 2 endpoint[1].
		return gateway.device(id).optJSONArray("endpoint").optJSONObject(point - 1).optString("status");
	}

	/** How many control requests of that type the gateway got for device id with that value. */
	private int sent(String type, String id, String value) {
		// Passing null as the value counts every request of that type for the device, as the
		// refusal and repeat checks do.
		return having(gateway.requests(), "type", type, "id", id, "value", value).size();
	}

	/** The point status the gateway keeps for device id in a scene, or null. */
	private String inScene(int scene, String id) {
		// The scene id is turned into text because having compares strings; pointstatus holds
		// entries such as "1=1,2=0".
		List<JSONObject> sd = having(gateway.state().optJSONArray("scenedevices"), "sceneid", "" + scene, "deviceid", id);
		return sd.isEmpty() ? null : sd.get(0).optString("pointstatus");
	}

	/** From the Home tab, opens the editor of a scene and its list of devices to add. */
	private void addToScene(String scene) {
		tap(R.id.home_ll);
		// A long press on the scene opens its menu; remove_erid opens the editor, and the wait
		// ensures scene_add exists before it is tapped.
		longPress(scene);
		tap(R.id.remove_erid);
		waits(() -> win().findViewById(R.id.scene_add) != null);
		tap(R.id.scene_add);
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void roomsAreAddedRenamedGivenAnIconAndDeleted() throws Exception {
		openRooms();
		assertTrue(shown(), shown().startsWith("Living room\nBedroom\nKitchen\n"));
		tap(R.id.room_add_but, R.id.add_room_icon);
		// Picks the fifth icon of the grid; the gateway stores it as "r5", and the seventh child
		// later gives "r7".
		tap(((AdapterView<?>) win().findViewById(R.id.gridview_icon)).getChildAt(4));
		type(R.id.add_newdev_name_edit, "Study");
		tap(R.id.aaadd_newRoom_qd);
		waits(() -> shown().contains("Study"));
		assertEquals("r5", group("Study").getString("icon"));
		tap(R.id.room_add_but);
		type(R.id.add_newdev_name_edit, "Bedroom");
		// Bedroom already exists, so confirming must raise ROOM_EXISTED rather than add a second
		// room.
		tap(R.id.aaadd_newRoom_qd);
		waits(() -> toast(R.string.ROOM_EXISTED));
		tap(R.id.room_add_but);
		type(R.id.add_newdev_name_edit, "Garage");
		tap(R.id.aaadd_newRoom_qd);
		waits(() -> group("Garage") != null);
		// A room saved without picking an icon keeps an empty icon.
		assertEquals("", group("Garage").getString("icon"));

		longPress("Study");
		tap(R.id.remove_erid);
		type(R.id.edit_room_name, "Office");
		tap(R.id.dialog_edit_room_qd);
		waits(() -> group("Office") != null && shown().contains("Office"));
		longPress("Office");
		tap(R.id.remove_erid, R.id.room_edit_ico);
		tap(((AdapterView<?>) win().findViewById(R.id.gridview_icon)).getChildAt(6));
		// The new icon reaches the gateway as soon as it is picked, before the edit dialog is
		// confirmed.
		waits(() -> "r7".equals(group("Office").optString("icon")));
		tap(R.id.dialog_edit_room_qd);
		longPress("Office");
		tap(R.id.remove_delete);
		waits(() -> toast(R.string.DEL_ROOM_SUCCESSED));
		assertTrue(group("Office") == null && !shown().contains("Office"));
	}

	@Test
	public void aRoomDeletedElsewhereWhileShownGivesWayToTheFirstRoom() throws Exception {
		openRooms();
		tap("Bedroom");
		waits(() -> shown().contains("Bay curtains"));
		try (SecurityTest.Phone family = new SecurityTest.Phone("family", "654321")) {
			// A second phone on the family account deletes group 2, the Bedroom, while admin has
			// it on screen; closing the phone ends that session before the wait.
			family.ask(new JSONObject().put("type", "group.del").put("id", 2));
		}
		// The shown room falls back to the first room, whose Hall light appears, and a device
		// added next goes to group 1.
		waits(() -> !shown().contains("Bedroom") && shown().contains("Hall light"));
		tap(R.id.room_addDevice, "Desk socket", R.id.dialog_add_device_qd);
		waits(() -> gateway.device("2").optInt("groupid") == 1 && shown().contains("Desk socket"));
		tap("Kitchen");
		waits(() -> shown().contains("Porch light"));
	}

	@Test
	public void devicesAreAssignedEditedSentHomeAndSwitchedTogether() throws Exception {
		openRooms();
		// Desk socket is device 2; adding it from the Kitchen sets its groupid to 3.
		tap("Kitchen", R.id.room_addDevice, "Desk socket", R.id.dialog_add_device_qd);
		waits(() -> gateway.device("2").optInt("groupid") == 3 && shown().contains("Desk socket"));
		longPress("Desk socket");
		tap(R.id.add_shortcut);
		// add_shortcut sets the device's f2 to "1".
		waits(() -> "1".equals(field("2", "f2")));
		longPress("Desk socket");
		tap(R.id.movetofirst);
		// movetofirst is checked by device 2 landing at the end of admin's dev.home.list.
		waits(() -> gateway.prop("admin", "dev.home.list").endsWith(",2"));
		longPress("Desk socket");
		tap(R.id.edit);
		type(R.id.edit_device_name, "Kettle");
		tap(R.id.dialog_edit_device_qd);
		waits(() -> toast(R.string.UPDATA_DEVICE_SUCCEED) && shown().contains("Kettle") && "Kettle".equals(field("2", "name")));
		tap(R.id.off_ico);
		waits(() -> toast(R.string.EXCUTE_SUCCESSED) && point("2", 1).equals("0"));
		longPress("Kettle");
		tap(R.id.move);
		// move sets groupid to 0 and the tile leaves the room.
		waits(() -> gateway.device("2").optInt("groupid") == 0 && !shown().contains("Kettle"));
	}

	@Test
	public void switchesCurtainsAndLightsShowWhatTheGatewayDid() throws Exception {
		openRooms();
		// The icon's centre colour with the light off; turning it on must change it.
		int off = tile("Hall light");
		tap("Hall light");
		waits(() -> point("1", 1).equals("1") && tile("Hall light") != off);
		// The three curtain buttons set point 1 to "0", "2" and "1" in turn, and each button stays
		// selected after its answer.
		tap("Window curtain", R.id.curtain_on);
		waits(() -> point("3", 1).equals("0") && win().findViewById(R.id.curtain_on).isSelected());
		tap(R.id.curtain_off);
		waits(() -> point("3", 1).equals("2") && win().findViewById(R.id.curtain_off).isSelected());
		tap(R.id.curtain_stop);
		waits(() -> point("3", 1).equals("1") && win().findViewById(R.id.curtain_stop).isSelected());
		tap(R.id.fill_dialog_back, "Bedroom", "Bay curtains", R.id.curtain_off_2);
		// Bay curtains has two points; setting point 2 leaves point 1's button still selected.
		waits(() -> point("4", 2).equals("0") && win().findViewById(R.id.curtain_off_2).isSelected());
		assertTrue(win().findViewById(R.id.curtain_on_1).isSelected());
		tap(R.id.fill_dialog_back, "Bedside dimmer", R.id.light_sun);
		waits(() -> point("5", 1).equals("ff"));
		View bar = win().findViewById(R.id.light_seekBar);
		// A tap in the middle of the dimmer's bar sends "80", about half of "ff".
		touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		waits(() -> point("5", 1).equals("80"));
		tap(R.id.light_switch);
		waits(() -> point("5", 1).equals("0"));

		tap(R.id.fill_dialog_back, "Living room", "Colour light");
		pause();
		tap(R.id.redCircle);
		waits(() -> point("6", 1).equals("ff:0:0:80"));
		pause();
		View wheel = win().findViewById(R.id.color_pv);
		// r is half the smaller side less 1 px. The touch lands at (cx + 0.5r, cy + 0.866r), on
		// the rim 60 degrees below the right-hand horizontal, because view y grows downward.
		float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 1;
		touch(wheel, wheel.getWidth() / 2f + r * 0.5f, wheel.getHeight() / 2f + r * 0.866f);
		waits(() -> point("6", 1).equals("ff:ff:0:80"));
		pause();
		// history2 brings back the earlier colour, "ff:0:0:80".
		tap(R.id.history2);
		waits(() -> point("6", 1).equals("ff:0:0:80"));
		SeekBar level = (SeekBar) win().findViewById(R.id.light_seekBar);
		// A tap at the right end must push progress above 0xf0, and the last field sent is that
		// progress in hex.
		touch(level, level.getWidth() - 1, level.getHeight() / 2f);
		assertTrue(level.getProgress() > 0xf0);
		waits(() -> point("6", 1).equals("ff:0:0:" + Integer.toHexString(level.getProgress())));
		tap(R.id.light_switch);
		waits(() -> point("6", 1).equals("0:0:0:0"));
	}

	@Test
	public void theLockOpensOnItsCodeOnlyAndTakesANewOne() throws Exception {
		openRooms();
		tap("Front door lock");
		assertTrue(shown(), shown().contains(str(R.string.INPUT_PW)));
		// Code 1235 is wrong; 1234 opens the lock and sets point 1 of device 7 to "1".
		tap(R.id.lock_number1, R.id.lock_number2, R.id.lock_number3, R.id.lock_number5);
		waits(() -> toast(R.string.LOCK_PW_WRONG));
		pause();
		tap("Front door lock", R.id.lock_number1, R.id.lock_number2, R.id.lock_number3, R.id.lock_number4);
		waits(() -> toast(R.string.SEND_UNLOCK_INSTRUCTION) && point("7", 1).equals("1"));
		pause();
		tap("Front door lock", R.id.chang_pwd);
		assertTrue(shown(), shown().contains(str(R.string.SET_PW)));
		// Three digits are refused with PW_4BIT; the fourth digit lets the change go through and
		// saves "9876" in the lock's f1.
		tap(R.id.lock_number9, R.id.lock_number8, R.id.lock_number7, R.id.chang_pwd);
		waits(() -> toast(R.string.PW_4BIT));
		tap(R.id.lock_number6, R.id.chang_pwd);
		waits(() -> toast(R.string.LOCKPW_CHANGE_SUCCESSED) && "9876".equals(field("7", "f1")));
		pause();
		tap("Front door lock", R.id.lock_number9, R.id.lock_number8, R.id.lock_number7, R.id.lock_number6);
		// The new code now locks the door again, setting point 1 to "0".
		waits(() -> toast(R.string.SEND_LOCK_INSTRUCTION) && point("7", 1).equals("0"));
	}

	@Test
	public void tvAndSetTopBoxKeysAreLearntAndSent() throws Exception {
		openRooms();
		tap("TV", R.id.tv_onoff);
		// Requests for the TV go to device 8, and before any learning the on/off key sends
		// "86:1:0:0".
		waits(() -> sent("dev.inf.ctrl", "8", "86:1:0:0") == 1);
		tap(R.id.tv_but_left);
		waits(() -> toast(R.string.STB_NOT_LEARN));
		tap(R.id.tv_study, R.id.tv_but_left);
		waits(() -> toast(R.string.RF_LEARN_SUCCESSED) && sent("dev.inf.sty", "8", "88:4:0:0") == 1);
		// Learning the left key adds a btn_3 entry to device 11's f3 and sets device 8's f1 to
		// "5".
		waits(() -> field("11", "f3").endsWith(",{\"btn_3\":\"4\"}]") && "5".equals(field("8", "f1")));
		tap(R.id.tv_study, R.id.tv_but_left);
		waits(() -> sent("dev.inf.ctrl", "8", "86:4:0:0") == 1);
		back();
		pause();
		tap("Set-top box");
		// The set-top box opens in learning mode because it has no keys yet.
		waits(() -> toast(R.string.IN_STUDY_MODE));
		tap(R.id.menu);
		waits(() -> toast(R.string.learning_success) && "[{\"but_7\":\"5\"}]".equals(field("12", "f3")));
		tap(R.id.tv_study, R.id.menu);
		waits(() -> sent("dev.inf.ctrl", "8", "86:5:0:0") == 1);
		tap(R.id.home);
		waits(() -> toast(R.string.STB_NOT_LEARN));
		tap(R.id.fill_dialog_back, "Bedroom", "Bedroom TV", str(R.string.LEARN_AGAIN));
		// LEARN_AGAIN on the Bedroom TV clears both its f3 and its mac.
		waits(() -> toast(R.string.ROOM_NO_INFRARED) && field("17", "f3").isEmpty() && field("17", "mac").isEmpty());
	}

	@Test
	public void airConditionersAreSetUpByBrandAndControlled() throws Exception {
		openRooms();
		tap("Bedroom", "Air conditioner");
		// Opening the configured air conditioner sends "2:1:2c:8" to device 10.
		waits(() -> sent("dev.air.ctrl", "10", "2:1:2c:8") == 1);
		tap(R.id.ac_oNandOff, R.id.pattern_cold, R.id.fs_gao, R.id.wendu_add);
		waits(() -> sent("dev.air.ctrl", "10", "06:26:8:8") == 1 && "26".equals(field("13", "f1")));
		// The other three taps must together account for three requests with these values.
		assertEquals(3, sent("dev.air.ctrl", "10", "4:ff:8:8") + sent("dev.air.ctrl", "10", "5:01:8:8") + sent("dev.air.ctrl", "10", "7:3:8:8"));
		assertTrue(shown(), shown().contains("26℃"));
		back();
		pause();
		tap("空调", R.id.next);
		// The Chinese toast is the refusal to go on without a brand.
		waits(() -> toast("请选择品牌"));
		tap(R.id.select_brand, "美的");
		waits(() -> sent("dev.air.ctrl", "10", "2:0:2:8") == 1);
		tap(R.id.next, R.id.next);
		waits(() -> sent("dev.air.ctrl", "10", "2:0:28:8") == 1 && sent("dev.air.ctrl", "10", "2:0:29:8") == 1);
		tap(R.id.ac_su_qd);
		waits(() -> "美的空调".equals(field("18", "name")) && shown().contains("控制-美的空调"));
		// After confirming, the device is renamed to the brand text followed by its old name, and
		// f3 and mac hold "41" and "10".
		assertEquals("41 10", field("18", "f3") + " " + field("18", "mac"));
	}

	/** A brand picked in a learning dialog that was closed unconfirmed is not saved from the next one. */
	@Test
	public void aClosedLearningDialogLeavesNoBrandForTheNext() throws Exception {
		openRooms();
		tap("Bedroom", "空调", R.id.select_brand, "美的");
		waits(() -> sent("dev.air.ctrl", "10", "2:0:2:8") == 1);
		back();
		pause();
		// The brand picked in the closed dialog must not count in the reopened one, so confirming
		// is refused and f3 stays empty.
		tap("空调", R.id.ac_su_qd);
		waits(() -> toast("请选择品牌"));
		assertEquals("", field("18", "f3"));
	}

	@Test
	public void rfSwitchesAreLearntAndUsedAndTheMusicHostNeedsItsPlayer() throws Exception {
		openRooms();
		tap("RF wall switch");
		// An RF switch that is learnt sends its f2 code to device 9 on a tap.
		waits(() -> toast(R.string.RF_CTRL_SUCCESSED) && sent("dev.universal.ctrl", "9", "5e0b01") == 1);
		longPress("RF wall switch");
		tap(R.id.edit, R.id.security_study);
		waits(() -> toast(R.string.RF_LEARN_SUCCESSED) && "5e0c01".equals(field("14", "f2")));
		tap(str(R.string.T_CHOOSE_SCENE), "Back home", "Leave home", "Alarm");
		// Picking a third scene raises TWO_SCENES, so only the first two stay chosen and f1
		// becomes "1,2".
		waits(() -> toast(R.string.TWO_SCENES));
		tap(R.id.dialog_edit_device_qd);
		waits(() -> "1,2".equals(field("14", "f1")));
		longPress("RF wall switch");
		// Tapping both chosen scenes again clears them, leaving f1 empty.
		tap(R.id.edit, str(R.string.T_CHOOSE_SCENE), "Back home", "Leave home", R.id.dialog_edit_device_qd);
		waits(() -> "".equals(field("14", "f1")));
		pause();
		tap("RF wall switch");
		waits(() -> sent("dev.universal.ctrl", "9", "5e0c01") == 1);
		// Makes Robolectric refuse to start an activity nothing handles, so the music host finds
		// no player and shows NO_PLAYER.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("Music host");
		waits(() -> toast(R.string.NO_PLAYER));
	}

	@Test
	public void sceneModesStoreWhatWasChosen() throws Exception {
		openRooms();
		addToScene("Alarm");
		tap("Window curtain", R.id.curtain_on, R.id.add_scene_dev_qd);
		// Scene 3 is Alarm; each added device is stored as "point=value" pairs joined by commas.
		waits(() -> "1=0".equals(inScene(3, "3")));
		tap("Bay curtains", R.id.curtain_on_1, R.id.curtain_off_2, R.id.add_scene_dev_qd);
		waits(() -> "1=1,2=0".equals(inScene(3, "4")));
		tap("Desk socket", R.id.switch_light, R.id.add_scene_dev_qd);
		waits(() -> "1=1".equals(inScene(3, "2")));
		tap("Bedside dimmer", R.id.light_sun, R.id.add_scene_dev_qd);
		waits(() -> "1=ff".equals(inScene(3, "5")));
		tap("Air conditioner", R.id.ac_oNandOff, R.id.pattern_cold, R.id.wendu_subtract, R.id.add_scene_dev_qd);
		// The air conditioner's entry lists every command chosen, in order, all under point 1.
		waits(() -> "1=2:1:2c:8,1=4:ff:8:8,1=5:01:8:8,1=06:24:8:8".equals(inScene(3, "13")));
		back();
		assertTrue(shown(), shown().contains("Hall light\n开\n") && shown().contains("Bay curtains\n开,关\n")
				&& shown().contains("Desk socket\n开\n"));
		tap("Colour light");
		pause();
		tap(R.id.blueCircle, R.id.add_scene_dev_qd);
		waits(() -> "1=0:ff:0:ff".equals(inScene(3, "6")));
		// Adding the colour light to a scene leaves its live status as it was.
		assertEquals("ff:0:0:80", point("6", 1));
	}

	// ------------------------------------------------------------ rules

	@Test
	public void controlTakesEachTypeToItsAnswerAndRefusesWhatItCannotDo() throws Exception {
		openRooms();
		tap(R.id.home_ll, "Climate sensor");
		// A device type the app does not know is refused with its type appended, here ":5".
		waits(() -> toast(str(R.string.NOT_IDENTIFIED_DEVICE) + ":5"));
		// The second tap falls inside the guard, so only one request reaches the gateway.
		tap("Hall light", "Hall light");
		waits(() -> point("1", 1).equals("1"));
		assertEquals(1, sent("dev.universal.ctrl", "1", null));
		// The transcoders sit below the visible part of the Home list, so it is scrolled first.
		scroll("Hall light");
		tap("IR transcoder");
		waits(() -> toast(R.string.INFRARED_NO_TRANSFER));
		tap("RF transcoder");
		waits(() -> toast(R.string.RF_NO_TRANSFER));
		tap("AC transcoder");
		waits(() -> toast(R.string.AC_NO_TRANSFER));
		tap("Set-top box");
		waits(() -> toast(R.string.INFRARED_NOT_LEARN));
		tap(R.id.room_ll, "Kitchen", "Porch light");
		waits(() -> toast(R.string.DEVICE_OFFLINE));
		// The offline light gets a toast and no request at all.
		assertEquals(0, sent("dev.universal.ctrl", "19", null));
		tap("Garden switch");
		// An RF switch with no learnt code cannot be used; its dialog opens on the learning button
		// instead.
		waits(() -> toast("还没学习，不能控制！") && win().findViewById(R.id.security_study).isShown());
		back();
		tap("Back door lock");
		// A lock with no code goes straight to setting one.
		assertTrue(shown(), shown().contains(str(R.string.SET_PW)));
	}

	@Test
	public void aSubAccountCannotManageRoomsNorUseWhatItIsDenied() throws Exception {
		openRooms("family", "654321");
		// The sub-account sees no add-room button, and a long press on a room opens nothing, so
		// the window stays the same.
		assertFalse(win().findViewById(R.id.room_add_but).isShown());
		View rooms = win();
		longPress("Bedroom");
		assertEquals(rooms, win());
		tap(R.id.room_addDevice);
		waits(() -> toast(R.string.SUBACCOUNT_CANT_ADD));
		longPress("TV");
		tap(R.id.edit);
		waits(() -> toast(R.string.SUBACCOUNT_CANT_EDIT));
		longPress("TV");
		tap(R.id.move);
		waits(() -> toast(R.string.SUBACCOUNT_CANT_DEL));
		assertFalse(shown().contains("Front door lock"));
		tap("Kitchen", "Back door lock");
		// A lock with no code is refused to the sub-account without opening a dialog.
		waits(() -> toast(R.string.NO_PW_CTRL) && win() == rooms);
	}

	@Test
	public void theValuesSentFollowEachControlsRules() throws Exception {
		openRooms();
		tap("Colour light", R.id.light_switch);
		waits(() -> point("6", 1).equals("0:0:0:0"));
		tap(R.id.light_switch);
		// Turning the colour light back on restores a stored colour, "ff:0:0:9b", not the last one
		// sent.
		waits(() -> point("6", 1).equals("ff:0:0:9b"));
		tap(R.id.light_switch);
		waits(() -> point("6", 1).equals("0:0:0:0"));
		pause();
		tap(R.id.greenCircle);
		waits(() -> point("6", 1).equals("0:0:ff:8c"));
		tap(R.id.fill_dialog_back, "TV", R.id.tv_study, R.id.tv_onoff);
		waits(() -> sent("dev.inf.sty", "8", "88:1:0:0") == 1 && toast(R.string.RF_LEARN_SUCCESSED));
		assertEquals("4", field("8", "f1"));
		back();

		addToScene("Back home");
		tap("Air conditioner", R.id.ac_oNandOff, R.id.ac_oNandOff, R.id.fs_gao, R.id.fs_di);
		for (int i = 0; i < 9; i++)
			tap(R.id.wendu_add);
		tap(R.id.add_scene_dev_qd);
		// In a scene the air conditioner stores each command once, in order; nine raises leave the
		// temperature at 33.
		waits(() -> "1=2:1:2c:8,1=4:00:8:8,1=7:1:8:8,1=06:33:8:8".equals(inScene(1, "13")));
		back();
		back();
		tap(R.id.room_ll, "Bedroom", "Air conditioner");
		for (int i = 0; i < 9; i++)
			tap(R.id.wendu_add);
		waits(() -> sent("dev.air.ctrl", "10", "06:33:8:8") == 1 && "33".equals(field("13", "f1")));
		// The opening request plus eight more: nine raises yield eight requests for device 10.
		assertEquals(1 + 8, sent("dev.air.ctrl", "10", null));
	}
}
