/*
 * Holds precompiled patterns that find link targets in markup: rdf:resource or rdf:about values, a
 * and area tags, href values, and img or iframe src values.
 */
package com.ibm.team.process.internal.authoring.app.util;

import java.util.regex.Pattern;

public class ResourceHelper {

	/**
	 * Flag 32 is Pattern.DOTALL, so quoted values may span lines; 34 adds CASE_INSENSITIVE.
	 */
	public static final Pattern PATTERN_RDF_LINK = Pattern.compile("\\s*(rdf:resource|rdf:about)\\s*?=\\s*?\"(.*?)\"", 32);
	public static final Pattern PATTERN_LINK = Pattern.compile("<(a|area)\\s+?([^>]*)>", 34);
	public static final Pattern PATTERN_HREF = Pattern.compile("\\s*href\\s*?=\\s*?\"(.*?)\"", 34);
    public static final Pattern PATTERN_IMG_REF = Pattern.compile("<(img|iframe).*?src\\s*=\\s*\"(.*?)\"", 34); 
	
	
}
