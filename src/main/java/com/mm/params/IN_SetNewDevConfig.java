/*
 * Input for writing one config, named by a string, to one channel.
 */
package com.mm.params;

public class IN_SetNewDevConfig {
	public String nCommand;
	public int nChannelID;
	public Object nCommandObject;
}
