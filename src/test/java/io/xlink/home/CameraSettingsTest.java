package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jwkj.wheel.widget.WheelView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.view.HorizontalListView;
import standin.CameraStore;

/**
 * The brand-2 camera's settings dialog (camera tab, long press, Edit, settings icon) against the
 * gateway and camera stand-ins: each page shows the camera's values and a change is held by the
 * camera, seen when the dialog opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	private Gateway gateway;
	private MainActivity main;
	/**
	 * Set by open() in each test; tap, v and close all read it, so open must run before any of
	 * them.
	 */
	private Dialog settings;
	/**
	 * The camera's record dialog from editRecord; close backs out of it, and open returns it when
	 * the settings do not open.
	 */
	private Dialog edit;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
		main = AppHost.logIn(gateway.hostId(), "admin", "123456");
		main.findViewById(R.id.security_ll).performClick();
		assertTrue(AppHost.waitFor(() -> camera() != null, 5000));
	}

	@After
	public void tearDown() {
		// Tests change the stored password to 4567 or other, while changeAdminPassword and
		// passwordChecks take 123 as the old one, so it is put back for the next test.
		CameraStore.find("3071234").password = "123";
		// The app closes as the system would close it, so the next test's login starts afresh.
		if (main != null) {
			main.finish();
		}
		// The pump destroys the finishing main activity and drops it from the host's list before
		// shutdown ends the rest.
		AppHost.pump();
		AppHost.shutdown();
		gateway.stop();
	}

	private View camera() {
		return child(main.findViewById(R.id.pcamera_listview_model), "Hall camera");
	}

	private static View child(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// texts puts each visible text on its own line, so the row's first text must equal the
			// name exactly: "HomeWiFi" matches a row starting "HomeWiFi\n" but not the
			// "HomeWiFi-5G" row.
			if (AppHost.texts(list.getChildAt(i)).startsWith(text + "\n")) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger on the camera's row: held (long press) or lifted at once (tap). */
	private void press(boolean hold) {
		View row = camera();
		// AppHost.press aims at the row's middle from its left and top within the list, so the
		// list passed must be the row's own parent; 800 ms counts as a long press, 50 ms as a tap.
		AppHost.press((HorizontalListView) row.getParent(), row, hold ? 800 : 50);
	}

	/** Long press and Edit: the camera's record dialog. */
	private void editRecord() {
		press(true);
		// The long press shows a popup; its remove_erid item is the Edit that opens the record
		// dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.remove_erid).performClick();
		AppHost.pump();
		edit = ShadowDialog.getLatestDialog();
	}

	/** Edits the camera record's password and saves it to the gateway. */
	private void recordPassword(String pwd) {
		editRecord();
		((EditText) edit.findViewById(R.id.camerapwd_et)).setText(pwd);
		edit.findViewById(R.id.addcamera_sure_txt).performClick();
		// Waits up to 5 s until the gateway's device 31 record holds the typed password in field
		// f2.
		assertTrue(AppHost.waitFor(() -> pwd.equals(gateway.device("31").optString("f2")), 5000));
	}

	/** Record dialog, settings icon: the settings dialog once the camera accepts the password, else the record dialog. */
	private Dialog open() {
		editRecord();
		// Cleared first, so a toast from an earlier step cannot end the wait below.
		ShadowToast.reset();
		edit.findViewById(R.id.camera_setting).performClick();
		// Stops at whichever comes first, the settings dialog or any toast; the outcome is not
		// asserted here but decided below, and after 5 s with neither, the record dialog is
		// returned.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.camera_mainset) != null || AppHost.toast() != null, 5000);
		Dialog d = ShadowDialog.getLatestDialog();
		return d.findViewById(R.id.camera_mainset) == null ? edit : d;
	}

	/** Back until the settings dialog closes, then out of the record dialog. */
	private void close() {
		// Back is tapped until the dialog hides, whichever page it is on, so close works from a
		// page or from the main menu.
		while (settings.isShowing()) {
			tap(R.id.cameraBack);
		}
		edit.findViewById(R.id.fill_dialog_back).performClick();
		AppHost.pump();
	}

	private void reopen() {
		close();
		// The pages reload from the camera, so assertions after reopen show what the camera kept.
		settings = open();
	}

	/** Opens a page from the main menu and waits until the camera's answer shows. */
	private void page(int row, BooleanSupplier shown) {
		tap(row);
		// The 5 s wait covers the round trip: a page shows its values only once the camera has
		// answered.
		assertTrue(AppHost.waitFor(shown, 5000));
	}

	private void tap(int id) {
		settings.findViewById(id).performClick();
		AppHost.pump();
	}

	private <T extends View> T v(int id) {
		// The view type is taken from the caller's variable; a wrong type throws
		// ClassCastException at that assignment.
		return settings.findViewById(id);
	}

	private boolean visible(int id) {
		// isShown also needs every ancestor visible, so a view on a hidden page counts as not
		// visible.
		return v(id).isShown();
	}

	private boolean drawn(int id, int drawable) {
		// Compares the resource the background was created from, as the shadow records it, so an
		// icon counts only when drawn from exactly that drawable.
		return shadowOf(v(id).getBackground()).getCreatedFromResId() == drawable;
	}

	/** A switch's icon shows on. */
	private boolean on(int id) {
		return drawn(id, R.drawable.ic_checkbox_on);
	}

	/** A defence key shows a learned code. */
	private boolean learned(int id) {
		return drawn(id, R.drawable.button_bg_dialog_ok);
	}

	private boolean checked(int id) {
		return ((CompoundButton) v(id)).isChecked();
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private void type(int id, String s) {
		((EditText) v(id)).setText(s);
	}

	/** Waits for a toast with this text. */
	private void toast(int res) {
		String s = main.getString(res);
		// On failure the message pairs the expected text with the latest toast; the reset after it
		// keeps this toast from satisfying the next check.
		assertTrue(s + " / " + AppHost.toast(), AppHost.waitFor(() -> s.equals(AppHost.toast()), 5000));
		ShadowToast.reset();
	}

	/** Reads the prompt of the latest dialog and taps its button. */
	private void answer(int prompt, int button) {
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The prompt is checked before the tap, so the tap cannot land on another dialog's button
		// with the same label.
		assertTrue(AppHost.texts(d).contains(main.getString(prompt)));
		click(d, main.getString(button));
	}

	private static boolean click(View view, String label) {
		// Depth first, the first shown Button whose label is exactly equal is clicked; returning
		// true stops the search at once.
		if (view instanceof Button && ((Button) view).getText().toString().equals(label) && view.isShown()) {
			view.performClick();
			AppHost.pump();
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	/** Drags a wheel until it shows the item at index. */
	private void spin(int id, int index) {
		WheelView w = v(id);
		// One step is a fifth of the wheel's height, taken as one item; the finger starts at the
		// middle.
		float step = w.getHeight() / 5f, y = w.getHeight() / 2f, x = w.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// n counts down to zero, one move per item: from item 3 to item 5, n is 2 and the finger
		// goes up two steps; a negative n moves it down instead.
		for (int n = index - w.getCurrentItem(); n != 0; n -= Integer.signum(n)) {
			y -= Integer.signum(n) * step;
			w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.pump();
	}

	/** Slides the volume bar to value. */
	private void slide(int value) {
		SeekBar bar = v(R.id.seek_volume);
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// Both ends are x positions inside the padding: with a 200-pixel track, left padding 10
		// and max 10, progress 5 starts at 110 and value 8 ends at 170; y stays at 5.
		float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax(), to = bar.getPaddingLeft() + width * value / bar.getMax();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 5, 0));
		AppHost.pump();
	}

	/** Taps a network of the Wi-Fi list and types its password into the box that opens. */
	private void joinWifi(String name, String pwd) {
		child(v(R.id.list_wifi), name).performClick();
		// The pump lets the password box open; it is then found by position, the second child of
		// the mask's first child.
		AppHost.pump();
		((EditText) ((ViewGroup) ((ViewGroup) v(R.id.dialog_input_mask)).getChildAt(0)).getChildAt(1)).setText(pwd);
		click(v(R.id.dialog_input_mask), main.getString(R.string.ensure));
	}

	/** The network the camera uses is the bold one. */
	private boolean inUse(String name) {
		TextView t = child(v(R.id.list_wifi), name).findViewById(R.id.wifi_name);
		// A null typeface counts as not bold, so as not in use.
		return t.getTypeface() != null && t.getTypeface().isBold();
	}

	/** Security page: the admin password 123 becomes 4567. */
	private void changeAdminPassword() {
		tap(R.id.change_password);
		type(R.id.old_pwd, "123");
		type(R.id.new_pwd, "4567");
		type(R.id.re_new_pwd, "4567");
		tap(R.id.cameraSave);
		// Succeeds only while the camera's admin password is 123, which tearDown restores.
		toast(R.string.modify_success);
	}

	// ---- jobs ----

	@Test
	public void timeShowsAndIsSet() {
		settings = open();
		page(R.id.time_control, () -> visible(R.id.time_text));
		assertTrue(text(R.id.time_text), text(R.id.time_text).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Wheel indexes are the year minus 2010 and the month and day counted from zero, so 20, 4
		// and 16 give 2030-05-17; hour 8 and minute 9 give 08:09.
		spin(R.id.date_year, 2030 - 2010);
		spin(R.id.date_month, 4);
		spin(R.id.date_day, 16);
		spin(R.id.date_hour, 8);
		spin(R.id.date_minute, 9);
		tap(R.id.setting_time);
		toast(R.string.modify_success);
		assertEquals("2030-05-17 08:09", text(R.id.time_text));
		reopen();
		page(R.id.time_control, () -> visible(R.id.time_text));
		assertTrue(text(R.id.time_text).startsWith("2030-05-17 08:"));
	}

	@Test
	public void timeZoneIsSetAndReadBack() {
		settings = open();
		page(R.id.time_control, () -> visible(R.id.setting_urban_title));
		// Five items past the current zone, wrapping at 24: from 20 the target is 25 % 24 = 1.
		int zone = (((WheelView) v(R.id.w_urban)).getCurrentItem() + 5) % 24;
		spin(R.id.w_urban, zone);
		tap(R.id.bt_set_timezone);
		toast(R.string.timezone_success);
		reopen();
		page(R.id.time_control, () -> visible(R.id.setting_urban_title));
		assertEquals(zone, ((WheelView) v(R.id.w_urban)).getCurrentItem());
	}

	@Test
	public void mediaShowsAndChanges() {
		settings = open();
		page(R.id.video_control, () -> visible(R.id.change_image_reverse) && visible(R.id.seek_volume));
		// The camera's starting values: radio_two, volume 5 and image reverse off.
		assertTrue(checked(R.id.radio_two));
		assertEquals(5, ((SeekBar) v(R.id.seek_volume)).getProgress());
		assertFalse(on(R.id.image_reverse_img));
		tap(R.id.radio_one);
		toast(R.string.modify_success);
		slide(8);
		toast(R.string.modify_success);
		tap(R.id.change_image_reverse);
		// The reverse switch is checked by its icon, not by a toast.
		assertTrue(AppHost.waitFor(() -> on(R.id.image_reverse_img), 5000));
		reopen();
		page(R.id.video_control, () -> visible(R.id.change_image_reverse) && visible(R.id.seek_volume));
		assertTrue(checked(R.id.radio_one) && on(R.id.image_reverse_img));
		assertEquals(8, ((SeekBar) v(R.id.seek_volume)).getProgress());
	}

	@Test
	public void securityPasswordsAndUpgrade() {
		settings = open();
		page(R.id.security_control, () -> visible(R.id.automatic_upgrade));
		assertTrue(on(R.id.img_automatic_upgrade));
		tap(R.id.automatic_upgrade);
		assertTrue(AppHost.waitFor(() -> !on(R.id.img_automatic_upgrade), 5000));
		changeAdminPassword();
		// After a saved admin password the page returns to the security settings, with Save
		// hidden.
		assertTrue(visible(R.id.camera_securityset) && !visible(R.id.cameraSave));
		tap(R.id.cameraBack);
		assertTrue(visible(R.id.camera_mainset));
		tap(R.id.security_control);
		tap(R.id.change_super_password);
		type(R.id.et_pwd, "2468");
		tap(R.id.cameraSave);
		toast(R.string.modify_success);
		// The camera holds 4567 as its password; the visitor password 2468 set above does not
		// replace it.
		assertEquals("4567", CameraStore.find("3071234").password);
		// The camera opens with the new password and shows the upgrade switch off.
		reopen();
		page(R.id.security_control, () -> visible(R.id.automatic_upgrade));
		assertFalse(on(R.id.img_automatic_upgrade));
		// The visitor password opens no settings.
		close();
		// The record now carries the visitor password, so open ends with the
		// insufficient_permissions toast rather than the settings; its result is not needed.
		recordPassword("2468");
		open();
		toast(R.string.insufficient_permissions);
	}

	/** The camera's new admin password is stored on the host, so the next login opens the camera with it. */
	@Test
	public void adminPasswordIsKeptForTheNextLogin() {
		settings = open();
		page(R.id.security_control, () -> visible(R.id.automatic_upgrade));
		changeAdminPassword();
		// The app also writes the camera's new admin password into the gateway's device 31 record,
		// field f2.
		assertTrue(AppHost.waitFor(() -> "4567".equals(gateway.device("31").optString("f2")), 5000));
		close();
		// Logging out leaves the login screen on top, where typeLogin logs in again with the same
		// host.
		shadowOf(main).clickMenuItem(R.id.user_logut);
		AppHost.pump();
		main = AppHost.typeLogin((NewLoginActivity) AppHost.top(), "admin", "123456");
		main.findViewById(R.id.security_ll).performClick();
		assertTrue(AppHost.waitFor(() -> camera() != null, 5000));
		// The settings open only if the record loaded from the gateway carries 4567.
		assertTrue(open().findViewById(R.id.camera_mainset) != null);
	}

	@Test
	public void networkTypeAndWifi() {
		settings = open();
		page(R.id.net_control, () -> visible(R.id.list_wifi));
		// Starting state: network type radio_two2, with HomeWiFi in use.
		assertTrue(checked(R.id.radio_two2) && inUse("HomeWiFi"));
		joinWifi("HomeWiFi-5G", "secret123");
		assertTrue(AppHost.waitFor(() -> visible(R.id.list_wifi) && inUse("HomeWiFi-5G"), 5000));
		assertFalse(visible(R.id.dialog_input_mask));
		tap(R.id.radio_one2);
		// Changing the network type first asks with the modify_net_warning prompt; the change
		// button confirms.
		answer(R.string.modify_net_warning, R.string.change);
		assertTrue(AppHost.waitFor(() -> visible(R.id.net_type_radio) && checked(R.id.radio_one2), 5000));
		reopen();
		page(R.id.net_control, () -> visible(R.id.list_wifi));
		assertTrue(checked(R.id.radio_one2) && inUse("HomeWiFi-5G"));
	}

	@Test
	public void alarmSwitchesAndEmail() {
		settings = open();
		BooleanSupplier shown = () -> visible(R.id.email_text) && visible(R.id.buzzer_img) && visible(R.id.change_pir) && visible(R.id.alarm_out_switch);
		page(R.id.alarm_control, shown);
		// Starting state: email Unbound, buzzer off, motion on, and PIR, alarm input and alarm
		// output off.
		assertEquals("Unbound", text(R.id.email_text));
		assertTrue(!on(R.id.buzzer_img) && on(R.id.motion_img));
		assertFalse(on(R.id.pir_img) || on(R.id.img_alarm_input) || on(R.id.img_alarm_out));
		tap(R.id.change_buzzer);
		toast(R.string.modify_success);
		// With the buzzer on, its time choices appear with radio_one3 selected.
		assertTrue(on(R.id.buzzer_img) && visible(R.id.buzzer_time) && checked(R.id.radio_one3));
		tap(R.id.radio_three3);
		toast(R.string.modify_success);
		tap(R.id.change_motion);
		toast(R.string.modify_success);
		tap(R.id.change_pir);
		tap(R.id.alarm_input_switch);
		tap(R.id.alarm_out_switch);
		// These three give no toast to wait for, so their icons show the camera's acknowledgement.
		assertTrue(AppHost.waitFor(() -> on(R.id.pir_img) && on(R.id.img_alarm_input) && on(R.id.img_alarm_out), 5000));
		tap(R.id.change_email);
		type(R.id.email, "me@home.net");
		tap(R.id.cameraSave);
		toast(R.string.modify_success);
		// The email page is a dialog of its own and closes after saving.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.waitFor(() -> visible(R.id.camera_alarmset) && "me@home.net".equals(text(R.id.email_text)), 5000));
		reopen();
		page(R.id.alarm_control, shown);
		assertEquals("me@home.net", text(R.id.email_text));
		assertTrue(on(R.id.buzzer_img) && checked(R.id.radio_three3) && !on(R.id.motion_img));
		assertTrue(on(R.id.pir_img) && on(R.id.img_alarm_input) && on(R.id.img_alarm_out));
		// The camera's password was changed meanwhile: the buzzer's acknowledgement reports it.
		CameraStore.find("3071234").password = "other";
		tap(R.id.change_buzzer);
		// Searches every broadcast sent so far, not only the latest.
		assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.cu2.CONTROL_SETTING_PWD_ERROR".equals(i.getAction())), 5000));
	}

	@Test
	public void recordTypeTimePlanAndRemote() {
		settings = open();
		page(R.id.record_control, () -> visible(R.id.record_type_radio) && visible(R.id.record_img));
		// Starting state: radio_one1 selected and recording off.
		assertTrue(checked(R.id.radio_one1) && !on(R.id.record_img));
		tap(R.id.change_record);
		assertTrue(AppHost.waitFor(() -> visible(R.id.record_img) && on(R.id.record_img), 5000));
		tap(R.id.radio_two1);
		toast(R.string.modify_success);
		// Choosing radio_two1 shows the record time choices and hides the recording switch.
		assertTrue(visible(R.id.record_time_radio) && !visible(R.id.change_record));
		tap(R.id.radio_three_time);
		toast(R.string.modify_success);
		tap(R.id.radio_three);
		toast(R.string.modify_success);
		// radio_three shows the plan's wheels in place of the time choices.
		assertTrue(visible(R.id.time_picker) && !visible(R.id.record_time_radio));
		// The wheels' hours and minutes go to the camera as "HH:mm-HH:mm".
		spin(R.id.hour_from, 22);
		spin(R.id.minute_from, 30);
		spin(R.id.hour_to, 6);
		spin(R.id.minute_to, 5);
		tap(R.id.change_plan_time);
		toast(R.string.modify_success);
		// Hours and minutes are zero padded: wheels 22, 30, 6 and 5 read 22:30-06:05, a plan that
		// runs past midnight.
		assertEquals("22:30-06:05", text(R.id.time_text1));
		reopen();
		page(R.id.record_control, () -> visible(R.id.record_type_radio) && visible(R.id.time_text1));
		assertEquals("22:30-06:05", text(R.id.time_text1));
		assertTrue(checked(R.id.radio_three) && checked(R.id.radio_three_time) && on(R.id.record_img));
	}

	@Test
	public void defenceKeyLearnedAndCleared() {
		settings = open();
		// The page counts as loaded once its progress bar is gone.
		page(R.id.defenceArea_control, () -> !visible(R.id.progressBar_defence_area2));
		assertFalse(learned(R.id.two3));
		tap(R.id.change_defence_area2);
		// The area counts as opened once its content is at least 200 pixels high.
		assertTrue(AppHost.waitFor(() -> v(R.id.defence_area_content2).getHeight() >= 200, 5000));
		tap(R.id.two3);
		// A key with no code asks to learn one; a learned key asks to clear it instead, as further
		// down.
		answer(R.string.learing_code_prompt, R.string.ensure);
		toast(R.string.learning_success);
		assertTrue(learned(R.id.two3));
		reopen();
		page(R.id.defenceArea_control, () -> !visible(R.id.progressBar_defence_area2));
		// The learned code survives reopening, so the camera holds it.
		assertTrue(learned(R.id.two3));
		tap(R.id.two3);
		answer(R.string.clear_code_prompt, R.string.ensure);
		toast(R.string.clear_success);
		assertFalse(learned(R.id.two3));
		// A long press on the bar clears the whole area.
		tap(R.id.two5);
		answer(R.string.learing_code_prompt, R.string.ensure);
		toast(R.string.learning_success);
		v(R.id.change_defence_area2).performLongClick();
		answer(R.string.clear_code_prompt, R.string.ensure);
		toast(R.string.clear_success);
		assertFalse(learned(R.id.two5));
		reopen();
		page(R.id.defenceArea_control, () -> !visible(R.id.progressBar_defence_area2));
		assertFalse(learned(R.id.two3) || learned(R.id.two5));
	}

	@Test
	public void alarmPushAndUpdateScreens() {
		// Watching the camera once gives this phone its alarm account number.
		press(false);
		// A tap opens the video call screen; hanging up returns to the camera list.
		assertTrue(AppHost.top() instanceof com.jwkj.CallActivity);
		AppHost.top().findViewById(R.id.call_hangup).performClick();
		AppHost.pump();
		settings = open();
		tap(R.id.check_device_update);
		assertTrue(AppHost.top() instanceof com.jwkj.DeviceUpdateActivity);
		// The update screen names the camera and its id.
		assertTrue(AppHost.texts(AppHost.top().getWindow().getDecorView()).contains("Hall camera (3071234): the firmware is up to date."));
		AppHost.top().finish();
		// The switch row turns clickable once the camera's alarm values have arrived.
		page(R.id.alarm_control, () -> v(R.id.layout_alarm_switch).isClickable());
		assertFalse(on(R.id.img_receive_alarm));
		tap(R.id.add_alarm_item);
		// With no account yet, adding one is refused with no_alarm_account.
		toast(R.string.no_alarm_account);
		tap(R.id.layout_alarm_switch);
		toast(R.string.modify_success);
		assertTrue(AppHost.waitFor(() -> on(R.id.img_receive_alarm), 5000));
		tap(R.id.add_alarm_item);
		// With receiving on, add opens the account screen, which must list 517400.
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof com.jwkj.AlarmPushAccountActivity
				&& AppHost.texts(AppHost.top().getWindow().getDecorView()).contains("517400"), 5000));
		AppHost.top().finish();
		tap(R.id.layout_alarm_switch);
		toast(R.string.modify_success);
		assertTrue(AppHost.waitFor(() -> !on(R.id.img_receive_alarm), 5000));
	}

	// ---- the rules these rest on ----

	@Test
	public void deviceTimeKeepsTheDayInsideTheMonth() {
		settings = open();
		page(R.id.time_control, () -> visible(R.id.time_text));
		// Month 0 with day index 30 is 31 January; moving to 2024 and then to February leaves day
		// 29 in the leap year.
		spin(R.id.date_month, 0);
		spin(R.id.date_day, 30);
		spin(R.id.date_year, 2024 - 2010);
		spin(R.id.date_month, 1);
		assertEquals(29, ((WheelView) v(R.id.date_day)).getCurrentItem() + 1);
		// The 31st again, then 2023 and February: the day comes down to 28.
		spin(R.id.date_month, 2);
		spin(R.id.date_day, 30);
		spin(R.id.date_year, 2023 - 2010);
		spin(R.id.date_month, 1);
		assertEquals(28, ((WheelView) v(R.id.date_day)).getCurrentItem() + 1);
		spin(R.id.date_hour, 8);
		tap(R.id.setting_time);
		toast(R.string.modify_success);
		reopen();
		page(R.id.time_control, () -> visible(R.id.time_text));
		// The camera keeps the clamped date, 2023-02-28.
		assertTrue(text(R.id.time_text), text(R.id.time_text).startsWith("2023-02-28 "));
	}

	@Test
	public void passwordChecks() {
		settings = open();
		page(R.id.security_control, () -> visible(R.id.automatic_upgrade));
		tap(R.id.change_password);
		// In order: a new password with a letter, one with a leading zero, a repeat that differs,
		// a wrong old one; each is refused with the matching toast while the page stays open.
		String[][] tries = {{"123", "12a4", "12a4"}, {"123", "0123", "0123"}, {"123", "4567", "4568"}, {"999", "4567", "4567"}};
		int[] says = {R.string.contact_pwd_must_digit, R.string.contact_pwd_must_digit, R.string.pwd_inconsistence, R.string.old_pwd_error};
		for (int i = 0; i < tries.length; i++) {
			type(R.id.old_pwd, tries[i][0]);
			type(R.id.new_pwd, tries[i][1]);
			type(R.id.re_new_pwd, tries[i][2]);
			tap(R.id.cameraSave);
			toast(says[i]);
			assertTrue(visible(R.id.camera_Madminpwd));
		}
		// None of the tries reached the camera.
		assertEquals("123", CameraStore.find("3071234").password);
		tap(R.id.cameraBack);
		tap(R.id.change_super_password);
		type(R.id.et_pwd, "12b");
		tap(R.id.cameraSave);
		// A visitor password with a letter is refused as well.
		toast(R.string.visitor_pwd_must_digit);
	}

	@Test
	public void emailAndWifiChecks() {
		settings = open();
		page(R.id.alarm_control, () -> visible(R.id.email_text));
		tap(R.id.change_email);
		type(R.id.email, "a@b");
		tap(R.id.cameraSave);
		// a@b is answered with email_too_long, an address without @ with email_format_error, and
		// the page stays open.
		toast(R.string.email_too_long);
		type(R.id.email, "home.net");
		tap(R.id.cameraSave);
		toast(R.string.email_format_error);
		assertTrue(visible(R.id.camera_MAlarmEmail));
		// An empty address unbinds the email.
		type(R.id.email, "");
		tap(R.id.cameraSave);
		toast(R.string.modify_success);
		// The page returns to the alarm settings and shows Unbound again.
		assertTrue(AppHost.waitFor(() -> visible(R.id.camera_alarmset) && "Unbound".equals(text(R.id.email_text)), 5000));
		tap(R.id.cameraBack);
		page(R.id.net_control, () -> visible(R.id.list_wifi));
		joinWifi("HomeWiFi", "");
		// An empty Wi-Fi password is refused with input_wifi_pwd and the box stays open; abc then
		// gets wifi_pwd_format_error.
		toast(R.string.input_wifi_pwd);
		assertTrue(visible(R.id.dialog_input_mask));
		joinWifi("HomeWiFi", "abc");
		toast(R.string.wifi_pwd_format_error);
	}

	@Test
	public void settingsOpenOnlyWithTheCameraPassword() {
		recordPassword("999");
		// 999 is not the camera's password, so open returns the record dialog and the
		// password_error toast follows.
		assertTrue(open() == edit);
		toast(R.string.password_error);
	}
}
