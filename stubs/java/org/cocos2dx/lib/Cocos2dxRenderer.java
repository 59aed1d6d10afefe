/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib); the engine itself is not
 * rebuilt. It draws nothing; it only holds the screen size, which Cocos2dxGLSurfaceView sets.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

	public static int mScreenWidth;
	public static int mScreenHeight;
}
