/*
 * Input for stopping alarm pushes for one registration of one app.
 */
package com.mm.params;

public class IN_PushAlarmStop
{
    public String strRegisterID;
    public String strAppID;
    public int    nProtocolVersion;
}
