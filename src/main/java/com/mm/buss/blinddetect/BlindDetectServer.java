/*
 * A lazily created singleton over the SDK's blind-detect config calls. Each call passes the
 * channel and struct with the CFG_CMD_VIDEOBLIND command and turns the SDK's false into
 * GetLastError.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;

/**
 * Reads and writes a channel's blind-detect config; each call returns 0 or the SDK's error code.
 */
public class BlindDetectServer {
	private static BlindDetectServer mServer = null;

	public static synchronized BlindDetectServer instance() {
		if (mServer == null) {
			mServer = new BlindDetectServer();
		}
		return mServer;
	}

	/**
	 * The SDK fills out, so read it only when 0 comes back.
	 */
	public int getBlindDetectConfig(long loginId, int channel, CFG_SHELTER_INFO out) {
		if (!INetSDK.GetNewDevConfig(loginId, FinalVar.CFG_CMD_VIDEOBLIND, channel, out, 5000)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}

	public int setBlindDetectConfig(long loginId, int channel, CFG_SHELTER_INFO in) {
		if (!INetSDK.SetNewDevConfig(loginId, FinalVar.CFG_CMD_VIDEOBLIND, channel, in, 5000)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}
}
