/*
 * Stand-in for the device SDK component's login handle (com.mm.Component.Login.LoginHandle),
 * which can't be had here: the result of logging in to a device.
 */
package com.mm.Component.Login;

public class LoginHandle {
	/** The SDK login id; 0 = not logged in. */
	public long handle;
	/** The SDK error code when the login failed. */
	public int errorCode;
	/** The device's channel count. */
	public int channelNumber;
	/** The device's serial number, as the login reported it. */
	public String serialNumber;
	/** The device is (or has) a door station, as the login reported it. */
	public boolean isVTO;
}
