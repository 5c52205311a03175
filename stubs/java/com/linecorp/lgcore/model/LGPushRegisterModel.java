// Stand-in for the LINE game SDK's LGPushRegisterModel (not available here): the push device id
// handed to the platform.
package com.linecorp.lgcore.model;

public class LGPushRegisterModel {
	private final String mDeviceId;

	private LGPushRegisterModel(String deviceId) {
		mDeviceId = deviceId;
	}

	public static LGPushRegisterModel create(String deviceId) {
		return new LGPushRegisterModel(deviceId);
	}

	public String deviceId() {
		return mDeviceId;
	}
}
