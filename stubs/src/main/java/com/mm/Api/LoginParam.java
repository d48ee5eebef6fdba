/*
 * Stand-in for the play component's login parameters (com.mm.Api): what a camera handed to the
 * play window needs to reach its device.
 */
package com.mm.Api;

public class LoginParam {
	/** The app's database id of the device, as text. */
	public String deviceID;
	public String address;
	public int port;
	public String userName;
	public String password;
}
