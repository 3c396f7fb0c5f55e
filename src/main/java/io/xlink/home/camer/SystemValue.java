/*
 * Static slots for a device name, password and id, all null until assigned.
 */
package io.xlink.home.camer;

public class SystemValue {
    public static String deviceName = null;
    public static String devicePass = null;
    public static String deviceId = null;
}
