/*
 * Input for a config read: which command to fetch on which channel.
 */
package com.mm.params;

public class IN_GetDevConfig {
	public int nCommand;
	public int nChannelID;
}
