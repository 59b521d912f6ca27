/*
 * Declares four selector properties, each the selector namespace plus a local name, obtained
 * through getURI.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

/**
 * The selector-rdf schema uri and properties
 */
public class DMSelector {
	public final static String PREFIX = "dmselector";
	protected static final String uri = "http://galbenia.net/ns/dm/selector#";

	public static String getURI() {
		return uri;
	}

	/**
	 * Named with a trailing underscore because class is a Java keyword; the URI's local name is
	 * plain "class".
	 */
	public static final Property class_ = new PropertyImpl(getURI()+"class");
	public static final Property property = new PropertyImpl(getURI()+"property");
	public static final Property classScope = new PropertyImpl(getURI()+"classScope");
	
	public static final Property additionalTypeFeatures = new PropertyImpl(getURI()+"additionalTypeFeatures");
}
