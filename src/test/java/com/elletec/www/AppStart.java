package com.elletec.www;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (not a test): runs the app from its launcher activity, or from
 * the activity named by -Dstart="com.example.SomeActivity key=value ...", for -Dseconds (default
 * 20), then writes the screen it reached to target/screens/. Start the book server first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		String[] words = System.getProperty("start", "com.dalterel.BookStore.InnoBookStore.ImageSplashActivity").trim().split("\\s+");
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), words[0]));
		if (words.length == 1) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			intent.putExtra(pair[0], pair[1]);
		}
		AppDriver driver = new AppDriver();
		driver.start(intent);
		driver.run(Long.parseLong(System.getProperty("seconds", "20")) * 1000);
		Activity top = driver.top();
		AppDriver.writeScreen(top, top.getClass().getSimpleName());
		System.out.println("screen: target/screens/" + top.getClass().getSimpleName() + ".png\n" + String.join("\n", AppDriver.texts(top.getWindow().getDecorView())));
	}
}
