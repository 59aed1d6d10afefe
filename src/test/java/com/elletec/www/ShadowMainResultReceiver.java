package com.elletec.www;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver.send as Android does it in one process: posted to the receiver's Handler (the
 * stock Robolectric shadow calls onReceiveResult on the sending thread instead).
 */
@Implements(ResultReceiver.class)
public class ShadowMainResultReceiver {
	@RealObject
	private ResultReceiver real;

	@Implementation
	protected void send(final int resultCode, final Bundle resultData) {
		Handler handler = ReflectionHelpers.getField(real, "mHandler");
		Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
		if (handler != null) {
			handler.post(deliver);
		} else {
			deliver.run();
		}
	}
}
