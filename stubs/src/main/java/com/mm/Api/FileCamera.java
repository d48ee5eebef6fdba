/*
 * Stand-in for the play component's camera of a recording kept on the phone (com.mm.Api): the
 * recorded file to play.
 */
package com.mm.Api;

public class FileCamera extends Camera {
	public String filePath;
}
