/*
 * Stand-in for the device SDK (a native library in the real app): its constants, i.e. the config
 * command names, the error codes INetSDK.GetLastError() gives, call states and compressions.
 */
package com.company.NetSDK;

public class FinalVar {
	public static final String CFG_CMD_CHANNELTITLE = "ChannelTitle";
	public static final String CFG_CMD_ALARMINPUT = "Alarm";
	public static final String CFG_CMD_VIDEOCOLOR = "VideoColor";
	public static final String CFG_CMD_ENCODE = "Encode";
	public static final String CFG_CMD_MOTIONDETECT = "MotionDetect";
	public static final String CFG_CMD_VIDEOBLIND = "VideoBlind";
	public static final String CFG_CMD_RECORD = "Record";

	/** Unknown or closed login, talk or attach handle. */
	public static final int NET_INVALID_HANDLE = 0x80000004;
	public static final int NET_ILLEGAL_PARAM = 0x80000007;
	public static final int NET_INSUFFICIENT_BUFFER = 0x80000016;
	/** The app's own "no record" result (QueryRecordFileTask). */
	public static final int NET_NO_RECORD_FOUND = 0x80000018;
	/** A talk is already open on the device. */
	public static final int NET_TALK_BUSY = 0x80000019;
	/** The device does not do this (command, type or method). */
	public static final int NET_UNSUPPORTED = 0x8000004F;
	/** Wrong user or old password when changing a password. */
	public static final int NET_USER_PWD_ERROR = 0x80000061;
	/** Login: wrong user or password. */
	public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
	/** Login: no device at that address and port. */
	public static final int NET_LOGIN_ERROR_CONNECT = 0x8000006A;

	public static final int NET_VTP_CALL_STATE_IDLE = 0;
	public static final int NET_VTP_CALL_STATE_CALLING = 2;
}
