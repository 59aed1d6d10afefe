/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib); the engine itself is not
 * rebuilt. A plain Activity holding the fields the animated-book screen fills in; it builds no
 * content view of its own.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	protected static Activity activity;

	public Cocos2dxHandler mHandler;

	protected Cocos2dxGLSurfaceView mGLSurfaceView;
}
