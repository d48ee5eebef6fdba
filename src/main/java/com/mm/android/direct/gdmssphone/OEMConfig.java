/*
 * A lazily created singleton: each getter is a lookup in the loaded properties. A failed load
 * prints the stack trace and leaves the properties empty.
 */
package com.mm.android.direct.gdmssphone;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The edition's settings (push sender id, door-station switch, push servers), read once from
 * oem.properties beside this class.
 */
public class OEMConfig {
	private static OEMConfig mInstance = null;
	private Properties mProperties = new Properties();

	private OEMConfig() {
		InputStream in = OEMConfig.class.getResourceAsStream("oem.properties");
		try {
			mProperties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that two threads calling it first cannot each load the file.
	 */
	public static synchronized OEMConfig instance() {
		if (mInstance == null) {
			mInstance = new OEMConfig();
		}
		return mInstance;
	}

	public String getSender_ID() {
		return getValue("sender_id");
	}

	/** "false" when door-station push is off in this edition. */
	public String getEnableVTO() {
		return getValue("enable_vto");
	}

	public String getValue(String key) {
		// A missing key reads as the empty string, never as null.
		return mProperties.getProperty(key, "");
	}

	public int getIntValue(String key) {
		// Throws NumberFormatException when the value is not a decimal int, which includes a
		// missing key.
		return Integer.parseInt(getValue(key));
	}
}
