/*
 * Input for a config read named by a string command, on one channel.
 */
package com.mm.params;

public class IN_GetNewDevConfig {
	public String nStrCommand;
	public int nChannelID;
}
