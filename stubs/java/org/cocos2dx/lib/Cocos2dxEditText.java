/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib); the engine itself is not
 * rebuilt. A plain EditText.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {

	public Cocos2dxEditText(Context context) {
		super(context);
	}
}
