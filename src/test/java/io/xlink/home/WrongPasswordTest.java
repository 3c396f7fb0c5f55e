/*
 * Saves the login address and gateway host id, opens the login screen and submits a wrong password
 * for "admin". The test then expects the app's refusal toast within 15000 ms, the login form
 * visible again and the back panel hidden.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Gateway;
import io.xlink.home.activity.NewLoginActivity;

/** A wrong password is refused with the app's message and the form comes back. */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {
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
	public void aWrongPasswordShowsTheMessageAndTheFormAgain() {
		// Saved before launch so that the login screen finds the address and the gateway's host id
		// when it is created.
		AppHost.savedPreferences("ip", AppHost.ADDRESS, "channelId", gateway.hostId());
		NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
		AppHost.pressLogin(login, "admin", "wrong1");
		String refused = login.getString(R.string.SM_UN_PW_ERROR);
		// The refusal arrives asynchronously from the gateway, so this waits up to 15000 ms for
		// the exact resource text.
		assertTrue(AppHost.waitFor(() -> refused.equals(AppHost.toast()), 15000));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_re).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_back_re).getVisibility());
	}
}
