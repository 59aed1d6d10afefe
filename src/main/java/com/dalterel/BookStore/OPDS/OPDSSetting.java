package com.dalterel.BookStore.OPDS;

import com.dalterel.Api.Api;
import com.dalterel.BookStore.InnoBookStore.InnoStoreApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "dalterel_opds_setting", strict = false)
public class OPDSSetting {

	@Attribute(required = false)
	@Path("version")
	public String number;	

	@Attribute(required = false)
	@Path("version")
	public String href;
	
	/**
	 * API call to retrieve data from server for getting latest version of the
	 * app in currently App store.
	 * 
	 * @param http
	 *            <code>AsyncHttpResponseHandler</code> object for controlling
	 *            response
	 *            
	 */
	public static void asyncParse(AsyncHttpResponseHandler http) {
		// Update app - check your App Store for update
		InnoStoreApplication.client.get(Api.checkUpdateVersionStatus+ Api.deviceFilter, http);
	}
	
	public static OPDSSetting parse(String data) {
		Serializer serializer = new Persister();
		OPDSSetting result = null;

		try {
			result = serializer.read(OPDSSetting.class, data);
		} catch (Exception e) {
		}

		return result;
	}

}
