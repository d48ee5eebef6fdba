/*
 * Carries the bSet flag that a waiting thread tests after it wakes. setEvent only sets the flag,
 * so the caller must notify on the object itself.
 */
package com.mm.android.direct.push;

/**
 * A flag used as a monitor: the signalling thread sets it and notifies, the waiting thread
 * checks it after wait returns.
 */
public class Event {
	public boolean bSet;

	public Event(boolean initial) {
		bSet = initial;
	}

	public void setEvent() {
		bSet = true;
	}
}
