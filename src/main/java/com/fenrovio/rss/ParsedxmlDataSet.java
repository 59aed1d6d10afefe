/*
 * Stores fields extracted from feed items as parallel string lists, one list per field, together
 * with a running item count. Each addExtracted method starts a new entry at the end of its list.
 * The four append methods extend the last entry instead, for text that a parser delivers in
 * several pieces. Nothing here ties list lengths to each other or to no_of_item, so an item
 * without a given field simply leaves that list shorter.
 */
package com.fenrovio.rss;

import java.util.ArrayList;

public class ParsedxmlDataSet {
    public ArrayList<String> title = new ArrayList<String>();
    public ArrayList<String> description = new ArrayList<String>();
    public ArrayList<String> Author = new ArrayList<String>();
    public ArrayList<String> Icon = new ArrayList<String>();
    /**
     * Title is a list separate from title; the two names differ only in case.
     */
    public ArrayList<String> Title = new ArrayList<String>();
    public ArrayList<String> NumRatings = new ArrayList<String>();
    public ArrayList<String> Price = new ArrayList<String>();
    public ArrayList<String> Rating = new ArrayList<String>();
    public ArrayList<String> link = new ArrayList<String>();
    public ArrayList<String> SupportAndroid = new ArrayList<String>();
    public ArrayList<String> SupportiOS = new ArrayList<String>();
    
    /**
     * Raised only by additem, by one per call.
     */
    public int no_of_item = 0;

    public void addExtractedtitle(String extractedString) {
        title.add(extractedString);
    }

    /**
     * Replaces the last title entry with itself plus extractedString, so "Weekly " then "deals"
     * becomes "Weekly deals"; title must already hold at least one entry.
     */
    public void appendExtractedtitle(String extractedString) {
        title.set(title.size()-1,title.get(title.size()-1) + extractedString);
    }
    
    public void addExtracteddescription(String extractedString) {
        description.add(extractedString);
    }

    public void appendExtracteddescription(String extractedString) {
        // Same precondition as appendExtractedtitle, for the description list.
        description.set(description.size()-1,description.get(description.size()-1) + extractedString);
    }
    
    public void addExtractedAuthor(String extractedString) {
        Author.add(extractedString);
    }
    
    public void addExtractedIcon(String extractedString) {
        Icon.add(extractedString);
    }
    
    public void addExtractedTitle(String extractedString) {
        Title.add(extractedString);
    }
    
    public void appendExtractedTitle(String extractedString) {
        Title.set(Title.size()-1,Title.get(Title.size()-1) + extractedString);
    }
	
    public void addExtractedNumRatings(String extractedString) {
        NumRatings.add(extractedString);
    }
	
    public void addExtractedPrice(String extractedString) {
        Price.add(extractedString);
    }
	
    public void addExtractedRating(String extractedString) {
        Rating.add(extractedString);
    }
	
    public void addExtractedlink(String extractedString) {
        link.add(extractedString);
    }
    
    /**
     * The same rule holds for link: the list must be non-empty.
     */
    public void appendExtractedlink(String extractedString) {
        link.set(link.size()-1,link.get(link.size()-1) + extractedString);
    }

    public void addExtractedSupportAndroid(String extractedString) {
        SupportAndroid.add(extractedString);
    }	

    public void addExtractedSupportiOS(String extractedString) {
        SupportiOS.add(extractedString);
    }
    
    public void additem() {
        no_of_item += 1;
    }
}
