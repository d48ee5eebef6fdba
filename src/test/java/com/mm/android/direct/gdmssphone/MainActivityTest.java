package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void previewOpensDeviceListAndPlaysWhatItReturns() {
		INetSDK.addDevice("nvr.test", 37777, new Properties());
		List<Integer> ids = DeviceListActivityTest.device(2, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PlayWindow window = (PlayWindow) main.findViewById(R.id.play_window);
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.SOURCE_LIVE, request.getStringExtra("source"));
		assertEquals(DeviceListActivity.TYPE_SINGLE, request.getStringExtra("type"));

		DeviceListActivity list = DeviceListActivityTest.open(request);
		DeviceListActivityTest.tap(list, 2, 4);
		shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((DirectBaseCamera) window.getCamera(0)).channel);
		assertTrue(window.isStreamPlayed(0));

		main.findViewById(R.id.title_right_image).performClick();
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.TYPE_MULTI, request.getStringExtra("type"));
		assertEquals(ids.subList(1, 2), request.getIntegerArrayListExtra("openChannels"));
		shadowOf(main).receiveResult(request, 1, new Intent().putIntegerArrayListExtra("gIds", new ArrayList<Integer>(ids)));
		assertEquals(2, window.getAllCameras().size());
	}
}
