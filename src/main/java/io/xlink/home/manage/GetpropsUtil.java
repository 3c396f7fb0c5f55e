package io.xlink.home.manage;

import java.util.ArrayList;

/**
 * Splits a property value that lists device ids ("id1,id2") into a list, leaving out empty parts.
 */
public class GetpropsUtil {

	public static ArrayList<String> getDev(String value) {
		ArrayList<String> devs = new ArrayList<String>();
		for (String s : value.split(",")) {
			if (!s.equals("")) {
				devs.add(s);
			}
		}
		return devs;
	}
}
