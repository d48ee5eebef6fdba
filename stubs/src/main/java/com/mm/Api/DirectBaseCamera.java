/*
 * Stand-in for the play component's camera of a directly logged-in device (com.mm.Api): the
 * device's login parameters, its channel and the stream type to open.
 */
package com.mm.Api;

public class DirectBaseCamera extends Camera {
	public LoginParam loginParam;
	public int channel;
	public int streamType;

	public int getStreamType() {
		return streamType;
	}
}
