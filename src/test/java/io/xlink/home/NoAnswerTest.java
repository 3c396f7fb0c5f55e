package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Gateway;
import io.xlink.home.activity.NewLoginActivity;

/**
 * A host that takes the connection but never answers the login: the app gives up with its message. A host
 * whose answers arrive in pieces is still understood.
 */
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

	/** The host's answers reach the phone split, as TCP may deliver them: the login still goes through. */
	@Test
	public void answersThatArriveInPiecesStillLogIn() throws Exception {
		AppHost.setUpPhone();
		Gateway gateway = Gateway.start(Gateway.DEFAULT_DATA, Gateway.TCP_PORT + 1, Gateway.UDP_PORT);
		try (ServerSocket proxy = new ServerSocket(Gateway.TCP_PORT, 5, InetAddress.getByName(AppHost.ADDRESS))) {
			Gateway.daemon("split", () -> {
				try {
					while (true) {
						Socket phone = proxy.accept(), host = new Socket(AppHost.ADDRESS, Gateway.TCP_PORT + 1);
						Gateway.daemon("up", () -> copy(phone, host, false));
						Gateway.daemon("down", () -> copy(host, phone, true));
					}
				} catch (IOException e) {
					// closed with the test
				}
			});
			AppHost.logIn(gateway.hostId(), "admin", "123456");
		} finally {
			AppHost.shutdown();
			gateway.stop();
		}
	}

	/** Copies one socket's bytes to the other; split sends the first two bytes of each read a moment before the rest. */
	private static void copy(Socket from, Socket to, boolean split) {
		try {
			InputStream in = from.getInputStream();
			byte[] b = new byte[8192];
			for (int n, first; (n = in.read(b)) > 0; to.getOutputStream().write(b, first, n - first)) {
				first = split ? Math.min(n, 2) : 0;
				to.getOutputStream().write(b, 0, first);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// closed with the test
		}
		Gateway.close(from);
		Gateway.close(to);
	}
}
