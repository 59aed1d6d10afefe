/*
 * Maps a link element's rel, href and type attributes plus an optional price child; entries use it
 * for the book, sample and preview image links.
 */
package com.dalterel.BookStore.OPDS;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict=false) 
public class OPDSLink {
	@Attribute(required = false)
	public String rel;
	
	@Attribute(required = false)
	public String href;
	
	@Attribute(required = false)
	public String type;
	
	@Element(required = false)
	@Namespace(reference = "http://opds-spec.org/")
	public OPDSPrice price;
	
}
