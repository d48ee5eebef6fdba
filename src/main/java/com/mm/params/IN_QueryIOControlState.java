/*
 * Input for reading the states of a device's alarm inputs or outputs.
 */
package com.mm.params;

public class IN_QueryIOControlState {
	/** 1 = alarm inputs, 2 = alarm outputs. */
	public int nEmType;
	/** The caller's state structs, filled by the query. */
	public Object[] objects;
}
