/*
 * Input for registering a client for pushed alarm notifications. It carries the registration
 * identity and its validity period, the credentials and server endpoints to use, and, per key,
 * which alarm codes to push. Which fields are read depends on nProtocolVersion.
 */
package com.mm.params;

import java.util.ArrayList;
import java.util.HashMap;

public class IN_PushAlarm
{
    /** 1 = MobilePushNotification, 2 = MobilePushNotificationCfg. */
    public int                                 nProtocolVersion;
    public String                              strRegisterId;
    public long                                nPeriodOfValidity;
    public String                              strDeveloperEmail;
    public String                              strDeveloperPassword;
    /**
     * Each key maps to the integer codes pushed for it; null and empty lists are whatever the
     * caller supplies.
     */
    public HashMap<String, ArrayList<Integer>> mapPushList;
    public String                              strAuthServerAddress;
    public int                                 nAuthServerPort;
    public String                              strPushServerAddress;
    public String                              strPushServerAddressMain;
    public int                                 nPushServerPort;
    /**
     * Each port goes with the address field of the same suffix.
     */
    public int                                 nPushServerPortMain;
    public String                              strDevName;
    public String                              strDevID;
    // version 2 only
    public String                              strConfigName;
    public String                              strAppID;
    public String                              strNoAnsweredNumbers;
}
