package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;

/** Finding the host and logging in, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
	public void typedHostAndAdminLogInOpenTheMainScreen() throws Exception {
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
		System.out.println(AppHost.texts(AppHost.screen()));
		System.out.println(AppHost.png(AppHost.screen(), "main"));
	}
}
