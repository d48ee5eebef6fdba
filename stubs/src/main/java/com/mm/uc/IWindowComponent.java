/*
 * Stand-in for the play window component's interface (com.mm.uc.IWindowComponent): the play
 * window (PlayWindow here) implements it.
 */
package com.mm.uc;

public interface IWindowComponent {
	/** How a window's toolbar button flashes. */
	enum FlashMode {
		Normal
	}
}
