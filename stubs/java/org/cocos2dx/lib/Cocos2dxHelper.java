/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib); the engine itself is not
 * rebuilt. It only logs the book folder the screen hands over (the real engine reads the book
 * from there) and ends the process when asked.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

	public static void nativeSetExternalAssetPath(String path) {
		Log.d("Cocos2dxHelper", "external asset path " + path);
	}

	public static void nativeSetApkPath(String path) {
		Log.d("Cocos2dxHelper", "apk path " + path);
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
