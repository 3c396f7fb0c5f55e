/*
 * Works the Timers dialog from the Home tab as a finger would, logging in as admin, dragging
 * WheelView wheels, swiping list rows and ticking picker rows, then checks the list text and the
 * gateway's timer JSON. Helpers send MotionEvents with a growing event time so drags stay slow,
 * and frames idles the main looper so animations finish before reading views. The gateway starts
 * with one timer (id 1), so a newly added timer is id 2. tearDown logs out and finishes the open
 * screens so each test begins at login again.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.view.WheelView;

/** The timers (Home tab, Timers): the list, adding, editing and deleting, as a person does them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerTest {
	Gateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	@After
	public void tearDown() {
		// Logs out and closes the screens, so the next test method starts from the login again.
		if (AppHost.top() instanceof MainActivity) {
			// Logging out through the options menu clears the session before the screens are
			// closed.
			shadowOf(AppHost.top()).clickMenuItem(R.id.user_logut);
			AppHost.pump();
		}
		// At most five screens are finished, pumping after each, so a stuck activity cannot loop
		// forever.
		for (int i = 0; i < 5 && AppHost.top() != null; i++) {
			AppHost.top().finish();
			AppHost.pump();
		}
		AppHost.shutdown();
		gateway.stop();
	}

	/** Logs in as admin and taps Timers on the Home tab; returns the timer list dialog. */
	Dialog openTimers() {
		AppHost.logIn(gateway.hostId(), "admin", "123456");
		AppHost.top().findViewById(R.id.port_smattime_rl).performClick();
		// The latest dialog must both exist and hold smarttime_lv, because other dialogs can be
		// latest while the list loads.
		assertTrue(AppHost.waitFor(() -> dialog() != null && dialog().findViewById(R.id.smarttime_lv) != null, 10000));
		return dialog();
	}

	static Dialog dialog() {
		// Returns the dialog shown most recently, which becomes the picker while one is open and
		// the add or edit dialog again after it.
		return ShadowDialog.getLatestDialog();
	}

	static String shown() {
		return AppHost.texts(AppHost.screen());
	}

	/** The gateway stand-in's timer id, or null. */
	JSONObject timer(int id) {
		// Looks the timer up by its int id in the gateway state, returning null when it is absent,
		// as after a delete.
		JSONArray all = gateway.state().optJSONArray("timers");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optInt("id") == id)
				return all.optJSONObject(i);
		return null;
	}

	/** Lets animations (wheel settling, swiped rows) run to their end. */
	static void frames() {
		// Advances the main looper by one second of virtual time so pending animation frames all
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.pump();
	}

	/**
	 * Shared by every touch and every test and never reset, so event times only grow.
	 */
	static long at;

	static void touch(View v, int action, float x, float y) {
		// Each event is stamped 100 ms after the one before; a 3 px move per 100 ms is 30 px/s,
		// slow enough to count as a drag.
		at += 100; // slow moves: a drag, not a fling
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the wheel with a finger until it shows value, then lets go. */
	static void wheel(Dialog d, int id, int value) {
		WheelView w = (WheelView) d.findViewById(id);
		// step is +3 px when the wheel shows a value above the target and -3 otherwise; from 12
		// towards 7, y grows by 3 until the wheel reads 7.
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f, step = w.getCurrentItem() > value ? 3 : -3;
		touch(w, MotionEvent.ACTION_DOWN, x, y);
		while (w.getCurrentItem() != value) {
			y += step;
			touch(w, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(w, MotionEvent.ACTION_UP, x, y);
		frames();
	}

	/** Swipes timer row to the left and taps its Edit or Delete button (the panel's left or right half). */
	static void swipeAndTap(Dialog list, int row, boolean delete) {
		ListView lv = (ListView) list.findViewById(R.id.smarttime_lv);
		View r = lv.getChildAt(row);
		// Starts 10 px inside the right edge; forty moves of 6 px drag the row 240 px to the left
		// to open its panel.
		float y = r.getTop() + r.getHeight() / 2f, x = lv.getWidth() - 10;
		touch(lv, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < 40; i++)
			touch(lv, MotionEvent.ACTION_MOVE, x -= 6, y);
		touch(lv, MotionEvent.ACTION_UP, x, y);
		frames();
		// The panel is 140 dp; Delete is tapped a quarter of it from the right edge and Edit three
		// quarters, so at density 1 that is 35 px and 105 px in.
		float panel = 140 * lv.getResources().getDisplayMetrics().density;
		x = lv.getWidth() - panel * (delete ? 0.25f : 0.75f);
		touch(lv, MotionEvent.ACTION_DOWN, x, y);
		touch(lv, MotionEvent.ACTION_UP, x, y);
		AppHost.pump();
	}

	/** Taps row i of the picker list (weekdays or scenes) in the latest dialog. */
	static void pick(int... rows) {
		ListView lv = (ListView) dialog().findViewById(R.id.add_user_listview);
		for (int i : rows)
			lv.performItemClick(lv.getChildAt(i), i, i);
		AppHost.pump();
	}

	static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		AppHost.pump();
	}

	@Test
	public void theListShowsTheGatewaysTimers() throws Exception {
		openTimers();
		String shown = shown();
		System.out.println("=== Timers:\n" + shown + AppHost.png(AppHost.screen(), "timers"));
		// The gateway's first timer is listed with its time, scene and weekdays, each on its own
		// line.
		assertTrue(shown, shown.contains("08:30\nLeave home，\n周一、周二、周三、周四、周五\n"));
	}

	@Test
	public void aTimerAddedAtSevenThirtyOnMondayAndFridayIsListedAndHeld() throws Exception {
		Dialog list = openTimers();
		tap(list, R.id.fill_dialog_add);
		Dialog add = dialog();
		wheel(add, R.id.hour, 7);
		wheel(add, R.id.mins, 30);
		tap(add, R.id.re_rl);
		// Rows 0 and 4 are the first and fifth weekdays; the saved timecycle below is "1,5".
		pick(0, 4);
		tap(dialog(), R.id.sureadd);
		tap(add, R.id.scene_rl);
		pick(0);
		System.out.println("=== Add timer:\n" + AppHost.texts(add.getWindow().getDecorView())
				+ AppHost.png(add.getWindow().getDecorView(), "timer_add"));
		tap(add, R.id.smarttime_sure);
		// The gateway's first timer is id 1, so this one is id 2, and the list dialog shows again
		// after the save.
		assertTrue(AppHost.waitFor(() -> list.isShowing() && timer(2) != null, 5000));
		assertEquals("Timer added", AppHost.toast());
		String shown = shown();
		System.out.println("=== Timers:\n" + shown + AppHost.png(AppHost.screen(), "timer_added"));
		assertTrue(shown, shown.contains("07:30\nBack home，\n周一、周五\n"));
		JSONObject t = timer(2);
		// Checks runtime, timecycle, trigger, timertype and f1 together in one string, so a
		// mismatch prints every field.
		assertEquals("07:30:00 1,5 1 3 1", t.getString("runtime") + " " + t.getString("timecycle") + " "
				+ t.getString("trigger") + " " + t.getInt("timertype") + " " + t.getString("f1"));
	}

	@Test
	public void anEditedTimerKeepsItsDaysAndASwipedOneIsDeleted() throws Exception {
		Dialog list = openTimers();
		// Row 0 is timer 1; the edit dialog opens with its five days already shown.
		swipeAndTap(list, 0, false);
		Dialog edit = dialog();
		assertTrue(shown().contains("周一,周二,周三,周四,周五"));
		wheel(edit, R.id.hour, 9);
		wheel(edit, R.id.mins, 15);
		tap(edit, R.id.smarttime_sure);
		assertTrue(AppHost.waitFor(() -> list.isShowing() && timer(1).optString("runtime").equals("09:15:00"), 5000));
		// Only the time was changed, so the days must come back unchanged.
		assertEquals("1,2,3,4,5", timer(1).getString("timecycle"));
		String shown = shown();
		System.out.println("=== Edited:\n" + shown + AppHost.png(AppHost.screen(), "timer_edited"));
		assertTrue(shown, shown.contains("09:15\nLeave home，\n周一、周二、周三、周四、周五\n"));
		assertEquals(0, ((ListView) list.findViewById(R.id.smarttime_lv)).getChildAt(0).getScrollX()); // the row is closed again
		swipeAndTap(list, 0, true);
		// The hint view shows when the list is empty, which is how the delete is seen on screen.
		assertTrue(AppHost.waitFor(() -> list.findViewById(R.id.hint).getVisibility() == View.VISIBLE, 5000));
		assertEquals("Deleted", AppHost.toast());
		shown = shown();
		System.out.println("=== Deleted:\n" + shown + AppHost.png(AppHost.screen(), "timer_deleted"));
		assertTrue(shown, !shown.contains("09:15"));
		assertEquals(0, gateway.state().getJSONArray("timers").length());
	}

	// ---- the rules these jobs rest on

	/** The date a one-shot timer set now for hour:minute runs on: today, or tomorrow once that time has passed. */
	static String day(Calendar now, int hour, int minute) {
		Calendar c = (Calendar) now.clone();
		// Compares minutes of the day; an equal time counts as not passed and stays today, e.g. at
		// 14:20 a 13:05 timer (785 < 860) moves to tomorrow.
		if (hour * 60 + minute < now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE))
			c.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static boolean checked(int row) {
		ListView lv = (ListView) dialog().findViewById(R.id.add_user_listview);
		return ((CheckBox) lv.getChildAt(row).findViewById(R.id.selectCb)).isChecked();
	}

	@Test
	public void aNewTimerNeedsAPickedSceneAndAnotherTimeThanNow() throws Exception {
		Dialog list = openTimers();
		// the check compares minutes: keep clear of a minute's end
		assertTrue(AppHost.waitFor(() -> Calendar.getInstance().get(Calendar.SECOND) < 45, 20000));
		// The add dialog opens with its wheels at the current time and no repeat days ticked.
		tap(list, R.id.fill_dialog_add);
		Dialog add = dialog();
		tap(add, R.id.smarttime_sure); // the scene shown is only a default
		assertEquals("Choose a scene for the timer", AppHost.toast());
		tap(add, R.id.scene_rl);
		pick(1);
		tap(add, R.id.smarttime_sure); // the wheels still show the time now, and no day repeats
		assertEquals("The time cannot be the current time", AppHost.toast());
		assertTrue(add.isShowing());
		// Both refusals leave the gateway with only its first timer.
		assertEquals(1, gateway.state().getJSONArray("timers").length());
	}

	@Test
	public void aOneShotTimerAtAPassedHourRunsTomorrow() throws Exception {
		Dialog list = openTimers();
		Calendar now = Calendar.getInstance();
		// One hour before now, wrapping at midnight: at 09:40 it gives 8, so 08:05 has passed and
		// the timer falls tomorrow; at 00:xx it gives 23.
		int hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
		tap(list, R.id.fill_dialog_add);
		Dialog add = dialog();
		wheel(add, R.id.hour, hour);
		wheel(add, R.id.mins, 5);
		tap(add, R.id.scene_rl);
		pick(2);
		tap(add, R.id.smarttime_sure);
		assertTrue(AppHost.waitFor(() -> timer(2) != null && list.isShowing(), 5000));
		// A one-shot runtime is the date plus the time, e.g. "yyyy-MM-dd 08:05:00", with an empty
		// timecycle and timertype 1.
		String runtime = day(now, hour, 5) + String.format(" %02d:05:00", hour);
		JSONObject t = timer(2);
		assertEquals(runtime + " [] 1", t.getString("runtime") + " [" + t.getString("timecycle") + "] " + t.getInt("timertype"));
		// The first 16 characters drop the seconds, matching the list's date and HH:mm form.
		assertTrue(shown().contains(runtime.substring(0, 16) + "\nAlarm，\n"));
	}

	@Test
	public void daysAreSentInPickingOrderWithSundayAsZeroAndStayTickedWhenReopened() throws Exception {
		Dialog list = openTimers();
		tap(list, R.id.fill_dialog_add);
		Dialog add = dialog();
		tap(add, R.id.re_rl);
		// Rows 6 and 2 are picked in that order; the summary and the saved timecycle "0,3" keep
		// that order, with row 6 sent as 0.
		pick(6, 2);
		tap(dialog(), R.id.sureadd);
		assertTrue(AppHost.texts(add.getWindow().getDecorView()).contains("Sun ,Wed \n"));
		tap(add, R.id.re_rl);
		// Reopening the picker keeps rows 6 and 2 ticked and leaves row 0 unticked.
		assertTrue(checked(6) && checked(2) && !checked(0));
		tap(dialog(), R.id.sureadd);
		tap(add, R.id.scene_rl);
		pick(0);
		tap(add, R.id.smarttime_sure);
		assertTrue(AppHost.waitFor(() -> timer(2) != null && list.isShowing(), 5000));
		assertEquals("0,3", timer(2).getString("timecycle"));
		assertTrue(shown().contains("Back home，\n周日、周三\n"));
	}

	@Test
	public void untickingEveryDayOfAnEditedTimerMakesItOneShot() throws Exception {
		Dialog list = openTimers();
		Calendar now = Calendar.getInstance();
		// Thirty minutes on from now's minute, wrapping past 59, so the new time never matches the
		// current minute.
		int minute = (now.get(Calendar.MINUTE) + 30) % 60;
		swipeAndTap(list, 0, false);
		Dialog edit = dialog();
		wheel(edit, R.id.mins, minute);
		tap(edit, R.id.re_rl);
		// Timer 1 repeats on rows 0 to 4, so they open ticked and row 5 does not.
		assertTrue(checked(0) && checked(4) && !checked(5));
		// Clicking the five ticked rows again unticks them all, which turns the timer into a
		// one-shot at 08:minute.
		pick(0, 1, 2, 3, 4);
		tap(dialog(), R.id.sureadd);
		assertTrue(AppHost.texts(edit.getWindow().getDecorView()).contains("Repeat\nNot set\n"));
		tap(edit, R.id.smarttime_sure);
		String runtime = day(now, 8, minute) + String.format(" 08:%02d:00", minute);
		assertTrue(AppHost.waitFor(() -> timer(1).optString("runtime").equals(runtime) && list.isShowing(), 5000));
		assertEquals("[] 1", "[" + timer(1).getString("timecycle") + "] " + timer(1).getInt("timertype"));
	}

	/** An edit refused for the current time leaves the timer as it was, so switching it off sends it unchanged. */
	@Test
	public void aRefusedEditLeavesTheTimerAsItWas() throws Exception {
		Dialog list = openTimers();
		// Same guard as in the new-timer test: the current-time refusal compares minutes, so the
		// test keeps clear of a minute's end.
		assertTrue(AppHost.waitFor(() -> Calendar.getInstance().get(Calendar.SECOND) < 45, 20000));
		Calendar now = Calendar.getInstance();
		swipeAndTap(list, 0, false);
		Dialog edit = dialog();
		// Setting the wheels to now and unticking every day makes a one-shot at the current
		// minute, which the app refuses.
		wheel(edit, R.id.hour, now.get(Calendar.HOUR_OF_DAY));
		wheel(edit, R.id.mins, now.get(Calendar.MINUTE));
		tap(edit, R.id.re_rl);
		pick(0, 1, 2, 3, 4);
		tap(dialog(), R.id.sureadd);
		tap(edit, R.id.smarttime_sure);
		assertEquals("The time cannot be the current time", AppHost.toast());
		// Going back closes the edit dialog; the switch then sends timer 1 with f1 "0" and the
		// rest of its fields as they were before the edit.
		tap(edit, R.id.timing_back);
		((ListView) list.findViewById(R.id.smarttime_lv)).getChildAt(0).findViewById(R.id.tim_on_off).performClick();
		assertTrue(AppHost.waitFor(() -> "0".equals(timer(1).optString("f1")), 5000));
		JSONObject t = timer(1);
		assertEquals("08:30:00 1,2,3,4,5 3", t.getString("runtime") + " " + t.getString("timecycle") + " " + t.getInt("timertype"));
	}

	@Test
	public void withoutScenesNoTimerCanBeAdded() throws Exception {
		gateway.stop();
		// Reads the default data, empties scenes and scenedevices, writes the copy under target/
		// and restarts the gateway on the same ports with it.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(Gateway.DEFAULT_DATA)), StandardCharsets.UTF_8));
		data.put("scenes", new JSONArray()).put("scenedevices", new JSONArray());
		Path file = Paths.get("target/gateway-noscenes.json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		gateway = Gateway.start(file.toString(), Gateway.TCP_PORT, Gateway.UDP_PORT);
		Dialog list = openTimers();
		tap(list, R.id.fill_dialog_add);
		assertEquals("There are no scenes, so no timer can be added", AppHost.toast());
		// No add dialog opens: the list is still the latest dialog and stays showing.
		assertTrue(dialog() == list && list.isShowing());
	}
}
