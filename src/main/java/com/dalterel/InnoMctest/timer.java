/*
 * Static fields share the quiz start time and answer array across screens.
 */
package com.dalterel.InnoMctest;

import android.app.Application;

public class timer extends Application{
	public static long started = 0;
	public static int[] answer;
}
