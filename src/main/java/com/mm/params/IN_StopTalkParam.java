/*
 * Input for ending a talk, with the door station call's id and target.
 */
package com.mm.params;

public class IN_StopTalkParam
{
    public boolean mIsVTO;
    public boolean mIsDisConnect;
    public String  mCallId;
    public String  mTargetID;
}
