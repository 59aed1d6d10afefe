/*
 * Maps a price element: the currencycode attribute and the text body as the amount, both strings.
 */
package com.dalterel.BookStore.OPDS;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false) 
public class OPDSPrice {

	@Attribute(required = false)
	public String currencycode;
	
	@Text(required = false)
	public String price;
	
}
