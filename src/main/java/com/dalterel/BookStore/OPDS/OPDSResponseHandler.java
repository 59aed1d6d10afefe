package com.dalterel.BookStore.OPDS;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class OPDSResponseHandler extends AsyncHttpResponseHandler {
	protected static final int SUCCESS_JSON_MESSAGE = 100;

	//
	// Callbacks to be overridden, typically anonymously
	//

	/**
	 * Fired when a request returns successfully and the response string can
	 * be parsed as an OPDS feed. Override to handle in your own code.
	 * 
	 * @param response
	 *            the parsed feed found in the server response
	 */
	public void onSuccess(OPDSFeed response) {
	}

	/**
	 * Fired when a request fails and the error response can be parsed as an
	 * OPDS feed. Override to handle in your own code.
	 * 
	 * @param e
	 *            the cause of the failure
	 * @param errorResponse
	 *            the parsed feed found in the server response
	 */
	public void onFailure(Throwable e, OPDSFeed errorResponse) {
	}


	//
	// Pre-processing of messages (executes in background threadpool thread)
	//

	@Override
	protected void sendSuccessMessage(int statusCode, String responseBody) {
		try {
			OPDSFeed jsonResponse ;
			jsonResponse = OPDSFeed.parse(responseBody);
			sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, jsonResponse));
		} catch (Exception e) {
			sendFailureMessage(e, responseBody);
		}
	}

	//
	// Pre-processing of messages (in original calling thread, typically the UI thread)
	//

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_JSON_MESSAGE:
			handleSuccessJsonMessage(msg.obj);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	protected void handleSuccessJsonMessage(Object jsonResponse) {

		if (jsonResponse instanceof OPDSFeed) {
			onSuccess((OPDSFeed) jsonResponse);
		} else if ((jsonResponse == null) || (jsonResponse.getClass() == null)) {
			Log.e("jsonResponse", "jsonResponse is null");
			onFailure(new Exception("Response is not a feed"), "");
		}else {
			onFailure(new Exception("Unexpected type "	+ jsonResponse.getClass().getName()),"");
		}
	}
	
	@Override
	  protected void handleFailureMessage(Throwable e, String responseBody) {
			try {
				if (responseBody != null) {

					OPDSFeed jsonResponse = null;
					jsonResponse = OPDSFeed.parse(responseBody);

					if (jsonResponse instanceof OPDSFeed) {
						onFailure(e, jsonResponse);
					} else {
						onFailure(e, responseBody);
					}
				} else {
					onFailure(e, "");
				}
			} catch (Exception ex) {
				onFailure(e, responseBody);
			}
		}

}
