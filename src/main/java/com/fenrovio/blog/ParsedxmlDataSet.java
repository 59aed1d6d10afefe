/*
 * Collects values pulled from a feed into per-field string lists, plus the feed's own title and a
 * count of entries. A parser adds a new list entry when a field's text begins, and uses the append
 * methods to extend the most recent entry when that text arrives in further pieces. Nothing here
 * links list lengths to no_of_item.
 */
package com.fenrovio.blog;

import java.util.ArrayList;

public class ParsedxmlDataSet {
    public String toptitle;
    public ArrayList<String> title = new ArrayList<String>();
    public ArrayList<String> time = new ArrayList<String>();
    public ArrayList<String> content = new ArrayList<String>();
    public ArrayList<String> link = new ArrayList<String>();
    public int no_of_item = 0;

    public void addExtractedtitle(String extractedString) {
        title.add(extractedString);
    }

    public void addExtractedtime(String extractedString) {
        time.add(extractedString);
    }

    public void addExtractedlink(String extractedString) {
        link.add(extractedString);
    }

    public void addExtractedcontent(String extractedString) {
        content.add(extractedString);
    }

    public void addExtractedtoptitle(String extractedString) {
        // The feed title may arrive in several chunks; each one is appended to those before.
        toptitle = toptitle == null ? extractedString : toptitle + extractedString;
    }
    
    public void appendExtractedtitle(String extractedString) {
        // Precondition: title must be non-empty, otherwise get(-1) throws.
        title.set(title.size()-1,title.get(title.size()-1) + extractedString);
    }
    
    public void appendExtractedcontent(String extractedString) {
        // Like appendExtractedtitle, this needs at least one content entry to be present already.
        content.set(content.size()-1,content.get(content.size()-1) + extractedString);
    }
    
    public void additem() {
        no_of_item += 1;
    }
}
