/*
 * Lists every stored device with a push on/off switch and lets the user subscribe, unsubscribe or
 * resubscribe devices for alarm push notifications. setData rebuilds the shared devData rows from
 * the device list, the push-item database and the stored repush list, and myAdapter draws those
 * rows. Row and switch clicks lead to openPushList or to the stop-push dialog, and the title
 * button leads to updateRepush. Device login, subscribe, query and stop calls run on background
 * threads, and their results return to the UI thread through runOnUiThread before setData and
 * notifyDataSetChanged refresh the list. All flows share mProgressDialog and close it through
 * dismissDialog, and onCreate must run before onCreateView because setData reads mDevcies and
 * mActivity.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePushFragment extends BaseFragment {

	/**
	 * All devices, loaded once in onCreate; setData builds one row per entry, in this order.
	 */
	private List<Device> mDevcies;
	/**
	 * Package name of the host activity. It is sent as the app id when a single-channel VTO device
	 * is subscribed, and when its push is stopped with protocol version 2.
	 */
	private String mAPPID;
	private ProgressDialog mProgressDialog;
	private myAdapter adapter;
	/**
	 * UID of the device last opened in openPushList, passed to the subscribe call and to the
	 * channel activity.
	 */
	private String mDeviceUID;
	/**
	 * Registration id. setData reloads it from shared preferences and openPushList replaces it
	 * with PushHelper's value; the stop-push request sends whatever it holds at that moment.
	 */
	private String REGISITERID = null;
	/**
	 * Counter appended to THREADNAME so each repush thread gets its own name, for example
	 * DevicePushFragment_1, then DevicePushFragment_2.
	 */
	private int mThreadIndex = 0;
	private static final String THREADNAME = "DevicePushFragment_";
	private static final String TAG = "DevicePushFragment";
	private Handler mHandler = new Handler();
	/**
	 * Rows behind the list. Each map holds "id" (Integer device id), "name" (device name plus a
	 * ",1" or ",0" state suffix), "showPrompt" (Boolean) and optionally "contentPrompt" (String).
	 * The adapter wraps this same list, so setData clears and refills it in place rather than
	 * replacing it.
	 */
	private List<Map<String, Object>> devData;
	/**
	 * Ids of devices still waiting for resubscription. Their rows show a prompt, and a successful
	 * repush or stop removes an id from this list and from PushHelper's stored copy.
	 */
	private ArrayList<Integer> mRepushDids;
	/**
	 * setData reads the registration id from this key in the PREFERENCE file.
	 */
	private static final String PREKEY = "dm_registration";
	private final static String PREFERENCE = "com.google.android.c2dm";
	private Activity mActivity;
	private ImageView mRePushBtn = null;

	private void dismissDialog() {
		// Nulling the field makes later calls no-ops; a dialog that exists but is not showing is
		// left untouched.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Linear scan that compares each row's unboxed "id" with did and returns the first match, or
	 * null when no row has that id.
	 */
	private Map<String, Object> getListItemByDid(int did) {
		Map<String, Object> map = null;
		for (int i = 0; i < devData.size(); i++) {
			if ((Integer) (devData.get(i).get("id")) == did) {
				map = devData.get(i);
				break;
			}
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.device_manager, container, false);
		getViewElement(view);
		return view;
	}

	private void getViewElement(View view) {
		// The left title image opens the main side menu.
		ImageView imgLeft = ((ImageView) (view
				.findViewById(R.id.title_left_image)));
		imgLeft.setVisibility(View.VISIBLE);

		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(DevicePushFragment.this);
			}
		});

		// The right title image starts resubscription of every device in mRepushDids.
		mRePushBtn = ((ImageView) (view
				.findViewById(R.id.title_right_image)));
		mRePushBtn.setBackgroundResource(R.drawable.title_btn_repush);
		mRePushBtn.setVisibility(View.VISIBLE);

		mRePushBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateRepush();
			}
		});

		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(R.string.fun_push_config);

		// devData and mRePushBtn must both exist before setData runs, because setData fills the
		// list and may hide the repush button.
		devData = new ArrayList<Map<String, Object>>();
		setData();
		adapter = new myAdapter(mActivity, R.layout.device_push_item, devData);
		PullToRefreshListView lv = (PullToRefreshListView) view
				.findViewById(R.id.device_listview);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				RelativeLayout layout = (RelativeLayout) v;
				TextView itemText = (TextView) layout
						.findViewById(R.id.device_push_desc);
				String title = itemText.getText().toString();
				// The hint holds the device id, which getView stores there next to the visible
				// name.
				int did = Integer
						.parseInt(itemText.getHint().toString());
				openPushList(did, title);
			}

		});
	}

	/**
	 * Gets the device's login handle from LoginModule and returns its handle, where 0 means
	 * failure. On failure it posts to the UI thread: in refresh mode the error text goes into the
	 * row's contentPrompt and shows after the next notifyDataSetChanged; otherwise it shows a
	 * toast and closes the progress dialog.
	 */
	private long loginDevice(final int did, final boolean isRefresh) {
		Device dev = DeviceManager.instance().getDeviceByID(did);
		final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(
				dev);
		long lid = loginHandle.handle;
		if (lid == 0) {
			Log.d(TAG, "login devcie failed:" + did);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isRefresh) {
						Map<String, Object> item = getListItemByDid(did);
						String errorMsg = ErrorHelper.getError(
								loginHandle.errorCode, mActivity);
						item.put("contentPrompt", errorMsg);
					} else {
						showToast(ErrorHelper.getError(
								loginHandle.errorCode, getActivity()));
						dismissDialog();
					}
				}
			});
		}
		return lid;
	}

	/**
	 * Shows a non-cancelable progress dialog, then logs in on a worker thread. A VTO device with
	 * exactly one channel is subscribed right here. Any other device has its IO control state
	 * queried, and the channel screen opens with the result.
	 */
	private void openPushList(final int did, final String title) {
		mProgressDialog = ProgressDialog.show(mActivity,
				getString(R.string.common_msg_wait),
				getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);

		new Thread() {
			// login, then subscribe or query the alarm count
			@Override
			public void run() {
				long lid = loginDevice(did, false);
				if (lid != 0) {
					mDeviceUID = null;
					final Device dev = DeviceManager.instance().getDeviceByID(did);
					mDeviceUID = dev.getUid();
					if (dev.isHasVTO() && dev.getChannelCount() == 1) {
						REGISITERID = PushHelper.instance().getRegisterID(
								mActivity);
						// Without a registration id no subscription can be made, so the flow stops
						// after a failure toast.
						if (REGISITERID == null || REGISITERID.equals("")) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.push_subscribe_failed);
								}
							});
							dismissDialog();
							return;
						}

						// subscription lasts one year (in seconds)
						final boolean isSuccess = PushHelper
								.instance()
								.startPushAlarmCfg(lid, REGISITERID, mAPPID,
												31536000L,
												PushHelper.instance()
														.getVTOPushMap(),
										mDeviceUID, title);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isSuccess) {
									// Existing records for the device are deleted first so that it
									// ends up with exactly the one new item.
									PushManager.instance()
											.delPushByDeviceId(dev.getId());
									// 31536000000 ms is the 31536000 s subscription period times
									// 1000, so the local record expires 365 days from now,
									// together with the device subscription.
									long endTime = System.currentTimeMillis()
											+ 31536000000L;
									// The new item is stored against the first channel returned
									// for the device.
									int channel = ChannelManager.instance()
											.getChannelsByDid(did).get(0).getId();
									PushItem item = new PushItem(channel, dev.getId(),
											dev.getUid(), "CallNoAnswered",
											2, endTime);
									PushManager.instance().insertPushItem(item);
									setData();
									adapter.notifyDataSetChanged();
									showToast(R.string.push_push_success);
								} else {
									showToast(R.string.push_push_failed);
								}
							}
						});
						dismissDialog();
					} else {
						// Queried with a 5000 ms timeout; the same outCount object is then passed
						// to the channel screen as "alarmCount".
						Integer outCount = new Integer(0);
						boolean ret = INetSDK.QueryIOControlState(lid,
								1,
								null,
								outCount, 5000);
						if (!ret) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(
											mActivity)
											.setTitle(R.string.common_msg_title)
											.setMessage(
													R.string.common_msg_request_timeout)
											.setCancelable(false)
											.setPositiveButton(
													R.string.common_confirm,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
									dismissDialog();
								}
							});
						} else {
							Intent intent = new Intent();
							intent.putExtra("name", title);
							intent.putExtra("id", did);
							intent.putExtra("uid", mDeviceUID);
							intent.putExtra("alarmCount", outCount);
							intent.setClass(mActivity, DevicePushChannelActivity.class);
							// onActivityResult rebuilds the list when this screen returns
							// RESULT_OK.
							startActivityForResult(intent, 0);
							mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
						}
					}
				}
				// Reached after a failed login, after either branch, and after the channel screen
				// is launched, so the dialog is closed on each of these paths.
				dismissDialog();
			}
		}.start();
	}

	/**
	 * Rebuilds devData from the database and the stored repush list; callers run
	 * notifyDataSetChanged afterwards.
	 */
	private void setData() {
		SharedPreferences	setPre = mActivity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		REGISITERID = setPre.getString(PREKEY, null);
		ArrayList<Integer> pushedDids = new ArrayList<Integer>();
		devData.clear();
		long currentTime = System.currentTimeMillis();
		// Push items that have expired by now are purged first, so only unexpired subscriptions
		// mark a device as on.
		PushManager.instance().delPushByTime(currentTime);
		for (Device dev : mDevcies) {
			int did = dev.getId();
			String name = dev.getDeviceName();
			if (PushManager.instance().getPushItemsByDid(did).size() > 0) {
				pushedDids.add(did);
				// The push state rides on the display name as a ",1" or ",0" suffix. getView
				// splits at the last comma and reads element 1 as the switch state, so both parts
				// must always be written here.
				name = name + ",1";
			} else {
				name = name + ",0";
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", did);
			map.put("name", name);
			map.put("showPrompt", false);
			devData.add(map);
		}
		// When no repush list is stored yet, the devices that currently have push items become the
		// stored list, so all of them are offered for resubscription. The button is hidden when
		// that list is empty.
		mRepushDids = PushHelper.instance().getRePushDeviceID(mActivity);
		if (mRepushDids == null) {
			if (pushedDids.isEmpty()) {
				mRePushBtn.setVisibility(View.INVISIBLE);
			}
			PushHelper.instance().setRePushDeviceID(mActivity, pushedDids);
			mRepushDids = pushedDids;
		}else if(mRepushDids.isEmpty()){
			mRePushBtn.setVisibility(View.INVISIBLE);
		}
		for (Integer did : mRepushDids) {
			// Each device waiting for repush gets the refresh prompt; getView shows it only while
			// the row's switch is on.
			getListItemByDid(did).put("showPrompt", true);
			getListItemByDid(did).put("contentPrompt",
					getString(R.string.push_refresh_prompt));
		}
	}

	/**
	 * Does nothing when no device waits for repush. An outer thread fetches the registration id,
	 * starts one worker per device, joins them all, then removes the devices that succeeded from
	 * mRepushDids and the stored list and refreshes the list on the UI thread.
	 */
	private void updateRepush() {
		if (mRepushDids == null || mRepushDids.isEmpty()) {
			return;
		}
		mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait),
				getString(R.string.push_re_subscribe_wait));
		mProgressDialog.setCancelable(false);

		new Thread(THREADNAME + (++mThreadIndex)) {
			@Override
			public void run() {
				// resubscribe every device with the current registration id
				final String regid = PushHelper.instance()
						.getRegisterID(getActivity());
				if (regid == null) {
					dismissDialog();
					showToast(R.string.push_subscribe_failed);
					return;
				} else {
					Log.d(TAG, "getRegisterID success");
				}
				int len = mRepushDids.size();
				Log.d(TAG, "login device size " + len);
				final ArrayList<Integer> hasPushedDid = new ArrayList<Integer>();
				Thread[] threads = new Thread[len];
				for (int i = 0; i < len; i++) {
					final Integer deviceID = mRepushDids.get(i);
					// Workers log in in refresh mode, so a failed login writes its error into the
					// row instead of showing a toast.
					threads[i] = new Thread(THREADNAME + (++mThreadIndex)) {
						@Override
						public void run() {
							long lid = loginDevice(deviceID, true);
							if (lid != 0) {
								Device dev = DeviceManager.instance()
										.getDeviceByID(deviceID);
								// period in days converted to seconds
								long duration = PushHelper.instance()
										.getPeriodDay(getActivity(), deviceID)
										* 24L * 3600L;
								boolean isSuccess = false;
								String title = dev.getDeviceName();
								HashMap<String, ArrayList<Integer>> alarmMap = PushHelper.instance().getPushMap(
										deviceID);
								isSuccess = PushHelper
										.instance()
										.startPushAlarm(lid,
												regid,
												duration,
												alarmMap,
												dev.getUid(),
												title);
								Map<String, Object> item;
								if (isSuccess) {
									// Several workers may add to this shared list at the same
									// moment, so additions are synchronized on it.
									synchronized (hasPushedDid) {
										hasPushedDid.add(deviceID);
									}
									Log.d(TAG, "repush devcie success:"
											+ String.valueOf(deviceID));
									// The prompt is written into the row map from the worker
									// thread; it becomes visible after the notifyDataSetChanged
									// call at the end.
									item = getListItemByDid(deviceID);
									item.put("contentPrompt",
											getString(R.string.push_push_success));
								} else {
									Log.d(TAG, "repush devcie failed:"
											+ String.valueOf(deviceID));
									item = getListItemByDid(deviceID);
									item.put("contentPrompt",
											getString(R.string.push_push_failed));
								}
							}
						}
					};
					threads[i].start();
				}

				// Every worker must finish before hasPushedDid is read and mRepushDids is changed
				// below.
				for (int i = 0; i < threads.length; i++) {
					if (threads[i] != null) {
						try {
							threads[i].join();
							Log.d(TAG, "device Thread : "
									+ threads[i].getName() + "exit");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Only the devices that succeeded leave the repush list; failed ones stay so the
				// button can retry them.
				mRepushDids.removeAll(hasPushedDid);
				PushHelper.instance().updateRePushDeviceID(mActivity,
						hasPushedDid);
				Log.d(TAG, "update over");
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						MainActivity.instance.setSelectedMenu(1, 3);
					}
				});
				dismissDialog();
			}
		}.start();
	}

	/**
	 * Draws each devData row as a name, an on/off switch icon and an optional prompt, and handles
	 * switch clicks.
	 */
	private class myAdapter extends ArrayAdapter<Object> {
		private int mResouce;
		private LayoutInflater mInflater;

		public myAdapter(Context context, int resource, List objects) {
			super(context, resource, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = resource;
		}

		@Override
		public int getCount() {
			// The count comes straight from devData, the list passed to the constructor.
			return devData.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder;
			View view = convertView;
			// A new view is inflated only when no recycled view is given; its child views are
			// cached in a ViewHolder in the view's tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(mResouce, null);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.device_push_desc);
				viewHolder.deviceName.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				viewHolder.pushPrompt = (TextView) view
						.findViewById(R.id.device_push_prompt);
				viewHolder.deviceIcon = (ImageView) view
						.findViewById(R.id.device_push_icon);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The prompt is reset on each bind because a recycled view may still show one from an
			// earlier row.
			viewHolder.pushPrompt.setVisibility(View.GONE);
			final String deviceId = devData.get(position).get("id").toString();
			// Split at the last comma only, since a device name may hold commas of its own.
			final String[] nameAndState = String
					.valueOf(devData.get(position).get("name")).split(",(?=[^,]*$)");
			// The row click handler reads the device id back from this hint.
			viewHolder.deviceName.setHint(deviceId);
			viewHolder.deviceName.setText(nameAndState[0]);
			if (nameAndState[1].equals("0")) {
				// The icon tag records the state the click handler acts on.
				viewHolder.deviceIcon.setTag("off");
				viewHolder.deviceIcon.setImageResource(R.drawable.switch_off);
			} else {
				viewHolder.deviceIcon.setTag("on");
				viewHolder.deviceIcon.setImageResource(R.drawable.switch_on);
				Boolean isShow = (Boolean) devData.get(position).get(
						"showPrompt");
				if (isShow) {
					String prompt = (String) devData.get(position).get(
							"contentPrompt");
					viewHolder.pushPrompt.setVisibility(View.VISIBLE);
					viewHolder.pushPrompt.setText(prompt);
				} else {
					viewHolder.pushPrompt.setVisibility(View.GONE);
				}
			}
			final String deviceName = nameAndState[0];
			viewHolder.deviceIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A click while the switch is off subscribes through openPushList; a click
					// while it is on asks for confirmation before stopping the push.
					if (v.getTag().equals("off")) {
						openPushList(Integer.parseInt(deviceId), deviceName);
					} else {
						new AlertDialog.Builder(mActivity)
								.setMessage(R.string.push_delete_push)
								.setTitle(R.string.common_msg_title)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												mProgressDialog = ProgressDialog
														.show(mActivity,
																getString(R.string.common_msg_wait),
																getString(R.string.common_msg_connecting));
												mProgressDialog
														.setCancelable(false);
												new Thread() {
													@Override
													public void run() {
														Device dev = DeviceManager
																.instance()
																.getDeviceByID(
																		Integer.parseInt(deviceId));
														LoginHandle loginHandle = LoginModule
																.instance()
																.getLoginHandle(
																		dev);
														long lid = loginHandle.handle;
														if (lid != 0) {
															IN_PushAlarmStop alarmStopIn = new IN_PushAlarmStop();
															// Protocol version 2 with the app id is used for a
															// single-channel VTO device, matching the way
															// openPushList subscribes it; every other device
															// uses version 1.
															if (dev.isHasVTO()
																	&& dev.getChannelCount() == 1) {
																alarmStopIn.nProtocolVersion = 2;
																alarmStopIn.strAppID = mAPPID;
															} else {
																alarmStopIn.nProtocolVersion = 1;
															}
															alarmStopIn.strRegisterID = REGISITERID;
															Log.d("C2DM",
																	"go to delete: "
																			+ REGISITERID);
															final boolean isSuccess = PushConfigServer
																	.instance()
																	.stopPushAlarm(
																			lid,
																			alarmStopIn) == 0;
															mActivity.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if (isSuccess) {
																		 // After a successful stop the device leaves the
																		 // repush list and the stored list, its local push
																		 // records are deleted, and the rows are rebuilt so
																		 // its switch shows off.
																		 ArrayList<Integer> list= new ArrayList<Integer>();
																		 list.add(Integer.parseInt(deviceId));
																		 mRepushDids.removeAll(list);
																		 PushHelper.instance().updateRePushDeviceID(mActivity, list);
																		PushManager
																				.instance()
																				.delPushByDeviceId(
																						Integer.parseInt(deviceId));
																		setData();
																		adapter.notifyDataSetChanged();
																		showToast(R.string.push_cancel_push);
																	} else {
																		showToast(R.string.push_cancel_push_failed);
																	}
																}
															});
														} else {
															showToast(ErrorHelper
																	.getError(
																			loginHandle.errorCode,
																			getActivity()));
														}
														// Closes the dialog whether or not login and the
														// stop call succeeded.
														dismissDialog();
													}
												}.start();
											}
										})
								.setNegativeButton(R.string.common_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										}).show();
					}
				}
			});
			return view;
		}

		class ViewHolder {
			TextView pushPrompt;
			TextView deviceName;
			ImageView deviceIcon;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.gc();
		// Rows are rebuilt only when the channel screen returns RESULT_OK; other results leave the
		// list as it is.
		if (resultCode == Activity.RESULT_OK) {
			setData();
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mActivity is set first because each later step and setData rely on it.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		super.onCreate(savedInstanceState);
		mDevcies = DeviceManager.instance().getAllDevice();
		mAPPID = mActivity.getPackageName();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With "isAutoRePush" set, resubscription is posted to the main looper 50 ms later
			// rather than called at once, so it runs after onCreate returns; updateRepush returns
			// early while mRepushDids is still null.
			final boolean autoRePush = bundle.getBoolean("isAutoRePush", false);
			if (autoRePush) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						updateRepush();
					}
				}, 50);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Closes any progress dialog still showing before the fragment goes away.
		dismissDialog();
		super.onDestroy();
	}
}
