/*
 * Lazily created shared holder for a single weather flag, which starts true and is read through
 * isWeather and changed through setWeather.
 */
package io.xlink.home.manage;

public class Weather {
    private static Weather instance = null;
    public static Weather getInstance() {
        if (instance == null) {
            instance = new Weather();
        }
        return instance;
    }
    private Weather() {}
    boolean isWeather =true;

    public boolean isWeather() {
        return isWeather;
    }

    public void setWeather(boolean isWeather) {
        this.isWeather = isWeather;
    }
}
