/*
 * Starts the Gateway, launches NewLoginActivity and checks that the name field, the password
 * field, the login button and setting_ip are present and visible. It then prints the screen's text
 * and the path AppHost.png returns for its picture; NATIVE graphics mode lets Robolectric render
 * real pixels for that picture.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gateway.Gateway;
import io.xlink.home.activity.NewLoginActivity;

/**
 * The app's start: the gateway stand-in on 127.0.0.1, then the app from its launcher. Prints what
 * the login screen shows and where its picture is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private Gateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		AppHost.setUpPhone();
	}

	@After
	public void tearDown() {
		// Only the gateway is stopped here; the app is not shut down.
		gateway.stop();
	}

	@Test
	public void startsOnTheLoginScreen() throws Exception {
		NewLoginActivity login = AppHost.launch(NewLoginActivity.class);
		View screen = login.getWindow().getDecorView();
		assertNotNull((EditText) login.findViewById(R.id.login_ednm));
		assertNotNull((EditText) login.findViewById(R.id.login_edpw));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_but).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.setting_ip).getVisibility());
		System.out.println("=== The screen shows:\n" + AppHost.texts(screen));
		System.out.println("=== Picture: " + AppHost.png(screen, "login"));
	}
}
