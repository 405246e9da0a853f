package com.nd.device;

/**
 * Receives the union device id from NdDeviceUtils.getUnionDeviceId.
 */
public interface DeviceCallback {
	void onResult(String deviceId);
}
