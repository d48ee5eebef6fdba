/*
 * Result code of a query of alarm input or output states.
 */
package com.mm.params;

public class OUT_QueryIOControl {
	public int nErrorCode;
}
