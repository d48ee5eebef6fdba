/*
 * Stand-in for the device maker's component that converts recordings to MP4
 * (com.mm.Component.ConvertListener), which can't be had here: what ConvertInterface tells its
 * caller while it converts. The work itself is handed on to jcodec (see ConvertInterface).
 */
package com.mm.Component;

public abstract class ConvertListener {
	/** Why a file failed: 2 not H.264, 5 source not converted, 6 .mp4 not written, 7 storage full. */
	public abstract void notifyError(int errCode);

	/** How far the current file is, in percent; 100 once its .mp4 is complete. */
	public abstract void notifyPosition(int curPercent);
}
