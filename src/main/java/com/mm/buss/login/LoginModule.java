/*
 * Caches SDK login handles per device in a singleton. getLoginHandle builds a key from the
 * device's id, address, port, user name and password, and returns the cached handle if there is
 * one. Otherwise it calls LoginEx, asks ChannelNameServer for the channel count and stores the
 * handle only when the login succeeded. getLoginParam copies the same connection fields into a
 * LoginParam without logging in. The handle map is shared state, guarded by the synchronized
 * getLoginHandle.
 */
package com.mm.buss.login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.chennelname.ChannelNameServer;
import com.mm.db.Device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs in to devices through the SDK and keeps one live login handle per device, known by its id,
 * address, port, user and password: a device whose login data changed is logged in anew.
 */
public class LoginModule {
	private static LoginModule mModule = null;
	/**
	 * Keys are lists compared element by element, so a change to any login field gives a new key;
	 * the entry under the old key is not removed here.
	 */
	private Map<List<Object>, LoginHandle> mHandles = new HashMap<List<Object>, LoginHandle>();

	private LoginModule() {}

	public static synchronized LoginModule instance() {
		if (mModule == null) {
			mModule = new LoginModule();
		}
		return mModule;
	}

	/**
	 * The device's live handle, logging in first if there is none. A failed login gives handle 0
	 * and the SDK error code; it is not kept, so the next call tries again.
	 */
	public synchronized LoginHandle getLoginHandle(Device device) {
		// List equality and hashing go by element values, so two Device objects with the same
		// fields share one handle.
		List<Object> key = Arrays.<Object>asList(device.getId(), device.getIp(), device.getPort(),
				device.getUserName(), device.getPassWord());
		LoginHandle loginHandle = mHandles.get(key);
		if (loginHandle != null) {
			return loginHandle;
		}
		loginHandle = new LoginHandle();
		NET_DEVICEINFO info = new NET_DEVICEINFO();
		loginHandle.handle = INetSDK.LoginEx(device.getIp(), device.getPort(), device.getUserName(),
				device.getPassWord(), info);
		if (loginHandle.handle == 0) {
			loginHandle.errorCode = INetSDK.GetLastError();
		} else {
			loginHandle.channelNumber = info.byChanNum;
			// the login's one byte reads 0xff for 255 channels or more: the full count replaces it
			loginHandle.channelNumber = ChannelNameServer.instance().getChannelCount(loginHandle);
			loginHandle.serialNumber = info.sSerialNumber;
			loginHandle.isVTO = info.bIsVTO;
			// Stored only after success, so a result with handle 0 is never cached.
			mHandles.put(key, loginHandle);
		}
		return loginHandle;
	}

	/** What the play window needs to reach the device. */
	public LoginParam getLoginParam(Device device) {
		LoginParam param = new LoginParam();
		// deviceID is the numeric id as text; e.g. 12 becomes "12".
		param.deviceID = String.valueOf(device.getId());
		param.address = device.getIp();
		param.port = device.getPort();
		param.userName = device.getUserName();
		param.password = device.getPassWord();
		return param;
	}
}
