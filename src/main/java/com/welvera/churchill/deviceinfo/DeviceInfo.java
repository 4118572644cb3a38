/*
 * Answers DeviceInfoInterface from android.os.Build: the model string, and true only when the
 * running API level is 21 or 22, the two Lollipop releases.
 */
package com.welvera.churchill.deviceinfo;

import android.os.Build;

import com.welvera.churchill.utils.DeviceInfoInterface;

/**
 * The Android device the game runs on.
 */
public class DeviceInfo implements DeviceInfoInterface {

	@Override
	public String getDeviceName() {
		return Build.MODEL;
	}

	@Override
	public boolean isLollipop() {
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
				|| Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
	}
}
