package com.dalterel.BookStore.Helper;

/**
 * One small banner cell of a store segment (OPDSFunction.setCellList): image, banner id, link,
 * action, and the link again when it is a restore_id link ("null" otherwise).
 */
public class CustomString {
	public String imageUrl;
	public String id;
	public String linkRef;
	public String action;
	public String bookPackageNameLink;
}
