/*
 * Stand-in for the device SDK (a native library in the real app):
 * QueryProductionDefinition answer: channel counts.
 */
package com.company.NetSDK;

public class SDK_PRODUCTION_DEFNITION {
	public int nVideoInChannel;
	public int nMaxRemoteInputChannels;
}
