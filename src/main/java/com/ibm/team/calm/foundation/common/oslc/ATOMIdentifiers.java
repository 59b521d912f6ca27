/*
 * Collects the names needed to read or write Atom feeds. Element names are Property constants
 * built from the Atom namespace and a local name. Attribute names and link relation values are
 * plain strings. Three OpenSearch paging elements sit in their own namespace, whose trailing slash
 * is part of the namespace string. The class declares only static final fields, so it holds no
 * changing state and nothing has to be called first.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class ATOMIdentifiers
{

	public static final Property FEED = new Property(
			"http://www.w3.org/2005/Atom", "feed");
	public static final Property TITLE = new Property(
			"http://www.w3.org/2005/Atom", "title");
	public static final Property LINK = new Property(
			"http://www.w3.org/2005/Atom", "link");
	public static final Property ID = new Property("http://www.w3.org/2005/Atom", "id");
	public static final Property ENTRY = new Property(
			"http://www.w3.org/2005/Atom", "entry");
	public static final Property AUTHOR = new Property(
			"http://www.w3.org/2005/Atom", "author");
	public static final Property UPDATED = new Property(
			"http://www.w3.org/2005/Atom", "updated");
	public static final Property SUMMARY = new Property(
			"http://www.w3.org/2005/Atom", "summary");
	public static final Property NAME = new Property("http://www.w3.org/2005/Atom", "name");
	public static final Property EMAIL = new Property(
			"http://www.w3.org/2005/Atom", "email");
	public static final Property CONTENT = new Property(
			"http://www.w3.org/2005/Atom", "content");

	/**
	 * Attribute names are bare strings with no namespace, unlike the element constants above. The
	 * three values after ATTR_TYPE are the content types that attribute can take.
	 */
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_TYPE_TEXT = "text";
	public static final String ATTR_TYPE_HTML = "html";
	public static final String ATTR_TYPE_XHTML = "xhtml";
	public static final String ATTR_REL = "rel";
	public static final String ATTR_HREF = "href";
	public static final String ATTR_SRC = "src";
	
	/**
	 * These are values for the rel attribute. REL_PREV is the full word previous, not prev.
	 */
	public static final String REL_SELF = "self";
	public static final String REL_ALTERNATE = "alternate";
	public static final String REL_FIRST = "first";
	public static final String REL_NEXT = "next";
	public static final String REL_PREV = "previous";
	public static final String REL_LAST = "last";
	public static final String REL_SEARCH = "search";
	public static final String REL_VIA = "via";

	public static final Property OPENSEARCH_TOTAL = new Property(
			"http://a9.com/-/spec/opensearch/1.1/", "totalResults");
	public static final Property OPENSEARCH_ITEMS_PER_PAGE = new Property(
			"http://a9.com/-/spec/opensearch/1.1/", "itemsPerPage");
	public static final Property OPENSEARCH_START_INDEX = new Property(
			"http://a9.com/-/spec/opensearch/1.1/", "startIndex");
	
}
