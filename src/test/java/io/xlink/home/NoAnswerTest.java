package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.xlink.home.activity.NewLoginActivity;

/** A host that takes the connection but never answers the login: the app gives up with its message. */
@RunWith(RobolectricTestRunner.class)
public class NoAnswerTest {

	@Test
	public void aLoginWithoutAnswerEndsWithTheMessageAndTheForm() throws Exception {
		AppHost.setUpPhone();
		try (ServerSocket silent = new ServerSocket(6793, 5, InetAddress.getByName(AppHost.ADDRESS))) {
			Thread taker = new Thread(() -> {
				try {
					Socket held = silent.accept();
					held.getInputStream().read(new byte[4096]);
				} catch (Exception e) {
					// closed with the test
				}
			});
			taker.setDaemon(true);
			taker.start();
			AppHost.savedPreferences("ip", AppHost.ADDRESS, "channelId", "SILENT");
			NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
			AppHost.pressLogin(login, "admin", "123456");
			String failed = login.getString(R.string.SM_LOGIN_FAILED_CANT_CONNET);
			assertTrue(AppHost.waitFor(() -> failed.equals(AppHost.toast()), 15000));
			assertTrue(AppHost.waitFor(() -> login.findViewById(R.id.login_re).getVisibility() == View.VISIBLE, 5000));
			assertEquals(login.getString(R.string.loginfail), ((TextView) login.findViewById(R.id.tips)).getText().toString());
		} finally {
			AppHost.shutdown();
		}
	}
}
