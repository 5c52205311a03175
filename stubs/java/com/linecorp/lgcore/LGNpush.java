// Stand-in for the LINE game SDK's LGNpush (not available here): the NPush device id of the last
// registration, set by the NPush stand-in (com.nhn.npush.NPushBaseIntentService); "" before one.
package com.linecorp.lgcore;

public class LGNpush {
	private static String sDeviceId = "";

	public static String getNPushDeviceId() {
		return sDeviceId;
	}

	public static void setNPushDeviceId(String deviceId) {
		sDeviceId = (deviceId == null) ? "" : deviceId;
	}
}
