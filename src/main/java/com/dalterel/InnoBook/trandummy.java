package com.dalterel.InnoBook;

import android.app.Activity;
import android.os.Build;

/**
 * Screen transition helper. Activity.overridePendingTransition exists from API level 5 on, so the
 * call is kept in this small class and made only where the platform has it; older devices just
 * switch screens without the animation.
 */
public class trandummy {

	public static void overridePendingTransition(Activity a, int enter, int exit) {
		if (Build.VERSION.SDK_INT >= 5) {
			a.overridePendingTransition(enter, exit);
		}
	}
}
