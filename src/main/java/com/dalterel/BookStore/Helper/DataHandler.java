package com.dalterel.BookStore.Helper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;

/**
 * SAX handler for an animation book's Customization.xml. Every element that holds text gives
 * one entry, element name -> trimmed text, e.g. <kBookName>Title</kBookName>. Pairs written in
 * plist style, <key>kBookName</key><string>Title</string>, give the same entry. The shelf reads
 * kBookPackageIdentifier, kBookCover, kAppIdentifier, kBookName, kBookAuthorName and
 * kBookDescription.
 */
public class DataHandler extends DefaultHandler {

	private final HashMap<String, String> data = new HashMap<String, String>();
	private final StringBuilder text = new StringBuilder();
	private String pendingKey;

	public HashMap<String, String> getData() {
		return data;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		String value = text.toString().trim();
		text.setLength(0);
		if (name.equals("key")) {
			pendingKey = value;
		} else if (pendingKey != null) {
			data.put(pendingKey, value);
			pendingKey = null;
		} else if (value.length() > 0) {
			data.put(name, value);
		}
	}
}
