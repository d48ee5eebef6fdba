/*
 * In the background, this gets a login handle, splits the alarm time into a NET_TIME, asks the SDK
 * for the picture and decodes it to make sure it is an image. It then writes the raw bytes and a
 * JPEG thumbnail. On the UI thread the thumbnail is shown only if the view's tag still equals the
 * key, so a view reused for another alarm keeps that alarm's picture. The listener always gets the
 * result and both file paths.
 */
package com.mm.android.direct.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches the face picture of an alarm ("yyyy-MM-dd HH:mm:ss") from the device, writes it and its
 * 64x64 thumbnail and shows the thumbnail in the view while the view's tag is still key. Result:
 * 0 done, -1 no device or a picture that can't be read or written, else the SDK error code.
 */
public class DownFacePictureTask extends AsyncTask<String, Integer, Integer> {
	public interface OnDownLoadFacePicListener {
		void OnDownLoadFacePic(int result, String file, String sFacePicturePath);
	}

	private static final int THUMB_SIZE = 64;
	private ImageView mView;
	private Device mDevice;
	private int mChannel;
	private String mKey;
	private String mFolderPath;
	private String mFile;
	private String mThumbFile;
	private String mAlarmTime;
	private OnDownLoadFacePicListener mListener;
	private Bitmap mThumb;

	public DownFacePictureTask(ImageView view, Device device, int channel, String key, String folderPath,
			String file, String thumbFile, String alarmTime, OnDownLoadFacePicListener listener) {
		mView = view;
		mDevice = device;
		mChannel = channel;
		mKey = key;
		mFolderPath = folderPath;
		mFile = file;
		mThumbFile = thumbFile;
		mAlarmTime = alarmTime;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
		// A zero handle means the login failed, and its error code becomes the task's result.
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		// Splitting on '-', ' ' and ':' gives six fields in the order year, month, day, hour,
		// minute, second. A time that is not in that form throws here.
		String[] t = mAlarmTime.split("[- :]");
		NET_TIME time = new NET_TIME();
		time.dwYear = Integer.parseInt(t[0]);
		time.dwMonth = Integer.parseInt(t[1]);
		time.dwDay = Integer.parseInt(t[2]);
		time.dwHour = Integer.parseInt(t[3]);
		time.dwMinute = Integer.parseInt(t[4]);
		time.dwSecond = Integer.parseInt(t[5]);
		// A null answer means the SDK call failed, and GetLastError supplies the code that is
		// returned.
		byte[] picture = INetSDK.GetFacePicture(loginHandle.handle, mChannel, time, 5000);
		if (picture == null) {
			return INetSDK.GetLastError();
		}
		// Decoding checks that the bytes are an image before anything is written. The original
		// bytes, not the decoded bitmap, go to mFile.
		Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		if (bitmap == null) {
			return -1;
		}
		// Scaling ignores the aspect ratio and gives a square 64x64 bitmap. It is kept in a field
		// for onPostExecute.
		mThumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, false);
		try {
			new File(mFolderPath).mkdirs();
			FileOutputStream out = new FileOutputStream(mFile);
			out.write(picture);
			out.close();
			out = new FileOutputStream(mThumbFile);
			mThumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// mThumb is set only on the path that returns 0, so the result check also guards it.
		if (result == 0 && mKey.equals(mView.getTag())) {
			mView.setImageBitmap(mThumb);
		}
		if (mListener != null) {
			mListener.OnDownLoadFacePic(result, mFile, mThumbFile);
		}
	}
}
