/*
 * Logs in through LoginModule.getLoginHandle and checks the LoginHandle it returns. A good login
 * has a non-zero handle and the device's channel count. Repeating the same address and password
 * gives back the very same object. A failed login has handle 0 and the SDK error code: one for an
 * address with no device, another for a wrong password.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.company.NetSDK.FinalVar;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

public class LoginModuleTest {
	private static LoginHandle login(String ip, String password) {
		Device d = new Device();
		d.setIp(ip);
		d.setPort(37777);
		d.setUserName("admin");
		d.setPassWord(password);
		return LoginModule.instance().getLoginHandle(d);
	}

	@Test
	public void logsInOnceAndReportsFailures() {
		// the "nvr" entry of the stand-in's settings
		LoginHandle handle = login("127.0.0.1", "admin123");
		assertTrue(handle.handle != 0);
		assertEquals(8, handle.channelNumber);
		assertSame(handle, login("127.0.0.1", "admin123"));

		LoginHandle unknown = login("127.0.0.99", "admin123");
		assertEquals(0, unknown.handle);
		assertEquals(FinalVar.NET_LOGIN_ERROR_CONNECT, unknown.errorCode);
		LoginHandle wrong = login("127.0.0.1", "nope");
		assertEquals(0, wrong.handle);
		assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, wrong.errorCode);
	}
}
