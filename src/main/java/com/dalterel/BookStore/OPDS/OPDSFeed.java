/*
 * Deserializes an OPDS Atom feed with Simple XML and, in commit, turns each untyped entry into an
 * OPDSBookObject collected in bookObjects. parse returns null on any failure instead of throwing,
 * while asyncParse and asyncHttpParse only start a GET on the shared application client and leave
 * parsing to the handler. category, bigBanner and smallBanner are not filled here.
 */
package com.dalterel.BookStore.OPDS;

import com.dalterel.BookStore.InnoBookStore.InnoStoreApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.core.Persister;

@NamespaceList({
	  @Namespace(prefix="dalterel", reference="http://dalterel.com/"),
	  @Namespace(prefix="opds", reference="http://opds-spec.org/"),
	  @Namespace(prefix="dc", reference="http://purl.org/dc/elements/1.1/")
	})
@Root(name="feed", strict=false)
public class OPDSFeed {
	// Inline, so every entry element directly under the feed lands here.
	@ElementList(entry = "entry", inline = true, required = false) 
    public List<OPDSEntry> list;
	
	public List<OPDSEntry> category;
	
	public List<OPDSEntry> bigBanner;
	
	public List<OPDSEntry> smallBanner;
	
	public ArrayList<OPDSBookObject> bookObjects;
	

	// Any read error is printed and turned into a null result, so callers must check for null.
	public static OPDSFeed parse(String raw_xml){
		Serializer serializer = new Persister();
		OPDSFeed feed;
        try {
        	// Each entry's commit runs as that entry finishes, so link and samplelink are set
        	// before this feed's commit reads them.
        	feed = serializer.read(OPDSFeed.class, raw_xml);
        } catch (Exception e) {
            e.printStackTrace();
            feed = null;
        }
        return feed;
	}
	
	public static void asyncParse(String url, OPDSResponseHandler pOPDSResponseHandler){
		InnoStoreApplication.client.get(url, pOPDSResponseHandler);
	}
	
	public static void asyncHttpParse(String url, AsyncHttpResponseHandler mAsyncHttpResponseHandler){
		InnoStoreApplication.client.get(url, mAsyncHttpResponseHandler);
	}
	
	@Commit
	public void commit(){
		// Rebuilt on every commit; stays empty when the feed has no entries.
		bookObjects = new ArrayList<OPDSBookObject>();
		if(list == null){
			// Replaced with an empty list so callers can iterate without a null check.
			list = new ArrayList<OPDSEntry>();
		}else{
			for(OPDSEntry e:list){

				// Only entries without a type are books
				if(e.type == null){
					ArrayList<String> ppreviewLink = new ArrayList<String>();
					ArrayList<String> ppreviewLinkType = new ArrayList<String>();
					// Hrefs and types go into two parallel lists that share indices.
					if(e.img_preview != null){
						for(OPDSLink i:e.img_preview){
							ppreviewLink.add(i.href);
							ppreviewLinkType.add(i.type);
						}
					}
					
					String samplelink;
					if(e.samplelink != null){
						samplelink = e.samplelink.href;
					}else{
						samplelink = null;
					}
					String author;
					if(e.author != null && e.author.size()>0){
						author = e.author.get(0);
					}else{
						author = null;
					}
					String price;
					// Price and currency come from the price element of the first link, null when
					// absent.
					if(e.link != null && e.link.price != null && e.link.price.price != null){
						price = e.link.price.price;
					}else{
						price = null;
					}
					String currency;
					if(e.link != null && e.link.price != null && e.link.price.currencycode != null){
						currency = e.link.price.currencycode;
					}else{
						currency = null;
					}
					
					// Field mapping: content becomes detail, img_cover imgUrl, tag ageGroup and
					// img_thumbnail thumbnailUrl; read_count and star_rate are parsed from text
					// here.
					OPDSBookObject bookObject = new OPDSBookObject(
							  e.title,
							  e.content,
							  e.img_cover,
							  e.link.href,
							  e.purchaseID,
							  e.status,
							  e.bookPackageID,
							  samplelink,
							  e.sampleBookPackageID,
							  author,
							  e.category,
							  e.size,
							  ppreviewLink,
							  ppreviewLinkType,
							  Integer.parseInt(e.read_count),
							  Float.parseFloat(e.star_rate),
							  currency,
							  price,
							  e.tag,
							  e.img_thumbnail,
							  e.related_book_url,
							  e.published
							  );					
					bookObjects.add(bookObject);
				}
			}
		}
	}
	
}
