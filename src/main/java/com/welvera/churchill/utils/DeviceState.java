/*
 * Keeps one shared record of orientation, tablet form and flip state that setters overwrite and
 * getters read; until set, it reports LANDSCAPE_LEFT and false.
 */
package com.welvera.churchill.utils;

/**
 * The device's orientation and form, set by the launcher and read by the board.
 */
public class DeviceState {

	public enum Orientation {
		LANDSCAPE_LEFT, LANDSCAPE_RIGHT, PORTRAIT_NORMAL, PORTRAIT_UPSIDE_DOWN
	}

	private static DeviceState instance;

	private Orientation orientation = Orientation.LANDSCAPE_LEFT;
	private boolean tablet;
	private boolean deviceFlipped;

	/**
	 * synchronized, so two threads calling first at the same moment cannot each create an
	 * instance; later calls return the same object.
	 */
	public static synchronized DeviceState getInstance() {
		if (instance == null) {
			instance = new DeviceState();
		}
		return instance;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public boolean isTablet() {
		return tablet;
	}

	public void setTablet(boolean tablet) {
		this.tablet = tablet;
	}

	public boolean isDeviceFlipped() {
		return deviceFlipped;
	}

	public void setDeviceFlipped(boolean deviceFlipped) {
		this.deviceFlipped = deviceFlipped;
	}
}
