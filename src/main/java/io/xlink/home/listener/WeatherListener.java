/*
 * Callback pair delivering weather banner data and PM data separately.
 */
package io.xlink.home.listener;

public interface WeatherListener {
	public void getWeather(Object banner);

	public void getPM(Object pm);
}
