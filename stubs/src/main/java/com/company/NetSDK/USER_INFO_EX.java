/*
 * Stand-in for the device SDK (a native library in the real app):
 * a device user for OperateUserInfoEx (NUL-terminated chars).
 */
package com.company.NetSDK;

public class USER_INFO_EX {
	public char[] name;
	public char[] passWord;
}
