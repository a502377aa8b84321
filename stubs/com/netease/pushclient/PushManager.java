// Stand-in for the NetEase push SDK's PushManager: the device id is made once per process and kept.
package com.netease.pushclient;

import java.util.UUID;

public class PushManager {

	private static String devId;

	public static synchronized String getDevId() {
		if (devId == null) {
			devId = UUID.randomUUID().toString().replace("-", "");
		}
		return devId;
	}
}
