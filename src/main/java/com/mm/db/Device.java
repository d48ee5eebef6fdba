package com.mm.db;

public class Device {
	private int mId;
	private String mDeviceName;
	private String mIp;
	private int mPort;
	private String mUserName;
	private String mPassWord;
	private int mChannelCount;
	/** Record stream type used for playback queries (StreamTypeUtils: 0 main, 1 extra). */
	private int mPlaybackType;
	/** Stream used for live preview (StreamTypeUtils: 0 main, 1 extra). */
	private int mPreviewType;
	private String mUid;
	private boolean mHasVTO;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public String getIp() {
		return mIp;
	}

	public void setIp(String ip) {
		mIp = ip;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPassWord() {
		return mPassWord;
	}

	public void setPassWord(String passWord) {
		mPassWord = passWord;
	}

	public int getChannelCount() {
		return mChannelCount;
	}

	public void setChannelCount(int channelCount) {
		mChannelCount = channelCount;
	}

	public int getPlaybackType() {
		return mPlaybackType;
	}

	public void setPlaybackType(int playbackType) {
		mPlaybackType = playbackType;
	}

	public int getPreviewType() {
		return mPreviewType;
	}

	public void setPreviewType(int previewType) {
		mPreviewType = previewType;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public boolean isHasVTO() {
		return mHasVTO;
	}

	public void setHasVTO(boolean hasVTO) {
		mHasVTO = hasVTO;
	}
}
