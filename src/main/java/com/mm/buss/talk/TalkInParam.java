package com.mm.buss.talk;

/**
 * @brief 语音对讲需要的参数
 */
public class TalkInParam
{

	// talk with linked channel
	public boolean isTalkWithChannel = false;
	/**
	 * Default 0. It is filled in from LoginHandle.handle before use.
	 */
	public long loginHandle;
	/**
	 * Null unless this is a VTO talk going through a channel.
	 */
	public String mTargetID;
}
