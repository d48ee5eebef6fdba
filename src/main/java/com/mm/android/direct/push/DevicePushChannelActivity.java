/*
 * Lets the user choose which alarm event types and channels of one device should be pushed to the
 * phone, and subscribes the device for that push for a number of days. initData reads the intent
 * extras and the stored push items, then initPushList builds a two-level tree: header rows go into
 * both mParentList and mAllList, and child rows go only into mAllList, with already pushed rows
 * checked and held in mTempList. mParentList is what the adapter draws, and tapping a header
 * inserts or removes its children there. The OK button validates the period, groups the checked
 * rows by event name, and on a background thread gets a C2DM registration id (waiting on mEvent,
 * which getRegisiterId signals), logs into the device and starts the push. On success the stored
 * items are replaced by mTempList, and the result code reports whether a push succeeded.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.gdmssphone.C2DMReceiver;
import com.mm.android.direct.gdmssphone.C2DMReciveListenter;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DevicePushChannelActivity extends BaseListActivity implements
        C2DMReciveListenter {
    /**
     * Header ids and indexes into mPushTypes and PUSHTYPE for 0 to 4; STORAGE_ID is the storage
     * header's id, and 6 to 8 are group ids on storage rows, whose names sit at PUSHTYPE indexes 5
     * to 7.
     */
    public static final int VEDIO_MOTION_ID = 0;
    public static final int VEDIO_BLIND_ID = 1;
    public static final int FACE_DETECT_ID = 2;
    public static final int ALARM_LOCAL_ID = 3;
    public static final int VTO_ID = 4;
    public static final int STORAGE_ID = 5;
    public static final int STORAGE_NOT_EXIST_ID = 6;
    public static final int STORAGE_LOW_SPACE_ID = 7;
    public static final int STORAGE_FAILURE_ID = 8;
    /**
     * One preferences file holds the registration id (PREKEY), its time (PRETIME), the saved
     * period keyed by the device id as a string, and a boolean keyed by the device UID.
     */
    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PREKEY = "dm_registration";
    private static final String PRETIME = "time";
    private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
    /**
     * Number of alarm-input rows listed under the AlarmLocal header; 0 leaves that header out.
     */
    private int mAlarmInCount=0;
    private int mDeviceId=0;
    /**
     * Index into push_display_type chosen in the dialog; seeded from the first stored item and
     * written into every saved PushItem.
     */
    private int mPushType=0;
    private Device mDevice = null;

	/**
	 * Read from preferences in initData and refreshed by the push thread when empty.
	 */
	private String REGISITERID = null;
    private ProgressDialog mProgressDialog;
    private String[] mPushTypes;
    /**
     * Rows currently on screen in order: every header, plus a header's children only while it is
     * expanded.
     */
    private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
    /**
     * Every header and child row in build order, each header followed by its children; it never
     * shrinks after initPushList.
     */
    private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
    /**
     * Stored push items for the device, used while building rows to check those already pushed.
     */
    private List<PushItem> mPushList=new ArrayList<PushItem>();
    /**
     * Checked child rows; on success exactly these are saved as PushItems.
     */
    private ArrayList<ListElement> mTempList=new ArrayList<ListElement>();
	/**
	 * Set only after a successful push; exit turns it into RESULT_OK.
	 */
	private boolean mPushed = false;
	/**
	 * Monitor the push thread waits on and getRegisiterId notifies; its bSet flag tells a signal
	 * apart from a timeout.
	 */
	private Event mEvent = new Event(false);
    /**
     * Event names sent to the device and stored in PushItem; indexes 0 to 4 match header ids, 5 to
     * 7 are the storage subtypes.
     */
    private static final String[] PUSHTYPE = { "VideoMotion",
        "VideoBlind", "FaceDetection", "AlarmLocal",
        "NoAnswerCall", "StorageNotExist", "StorageLowSpace",
        "StorageFailure" };
	private String mDeviceName;
	private EditText mPeriodDay;
	private View mPushTypeView;
	private TextView mPushTypeText;
	private String mDeviceUID;
	private boolean mHasVTO = false;
    private TreeViewAdapter mAdapter;
    private ListElement mCurrent;
    private ImageView mIconView;
    private Thread mStartPushThread;
    /**
     * Returns the period in seconds, or -1 after a toast when the field is empty, not a number, or
     * outside 1 to 365 days. Example: "7" gives 7 * 24 * 3600 = 604800; "0", "366" or "abc" give
     * -1.
     */
    private long ValidForInput() {
    	long seconds=-1;
    	if((mPeriodDay.getText().toString()==null)||(mPeriodDay.getText().toString().trim().length()<=0)){
    		showToast(R.string.push_period_invalid);
    		return seconds;
    	}
    	try {
    		int day=Integer.parseInt(mPeriodDay.getText().toString().trim());
    	    if ((day < 1) || (day > 365)) {
                showToast(R.string.push_period_invalid);
    		    mPeriodDay.requestFocus();
    	    }else{
    		      // The 24L factor makes the product a long before it is returned.
    		      seconds = day * 24L * 3600L;
    	    }
    	}catch(Exception ex){
    		ex.printStackTrace();
            showToast(R.string.push_period_invalid);
    		mPeriodDay.requestFocus();
    	}
    	return seconds;
}
    /**
     * Nulls the field so later calls are no-ops; both the push thread and onDestroy call it.
     */
    private void dismissDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Every way out of the screen passes here so the caller learns whether a push succeeded.
     */
    private void exit() {
    	if (mPushed) {
    		setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
    /**
     * Returns the header row in mAllList whose id equals the element's parent value, or null if
     * none matches. Channel rows carry database ids, which may equal a header id.
     */
    private ListElement getParentElement(ListElement element) {
		for(int i=0;i<mAllList.size();i++){
			if(element.getParent()==mAllList.get(i).getId()&&mAllList.get(i).isMhasChild())
			return mAllList.get(i);
		}
		return null;
	}
    /**
     * Must run before initUIView, which relies on mDeviceId, mPushType and the built lists.
     */
    private void initData() {
    	SharedPreferences share = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		REGISITERID = share.getString(PREKEY, null);
		// A missing time defaults to now, so no elapsed time is counted.
		long time = share.getLong(PRETIME, System.currentTimeMillis());
		if ((System.currentTimeMillis() - time - 30*24*3600*1000L) > 0) {
			LogHelper.d("c2DM", "registerId \ufffd\ufffd\ufffd\ufffd", null);
		}
        // -1 when the extra is absent; the same id keys stored push items and the saved period.
        mDeviceId=getIntent().getIntExtra("id", -1);
        mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
        mDeviceName = getIntent().getStringExtra("name");
        mDeviceUID = getIntent().getStringExtra("uid");
        mAlarmInCount = getIntent().getIntExtra("alarmCount", 0);
        mPushTypes= getResources().getStringArray(R.array.push_type);
        mPushList=PushManager.instance().getPushItemsByDid(mDeviceId);
        // Each item saved by this screen carries the same mPushType, so the first stands for all
        // of them.
        if (!mPushList.isEmpty()) {
			mPushType = mPushList.get(0).getPushType();
		}
        initPushList();
    }
    /**
     * Checks a header only when every child whose parent value equals its id is checked; a header
     * with no children stays checked.
     */
    private void initParentSelesetStation() {
    	   for (ListElement header : mParentList) {
               header.setShow(true);

               for (ListElement row : mAllList) {
                   if(row.getParent() == header.getId())
                   {
                       if(!row.isShow())
                       {
                           header.setShow(false);
                           break;
                       }
                   }
               }
           }
    }

    /**
     * Child rows get the channel id, its number, the header constant as parent and a PUSHTYPE
     * name; headers get their constant and -1. The row number is what is later sent to the device,
     * and the name is what isPushed and the saved PushItem use.
     */
    private void initPushList() {
        // The OEM setting can turn VTO off even when the device has it.
        mHasVTO = DeviceManager.instance().getDeviceByID(mDeviceId).isHasVTO();
        if (OEMConfig.instance().getEnableVTO().equals("false")) {
            mHasVTO = false;
        }
    	List<Channel>channels=ChannelManager.instance().getNormalChannelsByDid(mDeviceId);   	
        ListElement element=new ListElement(VEDIO_MOTION_ID,-1,mPushTypes[VEDIO_MOTION_ID],false,true,-1,null,0,false,-1,-1,-1);
    	mParentList.add(element);
    	mAllList.add(element);
		// Each child goes through isPushed so stored selections come back checked and in
		// mTempList.
		for (Channel channel : channels) {
			element = new ListElement(channel.getId(), channel.getNum(),
					channel.getName(), true, false, VEDIO_MOTION_ID, PUSHTYPE[VEDIO_MOTION_ID],
                    1, false,-1, -1, -1);
            isPushed(channel,PUSHTYPE[VEDIO_MOTION_ID],element);
            mAllList.add(element);
		}
        element = new ListElement(VEDIO_BLIND_ID, -1, mPushTypes[VEDIO_BLIND_ID], false, true, -1, null, 0,
                false, -1, -1, -1);
		mParentList.add(element);
		mAllList.add(element);
		for (Channel channel : channels) {
			element = new ListElement(channel.getId(), channel.getNum(),
					channel.getName(), true, false, VEDIO_BLIND_ID, PUSHTYPE[VEDIO_BLIND_ID],
                    1, false,-1, -1, -1);
			isPushed(channel,PUSHTYPE[VEDIO_BLIND_ID],element);
			mAllList.add(element);
		}
        element = new ListElement(FACE_DETECT_ID, -1, mPushTypes[FACE_DETECT_ID], false, true, -1, null, 0,
                false, -1, -1, -1);
		mParentList.add(element);
		mAllList.add(element);
		for (Channel channel : channels) {
			element = new ListElement(channel.getId(),  channel.getNum(),
					channel.getName(), true, false, FACE_DETECT_ID, PUSHTYPE[FACE_DETECT_ID],
                    1, false,-1, -1, -1);
			isPushed(channel,PUSHTYPE[FACE_DETECT_ID],element);
			mAllList.add(element);
		}
		// Alarm inputs are listed by count, not by channel, each sent as its input index. Inputs
		// beyond the channel count reuse the last channel's id, and a name like "<type> 03" tells
		// them apart.
		if (mAlarmInCount > 0) {
            element = new ListElement(ALARM_LOCAL_ID, -1, mPushTypes[ALARM_LOCAL_ID], false, true, -1, null, 0, false,
                    -1, -1, -1);
			mParentList.add(element);
			mAllList.add(element);
			for (int i = 0; i < mAlarmInCount; i++) {
				Channel channel=null;
				if (i>=channels.size()) {
					channel=channels.get(channels.size()-1);
				}else {
					channel=channels.get(i);
				}
                String name = mPushTypes[ALARM_LOCAL_ID] + " "
                        + String.format(Locale.US, "%02d", i + 1);
                element = new ListElement(channel.getId(), i,
                        name, true, false, ALARM_LOCAL_ID, PUSHTYPE[ALARM_LOCAL_ID], 1, false, -1, -1, -1);
    			isPushed(channel,PUSHTYPE[ALARM_LOCAL_ID],element);
				mAllList.add(element);
			}
		}
		if (mHasVTO) {
            element = new ListElement(VTO_ID, -1, mPushTypes[VTO_ID], false, true, -1, null, 0,
                    false, -1, -1, -1);
			mParentList.add(element);
			mAllList.add(element);
			for (Channel channel : channels) {
                // Only VTO channels get a row under the VTO header.
                if (channel.isVTO()) {
                    element = new ListElement(channel.getId(),
                            channel.getNum(),
                            channel.getName(), true, false, VTO_ID,
                            PUSHTYPE[VTO_ID], 1, false, -1, -1, -1);
                    isPushed(channel,PUSHTYPE[VTO_ID],element);
                    mAllList.add(element);
                }
			}
		}
			// The storage header is always added; its three subtypes hang on the first channel and
			// differ only by group id and name.
			element = new ListElement(STORAGE_ID, -1,
					getString(R.string.push_type_disk_alarm), false, true, -1, null, 0,
                    false, -1, -1, -1);
            mParentList.add(element);
            mAllList.add(element);
            String[] storageTypes = getResources().getStringArray(
                    R.array.push_storage_type);
            for (int i = 0; i < storageTypes.length; i++) {
				Channel channel=channels.get(0);
                element = new ListElement(channel.getId(), channel.getNum(),
                        storageTypes[i], true, false, STORAGE_ID, getString(R.string.push_type_disk_alarm),
                        1, false, -1, -1, -1);
                // Example: i = 1 gives group 7 and name "StorageLowSpace"; an index past 2 keeps
                // the header's display string as its name and no stored match.
                switch (i) {
                case 0:
                    element.setGroupId(STORAGE_NOT_EXIST_ID);
                    element.setParentName(PUSHTYPE[5]);
                    isPushed(channel,PUSHTYPE[5],element);
                    break;
                case 1:
                    element.setGroupId(STORAGE_LOW_SPACE_ID);
                    element.setParentName(PUSHTYPE[6]);
                    isPushed(channel,PUSHTYPE[6],element);
                    break;
                case 2:
                    element.setGroupId(STORAGE_FAILURE_ID);
                    element.setParentName(PUSHTYPE[7]);
                    isPushed(channel,PUSHTYPE[7],element);
                    break;

                default:
                    break;
                }
				mAllList.add(element);
			}

		// Runs last, once every child's checked state is known.
		initParentSelesetStation();
    }
    private void initUIView() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.period_layout);
        linearLayout.setVisibility(View.VISIBLE);
        mPeriodDay = ((EditText) findViewById(R.id.periodDay));
        // Period saved by a previous successful push for this device.
        String savedPeriod = this.getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE)
                .getString(String.valueOf(mDeviceId), null);
        if (savedPeriod != null && !savedPeriod.equals("")) {
        	mPeriodDay.setText(savedPeriod);
        }
        mPeriodDay.clearFocus();
        // push_display_type is indexed by mPushType; the dialog's choice replaces it and the
        // label.
        final String[] pushType = getResources().getStringArray(R.array.push_display_type);
       mPushTypeView= this.findViewById(R.id.pushtype_layout);
       mPushTypeView.setOnClickListener(new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		new AlertDialog.Builder(DevicePushChannelActivity.this).setTitle(R.string.push_type).setSingleChoiceItems(pushType, 
    		mPushType, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int which) {
    		mPushType = which;
    		mPushTypeText.setText(pushType[mPushType]);
    		dialog.dismiss();
    				}
    			}).show();
    		}
    	});
       mPushTypeText = (TextView) findViewById(R.id.pushtype_text);
       mPushTypeText.setText(pushType[mPushType]);
        ImageView imgLeft = (ImageView) findViewById(R.id.title_left_image);
        imgLeft.setBackgroundResource(R.drawable.title_back_btn_s);
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exit();
            }
        });
        ((TextView)findViewById(R.id.title_center)).setText(getIntent().getStringExtra("name"));
        ImageView ok = (ImageView) findViewById(R.id.title_right_image);
        ok.setBackgroundResource(R.drawable.title_ok_btn);
        ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPeriodDay.clearFocus();
        	    // Validation failure already showed a toast, so the click just ends.
        	    final long timeInput=ValidForInput();
                if(timeInput==-1){
                	return;
                }
                // For event types 0 to 4 the value lists the numbers of checked children, for
                // example "VideoMotion" with [0, 2]; storage types map to null and are present
                // only if a row with that name is checked. Storage rows have parent 5, which falls
                // in the storage branch, so they never enter a number list.
                final Map<String, ArrayList<Integer>> pushList=new HashMap<String, ArrayList<Integer>>();
				for(int i=0;i<PUSHTYPE.length;i++){
					if (i>4){
						 boolean isSel = false;
                        for (ListElement row : mAllList) {
                        	if((row.getParentName()==PUSHTYPE[i])&&row.isShow()){
                        		isSel=true;
                        		break;
                        	}
                        }
                        if (isSel) {
							pushList.put(PUSHTYPE[i], null);
						}
						continue;
                    }
                ArrayList<Integer> lst = new ArrayList<Integer>();
                for (int j = 0; j < mAllList.size(); j++) {
                    if (mAllList.get(j).getParent() == i
                            && mAllList.get(j).isShow()) {
                        lst.add(mAllList.get(j)
                                .getNum());
                    }
                }
				if (lst.size() > 0) {
					if (PUSHTYPE[i].equals("SceneChange")) {
						pushList.put("VideoAbnormalDetection&" + PUSHTYPE[i],lst);
					} else {
                        pushList.put(PUSHTYPE[i], lst);
					}
				}
                }
				// An empty map means nothing was checked; no thread is started.
				if (pushList.size()>0){
                mProgressDialog = ProgressDialog
                        .show(DevicePushChannelActivity.this,
                                getString(R.string.common_msg_wait),
                                getString(R.string.common_msg_connecting));
                // Not cancelable, so the user cannot act while the thread runs.
                mProgressDialog.setCancelable(false);
                mStartPushThread = new Thread() {
					@Override
                    public void run() {
					    // Registers only when no id is stored, then waits up to 30 seconds for the
					    // receiver callback.
					    if (REGISITERID == null || REGISITERID.equals("")) {
							C2DMessaging.register(
									DevicePushChannelActivity.this,
									SENDER_ID);
							Log.d("C2DM", "go to regsister");
							try {
								synchronized (mEvent) {
									mEvent.wait(30000);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The id is reread from C2DMessaging, since the callback does not pass
							// it on.
							REGISITERID = C2DMessaging.getRegistrationId(DevicePushChannelActivity.this);
							// Fails unless the callback fired and a non-empty id is now stored.
							if(!(mEvent.bSet && (REGISITERID != null)&&(!REGISITERID.equals("")))) {

                                runOnUiThread(new Runnable() {
                                    public void run() {
                        showToast(R.string.push_subscribe_failed);
                    }
                });
                dismissDialog();
                return;
							}
                        Log.d("C2DM", REGISITERID);
                    }

                    // A handle of 0 means login failed; its error code is turned into the message
                    // shown.
                    LoginHandle loginHandle = LoginModule.instance()
                            .getLoginHandle(mDevice);
				    final long sdkHandle = loginHandle.handle;
                    if (sdkHandle == 0) {
						showToast(ErrorHelper.getError(
								loginHandle.errorCode,
								DevicePushChannelActivity.this));
                        dismissDialog();
                        return;
                    }

                    // Blocking device call on this background thread; only its boolean result is
                    // passed to the UI thread.
                    final boolean bStart = PushHelper
                            .instance()
                            .startPushAlarm(sdkHandle, REGISITERID,
                                    timeInput,
                                    pushList, mDeviceUID,
							mDeviceName);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (bStart) {
                                // Records the device for later re-pushing before the stored items
                                // are replaced.
                                ArrayList<Integer> dids = new ArrayList<Integer>();
                                dids.add(mDeviceId);
                                PushHelper.instance().updateRePushDeviceID(DevicePushChannelActivity.this,dids);
								mPushed = true;
                                    int size=mTempList.size();
								// Stored items are deleted and rebuilt from mTempList, so
								// unchecked rows drop out.
								PushManager.instance().delPushByDeviceId(mDeviceId);
								long time = System.currentTimeMillis();
								SharedPreferences share = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = share.edit();
                				edit.putBoolean(mDeviceUID, false);
								// begin insert the push items into the database
                                for(int i=0;i<size;i++){
                                    ListElement row=mTempList.get(i);
                                    // End time in milliseconds: with 7 days, timeInput is 604800
                                    // and end is now plus 604,800,000.
                                    long end=(time+timeInput*1000);
                                    // The row's name is the same PUSHTYPE string isPushed matches
                                    // on the next visit.
                                    PushItem item=new PushItem(row.getId(),mDeviceId,mDeviceUID, row.getParentName(),mPushType,end);
                                    PushManager.instance().insertPushItem(item);
								}
								// end insert into the database
								try {
									// Saved so initUIView can show this period next time; commit
									// also writes the UID flag set above.
									edit.putString(
											String.valueOf(mDeviceId),mPeriodDay.getText().toString().trim());
								edit.commit();
								} catch (Exception ex) {
                                        ex.printStackTrace();
								}
								showToast(R.string.push_push_success);
								// Closes the screen with RESULT_OK, since mPushed is now true.
								exit();
                                } else {
                                    showToast(R.string.push_push_failed);
								}
                            } catch (Exception ex) {

							}
						}
                    });

                    // Runs right after posting the result, whether or not the runnable has run
                    // yet.
                    dismissDialog();
                    }
                };
                mStartPushThread.start();
                }else {
                    showToast(R.string.push_no_data);
                }
            }
        });
        // The adapter draws mParentList, which holds only the headers at this point.
        mAdapter = new TreeViewAdapter(this);
        setListAdapter(mAdapter);
    }
    /**
     * True when every row sharing the element's parent value is checked. Example: three motion
     * rows with two checked gives false, so the header is unchecked.
     */
    private boolean isAllPushed(ListElement element) {
 	   for(int i = 0; i < mAllList.size(); i++) {
 		   if(element.getParent() == mAllList.get(i).getParent() && !mAllList.get(i).isShow()) {
 			   return false;
 		   }
 	   }
 	   return true;
    }
    /**
     * Matches a stored item by channel id and event name, so storage rows on the same channel
     * differ only by name. Alarm rows that reuse a channel id all get the same answer. A match
     * checks the row and adds it to mTempList.
     */
    private boolean isPushed(Channel channel,String pushType,ListElement element){
    	boolean pushed=false;
    	for(PushItem item:mPushList){
    		if((item.getChannelId()==channel.getId())&&(item.getType().equals(pushType))){
    			pushed=true;
    			element.setShow(true);
    			mTempList.add(element);
    			break;
    		}
    	}
    	return pushed;
    }
    /**
     * Maps 0 to 1, 1 to 2, and any other type to 0.
     */
    private int swichPositionByPushType(int type){
    	int position=0;
		switch (type) {
		case 0:
			position = 1;
			break;
		case 1:
			position = 2;
			break;
		default:
			break;
		}
		return position;
	}

	/**
	 * Maps type and group ids to event names; STORAGE_ID and unknown ids give an empty string.
	 */
	private String switchKeyStringByTypeID(int typeId) {
		String key = "";
        switch (typeId) {
        case VEDIO_MOTION_ID:
            key = "VideoMotion";
            break;
        case VEDIO_BLIND_ID:
            key = "VideoBlind";
            break;
        case FACE_DETECT_ID:
            key = "FaceDetection";
            break;
        case ALARM_LOCAL_ID:
            key = "AlarmLocal";
            break;
        case VTO_ID:
            key = "NoAnswerCall";
            break;
        case STORAGE_NOT_EXIST_ID:
            key = "StorageNotExist";
            break;
        case STORAGE_LOW_SPACE_ID:
            key = "StorageLowSpace";
            break;
        case STORAGE_FAILURE_ID:
            key = "StorageFailure";
            break;
        default:
            break;
        }
        return key;
    }
    /**
     * Receiver callback registered in onCreate; sets the flag and notifies while holding the lock,
     * waking the push thread before its 30 seconds run out.
     */
    @Override
    public void getRegisiterId(String regId) {
        synchronized (mEvent) {
            mEvent.setEvent();
			mEvent.notify();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver listener is set before the lists are built, and initData runs before
        // initUIView.
        UIUtility.checkInit(this);
        super.onCreate(savedInstanceState);
        C2DMReceiver.setReciveListener(this);
        setContentView(R.layout.listtree);
        initData();
        initUIView();
    }

    @Override
    protected void onDestroy() {
        // Ends a running push thread's wait for the registration id rather than waiting for it.
        if (mStartPushThread != null && mStartPushThread.isAlive()) {
            mStartPushThread.interrupt();
        }
        // Closes the progress dialog so it does not outlive the activity.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        // Back goes through exit so the result code reflects mPushed.
        case KeyEvent.KEYCODE_BACK:
            exit();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
    
    /**
     * position indexes mParentList, the visible rows. Tapping a child toggles its check and
     * mTempList membership, then checks its header only if all siblings are checked. Tapping a
     * header expands or collapses it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        mCurrent = mParentList.get(position);
        if (!mCurrent.isMhasChild()) {
            RelativeLayout item = (RelativeLayout) v;
            mIconView = (ImageView) item.findViewById(R.id.change_item_icon);
            ListElement parent = null;
            if (mCurrent.isShow()) {
                mCurrent.setIsFavorite(0);
                mTempList.remove(mCurrent);
                mIconView.setImageResource(R.drawable.cameralist_select);
				mCurrent.setShow(false);
			} else {
                mTempList.add(mCurrent);
                mIconView.setImageResource(R.drawable.cameralist_select_h);
				mCurrent.setShow(true);
                v.invalidate();
            }
			parent = getParentElement(mCurrent);
            boolean isAllPush = isAllPushed(mCurrent);
			if (parent != null) {
				parent.setShow(isAllPush);
			}
            mAdapter.notifyDataSetChanged();
        } else {
            if (mCurrent.isExpanded()) {
                mCurrent.setExpanded(false);
                ArrayList<ListElement> children = new ArrayList<ListElement>();
                int i = 0;
                // Collapsing removes the rows after the header until the next row at the same or
                // lower level, which is the next header.
                for (i = position + 1; i < mParentList.size(); i++) {
                	if (mCurrent.getLevel() >= mParentList.get(i).getLevel())
                		break;
                    children.add(mParentList.get(i));
                }
                mParentList.removeAll(children);
                mAdapter.notifyDataSetChanged();
            } else {
                mCurrent.setExpanded(true);
                int childLevel = mCurrent.getLevel() + 1;

                // Walking backward and inserting each match at position + 1 leaves the children in
                // build order; index 0 is the first header and is skipped.
                for (int i = mAllList.size() - 1; i > 0; i--) {
                    if (mCurrent.getId() == mAllList.get(i).getParent()) {
                        mAllList.get(i).setLevel(childLevel);
                        mAllList.get(i).setExpanded(false);
						mParentList.add(position + 1, mAllList.get(i));
					}
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
 
   
    /**
     * Draws mParentList; getItem returns the position, not the row.
     */
    private class TreeViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private int mIconCollapse = R.drawable.cameralist_rightopen_select;
        private int mIconExpand = R.drawable.cameralist_downopen_select;

        public TreeViewAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
			return mParentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView Expandicon;
            ImageView deviceIcon;
            TextView deviceName;
            TextView channelName;
            ImageView channelIcon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.changel_item, null);
                holder = new ViewHolder();
                holder.Expandicon = (ImageView) convertView
                        .findViewById(R.id.changel_id);

                holder.deviceIcon = (ImageView) convertView
                        .findViewById(R.id.changel_icon);

                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.changel_item_dname);

                holder.channelName = (TextView) convertView
                        .findViewById(R.id.changel_item_cname);

                holder.channelIcon = (ImageView) convertView
                        .findViewById(R.id.change_item_icon);

				convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled views are reset before each row is filled in.
            convertView.setVisibility(View.VISIBLE);
            holder.deviceIcon.setVisibility(View.GONE);
            holder.channelName.setVisibility(View.GONE);
            holder.channelIcon.setVisibility(View.VISIBLE);
            holder.channelIcon.setImageResource(R.drawable.cameralist_select);
            int level = mParentList.get(position).getLevel();
            // Indents 35 pixels per level; child rows below recompute this as (level - 1) * 35, so
            // level 1 children get no indent either.
            holder.Expandicon
                    .setPadding((level) * 35, holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());

            final ListElement element = mParentList.get(position);
            holder.channelIcon.setImageResource(R.drawable.cameralist_select);
            // Header rows: the check icon toggles the whole group and the arrow shows the expanded
            // state.
            if (!element.isMhasParent()) {
            	convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.deviceName.setText(element.getName());
                holder.Expandicon.setVisibility(View.VISIBLE);

                if (element.isShow()) {
                    holder.channelIcon
                            .setImageResource(R.drawable.cameralist_select_h);
			} else {
                    holder.channelIcon
                            .setImageResource(R.drawable.cameralist_select);
				}
                // Sets every child of this header to the header's new state, adding to mTempList
                // without duplicates or removing.
                holder.channelIcon.setClickable(true);
                holder.channelIcon
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (element.isShow()) {
                                    element.setShow(false);
                                } else {
                                    element.setShow(true);
                                }
                                for (int i = 0, nSize = mAllList.size(); i < nSize; ++i) {
                                    ListElement data = mAllList.get(i);
                                    if (element.getId() == data
                                            .getParent()) {
                                        if (element.isShow()) {
                                            if (!mTempList.contains(data)) {
                                                mTempList.add(data);
                                            }
                                            mAllList.get(i)
                                                    .setShow(true);
                                        } else {
                                            mTempList.remove(data);
                                            mAllList.get(i)
                                                    .setShow(false);
                                        }
                                    }
                                }
								mAdapter.notifyDataSetChanged();
							}
                        });
                if (element.isExpanded()) {
					holder.Expandicon.setImageResource(mIconExpand);
				} else {
					holder.Expandicon.setImageResource(mIconCollapse);
				}
			} else {
                // Child icons are not clickable, so the tap reaches onListItemClick instead.
                holder.channelIcon.setOnClickListener(null);
                holder.channelIcon.setClickable(false);
                convertView
                        .setBackgroundResource(R.drawable.cameralist_list_bg_selector);
                holder.Expandicon.setPadding((level - 1) * 35,
                        holder.Expandicon.getPaddingTop(), 0,
                        holder.Expandicon.getPaddingBottom());
                holder.Expandicon.setVisibility(View.INVISIBLE);
                holder.deviceIcon.setVisibility(View.VISIBLE);
                holder.deviceIcon .setImageResource(R.drawable.cameralist_camera1_select);
             
                holder.deviceName.setText(element.getName());
                // Unchecked children keep the plain icon set above.
                if (element.isShow()) {
                    holder.channelIcon
                            .setImageResource(R.drawable.cameralist_select_h);
				}
			}
            return convertView;
        }
    }
}
