/*
 * Maps one feed entry element onto public fields with the Simple XML library, ignoring unknown
 * elements because the root is not strict and every mapped element is optional. Most
 * store-specific fields sit in a custom namespace and stay as plain text. Once the entry is
 * filled, commit derives the unannotated link, samplelink and image fields: the first two from the
 * inline link list, image by device type and screen size. OPDSFeed then reads these fields to
 * build book objects.
 */
package com.dalterel.BookStore.OPDS;

import android.content.res.Configuration;

import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.dalterel.InnoSetting.GeneralSetting;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(strict=false) 
public class OPDSEntry {
	@Element(required = false)
	public String id;
	
	@Element(required = false)
	public String title;
	
	@Element(required = false)
	public String content;
	
	@Element(required = false)
	public String updated;
	
	/**
	 * Each name child of the author element becomes one string; OPDSFeed keeps only the first.
	 */
	@ElementList(entry = "name", required = false)
	public List<String> author;
	
	@Element(required = false)
	public String summary;
	
	/**
	 * Inline, so every link element directly inside the entry is collected here in document order.
	 */
	@ElementList(entry = "link", inline = true, required = false)
	List<OPDSLink> links;
	
	/**
	 * Not read from XML; set by commit from links.
	 */
	public OPDSLink link;
	
	public OPDSLink samplelink;
	
	@Element(required = false)
	public String published;
	
	@Element(required = false)
	@Namespace(reference = "http://purl.org/dc/elements/1.1/")
	public String language;
	
	@Element(name = "img_cover_medium", required = false)
	@Namespace(reference="http://dalterel.com/")
	public String img_cover;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String img_cover_small;
	
	@Element(name = "img_thumbnail_medium", required = false)
	@Namespace(reference="http://dalterel.com/")
	public String img_thumbnail;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String img_thumbnail_small;
	
	/**
	 * A wrapper element named img_preview_medium holding link children.
	 */
	@ElementList(entry = "link", name = "img_preview_medium", required = false)
	@Namespace(reference="http://dalterel.com/")
	public List<OPDSLink> img_preview;
	
	/**
	 * A wrapper element holding link children; replaces img_preview on the small-variant device
	 * type.
	 */
	@ElementList(entry = "link", required = false)
	@Namespace(reference="http://dalterel.com/")
	public List<OPDSLink> img_preview_small;
	
	/**
	 * Not read from XML; commit picks it from the size variants below, and it stays null when the
	 * preferred variant is missing.
	 */
	public String image;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String image_small;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String image_large;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String image_pad;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String image_phone;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String action;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String category;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String purchaseID;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String status;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String bookPackageID;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String sampleBookPackageID;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String size;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String tag;
	
	/**
	 * Kept as text; OPDSFeed parses read_count as an int and star_rate as a float.
	 */
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String read_count;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String download_count;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String sub_count;
	
	/**
	 * OPDSFeed turns only entries without a type into books.
	 */
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String type;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String star_rate;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String device_type;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String android_id;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String book_version;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String series;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String related_book_url;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String price_modifier_style;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String price_modifier_title;
	
	@Element(required = false)
	@Namespace(reference="http://dalterel.com/")
	public String segment_link;
	
	/**
	 * Simple XML calls this after the entry's elements are read.
	 */
	@Commit
	public void commit(){
		if(title == null){
			// Empty rather than null so later string use needs no null check.
			title = "";
		}
		// The first link is the book itself, the second one the sample
		if(links != null && links.size() > 0){
			link = links.get(0);
			if(links.size() > 1){
				samplelink = links.get(1);
			}
		}
		// This device type prefers every small variant, and image_pad then wins over image_small:
		// with both present, image ends up as image_pad.
		if(GeneralSetting.devicetype == GeneralSetting.DeviceType.Kurio){
			if(img_cover_small != null){
				img_cover = img_cover_small;
			}
			if(img_thumbnail_small != null){
				img_thumbnail = img_thumbnail_small;
			}
			if(img_preview_small != null){
				img_preview = img_preview_small;
			}
			if(image_small != null){
				image = image_small;
			}
			if(image_pad != null){
				image = image_pad;
			}
		}else{
			// Extra-large screens and forced landscape use the pad image, other layouts the phone
			// image.
			if((StoreTabsPagerActivity.screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) || GeneralSetting.forceLandscape){
				if(image_pad != null){
					image = image_pad;
				}
			}else{
				if(image_phone != null){
					image = image_phone;
				}
			}
			
		}
	}
}
