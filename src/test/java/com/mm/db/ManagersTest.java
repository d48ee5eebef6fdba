package com.mm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
	private static Channel channel(int did, int num, int previewNo) {
		Channel c = new Channel();
		c.setdId(did);
		c.setNum(num);
		c.setName("ch" + num);
		c.setPreviewNo(previewNo);
		ChannelManager.instance().addChannel(c);
		return c;
	}

	private static int device(String name) {
		Device d = new Device();
		d.setDeviceName(name);
		d.setIp("127.0.0.1");
		d.setPort(37777);
		return DeviceManager.instance().addDevice(d);
	}

	@Test
	public void devicesChannelsAndGroups() {
		int did = device("dev 1");
		int other = device("dev 2");
		Channel normal = channel(did, 0, -1);
		Channel second = channel(did, 1, -1);
		Channel zero = channel(did, -1, 4);
		Channel foreign = channel(other, 0, -1);

		Device d = DeviceManager.instance().getDeviceByChannelID(second.getId());
		assertEquals(did, d.getId());
		assertEquals(37777, d.getPort());
		assertEquals(2, DeviceManager.instance().getAllDevice().size());

		assertEquals(3, ChannelManager.instance().getChannelsByDid(did).size());
		assertEquals(2, ChannelManager.instance().getNormalChannelsByDid(did).size());
		List<Channel> zeros = ChannelManager.instance().getZeroChannelsByCid(normal.getId());
		assertEquals(zero.getId(), zeros.get(0).getId());
		assertEquals(1, zeros.size());
		assertEquals(4, ChannelManager.instance().getZeroChannelsByDid(did).get(0).getPreviewNo());
		assertEquals(second.getId(), ChannelManager.instance().getChannelByDIDAndNum(did, 1).getId());

		GroupManager.instance().addGroup("g", Arrays.asList(foreign.getId(), zero.getId()));
		Group group = GroupManager.instance().getAllGroups().get(0);
		assertEquals("g", group.getGroupName());
		List<Channel> inGroup = GroupManager.instance().getChannels(group);
		assertEquals(foreign.getId(), inGroup.get(0).getId());
		assertEquals(zero.getId(), inGroup.get(1).getId());
	}

	@Test
	public void pushItemsByTypeExpiryAndDevice() {
		PushManager pm = PushManager.instance();
		pm.insertPushItem(new PushItem(1, 1, "u", "VideoMotion", 0, 1000));
		pm.insertPushItem(new PushItem(2, 1, "u", "VideoBlind", 1, 3000));
		pm.insertPushItem(new PushItem(3, 2, "v", "VideoMotion", 0, 3000));

		assertEquals(1, pm.getPushItemByChannelIDAndType(2, "VideoBlind").getPushType());
		assertNull(pm.getPushItemByChannelIDAndType(2, "VideoMotion"));
		pm.delPushByTime(2000);
		List<PushItem> left = pm.getPushItemsByDid(1);
		assertEquals(1, left.size());
		assertEquals("VideoBlind", left.get(0).getType());
		pm.delPushByDeviceId(1);
		assertEquals(0, pm.getPushItemsByDid(1).size());
		assertEquals(1, pm.getPushItemsByDid(2).size());
	}

	@Test
	public void memoryLayoutSavedAndUpdated() {
		MemoryChannelManager mm = MemoryChannelManager.instance();
		assertNull(mm.getMemoryChannel());
		MemoryChannel saved = new MemoryChannel();
		saved.setSplite(4);
		saved.setChannelIds(Arrays.asList(3, 1));
		mm.addMemoryChannel(saved);
		assertEquals(Arrays.asList(3, 1), mm.getMemoryChannel().getChannelIds());
		saved.setSplite(1);
		saved.setChannelIds(Arrays.<Integer>asList());
		mm.upDateMemoryChannel(saved);
		assertEquals(1, mm.getMemoryChannel().getSplite());
		assertTrue(mm.getMemoryChannel().getChannelIds().isEmpty());
	}
}
