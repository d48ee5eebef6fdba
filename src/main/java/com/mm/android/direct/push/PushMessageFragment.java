/*
 * Shows stored push alarm messages as a list that can be filtered by alarm type, and lets the user
 * open, mark as read or delete them. Each message is one "::"-separated string kept in the
 * "pushMessage" SharedPreferences. PushMessageManager returns the strings for the current type;
 * InitData parses them into field maps in mDeviceList, sorted newest key first, and myAdapter
 * draws each row from that list. Every change (type filter, row click, delete, clear-all, resume
 * or a C2DMReceiver callback) ends in refreshList, which parses the list again and notifies the
 * adapter. Rows of type FaceDetection show a thumbnail from local storage or start a
 * DownFacePictureTask to fetch it.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.C2DMReceiver;
import com.mm.android.direct.gdmssphone.C2DMReciveListenter;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PushMessageFragment extends Fragment implements
        C2DMReciveListenter {
    /**
     * Name of the SharedPreferences file that holds the messages; each entry is keyed by the
     * message's alarm key (field 7) and its value is the full "::" string.
     */
    private static final String PREFERENCE = "pushMessage";
    /**
     * Log tag for the thumbnail decode and the download callback in myAdapter.
     */
    private static final String TAG = "DownFacePictureTask";
    private ProgressDialog mProgressDialog;
    private AlarmTypePopWindow mPopupWindow;
    /**
     * Parsed rows, one map per message, filled by InitData. The adapter reads this field directly
     * rather than its own copy, so replacing the list in InitData is enough to show new data.
     */
    private List<Map<String, String>> mDeviceList;
    private myAdapter mAdapter;
    private Activity mActivity;
    /**
     * Holds the thumbnail decoded most recently by getView; it is replaced for each face row and
     * recycled in onDestroy.
     */
    private Bitmap mBitmap;
    private BitmapFactory.Options mOptions;
    /**
     * Root folder for face pictures, with alarm ids appended as subfolders; it is set in onCreate
     * only when MainActivity.instance exists.
     */
    private String mFacePicturePath;
    /**
     * A single Toast reused by showToast, so repeated messages replace one another instead of
     * stacking.
     */
    private Toast mToast;
    /** 当前类型 */
    private String mCurrentType;

    /***************************************************************************
     *
     *
     * @description 初始数据
     *
     **************************************************************************/
    private void InitData(ArrayList<String> msgs) {
        // A new list replaces the old one, so rows from the previous filter never mix with the new
        // result.
        mDeviceList = null;
        mDeviceList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < msgs.size(); i++) {
            String msg = msgs.get(i);
            // Field layout used below: 0 device name, 1 device id, 2 zero-based channel, 3 alarm
            // type key, 4 time, 5 alarm id, 6 push type, 7 preference key, 8 read flag. Call
            // alarms keep their read flag at 10 instead. Fields 0 to 5 are read outside the try,
            // so a shorter message throws here.
            String[] fields = msg.split("::");
            String alarmType = fields[3];
            String deviceName = fields[0];
            // Channel is stored zero-based and shown one-based, e.g. "0" becomes "1"; getView
            // subtracts 1 again before starting a download.
            String channelNum = String.valueOf(Integer.parseInt(fields[2]) + 1);
            String deviceAlarmType = StringUtility
                    .getAlarmStringByType(
                            mActivity.getApplicationContext(),
                            alarmType);
            String createTime = fields[4];
            // Defaults for fields that may be missing. If the array is too short, the catch below
            // leaves whatever was already assigned and "0" for the rest.
            String alarmKey = "0", alarmRead = "0", alarmPushType = "0";
            try {
				alarmKey = fields[7];
			
				// Unanswered-call alarms get push type 3, which openPushTabActivity opens without
				// any storage check, and their read flag is taken from index 10.
				if (alarmType.equals("NoAnswerCall")
                    || alarmType.equals("CallNoAnswered")) {
                alarmPushType = String.valueOf(3);
                alarmRead = fields[10];
            } else {
                alarmPushType = fields[6];
                alarmRead = fields[8];
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> listitem = new HashMap<String, String>();
            listitem.put("alarmKey", alarmKey);
            listitem.put("alarmType", deviceAlarmType);
            listitem.put("alarmKeyType", alarmType);
            // Storage alarms describe the whole device, so only the device name is shown; every
            // other type appends the localized channel label and the one-based channel number.
            if (fields[3].equals("StorageNotExist")
                    || fields[3].equals("StorageLowSpace")
                    || fields[3].equals("StorageFailure")) {
                listitem.put("alarmDevice", deviceName);
            } else {
                listitem.put("alarmDevice",
                        deviceName + " - " + getString(R.string.remote_chn_num)
                                + " " + channelNum);
            }
            listitem.put("channelNum", channelNum);
            listitem.put("deviceId", fields[1]);
            listitem.put("alarmTime", createTime);
            // The raw message is kept so the row can carry it (as the hint of its first TextView)
            // to the click handler and the detail screen.
            listitem.put("alarmMsg", msg);
            listitem.put("alarmPushType", alarmPushType);
            listitem.put("alarmId", fields[5]);
            listitem.put("alarmRead", alarmRead);
            mDeviceList.add(listitem);
        }
        // Rows are ordered by alarm key, largest first.
        sort(mDeviceList);
    }

    /***************************************************************************
     *
     *
     * @description 初始化UI
     *
     **************************************************************************/
    private void InitUI(View rootView) {
        // Wires the title bar, the type-filter popup, the clear button and the list's click
        // handlers; it must run after InitData, because the adapter is built from mDeviceList.
        final RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(R.id.title);
        final ImageView title_left_image = (ImageView) titleLayout.findViewById(R.id.title_left_image);
        title_left_image.setVisibility(View.VISIBLE);
        title_left_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The left title icon opens the app's side menu.
                UIUtility.showLeftMainMenu(PushMessageFragment.this);
            }
        });

        final TextView titleText = (TextView) titleLayout.findViewById(R.id.title_center);
        titleText.setText(R.string.push_all_alarm);
        ImageView centerImage = (ImageView) rootView.findViewById(R.id.title_center_image);
        centerImage.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_center_parent).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The centre title area opens the alarm-type filter under the title bar
                        // and dims the background; onDismiss below removes the dimming.
                        mPopupWindow.showAsDropDown(titleLayout, 0, 0);
                        MainActivity.instance.showPopBg();
                    }
                });

        ImageView title_right_image = (ImageView) rootView.findViewById(R.id.title_right_image);
        title_right_image.setBackgroundResource(R.drawable.title_btn_clearall);
        title_right_image.setVisibility(View.VISIBLE);
        title_right_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check looks at the whole preference file, not only at the current
                // filter, so a filtered view with no rows still opens the confirm dialog if other
                // types have messages.
                SharedPreferences pre = mActivity.getSharedPreferences(
                        PREFERENCE, Activity.MODE_PRIVATE);
                Map<String, ?> map = pre.getAll();
                if (map.isEmpty()) {
                    showToast(R.string.push_no_data);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mActivity);
                builder.setTitle(R.string.common_msg_title)
                        .setMessage(R.string.common_msg_del_allpush_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // A non-cancelable wait dialog covers the deletion, which
                                        // runs on a separate thread below.
                                        mProgressDialog = ProgressDialog
                                                .show(mActivity,
                                                        mActivity
                                                                .getString(R.string.common_msg_wait),
                                                        mActivity
                                                                .getString(R.string.common_msg_wait));
                                        mProgressDialog
                                                .setCancelable(false);
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // 删除通知表记录
                                                PushMessageManager.instance(mActivity).detMsgsByAlarmType(mCurrentType);
                                                String packageName = mActivity
                                                        .getPackageName();
                                                // 删除图片
                                                if (mCurrentType.equals("all")) {
                                                    // The folder name is the package name from its last
                                                    // dot on, dot included; for example
                                                    // "com.example.app" gives "sdcard/.app/pushImage/".
                                                    // It is removed only when clearing all types.
                                                    UIUtility
                                                            .DeleteFolder("sdcard/"
                                                                    + packageName.substring(packageName
                                                                    .lastIndexOf("."))
                                                                    + "/pushImage/");
                                                }
                                                // Face pictures are removed when clearing face
                                                // alarms or all alarms, since only those rows have
                                                // them.
                                                if (mCurrentType
                                                        .equals("FaceDetection")
                                                        || mCurrentType
                                                        .equals("all")) {
                                                    UIUtility
                                                            .DeleteFolder(mFacePicturePath);
                                                }
                                                dismissDialog();
                                                mActivity.setResult(
                                                        Activity.RESULT_CANCELED, null);
                                                // The list is rebuilt on the UI thread because the
                                                // adapter and views may only be touched there.
                                                mActivity
                                                        .runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                refreshList();
                                                            }
                                                        });
                                            }
                                        }.start();

                                    }
                                })
                        .setNegativeButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                }).show();

            }
        });

        // init AlarmType popuwindows data
        ArrayList<AlarmTypeItem> listAlarmItem = new ArrayList<AlarmTypeItem>();
        // Filter entries in popup order: all, face detection, motion detection and "other". The
        // key type of the chosen entry becomes mCurrentType, which PushMessageManager uses to
        // select messages.
        AlarmTypeItem typeItem = new AlarmTypeItem();
        typeItem.setShowType(getString(R.string.push_all_alarm));
        typeItem.setKeyType("all");
        listAlarmItem.add(typeItem);

        typeItem = new AlarmTypeItem();
        typeItem.setShowType(StringUtility
                .getAlarmStringByType(mActivity,
                        "FaceDetection"));
        typeItem.setKeyType("FaceDetection");
        listAlarmItem.add(typeItem);

        typeItem = new AlarmTypeItem();
        typeItem.setShowType(StringUtility
                .getAlarmStringByType(mActivity,
                        "VideoMotion"));
        typeItem.setKeyType("VideoMotion");
        listAlarmItem.add(typeItem);

        typeItem = new AlarmTypeItem();
        typeItem.setShowType(getString(R.string.push_other_alarm));
        typeItem.setKeyType("other");
        listAlarmItem.add(typeItem);


        mPopupWindow = new AlarmTypePopWindow(mActivity, listAlarmItem,
                ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelOffset(R.dimen.alarmtype_list_height));

        // Choosing a filter updates the title, stores the key type and reloads the rows for it.
        mPopupWindow.setAlarmTypeListPopListener(new AlarmTypePopWindow.AlarmTypeListPopListener() {
            @Override
            public void onClick(AlarmTypeItem item) {
                titleText.setText(item.getShowType());
                mCurrentType = item.getKeyType();
                refreshList();
            }

            @Override
            public void onDismiss() {
                MainActivity.instance.hindPopBg();
            }
        });

        // The adapter is given mDeviceList, but getCount and getView read the field itself, so the
        // list replaced by later refreshes is still shown.
        mAdapter = new myAdapter(mActivity, R.layout.push_message_item,
                mDeviceList);
        PullToRefreshListView lvDevice = (PullToRefreshListView) rootView
                .findViewById(R.id.device_listview);
        lvDevice.setAdapter(mAdapter);
        lvDevice.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The first child of the row is the push_id TextView; getView stores the raw
                // message in its hint and the push type in its text.
                RelativeLayout select = (RelativeLayout) arg1;
                TextView id = (TextView) select.getChildAt(0);
                String msg = id.getHint().toString();

                try {
                    SharedPreferences pre = mActivity.getSharedPreferences(
                            PREFERENCE, Activity.MODE_PRIVATE);
                    // Marks the message read by writing it back under its key with everything
                    // after the last "::" replaced by 1, e.g. "...::0" becomes "...::1". Any parse
                    // failure is only logged, and the detail screen is still opened.
                    String[] fields = msg.split("::");
                    String key = fields[7];
                    String alarmMsg = msg.substring(0, msg.lastIndexOf("::"));
                    String newString = alarmMsg + "::" + 1;
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString(key, newString);
                    editor.commit();

                    String alarmType = fields[3];
                    // Storage alarms have no detail screen; the click only marks them read and
                    // refreshes the list.
                    if (alarmType.equals("StorageNotExist")
                            || alarmType.equals("StorageLowSpace")
                            || alarmType.equals("StorageFailure")) {
                        refreshList();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the push type text is not a number, type stays 0, the case that needs more
                // than 30 MB of free storage.
                int type = 0;
                try {
                    type = Integer.parseInt(id.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openPushTabActivity(msg, type);
            }
        });

        lvDevice.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adv, View view,
                                           int arg2, final long arg3) {
                // The row id passed to the listener is used as the index into mDeviceList to find
                // the preference key of the row.
                final String key = mDeviceList.get((int) arg3).get("alarmKey")
                        .toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mActivity);
                builder.setTitle(R.string.common_msg_title)
                        .setMessage(R.string.common_msg_del_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        SharedPreferences pre = mActivity
                                                .getSharedPreferences(
                                                        PREFERENCE,
                                                        Activity.MODE_PRIVATE);
                                        // The message is read again from preferences. If it is
                                        // already gone, no files are deleted, but the key is still
                                        // removed and the list refreshed.
                                        String msg = pre.getString(key, null);
                                        if (msg != null) {
                                            String[] fields = msg.split("::");
                                            String time = fields[4];
                                            String alarmId = fields[5];
                                            String packageName = mActivity
                                                    .getPackageName();
                                            // Deletes the pictures of this alarm: "sdcard/<package
                                            // suffix>/pushImage/<pushId from demoDevice
                                            // prefs>/<alarmId>/<time converted by TimeUtils>/".
                                            // The face picture folder of the same alarm id is
                                            // deleted next.
                                            UIUtility.DeleteFolder("sdcard/"
                                                    + packageName
                                                    .substring(packageName
                                                            .lastIndexOf("."))
                                                    + "/pushImage/"
                                                    + mActivity
                                                    .getSharedPreferences(
                                                            "demoDevice",
                                                            Activity.MODE_PRIVATE)
                                                    .getString("pushId",
                                                            null)
                                                    + "/"
                                                    + alarmId
                                                    + "/"
                                                    + TimeUtils
                                                    .getConStringByString(
                                                            time,
                                                            "yyyy-MM-dd HH:mm:ss")
                                                    + "/");
                                            UIUtility
                                                    .DeleteFolder(mFacePicturePath
                                                            + alarmId + "/");
                                        }
                                        SharedPreferences.Editor editor = pre
                                                .edit();
                                        editor.remove(key);
                                        editor.commit();
                                        refreshList();
                                    }
                                })
                        .setNegativeButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                return true;
            }
        });
    }

    /***************************************************************************
     *
     *
     * @description 判断SD卡是否有足够的空间（>30M）
     *
     **************************************************************************/
    private boolean checkSDCard() {
        // Free space is available blocks times block size. For example, 7680 blocks of 4096 bytes
        // make 31457280 bytes, which is not above the limit, so the result is false; the test is
        // strictly greater than.
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long blockSize = statfs.getBlockSize();
        long blocks = statfs.getAvailableBlocks();
        long availableSpare = (blocks * blockSize);
        if (availableSpare > 31457280L)
            return true;
        else
            return false;
    }

    /**
     * Also clears the reference, so a later call does nothing until a new dialog is shown.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /***************************************************************************
     *
     *
     * @description 跳转到查看详情页
     *
     **************************************************************************/
    private void goPushTabActivity(String msg, int type) {
        // Reuses the host activity's intent, so its existing extras travel along; setClass then
        // points it at the detail screen with the message and push type added.
        Intent intent = mActivity.getIntent();
        intent.putExtra("msg", msg);
        intent.putExtra("pushType", type);
        intent.setClass(mActivity, PushEventsTabActivity.class);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /***************************************************************************
     *
     *
     * @description 是否跳转播放页面
     *
     **************************************************************************/
    private void openPushTabActivity(final String msg, final int type) {
        // Push types 2 and 3 open at once. Types 0 and 1 need mounted external storage, and type 0
        // also needs free space above the checkSDCard limit. Any other type does nothing while
        // storage is mounted.
        if (type == 2 || type == 3) {
            goPushTabActivity(msg, type);
            return;
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            switch (type) {
                case 0:
                    if (checkSDCard()) {
                        goPushTabActivity(msg, type);
                    } else {
                        showToast(R.string.common_msg_sdcard_full);
                    }
                    break;
                case 1:
                    goPushTabActivity(msg, type);
                    break;
            }
        } else {
            showToast(R.string.pb_sdcard_not_exist);
        }
    }

    /***************************************************************************
     *
     *
     * @description 刷新当前显示列表
     *
     **************************************************************************/
    private void refreshList() {
        // Must not run before InitUI has created mAdapter; in the fragment lifecycle onCreateView
        // comes before onResume, so the onResume call is covered.
        ArrayList<String> msgs = PushMessageManager.instance(mActivity)
                .getMsgsByAlarmType(mCurrentType);
        InitData(msgs);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Safe to call from a worker thread because the toast is posted to the UI thread; nothing is
     * shown once the activity is finishing.
     */
    private void showToast(final int resId) {
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(mActivity, resId,
                                Toast.LENGTH_LONG);
                    }
                    // The cached toast may hold an older message, so the text and the short
                    // duration are set again on every call.
                    mToast.setText(resId);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }

    /***************************************************************************
     *
     *
     * @description 排序
     *
     **************************************************************************/
    private void sort(List<Map<String, String>> list) {
        // Bubble sort in place, descending by alarm key as an integer; keys 3, 7, 5 end as 7, 5,
        // 3. A key that is not a number throws NumberFormatException.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size() - i - 1; j++) {
                if (Integer.parseInt(list.get(j).get("alarmKey")) < Integer
                        .parseInt(list.get(j + 1).get("alarmKey"))) {
                    Map<String, String> temp = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * Callback from C2DMReceiver when push data arrives. If the UI already exists, the list is
     * reloaded on the UI thread and any exception from the reload is ignored.
     */
    @Override
    public void getRegisiterId(String Regisiter) {
        if (!mActivity.isFinishing()) {
            if (mAdapter != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshList();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment setup runs before any view exists: mCurrentType starts at "all". Menu
        // selection, the face path and the receiver registration happen only when
        // MainActivity.instance is set.
        mActivity = getActivity();
        mCurrentType = "all";
        mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 1;
        if (MainActivity.instance != null) {
            MainActivity.instance.setSelectedMenu(1, 4);
            ((MainActivity) getActivity()).setFlagment(this);
            mFacePicturePath = SDCardUtil.getFacePicturePath(mActivity);
            C2DMReceiver.setReciveListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rows are parsed before InitUI because the adapter built there takes mDeviceList. The
        // receiver listener is set again here regardless of MainActivity.instance.
        View view = inflater.inflate(R.layout.device_manager, container, false);
        ArrayList<String> msgs = PushMessageManager.instance(mActivity)
                .getMsgsByAlarmType(mCurrentType);
        InitData(msgs);
        InitUI(view);
        C2DMReceiver.setReciveListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so a late push callback cannot refresh a fragment being destroyed.
        C2DMReceiver.setReciveListener(null);
        dismissDialog();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so changes made in the detail screen, such as read state,
        // appear when returning.
        refreshList();
        super.onResume();
    }

    /**
     * Renders mDeviceList rows and receives face-picture download results, which are only logged.
     */
    private class myAdapter extends ArrayAdapter<Object> implements
            DownFacePictureTask.OnDownLoadFacePicListener {
        private LayoutInflater mInflater;

        class ViewHolder {
            TextView AlarmMsg;
            TextView AlarmName;
            TextView AlarmTime;
            TextView AlarmType;
            ImageView AlarmIcon;
            ImageView AlarmFace;
        }

        /**
         * Layout resource inflated for each new row.
         */
        private int mResource;

        public myAdapter(Context context, int textViewResourceId,
                         List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mResource = textViewResourceId;
        }

        @Override
        public void OnDownLoadFacePic(int result, String file, String sFacePicturePath) {
            // Result 0 and -1 each log a fixed entry; any other code is logged with its value.
            if (result == 0) {
                LogHelper.d(TAG, "", null);
            } else if (result == -1) {
                LogHelper.d(TAG,
                        "", null);
            } else {
                LogHelper.d(TAG, "" + result, null);
            }
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: child views are looked up once per inflated row and reused
            // when the row is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResource, null);
                holder.AlarmMsg = (TextView) convertView
                        .findViewById(R.id.push_id);
                holder.AlarmName = (TextView) convertView
                        .findViewById(R.id.push_device);
                holder.AlarmTime = (TextView) convertView
                        .findViewById(R.id.push_time);
                holder.AlarmType = (TextView) convertView
                        .findViewById(R.id.push_type_name);
                holder.AlarmIcon = (ImageView) convertView
                        .findViewById(R.id.push_type);
                holder.AlarmFace = (ImageView) convertView
                        .findViewById(R.id.push_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Clears any background so recycled rows start plain.
            convertView.setBackgroundResource(0);
            String deviceId = mDeviceList.get(position).get("deviceId")
                    .toString();
            String channelNum = mDeviceList.get(position).get("channelNum")
                    .toString();
            String alarmId = mDeviceList.get(position).get("alarmId")
                    .toString();
            String alarmDevice = mDeviceList.get(position).get("alarmDevice")
                    .toString();
            String alarmTime = mDeviceList.get(position).get("alarmTime")
                    .toString();
            String alarmType = mDeviceList.get(position).get("alarmType")
                    .toString();
            String alarmKeyType = mDeviceList.get(position).get("alarmKeyType")
                    .toString();
            String isReaded = mDeviceList.get(position).get("alarmRead")
                    .toString();
            // Read rows ("1") get the plain icon and grey text (127,127,127); all other values
            // count as unread and get the new-message icon and black text.
            if (isReaded.equals("1")) {
                holder.AlarmIcon.setImageResource(R.drawable.push_message_s);
                holder.AlarmName.setTextColor(Color.rgb(127, 127, 127));
                holder.AlarmTime.setTextColor(Color.rgb(127, 127, 127));
                holder.AlarmType.setTextColor(Color.rgb(127, 127, 127));
            } else {
                holder.AlarmIcon.setImageResource(R.drawable.push_newmessage_s);
                holder.AlarmName.setTextColor(Color.rgb(0, 0, 0));
                holder.AlarmTime.setTextColor(Color.rgb(0, 0, 0));
                holder.AlarmType.setTextColor(Color.rgb(0, 0, 0));
            }
            String alarmMsg = mDeviceList.get(position).get("alarmMsg")
                    .toString();
            // Drops everything up to the first '-' of the time, so "YYYY-MM-DD HH:mm:ss" displays
            // as "MM-DD HH:mm:ss".
            int dash = alarmTime.indexOf("-");
            String showTime = alarmTime.substring(dash + 1);
            String alarmPushType = mDeviceList.get(position)
                    .get("alarmPushType").toString();
            // The hint carries the full message and the text carries the push type; the item click
            // handler reads both back from this view.
            holder.AlarmMsg.setHint(alarmMsg);
            holder.AlarmMsg.setText(alarmPushType);
            holder.AlarmName.setText(alarmDevice);
            holder.AlarmTime.setText(showTime);
            holder.AlarmType.setText(alarmType);
            // Hidden by default because recycled rows may have shown a face earlier; only
            // FaceDetection rows turn it back on.
            holder.AlarmFace.setVisibility(View.GONE);
            if (alarmKeyType.equals("FaceDetection")) {
                holder.AlarmFace.setVisibility(View.VISIBLE);
                holder.AlarmFace.setImageResource(R.drawable.eventlist_face);
                // The row position is set as the image tag and passed to DownFacePictureTask along
                // with it.
                final String key = String.valueOf(position);
                holder.AlarmFace.setTag(key);

                // time
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date alarmDate = null;
                try {
                    alarmDate = sdf.parse(alarmTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(alarmDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
                String timeString = String.format("", year, month, day, hour, minute, second);

                // Pictures for a face alarm sit in a folder named after its alarm id under
                // mFacePicturePath.
                String folderPath = mFacePicturePath + alarmId + "/";
                String file = folderPath + timeString + ".jpg";
                String sFacePicturePath = folderPath + timeString + "thumb.jpg";

                // A stored thumbnail is decoded and scaled to 64x64 pixels; if decoding returns
                // null the default face icon set above stays.
                if (new File(sFacePicturePath).exists()) {
                    mBitmap = BitmapFactory.decodeFile(sFacePicturePath, null);
                    if (mBitmap != null) {
                        LogHelper.d(TAG,
                                "" + alarmId + "" + mBitmap.getWidth()
                                        + "," + mBitmap.getHeight(), null);
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64,
                                false);
                        holder.AlarmFace.setImageBitmap(mBitmap);
                    }
                } else {
                    // With no thumbnail on disk, the device is looked up by its numeric id and a
                    // download task is started for the zero-based channel, writing into this
                    // folder.
                    Device device = DeviceManager.instance().getDeviceByID(Integer.parseInt(deviceId));
                    new DownFacePictureTask(holder.AlarmFace, device,
                            Integer.parseInt(channelNum) - 1, key,
                            folderPath, file, sFacePicturePath, alarmTime,
                            this).execute();
                }
            }
            return convertView;
        }
    }
}
