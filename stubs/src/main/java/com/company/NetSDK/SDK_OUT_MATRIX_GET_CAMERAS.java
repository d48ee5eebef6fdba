/*
 * Stand-in for the device SDK (a native library in the real app):
 * MatrixGetCameras answer: the device's cameras (its channels and titles).
 */
package com.company.NetSDK;

public class SDK_OUT_MATRIX_GET_CAMERAS {
	public int nRetCameraCount;
	public Camera[] stuCameras = new Camera[0];

	public static class Camera {
		public int nChannelID;
		public String szName;
	}
}
