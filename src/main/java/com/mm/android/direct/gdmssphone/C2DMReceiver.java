/*
 * Handles incoming push messages. onMessage splits the "msg" extra on "::" into device name, UID,
 * channel, alarm type and time. It maps the UID to a stored device and the channel to a push item.
 * Only when such a push item exists does it trim the store, save a repackaged record and post a
 * notification that opens MainActivity. Records live in the "pushMessage" preferences under
 * consecutive integer keys, with "first" and "last" marking the oldest slot and the next free
 * slot. pushMsg and isVTOCallEvent are instance state written and read during one handling pass,
 * so the steps in handlePushmsg must keep their order.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.c2dm.C2DMBaseReceiver;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.utility.TimeUtils;

import java.io.IOException;
import java.util.Map;

public class C2DMReceiver extends C2DMBaseReceiver {

    private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
    private static final String MESSAGE_KEY_ONE = "msg";
    /**
     * Static, so one listener is shared by every receiver instance until it is replaced.
     */
    private static C2DMReciveListenter mListener = null;
    private static final String PREFERENCE = "pushMessage";
    /**
     * Compared with the total number of preference entries, which includes the "first" and "last"
     * counters as well as the stored messages.
     */
    private static final int MESSAGECOUNT = 50;
    private boolean isVTOCallEvent = false;
    /**
     * Raw split fields of the message being handled; the call alarm types read extra fields from
     * it at indexes 5 and 6.
     */
    private String pushMsg[] = null;

    public C2DMReceiver() {
        super(SENDER_ID);
    }

    public C2DMReceiver(String senderId) {
        super(senderId);
    }

    public static void setReciveListener(C2DMReciveListenter listener) {
        mListener = listener;
    }

    @Override
    public void onError(Context context, String errorId) {
        LogHelper.d("C2DM", "C2DMReceiver error", null);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        String channelNumber = null;
        String alarmType = null;

        // A message with no extras is ignored.
        if (null != data) {
            try {
                String msgString = (String) data.get(MESSAGE_KEY_ONE);
                LogHelper.d("C2DM", "C2DMReceiver message : " + msgString, null);
                PushMsgHolder msgHolder = new PushMsgHolder();
                pushMsg = parsePushMsg(msgString, msgHolder);
                channelNumber = msgHolder.mStrChnNum;
                alarmType = msgHolder.mStrAlarmType;
                // If the UID matched no stored device, mDeviceId is still 0 here. Any parse or
                // lookup failure is caught below and only logged.
                Channel curChn = ChannelManager.instance().getChannelByDIDAndNum(msgHolder.mDeviceId, Integer.valueOf(channelNumber));
                PushItem pushItem = PushManager.instance().getPushItemByChannelIDAndType(curChn.getId(), alarmType);

                if (null != pushItem) {
                    handlePushmsg(context, pushItem, msgHolder);
                }
            } catch (Exception e) {
                LogHelper.d("C2DM", "deal push message error", null);
                e.printStackTrace();
            } finally {
                // The database is closed after every message, whether it was handled, skipped or
                // failed.
                DBHelper.instance().close();
            }

        }
    }

    class PushMsgHolder {
        String mStrDevName;
        String mStrChnNum;
        String mStrAlarmType;
        String mStrDateTime;
        String mStrUID;
        int mDeviceId;
    }

    private void handlePushmsg(Context context, PushItem pushItem, PushMsgHolder msgHolder) {
        // Reset so that the call flag from a previous message does not carry over.
        isVTOCallEvent = false;
        int pushType = pushItem.getPushType();
        // Trimming runs before saving, so the new record is written after any eviction.
        checkMsgNum(context);
        String packagedMsg = packageAndSavePushMsg(context, msgHolder, pushItem);
        showNotification(msgHolder, pushType, packagedMsg);
    }

    // Drops the oldest stored message and its images once the store is full.
    private void checkMsgNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        int first = sp.getInt("first", 0);
        int last = sp.getInt("last", 0);
        SharedPreferences.Editor editor = sp.edit();
        Map<String, ?> spMap = sp.getAll();
        if (spMap.size() >= MESSAGECOUNT) {
            LogHelper.d("C2DM", "over count", null);
            // Skips gaps: first moves to the lowest key that still holds a message, and stops once
            // it passes last.
            while (!spMap.containsKey(String.valueOf(first))) {
                first++;
                if (first > last)
                    break;
            }
            String oldestMsgString = (String) spMap.get(String.valueOf(first));
            if (null != oldestMsgString) {
                String oldestMsg[] = oldestMsgString.split("::");
                String oldestDateTime = oldestMsg[4];
                String oldestAlarmType = oldestMsg[5];
                String packageName = context.getPackageName();
                // The substring keeps the leading dot, so for a package a.b.c this piece is ".c".
                String path = packageName.substring(packageName.lastIndexOf("."));
                String virtualSdPath = "sdcard/" + path + "/pushImage/";
                String UID = context.getSharedPreferences("demoDevice", Context.MODE_PRIVATE).getString("pushId", null);
                // The folder is built from the push id stored under "demoDevice", field 5 of the
                // evicted record, and field 4 converted by TimeUtils with the yyyy-MM-dd HH:mm:ss
                // pattern.
                virtualSdPath += UID + "/" + oldestAlarmType + "/" + TimeUtils.getConStringByString(oldestDateTime, "yyyy-MM-dd HH:mm:ss") + "/";
                UIUtility.DeleteFolder(virtualSdPath);
                // Only one record is evicted per call; first moves past it so the next eviction
                // starts after it.
                editor.remove(String.valueOf(first));
                first++;
                editor.putInt("first", first);
                editor.commit();
            } else {
                LogHelper.d("C2DM", "delete push msg error", null);
            }
        }
    }

    /**
     * Fields are joined with "::" in this order: name, device id, channel, alarm type, time, push
     * item id, push type and the record's own slot number, ending with a "0" field. The call types
     * insert a channel index and VtoId before that last field. The record is stored under key
     * last, and last is advanced: with last = 7, key "7" is written and last becomes 8.
     */
    private String packageAndSavePushMsg(Context context, PushMsgHolder msgHolder, PushItem pushItem) {
        String resultString = "";
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        int last = sp.getInt("last", 0);
        SharedPreferences.Editor editor = sp.edit();
        if (msgHolder.mStrAlarmType.equals("NoAnswerCall")) {
            isVTOCallEvent = true;
            // NoAnswerCall messages carry two extra fields, while CallNoAnswered carries only
            // VtoId at index 5 and stores the literal NULL as its channel index.
            String PushChannelIndex = pushMsg[5];
            String VtoId = pushMsg[6];
            resultString = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::" + msgHolder.mStrChnNum
                    + "::" + msgHolder.mStrAlarmType + "::" + msgHolder.mStrDateTime + "::" + pushItem.getId()
                    + "::" + pushItem.getPushType() + "::" + last + "::" + PushChannelIndex + "::" + VtoId + "::0";
        } else if (msgHolder.mStrAlarmType.equals("CallNoAnswered")) {
            isVTOCallEvent = true;
            String VtoId = pushMsg[5];
            resultString = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::" + msgHolder.mStrChnNum
                    + "::" + msgHolder.mStrAlarmType + "::" + msgHolder.mStrDateTime + "::" + pushItem.getId()
                    + "::" + pushItem.getPushType() + "::" + last + "::NULL::" + VtoId + "::0";
        } else {
            resultString = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId + "::" + msgHolder.mStrChnNum
                    + "::" + msgHolder.mStrAlarmType + "::" + msgHolder.mStrDateTime + "::" + pushItem.getId()
                    + "::" + pushItem.getPushType() + "::" + last + "::0";
        }
        LogHelper.d("C2DM", "deal message : " + resultString, null);
        editor.putString(String.valueOf(last), resultString);
        last++;
        editor.putInt("last", last);
        editor.commit();
        return resultString;
    }

    /**
     * Expects at least five "::"-separated fields. For a known UID, the stored device name
     * replaces the sent name, and the channel is clamped to the last valid index: channel "5" on a
     * 4-channel device becomes "3". The full split array is returned so later steps can read the
     * extra fields.
     */
    private String[] parsePushMsg(String msg, PushMsgHolder msgHolder) {
        String gOnPushMsgInfo[] = msg.split("::");
        msgHolder.mStrDevName = gOnPushMsgInfo[0];
        msgHolder.mStrUID = gOnPushMsgInfo[1];
        msgHolder.mStrChnNum = gOnPushMsgInfo[2];
        msgHolder.mStrAlarmType = gOnPushMsgInfo[3];
        msgHolder.mStrDateTime = gOnPushMsgInfo[4];

        Device device = DeviceManager.instance().getDeviceByUID(msgHolder.mStrUID);
        if (null != device) {
            msgHolder.mDeviceId = device.getId();
            msgHolder.mStrDevName = device.getDeviceName();
            int maxChannel = device.getChannelCount();
            if ((maxChannel - 1) < Integer.valueOf(msgHolder.mStrChnNum)) {
                msgHolder.mStrChnNum = String.valueOf(maxChannel - 1);
            }
        }
        return gOnPushMsgInfo;
    }

    private void showNotification(PushMsgHolder msgHolder, int nType, String packagedMsg) {
        // The text is the localized alarm name plus the device name; the date/time becomes the
        // notification title.
        String strAlarmType = StringUtility.getAlarmStringByType(this, msgHolder.mStrAlarmType);
        String text = strAlarmType + "    " + msgHolder.mStrDevName;
        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());
        notification.vibrate = new long[]{100, 250, 100, 500};
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent i = new Intent();
        i.putExtra("type", true);
        i.putExtra(MESSAGE_KEY_ONE, packagedMsg);
        i.putExtra("pushType", nType);
        if (isVTOCallEvent) {
            i.putExtra("NoAnswerCall", true);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, MainActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, each new message replaces the extras of the
        // one pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The record is also stored in MainActivity.mMsg, in the form record>type.
        MainActivity.mMsg = packagedMsg + ">" + nType;
        notification.setLatestEventInfo(this, msgHolder.mStrDateTime, text, contentIntent);
        // Every notification uses the same id, so a new alarm replaces the previous notification.
        notiManager.notify(R.string.app_name, notification);

        if (null != mListener) {
            mListener.getRegisiterId("");
        }
    }

    @Override
    public void onRegistered(Context context, String registrationId) throws IOException {
        super.onRegistered(context, registrationId);
        LogHelper.d("C2DM", "C2DMReceiver Register", null);
        if (null != mListener) {
            mListener.getRegisiterId(registrationId);
        }
    }

    @Override
    public void onUnregistered(Context context) {
        super.onUnregistered(context);
        LogHelper.d("C2DM", "C2DMReceiver UnRegister", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
