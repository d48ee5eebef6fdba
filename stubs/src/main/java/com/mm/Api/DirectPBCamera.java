/*
 * Stand-in for the play component's playback camera of a device (com.mm.Api): a channel's recording
 * from beginTime to endTime, in seconds since 1970.
 */
package com.mm.Api;

public class DirectPBCamera extends DirectBaseCamera {
	public long beginTime;
	public long endTime;
}
