/*
 * Parses an XML property list from a stream into nested HashMaps and serves lookups by dotted key
 * paths. parse walks pull-parser events while tracking three things: the dictionary being filled,
 * a stack of enclosing dictionaries, and one list for each open array level.
 * getConfigurationObject then descends the root map one path segment at a time. The typed getters
 * cast that result, and the WithDefault variants replace a null result with the given default.
 */
package com.fenrovio.Plist;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class PhrasePList {

	/**
	 * Root of the parsed tree, whose values are String, Integer, HashMap or ArrayList; plist
	 * booleans are stored as the strings "true" and "false".
	 */
	protected HashMap<String, Object> mPlistHashMap = new HashMap<String, Object>();

	public PhrasePList(InputStream plistStream) {
		// A null stream leaves the root map empty, so every lookup returns null.
		if (plistStream != null) {
			parse(plistStream);
		}
	}

	public String getConfiguration(String keyName) {
		// Throws ClassCastException when the stored value is not a String, such as an integer
		// entry.
		return (String) getConfigurationObject(keyName);
	}

	public String getConfigurationWithDefault(String keyName,
			String defaultValue) {
		String ret = getConfiguration(keyName);
		ret = (ret != null) ? ret : defaultValue;
		return ret;
	}

	public Integer getConfigurationInteger(String keyName) {
		return (Integer) getConfigurationObject(keyName);
	}

	public Integer getConfigurationIntegerWithDefault(String keyName,
			Integer defaultValue) {

		Integer ret = getConfigurationInteger(keyName);
		ret = (ret != null) ? ret : defaultValue;
		return ret;
	}

	public void parse(InputStream is) {

		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			boolean done = false;
			int nest_array = 0;
			// The last key read stays in effect until the next key tag, so each value, dictionary
			// or array is stored under it.
			String key = null;

			Object values = null;

			Stack<HashMap<String, Object>> mHashMapStack = new Stack<HashMap<String, Object>>();
			HashMap<String, Object> mHashMapCurrent = null;
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>>[] mArrayListCurrent = new ArrayList[50];

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					String name = parser.getName();

					if (name.equalsIgnoreCase("dict")) {

						// With no key read yet, this dict is the document root, so the root map is
						// reset and filled directly.
						if (key == null) {
							mPlistHashMap.clear();
							mHashMapCurrent = mPlistHashMap;
						} else {
							// Inside an array a dictionary becomes a new list element; the
							// enclosing map is pushed so the matching end tag restores it.
							if (nest_array > 0) {
								HashMap<String, Object> mHashMap = new HashMap<String, Object>();
								mArrayListCurrent[nest_array - 1].add(mHashMap);

								mHashMapStack.push(mHashMapCurrent);

								mHashMapCurrent = mHashMap;
							} else {
								HashMap<String, Object> mHashMap = new HashMap<String, Object>();
								mHashMapCurrent.put(key, mHashMap);
								mHashMapStack.push(mHashMapCurrent);

								mHashMapCurrent = mHashMap;

							}
						}

					} else if (name.equalsIgnoreCase("key")) {

						key = parser.nextText();
					} else if (name.equalsIgnoreCase("integer")) {

						// Non-numeric text throws here, which ends parsing and keeps whatever was
						// built so far.
						values = new Integer(parser.nextText());
						mHashMapCurrent.put(key, values);
					} else if (name.equalsIgnoreCase("true")) {

						values = "true";
						mHashMapCurrent.put(key, values);
					} else if (name.equalsIgnoreCase("false")) {

						values = "false";
						mHashMapCurrent.put(key, values);

					} else if (name.equalsIgnoreCase("string")) {

						values = parser.nextText();
						mHashMapCurrent.put(key, values);
					} else if (name.equalsIgnoreCase("array")) {

						nest_array++;

						mArrayListCurrent[nest_array - 1] = new ArrayList<HashMap<String, Object>>();
						mHashMapCurrent.put(key, mArrayListCurrent[nest_array
								- 1]);

					}
					break;

				case XmlPullParser.END_TAG:

					String endName = parser.getName();
					if (endName.equalsIgnoreCase("dict")) {
						// The root dict was never pushed, so its end tag finds the stack empty and
						// keeps the current map.
						if (!mHashMapStack.empty()) {
							mHashMapCurrent = mHashMapStack.pop();

						}

					} else if (endName.equalsIgnoreCase("array")) {
						mArrayListCurrent[nest_array - 1] = null;
						nest_array--;

					} else if (endName.equalsIgnoreCase("plist")) {
						// Stops at the closing plist tag without reading further events.
						done = true;
					}

				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			// Parse errors are only printed; the caller gets a partly filled map with no other
			// signal.
			ex.printStackTrace();
		}
	}

	protected Object getConfigurationObject(String keyName) {
		// Example: "Content.TOC.Type" reads root "Content", then its "TOC" map, then returns the
		// "Type" value. Descent stops at the first value that is not a HashMap and returns it even
		// if segments remain. A missing segment returns null.
		String[] keys = keyName.split("\\.");
		HashMap<String, Object> currentMap = null;
		Object ret;

		if (keys.length > 1) {// there's "." in keyName
			currentMap = mPlistHashMap;
			for (int i = 0; i < keys.length; i++) {
				Object currentValue = currentMap.get(keys[i]);
				if (currentValue instanceof HashMap) {
					currentMap = (HashMap<String, Object>) currentValue;
				} else {
					ret = currentValue;
					return ret;
				}
			}
		}

		// Reached for a single-segment key, or when every segment of a dotted path named a
		// dictionary; in that case the whole dotted string is looked up in the root map.
		ret = mPlistHashMap.get(keyName);
		return ret;
	}

}
