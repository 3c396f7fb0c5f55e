package io.xlink.home.util;

import io.xlink.home.entity.Device;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.manage.DeviceManage;

public class DeviceToScene {
	/**
	 * Builds a new SceneDevice from the device's fields. The image fields come from the int
	 * getters.
	 */
	public static SceneDevice devToSc(Device de) {
		Device device = de;
		SceneDevice sd = new SceneDevice();
		sd.setF1(de.getF1());
		sd.setF2(de.getF2());
		sd.setF3(de.getF3());
		sd.setCtype(device.getCtype());
		sd.setEndpoints(device.getEndpoints());
		sd.setGroupid(device.getGroupid());
		sd.setId(device.getId());
		sd.setMac(device.getMac());
		sd.setName(device.getName());
		sd.setNotSelectImag(device.getIntNotSelectImag());
		sd.setPtype(device.getPtype());
		sd.setSelectImag(device.getIntSelectImag());
		sd.setStatus(device.getStatus());
		return sd;
	}

	/**
	 * Returns null when DeviceManage has no device with this id, so callers must check the result.
	 */
	public static SceneDevice devToSc(String id) {
		Device device = DeviceManage.getInstance().inquireIDgetDevice(id);
		if (device == null) {
			return null;
		}
		return devToSc(device);
	}
}
