/*
 * Lazily created singleton that forwards channel-name lookups to ChannelNameServer. It adds no
 * logic of its own, so results and error codes are exactly the server's.
 */
package com.mm.buss.chennelname;

import com.mm.Component.Login.LoginHandle;

import java.util.List;

public class ChannelNameModule
{
	private static ChannelNameModule mModule = null;

	private ChannelNameModule() {}

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized ChannelNameModule instance() {
        if (mModule == null) {
            mModule = new ChannelNameModule();
        }
        return mModule;
    }
	
	public void getChannelNamesAsync() {
		
	}
	
	public int getChannelNames(LoginHandle handle, int channelId, List<String> names) {
		return ChannelNameServer.instance().getChannelNames(handle, channelId, names);
	}
	
}
