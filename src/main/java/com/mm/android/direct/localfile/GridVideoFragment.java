/*
 * Shows the snapshot JPEGs in the video snapshot folder as a grid of thumbnails. Each snapshot
 * stands for an .h264 recording with the same base name in the same folder, which the user can
 * play, share, delete or export to MP4. getFilePath fills mVideoFilePath on create and on every
 * resume, and the VideoAdapter reads it by position; mChooseFileList holds the checked paths while
 * check mode is on and drives the popup menu's button states. Export runs run() on a worker thread
 * that converts each selected recording in turn, while ExportProgressListener turns per-file
 * percentages into overall byte progress posted to the UI through mHandler. Deletion also works on
 * a worker thread and applies list changes on the UI thread.
 */
package com.mm.android.direct.localfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Component.ConvertInterface;
import com.mm.Component.ConvertListener;
import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.direct.gdmssphone.BaseImageLoader;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the worker body for MP4 export and as the host activity's key listener, so Back can
 * leave check mode first.
 */
public class GridVideoFragment extends Fragment implements MainActivity.OnKeyDownListener, Runnable{

	private final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Snapshot JPEGs and their .h264 recordings sit side by side here; every recording path is
	 * derived by swapping the snapshot's extension.
	 */
	private final String VIDEOPATH = SDCARD +"/snapshot/video/";
	private final String MP4PATH = SDCARD +"/snapshot/mp4/";
	/**
	 * Cached thumbnails, stored under the same file name as the snapshot they were made from.
	 */
	private final String THUMBPATH = SDCARD +"/snapshot/.thumb/";
	private View mRootView;
	private Activity mActivity;
	private GridView mVideoGrid;
	private Toast mToast;
	/**
	 * Grid contents: the index in this list is the grid position used by every adapter method.
	 */
	private ArrayList<String> mVideoFilePath = new ArrayList<String>();
	private VideoAdapter mAdapter;
	private Bitmap mBitmap;
	/**
	 * Decode options shared by every thumbnail decode in getView.
	 */
	private BitmapFactory.Options mOptions;
	/**
	 * Cell width in pixels from getImageSize; mHeight is always 20 less.
	 */
	private int mWidth;
	private View mCloudLayout;
	private boolean mIsPortrait;
	private boolean mIsCheckMode = false;
	private int mHeight;
	private PopupWindow mPopupWindow;
	private ProgressDialog mProgressDialog = null;
	private TextView mBackgroundView;
	private Handler mHandler =new Handler();
	/**
	 * Bytes counted as converted so far, including the finished share of the file in progress.
	 */
	private double mCurrentBytes = 0;
	/**
	 * Sum of the sizes of all selected .h264 files, the denominator of the progress percentage.
	 */
	private long mTotalBytes = 0;
	/**
	 * Bytes of the files that run() has already passed to the converter.
	 */
	private long mConveredBytes = 0;
	/**
	 * Size of each selected recording in mChooseFileList order, indexed by mCurCount.
	 */
	private ArrayList<Long> mEachFileSizeList = new ArrayList<Long>();
	/**
	 * Set from export start until it finishes, is cancelled, hits a full storage error, or the
	 * view is destroyed; run() checks it before each file.
	 */
	private boolean mIsConverting = false;
	/**
	 * Set as soon as the result is scheduled, so later progress posts stop touching the dialog.
	 */
	private boolean mFinished = false;
	private boolean mHasNotSupFile =false;
	private Dialog mDialog;
	private Thread mConvertThread;
	private ConvertInterface ci=new ConvertInterface();
	private ExportProgressListener progressListner = new ExportProgressListener();
	private ProgressBar mProgressBar;
	private TextView mProgressTV;
	private TextView mMp4SavePath;
	private Button mCancelBtn;
	/**
	 * Files that failed with a source or write error; subtracted from the selected count in the
	 * result message.
	 */
	private int mFaileCount=0;
	
	private ImageView shareImgView;
	private ImageView exportImgView;
	private ImageView delImgView;
	private ImageView selectImgView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mActivity = getActivity();
        if(mActivity instanceof MainActivity) {
            ((MainActivity)mActivity).setFlagment(this);
        }
        getFilePath(VIDEOPATH);
        getImageSize();  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == mRootView) {
			mChooseFileList = new ArrayList<String>();
			mOptions = new BitmapFactory.Options();
			// Initial sampling of 1/2 until getView sets a ratio from the first image's real
			// width.
			mOptions.inSampleSize = 2;
			mRootView = inflater.inflate(R.layout.localfile_video_grid, container, false);
			mVideoGrid = (GridView) mRootView.findViewById(R.id.video_grid);
			mBackgroundView = (TextView) mRootView.findViewById(R.id.video_grid_background);
			if (mVideoFilePath.isEmpty() ) {
				mBackgroundView.setVisibility(View.VISIBLE);
				mVideoGrid.setVisibility(View.GONE);
			} else {
				mBackgroundView.setVisibility(View.GONE);
				mVideoGrid.setVisibility(View.VISIBLE);
			}
			mAdapter = new VideoAdapter(mActivity);
			mVideoGrid.setAdapter(mAdapter);
			mVideoGrid.setOnItemClickListener(mAdapter);
			mVideoGrid.setOnItemLongClickListener(mAdapter);
			// The manage button lives in the parent fragment's view, so this fragment must be
			// nested in a parent whose view has that id; tapping it toggles check mode.
			getParentFragment().getView().findViewById(R.id.manage).setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					if (!mIsCheckMode) {
						setEditable(true);
					} else {
						setEditable(false);
					}
				}
				
			});
			
			mCloudLayout = mRootView.findViewById(R.id.login_cloud_disk_ll);
			TextView cloudDiskTv = (TextView) mRootView.findViewById(R.id.login_cloud_disk);
			cloudDiskTv.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CloudDiskLoginActivity.class);
					startActivity(intent);
				}
				
			});
			
			// Relies on mIsPortrait, which getImageSize already set in onCreate.
			setGridNum();
			// Must run after mCloudLayout and mChooseFileList are set, since initPopupWindow uses
			// both.
			initPopupWindow();
		} 
        
		// The cached root view may still be attached to a previous container
		ViewGroup parent = (ViewGroup) mRootView.getParent();
	       if (null != parent) {
	           parent.removeView(mRootView);
	       }

		return mRootView;
	}


	/**
	 * Builds the bottom action menu without showing it; setEditable shows and dismisses it, and
	 * each dismissal makes the cloud strip visible again.
	 */
	private void initPopupWindow() {
		View contentView = mActivity.getLayoutInflater().inflate(R.layout.localfile_manage_menu, null);
		int height = mActivity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mCloudLayout.setVisibility(View.VISIBLE);
			}
		});
		// Gives the cloud strip the popup's height and bottom alignment, so the two take the same
		// strip of screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mCloudLayout.setLayoutParams(params);
		
		shareImgView = (ImageView) contentView.findViewById(R.id.localfile_manage_message);
		exportImgView = (ImageView) contentView.findViewById(R.id.localfile_manage_export);
		delImgView = (ImageView) contentView.findViewById(R.id.localfile_manage_delete);
		selectImgView = (ImageView) contentView.findViewById(R.id.localfile_manage_empty);

		// With nothing chosen yet, this starts the share, export and delete buttons disabled.
		changePopupWindowIconState();
		
		shareImgView.setOnClickListener(onClickListener);
		exportImgView.setOnClickListener(onClickListener);
		delImgView.setOnClickListener(onClickListener);
		selectImgView.setOnClickListener(onClickListener);
		
		// MP4 export is only offered in the "plus" edition
		if(!UIUtility.getVersion(mActivity.getApplicationContext()).equals("plus")){
			exportImgView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The select icon's selected state is inverted: false when every file is chosen and true
	 * otherwise. For example, with 3 files and 2 chosen it becomes true; with 0 files and 0 chosen
	 * the sizes match, so it becomes false.
	 */
	private void changePopupWindowIconState() {
		if(mChooseFileList.size() == mVideoFilePath.size()) {
			selectImgView.setSelected(false);
		}else {
			selectImgView.setSelected(true);
		}
		
		setPopupWindowBtnEnable(!mChooseFileList.isEmpty());
	}

	private void setPopupWindowBtnEnable(boolean isEnable) {
		shareImgView.setEnabled(isEnable);
		exportImgView.setEnabled(isEnable);
		delImgView.setEnabled(isEnable);
		if( !isEnable) {
			// Alpha 76 of 255 is about 30% opacity, dimming the disabled buttons.
			shareImgView.setAlpha(76);
			exportImgView.setAlpha(76);
			delImgView.setAlpha(76);
		} else {
			shareImgView.setAlpha(255);
			exportImgView.setAlpha(255);
			delImgView.setAlpha(255);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getImageSize();
		setGridNum();
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 1 replaces the grid list, with the "paths" string list the launched
		// activity returned.
		if (resultCode == 1)
		{
			mVideoFilePath = data.getStringArrayListExtra("paths");
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setGridNum() {
		// 2 columns in portrait and 3 in landscape, matching the divisor in getImageSize.
		mVideoGrid.setNumColumns(mIsPortrait ? 2 : 3);
	}

	/**
	 * Splits the screen width less 48 px of padding across the columns. Example: 1080 wide in
	 * portrait gives (1080-48)/2 = 516 wide and 496 high; 1920 wide in landscape gives (1920-48)/3
	 * = 624 wide. A square screen counts as portrait.
	 */
	private void getImageSize() {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int padding = 48;
		mIsPortrait = screenWidth > display.getHeight() ? false : true;
		mWidth = (screenWidth - padding) / (mIsPortrait ? 2 : 3);
		mHeight = mWidth - 20;
	}

	/**
	 * Collects entries whose names end in .jpg, in any letter case. If the folder does not exist,
	 * listFiles returns null and the list is left unchanged.
	 */
	private void getFilePath(String filePath) {
		if (null != filePath) {
			File file = new File(filePath);
			File[] files = file.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return pathname.getName().toLowerCase(Locale.US)
							.endsWith(".jpg");
				}

			});
			if (null != files) {
				mVideoFilePath.clear();
				for (File f : files) {
					if (f.isDirectory()) {
						getFilePath(f.getPath());
					} else {
						mVideoFilePath.add(f.getPath());
					}
				}
				// Newest first
				Collections.sort(mVideoFilePath, new Comparator<String>() {

					@Override
					public int compare(String arg0, String arg1) {
						return arg1.compareTo(arg0);
					}

				});
			}
		}
	}

	@Override
	public void onResume() {
		// Rescans on every resume, so snapshots added or removed while another screen was open
		// show up.
		getFilePath(VIDEOPATH);
		if (mVideoFilePath.isEmpty() ) {
			mBackgroundView.setVisibility(View.VISIBLE);
			mVideoGrid.setVisibility(View.GONE);
		} else {
			mBackgroundView.setVisibility(View.GONE);
			mVideoGrid.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if(mActivity instanceof MainActivity) {
            ((MainActivity)mActivity).setFlagment(null);
        }
		if (null != mVideoFilePath) {
			mVideoFilePath.clear();
			mVideoFilePath = null;
		}
		if (null != mChooseFileList) {
			mChooseFileList.clear();
			mChooseFileList = null;
		}
		if (null != mAdapter) {
			mAdapter = null;
		}
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// Closes the delete progress dialog only; the export dialog mDialog is handled in
		// onDestroyView.
		dismissDialog();
		super.onDestroy();
	}

	/**
	 * Items and ids are plain positions into mVideoFilePath; the same object handles taps and long
	 * presses on the grid.
	 */
	private class VideoAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		private LayoutInflater mInflater;
		private DisplayImageOptions mDefaultOptions;

		class ViewHolder {
			ImageView video;
			TextView text;
			ImageView checkedBgIcon;
		}

		public VideoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Thumbnails are cached in memory as RGB_565 (2 bytes per pixel), and the dav drawable
			// is shown when a load fails.
			mDefaultOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.dav)
					.cacheInMemory()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			return mVideoFilePath != null ? mVideoFilePath.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.video_item, null);
				holder = new ViewHolder();
				holder.video = (ImageView) convertView.findViewById(R.id.video_image);
				holder.checkedBgIcon = (ImageView) convertView.findViewById(R.id.video_checked);
				holder.text = (TextView) convertView.findViewById(R.id.video_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The check overlay shows only in check mode; its selected state and the date strip
			// colour follow membership in mChooseFileList.
			if(mIsCheckMode && mChooseFileList != null) {
				holder.checkedBgIcon.setVisibility(View.VISIBLE);
				if(mChooseFileList.contains(mVideoFilePath.get(position))) {
					holder.checkedBgIcon.setSelected(true);
					holder.text.setBackgroundResource(R.color.localfile_datetime_bg_checked);
				} else {
					holder.checkedBgIcon.setSelected(false);
					holder.text.setBackgroundResource(R.color.localfile_datetime_bg_nor);
				}
			} else {
				holder.checkedBgIcon.setVisibility(View.GONE);
				holder.text.setBackgroundResource(R.color.localfile_datetime_bg_nor);
			}

			// Every path ends in .jpg, so both indexes are found. For example, ".../abc.jpg"
			// yields "abc", which is shown as is because it does not parse as a timestamp.
			int dotIndex = mVideoFilePath.get(position).lastIndexOf(".");
			int slashIndex = mVideoFilePath.get(position).lastIndexOf("/");
			String fileName = mVideoFilePath.get(position).substring(slashIndex+1, dotIndex);
			String displayName = getTimeByString(fileName, "yyyyMMddHHmmss");
			if ( displayName == null) {
				holder.text.setText(fileName);
			} else {
				holder.text.setText(displayName);
			}

			// Build and cache a scaled thumbnail when none exists yet
			int lastIndex = mVideoFilePath.get(position).lastIndexOf("/");
			// For example, ".../video/a.jpg" maps to THUMBPATH + "a.jpg".
			String bitmapPath = THUMBPATH + mVideoFilePath.get(position).substring(lastIndex+1, mVideoFilePath.get(position).length());
			if (!new File(bitmapPath).exists()) {
				
				try {
					// The bounds-only pass reads outWidth without allocating pixels. The ratio is
					// integer division, so 1920/516 gives 3; the platform decoder may round a
					// sample size down to a power of two.
					mOptions.inJustDecodeBounds = true;
					mBitmap = BitmapFactory.decodeFile(mVideoFilePath.get(position), mOptions);
					if(mOptions.outWidth > mWidth){
						mOptions.inSampleSize = mOptions.outWidth / mWidth;
					}
					mOptions.inJustDecodeBounds = false;
					mBitmap = BitmapFactory.decodeFile(mVideoFilePath.get(position), mOptions);
					if (mBitmap != null) {
						// Stretched to exactly mWidth by mHeight whatever the source's aspect
						// ratio, without filtering.
						mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
						UIUtility.saveBitmapToSDCard(mBitmap, bitmapPath);
						
					}		
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// Retries at fixed 1/6 sampling after running out of memory; this branch also
					// puts the bitmap straight into the cell.
					mOptions.inSampleSize = 6;
					mBitmap = BitmapFactory.decodeFile(mVideoFilePath.get(position), mOptions);
					if (mBitmap != null) {
						mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
						holder.video.setImageBitmap(mBitmap);
						UIUtility.saveBitmapToSDCard(mBitmap, bitmapPath);
					}
				}
				
			}
			try
			{
			    // The loader reads the cached thumbnail file; if none was written, the fail
			    // drawable from mDefaultOptions appears.
			    BaseImageLoader.display(holder.video, bitmapPath, mDefaultOptions);
			}
			catch(OutOfMemoryError e)
			{
			    Log.e("localfile", "OutOfMemoryError");
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mIsCheckMode) {
				if(!mChooseFileList.contains(mVideoFilePath.get(position))) {
					mChooseFileList.add(mVideoFilePath.get(position));
				} else {
					mChooseFileList.remove(mVideoFilePath.get(position));
				}
				changePopupWindowIconState();
				notifyDataSetChanged();
			} else if (!UIUtility.checkSDCard()) {
				showToast(R.string.common_msg_sdcard_full);
			} else {
				Intent intent = new Intent();
				intent.putExtra("name",
						mVideoFilePath.get(position).substring(mVideoFilePath.get(position).lastIndexOf("/") + 1,
								mVideoFilePath.get(position).lastIndexOf(".")));
				intent.putExtra("fileName",
						mVideoFilePath.get(position).substring(0, mVideoFilePath.get(position).lastIndexOf(".")) + ".h264");
				intent.setClass(mActivity, FilePlayBackActivity.class);
				startActivityForResult(intent,0);
				mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if(mIsCheckMode) {
				return false;
			}
			if(!mChooseFileList.contains(mVideoFilePath.get(position))){
				mChooseFileList.add(mVideoFilePath.get(position));
			}
			setEditable(true);
			changePopupWindowIconState();
			return true;
		}
	}
	
	/**
	 * Reuses one Toast, so a new message replaces the one on screen. It runs on the UI thread, so
	 * worker threads and listener callbacks can call it, and it does nothing once the activity is
	 * finishing.
	 */
	private void showToast(final int resId) {
		if(!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mToast == null) {
						mToast = Toast.makeText(mActivity, resId, Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}

	/**
	 * Checked snapshot paths in the order chosen; created in onCreateView and nulled in onDestroy.
	 */
	private ArrayList<String> mChooseFileList;
	/**
	 * One listener for all four menu icons, dispatched by view identity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (shareImgView == v) {
				shareSelectedFiles();
			} else if (exportImgView == v) {
				exportDavToMp4();
			} else if (delImgView == v) {
				deleteSelectedFiles();
			} else if (selectImgView == v) {
				selectAll();
			} 

		}
	};

	private void shareSelectedFiles() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < mChooseFileList.size(); i++) {
			String h264File =mChooseFileList.get(i);
			int dotIndex = h264File.lastIndexOf(".");
			h264File = h264File.substring(0, dotIndex) + ".h264";
			Uri uri = Uri.parse("file://" + h264File);
			uris.add(uri);
		}

		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation, then deletes on a worker thread under a non-cancellable progress
	 * dialog. Only selections whose snapshot still exists on disk are removed from the grid list.
	 */
	private void deleteSelectedFiles() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.common_msg_title)
			.setMessage(R.string.common_msg_del_confirm)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mProgressDialog = ProgressDialog.show(mActivity,
							mActivity.getString(R.string.common_msg_wait), 
							mActivity.getString(R.string.common_msg_wait));
					mProgressDialog.setCancelable(false);
					new Thread() {
						@Override
						public void run() {
							// Remove each selected snapshot together with its .h264 recording; the grid
							// list, which the adapter reads, is changed on the UI thread below.
							final ArrayList<String> deleted = new ArrayList<String>();
							for (int i = 0; i < mChooseFileList.size(); i++) {
								File file = new File(mChooseFileList.get(i));
								if(file.exists()) {
									deleted.add(mChooseFileList.get(i));
									String h264Path = file.getAbsolutePath();
									h264Path = h264Path.substring(0, h264Path.lastIndexOf(".")) + ".h264";
									File filehel264File = new File(h264Path);
									if(filehel264File.exists()) {
										filehel264File.delete();
									}
									file.delete();
								}
							}

							mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									for (String path : deleted) {
										mVideoFilePath.remove(path);
									}
									mChooseFileList.clear();
									changePopupWindowIconState();
									mAdapter.notifyDataSetChanged();
									mVideoGrid.invalidate();
									mVideoGrid.postInvalidate();
									if (mVideoFilePath.isEmpty()) {
										mBackgroundView.setVisibility(View.VISIBLE);
										mVideoGrid.setVisibility(View.GONE);
									} else {
										mBackgroundView.setVisibility(View.GONE);
										mVideoGrid.setVisibility(View.VISIBLE);
									}
								}
							});
							
							dismissDialog();
						}
					}.start();
					// Closes the confirmation right away while the worker carries on under the
					// progress dialog.
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
			}).show();
	}
	
    /**
     * Dismisses and forgets the progress dialog only while it is showing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
    
	/**
	 * Ignores taps while an export is running, then resets every progress counter before starting
	 * the worker. The dialog cannot be cancelled, so Cancel is the only way out; it clears
	 * mIsConverting so run() stops before the next file, and calls ConvertPause on the converter.
	 */
	private void exportDavToMp4() {
		if(mIsConverting){
			return;
		}
		mIsConverting = true;
		mHasNotSupFile = false;
		mFinished = false;
		mCurrentBytes = 0;
		mTotalBytes = 0;
		mConveredBytes = 0;
		mFaileCount = 0;
		mEachFileSizeList.clear();
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.localfile_export_mp4_progress,null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mProgressTV = (TextView) view.findViewById(R.id.progress);
		mCancelBtn = (Button) view.findViewById(R.id.cancel);
		mMp4SavePath =(TextView) view.findViewById(R.id.mp4_savepath);
		mMp4SavePath.setText(getString(R.string.mp4_save_path)+MP4PATH);
		
		mDialog = new Dialog(getActivity(),R.style.Theme_dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setContentView(view);
		
		mConvertThread = new Thread(this);
		mConvertThread.start();

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mIsConverting = false;
				mHasNotSupFile = false;
				mDialog.dismiss();
				ci.ConvertPause();
				mFaileCount = 0;
			}
		});
	}
	
	@Override
	public void run() {
		// Creates the MP4 output folder, and any missing parents, on first use.
		File mp4SavePath = new File(MP4PATH);
		if(!mp4SavePath.exists()){
			mp4SavePath.mkdirs();
		}

		// Sum the sizes first so progress can be reported over all files
		for (String file : mChooseFileList) {
			// For example, "a.jpg" becomes "a.h264"; File.length reports 0 for a file that does
			// not exist.
			String srcH264File = file.replace(".jpg", ".h264");
			long fileSize = new File(srcH264File).length();
			mEachFileSizeList.add(fileSize);
			mTotalBytes = mTotalBytes + fileSize;
		}
		// Index of the file being converted, shared with ExportProgressListener to pick that
		// file's size.
		mCurCount = 0;
		for (String file : mChooseFileList) {
			if(!mIsConverting) {
				break;
			}
			String srcH264File = file.replace(".jpg", ".h264");
			String fileName = srcH264File.substring(srcH264File.lastIndexOf("/")+1, srcH264File.lastIndexOf("."));
			ci.ConvertDavToMp4(progressListner, srcH264File, MP4PATH, fileName);
			// Both counters advance only after ConvertDavToMp4 returns, and notifyPosition reads
			// them to place the current file within the total.
			mConveredBytes += mEachFileSizeList.get(mCurCount);
			mCurCount++;
		}
	}
	
	private int mCurCount =0;
	/**
	 * Receives conversion callbacks; UI work goes through mHandler, showToast or exportFinished.
	 */
	class ExportProgressListener extends ConvertListener {

		@Override
		public void notifyError(int errCode) {
			// A non-H.264 source only raises a flag for the result message. A source or write
			// error counts a failure and finishes at once when it hits the last file; for example,
			// with 3 files, mCurCount 2 is at least 2, so it finishes. Full storage ends the
			// export.
			switch (errCode) {
				case ConvertInterface.ERROR_NOT_H264:
					mHasNotSupFile = true;
					break;
				case ConvertInterface.ERROR_SOURCE:
				case ConvertInterface.ERROR_WRITE:
					mFaileCount++;
					if( mCurCount >= mChooseFileList.size() - 1){
						exportFinished(0);
					}
					break;
				case ConvertInterface.ERROR_STORAGE_FULL:
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mIsConverting = false;
					mHasNotSupFile = false;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							showToast(R.string.mp4_convert_erroe_sdcard_full);
						}
					});
					break;
			}
		}

		@Override
		public void notifyPosition(int curPercent) {
			// Example: files of 100 and 300 bytes give a total of 400. After the first,
			// mConveredBytes is 100, and 50% of the second adds 300*50/100 = 150, so 250 of 400
			// shows as 62%.
			mCurrentBytes = mConveredBytes + ( mEachFileSizeList.get(mCurCount) * curPercent / 100);
			updateProgress();
		}

	}

	/**
	 * Sets mFinished immediately and builds the result after the delay. In the template, $1$ is
	 * the selected count and $2$ the successes; for example, 5 selected with 1 failed gives "5"
	 * and "4". Then it clears the selection and ends the export; exceptions in this block are
	 * dropped.
	 */
	private void exportFinished(int delayMillis) {
		mFinished = true;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try{
					mDialog.dismiss();
					String msg = getString(R.string.mp4_convert_result);
					StringBuffer buff = new StringBuffer(msg.replace("$1$", ""	+ mChooseFileList.size()).replace("$2$",
							"" + (mChooseFileList.size() - mFaileCount)));
					if (mHasNotSupFile) {
						buff.append("\r\n").append(getString(R.string.mp4_msg_error));		
						mHasNotSupFile = false;
					}
					Toast.makeText(mActivity,buff.toString(), Toast.LENGTH_LONG).show();
					mChooseFileList.clear();
					mFaileCount =0;
					changePopupWindowIconState();
					mAdapter.notifyDataSetChanged();	
					mIsConverting = false;
				}catch(Exception e){			
				}
			}

		}, delayMillis);
	}

	/**
	 * The cast truncates, so 99.9% shows as 99. Reaching 100 schedules the result 2000 ms later,
	 * and mFinished then blocks any further updates.
	 */
	private void updateProgress() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try{
					if (!mFinished) {
						int progress = (int) (1.0 * mCurrentBytes / mTotalBytes * 100.0);
						mProgressBar.setProgress(progress);
						mProgressTV.setText(getString(R.string.mp4_converting)+ progress + "%");
						if (progress >= 100) {
							exportFinished(2000);
						}
					}
				}catch(Exception e){
				}
			}
		});
	}
	
	/**
	 * Enabling hides the back button, swaps the manage icon, shows the menu over the grid and
	 * hides the cloud strip. Disabling restores them and clears the selection; the menu's dismiss
	 * listener also shows the cloud strip.
	 */
	private void setEditable(boolean enable) {
		if (enable) {
			
			mIsCheckMode = true;
			getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.GONE);
			getParentFragment().getView().findViewById(R.id.manage).setBackgroundResource(R.drawable.title_manage_cancel_btn);
			if(!mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(mVideoGrid, Gravity.BOTTOM, 0, 0);
		        mCloudLayout.setVisibility(View.INVISIBLE);
			}
		}else {
			
			mIsCheckMode = false;
			getParentFragment().getView().findViewById(R.id.title_back).setVisibility(View.VISIBLE);
			getParentFragment().getView().findViewById(R.id.manage).setBackgroundResource(R.drawable.localfile_manage_btn);
			if (mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
				 if (bUseCloudClient) {
			        mCloudLayout.setVisibility(View.VISIBLE);
				 }
			}
			mChooseFileList.clear();
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void selectAll() {
		// Toggles: when every file is chosen it clears the selection, otherwise it adds only the
		// missing paths, keeping the existing order.
		if (mChooseFileList.size() == mVideoFilePath.size()) {
			mChooseFileList.clear();
			selectImgView.setSelected(true);
		} else {
			for (String filePath : mVideoFilePath) {
				if(!mChooseFileList.contains(filePath)) {
					mChooseFileList.add(filePath);
				}
			}
			selectImgView.setSelected(false);
		}
		
		changePopupWindowIconState();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Read only in setEditable, where it decides whether leaving check mode shows the cloud strip.
	 */
	boolean bUseCloudClient = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(mIsCheckMode) {
			setEditable(false);
			return false;
		}else {
			return true;
		}
	}


	@Override
	public void onDestroyView() {
		// Stops a running export and waits for run() to return; join blocks the calling thread
		// until the current conversion call comes back.
		if (mIsConverting) {
			try {
				mIsConverting = false;
				mHasNotSupFile = false;
				ci.ConvertPause();
				if (null != mConvertThread) {
					mConvertThread.join();
				}
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		super.onDestroyView();
	}
	
	/**
	 * Turns a name such as 14 digits in yyyyMMddHHmmss form into "yyyy-MM-dd HH:mm:ss" form. parse
	 * reads from the start and ignores trailing characters. When parsing fails, date stays null
	 * and Calendar.setTime throws, and the outer catch turns that into a null result, which
	 * getView treats as "show the raw name".
	 */
	private String getTimeByString(String time, String format) {
		String result = null;
		try {
			Date date = null;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
			try {
				date = simpleDateFormat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			result = String.format(Locale.US, "%4d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
