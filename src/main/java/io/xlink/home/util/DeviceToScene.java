package io.xlink.home.util;

import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.manage.DeviceManage;

import java.util.ArrayList;

public class DeviceToScene {
	/**
	 * Builds a new SceneDevice from the device's fields. The image fields come from the int
	 * getters; the endpoints are copies.
	 */
	public static SceneDevice devToSc(Device de) {
		Device device = de;
		SceneDevice sd = new SceneDevice();
		sd.setF1(de.getF1());
		sd.setF2(de.getF2());
		sd.setF3(de.getF3());
		sd.setCtype(device.getCtype());
		// The endpoints are copied, so a status chosen for the scene stays off the live device.
		if (device.getEndpoints() != null) {
			ArrayList<Endpoint> ens = new ArrayList<Endpoint>();
			for (Endpoint e : device.getEndpoints()) {
				Endpoint c = new Endpoint();
				c.setPoint(e.getPoint());
				c.setPointptype(e.getPointptype());
				c.setPointctype(e.getPointctype());
				c.setStatus(e.getStatus());
				ens.add(c);
			}
			sd.setEndpoints(ens);
		}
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
