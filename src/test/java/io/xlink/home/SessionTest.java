/*
 * Checks that a start with saved login details reaches MainActivity by itself, and that the same
 * user logging in on another connection sends the app back to NewLoginActivity with an
 * AlertDialog. The test writes the saved preferences, launches the login screen, waits for
 * MainActivity, then opens a raw socket and sends one login frame built from
 * NetRuntime.intToBytes.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.net.network.NetRuntime;

/**
 * The next start logs in by itself with what the last login saved; the same user logging in on
 * another phone ends this session with the login screen's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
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
	public void aLoginElsewhereEndsTheAutomaticSession() throws Exception {
		// These saved values are what let the launched login screen sign in by itself with no
		// typing.
		AppHost.savedPreferences("ip", AppHost.ADDRESS, "channelId", gateway.hostId(), "user_name", "admin",
				"user_pw", "123456");
		AppHost.launch(NewLoginActivity.class);
		assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof MainActivity, 15000));

		try (Socket other = new Socket(AppHost.ADDRESS, 6793)) {
			byte[] body = "{\"type\":\"user.login\",\"uid\":\"admin\",\"pwd\":\"123456\",\"pid\":\"1\"}"
					.getBytes(StandardCharsets.UTF_8);
			OutputStream out = other.getOutputStream();
			// The head is four ints written with NetRuntime.intToBytes (1, 0, 0, then the body
			// length), followed by the UTF-8 JSON body.
			out.write(NetRuntime.intToBytes(1));
			out.write(NetRuntime.intToBytes(0));
			out.write(NetRuntime.intToBytes(0));
			out.write(NetRuntime.intToBytes(body.length));
			out.write(body);
			out.flush();
			// Both conditions must hold together: the login screen on top and an AlertDialog as
			// the latest dialog.
			assertTrue(AppHost.waitFor(() -> AppHost.top() instanceof NewLoginActivity
					&& ShadowDialog.getLatestDialog() instanceof AlertDialog, 15000));
		}
		AlertDialog ended = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ended.isShowing());
		// Reads the platform message view of the dialog and compares it with
		// CURRENT_USER_LOGOHTER.
		assertEquals(AppHost.top().getString(R.string.CURRENT_USER_LOGOHTER),
				((TextView) ended.findViewById(android.R.id.message)).getText().toString());
	}
}
