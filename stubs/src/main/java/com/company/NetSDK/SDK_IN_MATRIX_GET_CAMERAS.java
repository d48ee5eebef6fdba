/*
 * Stand-in for the device SDK (a native library in the real app):
 * MatrixGetCameras input (nothing is asked in it).
 */
package com.company.NetSDK;

public class SDK_IN_MATRIX_GET_CAMERAS {
}
