package com.fenrovio.blog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a blog feed with entry elements; the first title in the document is taken as the
 * feed title.
 */
public class xmlHandler extends DefaultHandler {
    //=========================================================== 
    // Fields 
    //=========================================================== 
    // XML node keys 
    private boolean in_entry = false;
    private boolean in_title = false;
    private boolean in_toptitle = false;
    private boolean in_time = false;
    private boolean in_content = false;
    private ParsedxmlDataSet myParsedDataSet = new ParsedxmlDataSet();
    
    /**
     * titleCount and contentCount count character callbacks inside the current entry title and
     * content; -1 means none yet, so the first chunk opens a new slot and later chunks are
     * appended to it.
     */
    int titleCount = -1;
    int contentCount = -1;
    /**
     * topTitleState tracks the feed title: 0 before it opens, 1 while inside it, 2 once it has
     * closed.
     */
    int topTitleState = 0;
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
        // A fresh data set per document, so reusing this handler for another parse drops the
        // previous results.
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
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            // Only the very first title element is treated as the feed title, whether or not it
            // sits inside an entry.
            if (localName.equals("title") && topTitleState == 0) {
                in_toptitle = true;
                topTitleState++;
            }else if (localName.equals("entry")) {
                    this.in_entry = true;
                    this.myParsedDataSet.additem();
            }else if (in_entry) {
                if (localName.equals("title")) {
                    this.in_title = true; 
                }else if (localName.equals("published")) {
                    this.in_time = true;                
                }
                else if (localName.equals("content")) {
                    this.in_content = true;                
                }else if (localName.equals("link") && "alternate".equals(atts.getValue("rel"))) {
                    this.myParsedDataSet.addExtractedlink(atts.getValue("href"));
                }
            } 
    }

    /** Gets be called on closing tags like: 
     * </tag> */ 
    @Override 
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Matches the closing tag of that first title; later title closings fall through to the
        // entry branch.
        if (localName.equals("title") && topTitleState == 1) {
            in_toptitle = false;
            topTitleState++;
        }else if (localName.equals("entry")) {
                    this.in_entry = false; 
            } else if(in_entry){    
                    if (localName.equals("title")) {
                        // Reset so the next entry's title starts a new list slot.
                        this.titleCount = -1;
                        this.in_title = false; 
                    } else if (localName.equals("published")) {
                        this.in_time = false; 
                    } 
                    else if (localName.equals("content")) {
                        this.contentCount = -1;
                        this.in_content = false;
                    }
            }    
    } 

    /** Gets be called on the following structure: 
     * <tag>characters</tag> */ 
    @Override 
    public void characters(char[] ch, int start, int length) {
        if (this.in_title) { 
            titleCount++;
            // SAX may split one text node into several callbacks; later chunks are appended, so
            // "A &amp; B" arriving as "A ", "&" and " B" stays "A & B".
            if (titleCount == 0){
                if (ch != null) this.myParsedDataSet.addExtractedtitle(new String(ch, start, length));  
            else this.myParsedDataSet.addExtractedtitle(null);}
            else this.myParsedDataSet.appendExtractedtitle(new String(ch, start, length));
        } else if(this.in_time) { 
            // Every chunk of a published element adds its own slot, so split text yields more than
            // one time per entry.
            if (ch != null) this.myParsedDataSet.addExtractedtime(new String(ch, start, length)); 
            else this.myParsedDataSet.addExtractedtime(null); 
        } else if (this.in_toptitle) {
            if (ch != null) this.myParsedDataSet.addExtractedtoptitle(new String(ch, start, length)); 
            else this.myParsedDataSet.addExtractedtoptitle(null); 
        } else if (this.in_content) {
            contentCount++;
            // As with titles, later chunks of content are appended to the first.
            if (contentCount == 0) {
                if (ch != null) this.myParsedDataSet.addExtractedcontent(new String(ch, start, length)); 
                else this.myParsedDataSet.addExtractedcontent(null);
            } else this.myParsedDataSet.appendExtractedcontent(new String(ch, start, length));
        }
    }
}
