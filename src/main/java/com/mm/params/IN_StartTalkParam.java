/*
 * Input for starting a voice talk with a logged-in device. It covers a plain device as well as a
 * door station, called either directly or through a recorder channel, with a call id and a
 * callback for call state.
 */
package com.mm.params;

import com.company.NetSDK.CB_fVTPCallState;
import com.mm.db.Device;

public class IN_StartTalkParam
{
    public Device           mLoginDevice;
    /** Window index the talk belongs to. */
    public int              mIndex;
    /** The device is a door station (VTO). */
    public boolean          mIsVTO;
    /** The door station is reached through a recorder channel (mTargetID names it). */
    public boolean          mTalkWithChannel;
    public String           mTargetID;
    public String           mCallID;
    public CB_fVTPCallState mCallStateCallBack;
}
