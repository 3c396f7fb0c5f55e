/*
 * Checks that after login the Home tab's weather panel shows the located city's outdoor weather,
 * and that tapping the panel switches to the indoor sensor readings and back. The gateway, a local
 * weather server and the phone are set up before the test, and torn down in reverse order after
 * it. The phone's location and its geocoder address must be in place before login, because the
 * location client makes its fix when the app starts it.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.model.WeatherManage;
import weather.WeatherServer;

/** The Home tab's weather panel, outdoors (weather stand-in) and indoors (climate sensor). One test: a process fetches once. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	private Gateway gateway;
	private WeatherServer server;

	@Before
	public void setUp() throws Exception {
		gateway = Gateway.start();
		// The weather URLs below are read from the started server, so they follow whatever port it
		// actually listens on.
		server = new WeatherServer().start(0);
		AppHost.setUpPhone();
		// Both the weather and the PM requests go to this one server; they must be set before
		// login, because the app fetches the weather only once per process.
		WeatherManage.WEATHER_URL = server.getBaseUrl();
		WeatherManage.PM_URL = server.getBaseUrl();
	}

	@After
	public void tearDown() {
		AppHost.shutdown();
		server.stop();
		gateway.stop();
	}

	@Test
	public void theLocatedCitysWeatherShowsAndTheIndoorToggleShowsTheSensor() throws Exception {
		// The phone is in Shenzhen: its network fix and the geocoder's address for it.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.93);
		// The location client takes the network provider's last known fix before looking at any
		// other provider.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "广东省深圳市南山区科技园");
		shadowOf(WeatherManage.getInstance(MainActivity.handler).mLocationClient.getGeocoder()).setFromLocation(Arrays.asList(address));

		MainActivity main = HomeTest.login(gateway, "admin", "123456");

		TextView city = main.findViewById(R.id.w_address), pm = main.findViewById(R.id.pmtv);
		TextView temp = main.findViewById(R.id.temp_num), humidity = main.findViewById(R.id.humidityId);
		// The fetch is asynchronous, so this waits up to 15000 ms until the city and the PM value
		// have both appeared.
		assertTrue(AppHost.waitFor(() -> city.getText().toString().equals("深圳") && pm.getText().length() > 0, 15000));
		// Shenzhen in the stand-in: 30℃ / 21℃, now 21..29 degrees, so short sleeves.
		assertEquals("30℃", ((TextView) main.findViewById(R.id.w_temp1)).getText().toString());
		assertEquals("21℃", ((TextView) main.findViewById(R.id.w_temp2)).getText().toString());
		// The current temperature is matched loosely, so any value from 20° to 29°, such as "25°",
		// passes.
		assertTrue(temp.getText().toString().matches("2\\d°"));
		assertEquals("短袖", ((TextView) main.findViewById(R.id.shirt_signtv)).getText().toString());
		// A non-numeric PM text makes parseInt throw, which fails the test.
		int pm25 = Integer.parseInt(pm.getText().toString());
		assertTrue(pm25 >= 30 && pm25 < 60);
		System.out.println(AppHost.texts(AppHost.screen()) + AppHost.png(AppHost.screen(), "weather-outdoor"));

		// Indoors: the climate sensor's hex readings 17 and 2d are 23° and 45%.
		main.findViewById(R.id.weather_rl).performClick();
		// Runs the work posted by the click before the labels are read.
		AppHost.pump();
		assertEquals("23°", temp.getText().toString());
		assertEquals("Humidity:45%", humidity.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.room_signId).getVisibility());
		System.out.println(AppHost.texts(AppHost.screen()) + AppHost.png(AppHost.screen(), "weather-indoor"));

		// A second tap switches back to outdoors: the humidity line is hidden again and the
		// temperature returns to the 20..29 range.
		main.findViewById(R.id.weather_rl).performClick();
		AppHost.pump();
		assertEquals(View.GONE, humidity.getVisibility());
		assertTrue(temp.getText().toString().matches("2\\d°"));
	}
}
