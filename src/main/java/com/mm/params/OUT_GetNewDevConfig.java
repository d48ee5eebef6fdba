/*
 * Output of a config read named by a string, with its error code.
 */
package com.mm.params;

public class OUT_GetNewDevConfig {
	/** The caller's struct, filled by the read. */
	public Object outData;
	public int nErrorCode;
}
