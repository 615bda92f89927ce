/*
 * Holds the screen size that every site screen records on creation, and names the one file that
 * camera photos pass through.
 */
package com.tc;

import android.content.Context;

import java.io.File;

/** Values shared by every screen. */
public class TCData {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/** The file that the camera writes a photo to, and that Weibo sends. */
	public static File getCameraFile(Context context) {
		return new File(context.getExternalFilesDir(null), "camera.jpg");
	}
}
