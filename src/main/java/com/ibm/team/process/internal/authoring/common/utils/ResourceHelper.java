/*
 * Compiled regular expressions that pull link targets out of markup text. The attribute-value
 * patterns match only double-quoted values, and DOTALL lets a tag or value span lines. One
 * compiled Pattern may be used by many threads, each with its own Matcher.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import java.util.regex.Pattern;

public class ResourceHelper {

	// /////////////////////////////////////////////////////////////////////////
	//                            Static members                               //
	// /////////////////////////////////////////////////////////////////////////

	public static final Pattern PATTERN_RDF_LINK = Pattern.compile(
			"\\s*(rdf:resource|rdf:about)\\s*?=\\s*?\"(.*?)\"",
			Pattern.DOTALL);

	/**
	 * Group 2 holds every attribute up to the first '>'. For example, <a href="x"> gives href="x",
	 * which PATTERN_HREF can then search.
	 */
	public static final Pattern PATTERN_LINK = Pattern.compile(
			"<\\s*+(a|area)\\s++([^>]++)>", Pattern.DOTALL
					| Pattern.CASE_INSENSITIVE);

	public static final Pattern PATTERN_LINK_WITH_LABEL = Pattern.compile(
			"<\\s*+a\\s++([^>]++)>\\s*+([^<]++)<\\s*+/\\s*+a\\s*+>",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

	public static final Pattern PATTERN_HREF = Pattern.compile(
			"\\s*href\\s*?=\\s*?\"(.*?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

	public static final Pattern PATTERN_IMG_REF = Pattern.compile(
			"<(img|iframe).*?src\\s*=\\s*\"(.*?)\"",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
}
