/*
 * Turns the device's JSON reply to a request into its boolean result flag.
 */
package com.mm.params;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's JSON reply to a TransmitInfoForWeb request: {"result":true|false,...}.
 */
public class F6CommonResponse
{
    /**
     * Reads the NUL-terminated reply in buf; an empty or unreadable reply gives result false.
     */
    public boolean Deserialize(byte[] buf)
    {
        boolean result = false;
        int len = 0;
        // Only the bytes before the first NUL are decoded, so anything after the terminator in the
        // buffer is ignored.
        while (len < buf.length && buf[len] != 0)
        {
            len++;
        }
        try
        {
            // optBoolean gives false when the key is missing, and a malformed body ends in the
            // catch below, so result stays false.
            result = new JSONObject(new String(buf, 0, len, "utf-8")).optBoolean("result");
        }
        catch (JSONException e)
        {
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return result;
    }
}
