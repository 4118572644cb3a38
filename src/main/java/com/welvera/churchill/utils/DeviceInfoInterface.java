/*
 * The contract DeviceInfo fulfils: a device model name and a Lollipop check.
 */
package com.welvera.churchill.utils;

/**
 * What the game needs to know about the device it runs on.
 */
public interface DeviceInfoInterface {

	String getDeviceName();

	boolean isLollipop();
}
