/*
 * Runs the login screen against a Gateway started for each test: a LAN scan that finds the host
 * and then an admin login, a host id that no host answers to, and the form's input checks in the
 * order they fire. setUp starts the gateway before AppHost.setUpPhone, and tearDown shuts the app
 * down before it stops the gateway. The tests read results from the values SharedPreferencesUtil
 * returns, from toasts and the tips text, and from the number of requests the gateway has
 * received.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.util.SharedPreferencesUtil;

/** Finding the host by a LAN scan and logging in as the admin, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * A fresh gateway for each test, so its host id and request counts start over every time.
	 */
	private Gateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	@After
	public void tearDown() {
		AppHost.shutdown();
		gateway.stop();
	}

	@Test
	public void scannedHostAndAdminLogInOpenTheMainScreen() throws Exception {
		NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
		login.findViewById(R.id.setting_ip).performClick();
		AppHost.pump();
		ShadowDialog.getLatestDialog().findViewById(R.id.scan_worknet).performClick();
		// The scan runs asynchronously; the test waits up to 15 s for the gateway's host id to
		// appear on screen, and the host list dialog is then the latest dialog.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.screen()).contains(gateway.hostId()), 15000));
		Dialog hosts = ShadowDialog.getLatestDialog();
		ListView list = (ListView) hosts.findViewById(R.id.sele_host_listview);
		// The row order is not fixed, so the row is chosen by its text: row 0 if it shows
		// AppHost.ADDRESS, otherwise row 1.
		int row = AppHost.texts(list.getChildAt(0)).contains(AppHost.ADDRESS) ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, row);
		AppHost.pump();
		// Picking a row stores both the address under "ip" and the host id under "channelId".
		assertEquals(AppHost.ADDRESS, SharedPreferencesUtil.queryValue("ip"));
		assertEquals(gateway.hostId(), SharedPreferencesUtil.queryValue("channelId"));

		AppHost.typeLogin(login, "admin", "123456");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(AppHost.screen()).contains("Hall light"), 10000));
		// After an admin login the stored user_role is "1".
		assertEquals("1", SharedPreferencesUtil.queryValue("user_role"));
	}

	/** An id that no host answers to gets no channel from the relay: the app's own failure shows. */
	@Test
	public void anUnknownHostIdEndsInTheFormWithoutHome() {
		NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
		// The gateway's address, typed first, is emptied when the other id is confirmed.
		AppHost.typeHost(login, AppHost.ADDRESS, gateway.hostId());
		AppHost.typeHost(login, "", "000000000000");
		AppHost.pressLogin(login, "admin", "123456");
		String notFound = login.getString(R.string.T_DISCONNECT_SERVICE_RECONNECT);
		TextView tips = (TextView) login.findViewById(R.id.tips);
		// Waits first for the failure text in tips and then for login_re to show; the login
		// activity stays on top, and the gateway never gets a user.login request.
		assertTrue(AppHost.waitFor(() -> notFound.equals(tips.getText().toString()), 15000));
		assertTrue(AppHost.waitFor(() -> login.findViewById(R.id.login_re).getVisibility() == View.VISIBLE, 5000));
		assertEquals(login, AppHost.top());
		assertEquals(0, gateway.received("user.login"));
	}

	@Test
	public void loginAsksForTheHostTheUserAndThePassword() {
		NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
		View button = login.findViewById(R.id.login_but);
		// With no host set, the button is refused before the name or password are looked at.
		button.performClick();
		assertEquals(login.getString(R.string.CONFIG_IP_ID), AppHost.toast());

		login.findViewById(R.id.setting_ip).performClick();
		AppHost.pump();
		ShadowDialog.getLatestDialog().findViewById(R.id.shuru).performClick();
		AppHost.pump();
		Dialog setting = ShadowDialog.getLatestDialog();
		EditText ip = (EditText) setting.findViewById(R.id.ip_edit);
		EditText id = (EditText) setting.findViewById(R.id.cid_edit);
		setting.findViewById(R.id.setting_qd).performClick();
		assertEquals(login.getString(R.string.CANT_BE_EMPTY), AppHost.toast());
		// 300 is beyond an IPv4 octet's range of 0 to 255, so the address passes the empty check
		// but fails the IP check.
		ip.setText("127.0.0.300");
		setting.findViewById(R.id.setting_qd).performClick();
		assertEquals(login.getString(R.string.IP_INCORRECT), AppHost.toast());
		ip.setText(AppHost.ADDRESS);
		id.setText(gateway.hostId());
		setting.findViewById(R.id.setting_qd).performClick();
		AppHost.pump();
		assertEquals(AppHost.ADDRESS, SharedPreferencesUtil.queryValue("ip"));

		// With the host set, the checks continue in order: first an empty name, then an empty
		// password once a name is typed.
		button.performClick();
		assertEquals(login.getString(R.string.USERNAME_EMPTY), AppHost.toast());
		((EditText) login.findViewById(R.id.login_ednm)).setText("admin");
		button.performClick();
		assertEquals(login.getString(R.string.PW_EMPTY), AppHost.toast());
	}
}
