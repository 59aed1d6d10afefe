/*
 * Builds a ParsedxmlDataSet from a SAX stream of RSS-style items. startElement marks an item open
 * and bumps the item count, and inside an item it sets one boolean flag per recognised child
 * element. characters then sends text to the list of whichever flag it checks first, and
 * endElement clears that flag. For title, description, Title and link, a counter separates the
 * first text chunk, which opens a new list entry, from later chunks, which are appended to it;
 * closing the element resets the counter. startDocument replaces the data set, and getParsedData
 * returns it.
 */
package com.fenrovio.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class xmlHandler extends DefaultHandler {
	
	//===========================================================
	// Fields
	//===========================================================
	
	// XML node keys
	private boolean in_item = false;
	/**
	 * There is one flag per tracked child element. startElement sets each flag only while in_item
	 * is true, and endElement clears it whenever a closing tag of that name arrives.
	 */
	private boolean in_title = false;
	private boolean in_description = false;
	private boolean in_Author = false;
	private boolean in_Icon = false;
	private boolean in_Title = false;
	private boolean in_NumRatings = false;
	private boolean in_Price = false;
	private boolean in_Rating = false;
	private boolean in_link = false;
	private boolean in_SupportAndroid = false;
	private boolean in_SupportiOS = false;
	
	/**
	 * Chunk counters for title, description, link and Title; -1 means the next chunk opens a new
	 * slot, higher values append to it.
	 */
	int titleCount = -1;
	int descriptionCount = -1;
	int linkCount = -1;
	int capTitleCount = -1;
	
	
	private ParsedxmlDataSet myParsedDataSet = new ParsedxmlDataSet();
	
	//===========================================================
	// Getter & Setter
	//===========================================================
	public ParsedxmlDataSet getParsedData() {
		return this.myParsedDataSet;
	}
	
	
	//===========================================================
	// Methods
	//===========================================================
	@Override
	public void startDocument() throws SAXException {
		// A fresh data set per parse means a handler reused for a second document does not mix in
		// lists from the first; getParsedData read after that parse returns only its data.
		this.myParsedDataSet = new ParsedxmlDataSet();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// The item test comes before the in_item test, so each item opening tag increments
		// no_of_item. Child names such as title are ignored outside an item, for example a
		// channel-level title.
		if (localName.equals("item")) {
                    this.in_item = true;
                    this.myParsedDataSet.additem();
		} else if(this.in_item){
			if (localName.equals("title")) {
				this.in_title = true;
			} else if (localName.equals("description")) {
				this.in_description = true;
			}else if (localName.equals("Author")) {
				this.in_Author = true;
			}else if (localName.equals("Icon")) {
				this.in_Icon = true;
			}else if (localName.equals("Title")) {
				this.in_Title = true;
			}else if (localName.equals("NumRatings")) {
				this.in_NumRatings = true;
			}else if (localName.equals("Price")) {
				this.in_Price = true;
			}else if (localName.equals("Rating")) {
				this.in_Rating = true;
			}else if (localName.equals("link")) {
				this.in_link = true;
			}else if (localName.equals("SupportAndroid")) {
				this.in_SupportAndroid = true;
			}else if (localName.equals("SupportiOS")) {
				this.in_SupportiOS = true;
			}else {
				// Unrecognised child elements change no flag, so their text is dropped unless an
				// enclosing tracked element's flag is still set; in that case the text goes to
				// that element's list.
				return;
			}
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Closing tags are handled whether or not an item is open. Resetting the counter here
		// makes the next title open a new entry. With two items, the first title fills entry 0,
		// the reset returns titleCount to -1, and the second item's first chunk raises it to 0 and
		// adds entry 1.
		if (localName.equals("title")) {
			this.in_title = false;
			this.titleCount = -1;
                }else if (localName.equals("description")) {
                        this.in_description = false;
                        this.descriptionCount = -1;
		}else if (localName.equals("Author")) {
			this.in_Author = false;
		}else if (localName.equals("Icon")) {
			this.in_Icon = false;
		}else if (localName.equals("Title")) {
			this.in_Title = false;
			this.capTitleCount = -1;
		}else if (localName.equals("NumRatings")) {
			this.in_NumRatings = false;
		}else if (localName.equals("Price")) {
			this.in_Price = false;
		}else if (localName.equals("Rating")) {
			this.in_Rating = false;
		}else if (localName.equals("link")) {
			this.in_link = false;
			this.linkCount = -1;
 		}else if (localName.equals("item")) {
                    this.in_item = false;
		}else if (localName.equals("SupportAndroid")) {
                    this.in_SupportAndroid = false;
		}else if (localName.equals("SupportiOS")) {
                    this.in_SupportiOS = false;
                }else {
                    return;
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Only one branch runs per callback, chosen in this fixed order, so if two flags were set
		// at once the earlier one in the chain receives the text.
		if (this.in_title) {
			if(ch != null){
                            // The counter moves only for non-null text; a null array adds a null
                            // entry without changing the counter.
                            this.titleCount++;
                            // SAX may deliver one text node in several calls; joining them keeps
                            // one title per element, e.g. chunks "Tom " and "&amp; Jerry" become
                            // "Tom & Jerry".
                            if (this.titleCount == 0)
                                this.myParsedDataSet.addExtractedtitle(new String(ch, start, length));
                            else
                                this.myParsedDataSet.appendExtractedtitle(new String(ch, start, length));
                            }
                        else
                            this.myParsedDataSet.addExtractedtitle(null);
		} else if(this.in_description) {
                        // As with title, description chunks are joined, so split text keeps one
                        // description slot per item.
                        if(ch != null) {
                            this.descriptionCount++;
                            if (this.descriptionCount == 0)
                                this.myParsedDataSet.addExtracteddescription(new String(ch, start, length));
                            else
                                this.myParsedDataSet.appendExtracteddescription(new String(ch, start, length));
                        }
                        else
                                this.myParsedDataSet.addExtracteddescription(null);
		} else if (this.in_Author) {
			// Author and the other single-chunk fields add one entry per callback, so text split
			// across several callbacks yields several entries for one element.
			if(ch != null)
				this.myParsedDataSet.addExtractedAuthor(new String(ch, start, length));
			else
				this.myParsedDataSet.addExtractedAuthor(null);
		} else if (this.in_Icon) {
			if(ch != null)
				this.myParsedDataSet.addExtractedIcon(new String(ch, start, length));
			else
				this.myParsedDataSet.addExtractedIcon(null);
		} else if (this.in_Title) {
			// Title keeps its own counter, capTitleCount, separate from the lowercase title's, so
			// the two lists are joined independently.
			if(ch != null){
                            this.capTitleCount++;
                            if (this.capTitleCount == 0)
                                this.myParsedDataSet.addExtractedTitle(new String(ch, start, length));
                            else
                                this.myParsedDataSet.appendExtractedTitle(new String(ch, start, length));
                       		}
                        else
                                this.myParsedDataSet.addExtractedTitle(null);
		} else if (this.in_NumRatings) {
			if(ch != null)
				this.myParsedDataSet.addExtractedNumRatings(new String(ch, start, length));
			else
				this.myParsedDataSet.addExtractedNumRatings(null);
		} else if (this.in_Price) {
			if(ch != null)
				this.myParsedDataSet.addExtractedPrice(new String(ch, start, length));
			else
				this.myParsedDataSet.addExtractedPrice(null);
		} else if (this.in_Rating) {
			if(ch != null)
				this.myParsedDataSet.addExtractedRating(new String(ch, start, length));
			else
				this.myParsedDataSet.addExtracteddescription(null);
		} else if (this.in_link) {
                        // Link text is joined the same way, giving one link entry per link element
                        // even when the parser splits a long URL.
                        if(ch != null) {
                            this.linkCount++;
                            if (this.linkCount == 0)
                                this.myParsedDataSet.addExtractedlink(new String(ch, start, length));
                            else
                                this.myParsedDataSet.appendExtractedlink(new String(ch, start, length));
                        }
                        else
                                this.myParsedDataSet.addExtractedlink(null);
		} else if (this.in_SupportAndroid) {
			if(ch != null)
				this.myParsedDataSet.addExtractedSupportAndroid(new String(ch, start, length));
			else
				this.myParsedDataSet.addExtractedSupportAndroid(null);
		} else if (this.in_SupportiOS) {
			if(ch != null)
				this.myParsedDataSet.addExtractedSupportiOS(new String(ch, start, length));
			else
				this.myParsedDataSet.addExtractedSupportiOS(null);
		} else {
			// Text outside every tracked element, such as whitespace between items, is ignored.
			return;
		}
	}
	
	

}
