/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib); the engine itself is not
 * rebuilt. A plain View in the layout's place of the engine's GL view: it renders nothing and
 * passes its size on as the renderer's screen size.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	private Cocos2dxRenderer renderer;
	private Cocos2dxEditText editText;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.renderer = renderer;
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		this.editText = editText;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Cocos2dxRenderer.mScreenWidth = w;
		Cocos2dxRenderer.mScreenHeight = h;
	}
}
