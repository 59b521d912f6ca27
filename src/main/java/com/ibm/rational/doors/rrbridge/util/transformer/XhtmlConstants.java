/*
 * Maps XHTML element, attribute and query-parameter tag strings to enum constants and back, and
 * lists a set of CSS class names. Each of the first three enums registers itself in a static map
 * of the outer class from its constructor. That makes fromString a single map lookup and toString
 * a return of the stored tag. Lookups fall back to UNRECOGNISED, so callers never get null.
 */
package com.ibm.rational.doors.rrbridge.util.transformer;

import java.util.HashMap;
import java.util.Map;

public class XhtmlConstants
{
	// Element & Attribute tag name's (part of XHTML)
	public static enum XhtmlElement implements BaseXmlTransformer.ElementTag
	{		
		B("b"),
		P("p"),
		BR("br"),
		STRIKE("strike"),
		DEL("del"),
		U("u"),
		BLOCKQUOTE("blockquote"),
		UL("ul"),
		OL("ol"),
		LI("li"),
		SUP("sup"),
		SUB("sub"),
		IMG("img"),
		I("i"),
		DIV("div"),
		H1("h1"),
		H2("h2"),
		H3("h3"),
		H4("h4"),
		H5("h5"),
		H6("h6"),
		SPAN("span"),
		TD("td"),
		TR("tr"),
		COL("col"),
		TABLE("table"),
		A("a"),
		WHITESPACE("&nbsp;"),
	    /**
	     * UNRECOGNISED has a null tag, so its constructor puts a null key into the HashMap.
	     * fromString(null) therefore returns UNRECOGNISED too, and toString on it returns null.
	     */
	    UNRECOGNISED(null);
	
	    private final String elemtag;
	    XhtmlElement(String tag)
		{
	    	// An enum constructor cannot read the enum's own non-constant static fields, so the
	    	// map lives in XhtmlConstants, and reading it here first initializes that outer class.
	    	// If two constants shared a tag, the later one would replace the earlier in the map.
	    	elementByTag.put(tag, this);
	    	elemtag = tag;
		}
	    public static XhtmlElement fromString(String tag)
		{
			// The match is exact and case sensitive. For example, "td" yields TD, while "TD" or
			// "font" yields UNRECOGNISED.
			XhtmlElement ret = elementByTag.get(tag);
			return ret == null ? UNRECOGNISED : ret;
		}
		public String toString()
		{
			return elemtag;
		}
	}
	public static enum XhtmlAttribute
	{
		SRC("src"),
		ID("id"),
		CLASS("class"),
		ALT("alt"),
		TITLE("title"),
		STYLE("style"),
		HREF("href"),
		TARGET("target"),
		SV("sv"),
        HEIGHT("height"),
        WIDTH("width"),
        TYPE("type"),
        DRML_FRAGMENT_PRESERVER("_dwa_origdrml"),
		UNRECOGNISED(null);

		private final String attrtag;
		XhtmlAttribute(String tag)
		{
			attributeByTag.put(tag, this);
			attrtag = tag;
		}
		public static XhtmlAttribute fromString(String tag)
		{
			XhtmlAttribute ret = attributeByTag.get(tag);
			return ret == null ? UNRECOGNISED : ret;
		}
		public String toString()
		{
			return attrtag;
		}
	}
	public static enum XhtmlQueryParameter
	{
		VARIANT("variant"),
		OBJECTGUID("obj"),
		REFERENCE("ref"),
		/**
		 * STATEVERIFIER shares "sv" with XhtmlAttribute.SV, and SOURCE shares "src" with SRC.
		 * These do not collide because each enum fills its own map.
		 */
		STATEVERIFIER("sv"),
		SOURCE("src"),
	    UNRECOGNISED(null);

		private final String paramtag;
		XhtmlQueryParameter(String tag)
		{
			queryParamByTag.put(tag, this);
			paramtag = tag;
		}
		public static XhtmlQueryParameter fromString(String tag)
		{
			XhtmlQueryParameter ret = queryParamByTag.get(tag);
			return ret == null ? UNRECOGNISED : ret;
		}
		public String toString()
		{
			return paramtag;
		}
	}
	/**
	 * CssClass keeps no lookup map and has no fromString, so it converts only from constant to
	 * string.
	 */
	public static enum CssClass {
		HEADINGNUM("headingNum"),
		INDENT1("indent1"),
		INDENT2("indent2"),
		INDENT3("indent3"),
		INDENT4("indent4"),
		INDENT5("indent5"),
		INDENT6("indent6"),
		INDENT7("indent7"),
		INDENT8("indent8"),
		INDENT9("indent9"),
		INDENT10("indent10"),
		DOORS_INDENT1("doorsIndent1"),
		DOORS_INDENT2("doorsIndent2"),
		DOORS_INDENT3("doorsIndent3"),
		DOORS_INDENT4("doorsIndent4"),
		DOORS_INDENT5("doorsIndent5"),
		DOORS_INDENT6("doorsIndent6"),
		DOORS_INDENT7("doorsIndent7"),
		DOORS_INDENT8("doorsIndent8"),
		DOORS_INDENT9("doorsIndent9"),
		DOORS_INDENT10("doorsIndent10"),
		HEADING1("heading1"),
		HEADING2("heading2"),
		HEADING3("heading3"),
		HEADING4("heading4"),
		HEADING5("heading5"),
		HEADING6("heading6"),
		COLUMNDATE("columnDate"),
		COLUMNINTEGER("columnInteger"),
		COLUMNDECIMAL("columnDecimal"),
		COLUMNENUMERATION("columnEnum"),
		COLUMNGENERAL("columnGeneral"),
		DELETED("deleted");
		private final String name;
		CssClass(String name) { this.name = name; }
		public String toString() { return name; }
	}
	// Maps tag names to the enums.
	private static Map<String, XhtmlElement> elementByTag =
			new HashMap<String, XhtmlElement>();
	private static Map<String, XhtmlAttribute> attributeByTag =
            new HashMap<String, XhtmlAttribute>();
	private static Map<String, XhtmlQueryParameter> queryParamByTag =
            new HashMap<String, XhtmlQueryParameter>();	
}
