/*
 * Output of a config read into structs the caller supplies.
 */
package com.mm.params;

public class OUT_GetDevConfig {
	/** The caller's structs, filled by the read. */
	public Object[] outData;
}
