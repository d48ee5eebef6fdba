/*
 * Tests LivePreviewManager against a bare PlayWindow and INetSDK, with no activity. setUp resets
 * the SDK and stores three devices, all set to preview the extra stream: a recorder with two
 * normal channels and two zero-channel entries, a door station, and one at an address the SDK
 * lacks. It then wires the manager to the window, to a main-looper Handler and to a proxy callback
 * that logs every call. Each test drives the manager and idles the looper, so posted work runs
 * before it asserts on cameras, window state, SDK records and the logged calls.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannelManager;
import com.mm.uc.PlayWindow;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Through LivePreviewManager, with the stand-in play window and the simulated devices of the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewManagerTest {
	private final List<String> mCalls = new ArrayList<String>();
	private PlayWindow mWindow;
	private LivePreviewManager mManager;
	private Device mNvr, mVto, mGone;
	private Channel mCh0, mCh1, mZero4, mZero16, mVtoCh;

	private static Device device(String name, String ip, String password) {
		Device d = new Device();
		d.setDeviceName(name);
		d.setIp(ip);
		d.setPort(37777);
		d.setUserName("admin");
		d.setPassWord(password);
		// Preview type 1 selects the extra stream, so live play uses real-play type 3 and replays
		// use record type 2.
		d.setPreviewType(1);
		DeviceManager.instance().addDevice(d);
		return d;
	}

	private static Channel channel(Device d, int num, int previewNo) {
		Channel c = new Channel();
		c.setdId(d.getId());
		c.setNum(num);
		c.setName("ch" + num);
		c.setPreviewNo(previewNo);
		ChannelManager.instance().addChannel(c);
		return c;
	}

	@Before
	public void setUp() {
		// Clears SDK state left over from earlier tests.
		INetSDK.reset();
		// the "nvr" (8 channels) and "vto" entries of the stand-in's settings, and an address it lacks
		mNvr = device("nvr", "127.0.0.1", "admin123");
		mVto = device("vto", "127.0.0.2", "vto888");
		mGone = device("gone", "127.0.0.99", "x");
		mCh0 = channel(mNvr, 0, -1);
		mCh1 = channel(mNvr, 1, -1);
		// Zero channels have negative numbers, and their preview number is the picture count; the
		// 4-picture one is expected to open as channel 4 with type 7, the 16-picture one as
		// channel 0 with type 10.
		mZero4 = channel(mNvr, -2, 4);
		mZero16 = channel(mNvr, -1, 16);
		mVtoCh = channel(mVto, 0, -1);
		mWindow = new PlayWindow(RuntimeEnvironment.getApplication());
		mManager = new LivePreviewManager();
		mManager.init(mWindow);
		mManager.setHandler(new Handler(Looper.getMainLooper()));
		// A dynamic proxy logs each call as name plus arguments; a call with two arguments whose
		// second is a Bundle is logged as name, first argument, num and textName instead.
		mManager.setCallBack((PreviewCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreviewCallback.class }, (proxy, m, args) -> {
					String call = m.getName() + (args == null ? "" : Arrays.toString(args));
					if (args != null && args.length == 2 && args[1] instanceof Bundle) {
						Bundle b = (Bundle) args[1];
						call = m.getName() + args[0] + ":" + b.getInt("num") + ":" + b.getString("textName");
					}
					mCalls.add(call);
					// Boolean methods answer false and all others null; null for any other
					// primitive return type would throw NullPointerException.
					return m.getReturnType() == boolean.class ? false : null;
				}));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> calls(String name) {
		// Matches by prefix, so onAudio also catches onAudioChange.
		return mCalls.stream().filter(c -> c.startsWith(name)).collect(Collectors.toList());
	}

	private DirectBaseCamera camera(int index) {
		return (DirectBaseCamera) mWindow.getCamera(index);
	}

	@Test
	public void playsOneChannelAndAList() {
		// An unknown channel id is refused with false.
		assertFalse(mManager.playChannel(0, 999));
		assertTrue(mManager.playChannel(3, mCh1.getId()));
		idle();
		assertEquals(1, camera(3).channel);
		assertEquals(3, camera(3).streamType); // the device's extra stream
		assertTrue(mWindow.isStreamPlayed(3));

		// Playing a list replaces the layout: window 3 is emptied and the list fills windows 0..2
		// in order.
		mManager.playChannels(Arrays.asList(mCh0.getId(), mZero4.getId(), mZero16.getId()));
		idle();
		assertNull(mWindow.getCamera(3));
		assertEquals(4, camera(1).channel);
		assertEquals(7, camera(1).streamType);
		assertEquals(0, camera(2).channel);
		assertEquals(10, camera(2).streamType);
		assertTrue(mWindow.isStreamPlayed(2));
		assertEquals(2, calls("onOpenEvent").size());
	}

	@Test
	public void instantReplayThenLive() {
		mManager.playChannel(0, mCh0.getId());
		idle();
		long now = mWindow.getCurTime(0);
		// Replays the 30 seconds before the live time through a brother camera on the same window,
		// on extra-stream recordings.
		mManager.onRealTimeClick(30);
		idle();
		DirectPBCamera pb = (DirectPBCamera) mWindow.getBrotherCamera(0);
		assertEquals(now - 30, pb.beginTime);
		assertEquals(now, pb.endTime);
		assertEquals(2, pb.streamType); // extra-stream recordings
		assertTrue(mManager.isPlayback());
		assertEquals(now - 30, mWindow.getCurTime(0));

		// A second click goes back to live and restores the live time.
		mManager.onRealTimeClick(30);
		idle();
		assertFalse(mManager.isPlayback());
		assertTrue(mWindow.isStreamPlayed(0));
		assertEquals(now, mWindow.getCurTime(0));

		// a replay that reaches its end goes back to live by itself
		mManager.onRealTimeClick(30);
		idle();
		assertTrue(mManager.isPlayback());
		// Letting the 30 seconds of looper time pass ends the replay, and live play resumes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(mManager.isPlayback());
		assertTrue(mWindow.isStreamPlayed(0));
		// The menu callback reports playback on, then off, for window 0.
		assertTrue(mCalls.containsAll(Arrays.asList("onChangeMenuState[true, 0]", "onChangeMenuState[false, 0]")));
	}

	@Test
	public void soundOnAndOff() {
		mManager.playChannel(0, mCh0.getId());
		idle();
		// switchAudio toggles sound on window 0; stopAudio turns it off either way, and every
		// change is reported through onAudioChange.
		mManager.switchAudio(0);
		assertTrue(mWindow.isAudioPlaying(0));
		mManager.switchAudio(0);
		assertFalse(mWindow.isAudioPlaying(0));
		mManager.switchAudio(0);
		mManager.stopAudio();
		assertFalse(mWindow.isAudioPlaying(0));
		assertEquals(Arrays.asList("onAudioChange[true]", "onAudioChange[false]", "onAudioChange[true]",
				"onAudioChange[false]"), calls("onAudio"));
	}

	@Test
	public void ptzCommandIsSentThenStopped() throws InterruptedException {
		mManager.playChannel(0, mCh1.getId());
		idle();
		// The two recorded commands differ only in their last value, 0 for the first and 1 for the
		// second.
		mManager.onPTZControl(0, 4, (byte) 0, (byte) 5, false);
		// Sending completes outside the looper, so the test polls in real time for up to 5 s.
		for (int i = 0; i < 100 && INetSDK.getPtzCommands("127.0.0.1").size() < 2; i++) {
			Thread.sleep(50);
		}
		List<int[]> sent = INetSDK.getPtzCommands("127.0.0.1");
		assertEquals(2, sent.size());
		assertArrayEquals(new int[] { 1, 4, 0, 5, 0, 0 }, sent.get(0));
		assertArrayEquals(new int[] { 1, 4, 0, 5, 0, 1 }, sent.get(1));
	}

	@Test
	public void memoryLayoutIsSavedAndReopened() {
		mManager.playChannels(Arrays.asList(mCh0.getId(), mZero4.getId()));
		idle();
		// The first click saves the open channel ids as the memory layout and closes every window.
		mManager.onMemorySwitchClick();
		assertTrue(mWindow.isCameraMapEmpty());
		assertEquals(Arrays.asList(mCh0.getId(), mZero4.getId()),
				MemoryChannelManager.instance().getMemoryChannel().getChannelIds());

		// The second click reopens them in the same windows, with a split of 4.
		mManager.onMemorySwitchClick();
		idle();
		assertEquals(mZero4.getId(), mManager.getChannelByWindowIndex(1).getId());
		assertTrue(mWindow.isStreamPlayed(1));
		assertTrue(mCalls.containsAll(Arrays.asList("onCloseAll", "onChangeSplit[4]")));
	}

	@Test
	public void doorUnlock() {
		// A door station answers 0 and the SDK records the target; the recorder answers
		// unsupported and the unknown address gives a connection error.
		assertEquals(0, mManager.unLock(mVto, "101", 0));
		assertEquals("101", INetSDK.getDoorOpens("127.0.0.2").get(0).szTargetID);
		assertEquals(FinalVar.NET_UNSUPPORTED, mManager.unLock(mNvr, "101", 0));
		assertEquals(FinalVar.NET_LOGIN_ERROR_CONNECT, mManager.unLock(mGone, "101", 0));
	}
}
