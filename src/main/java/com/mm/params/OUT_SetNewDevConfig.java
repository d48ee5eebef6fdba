/*
 * Result code of writing one config, named by a string, to a device.
 */
package com.mm.params;

public class OUT_SetNewDevConfig {
	public int nErrorCode;
}
