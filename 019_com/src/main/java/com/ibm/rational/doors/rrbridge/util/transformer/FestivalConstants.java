/*
 * Shared string, length and URI constants for the transformer package, plus a list of allowed XML
 * text code-point ranges that a static block fills once when the class loads.
 */
package com.ibm.rational.doors.rrbridge.util.transformer;

import java.util.ArrayList;
import java.util.List;

public class FestivalConstants {

	public static final String EMPTY_STRING = "";
	public static final String COLON = ":";
	public static final String SEMICOLON = ";";
	public static final String MINUS = "-";
	public static final String PLUS = "-";
	public static final String COMMA = ",";
	public static final String PERIOD = ".";
	public static final String TRUE_STRING = "true";
	public static final String FALSE_STRING = "false";
	public static final String YES_STRING = "yes";
	public static final String NO_STRING = "no";
	public static final String BACKSLASH = "/";
	public static final String AT = "@";
	public static final String EQUALS = "=";
	public static final String AMPERSAND = "&";
	public static final String SPACE = " ";
	public static final String GMT = "GMT";
	public static final String UNDERSCORE = "_";
	public static final String DASH = "-";
	public static final String OPEN_BRACE = "{";
	public static final String CLOSE_BRACE = "}";
	public static final String HASH = "#";
	
	public static final int SERVER_DATE_LENGTH = 10;			// Service Data length of YYYY-MM-DD
	
	public static final String URI_FILE_SCHEMA_LITERAL = "file";
	/**
	 * %3F is the percent-encoding of a question mark, so this is a slash followed by an escaped
	 * "?".
	 */
	public static final String ESCAPED_RDM_LEGACY_URL_PREFIX= "/%3F";
	
	/**
	 * The valid character ranges for CDATA.
	 */
	public static final List<Pair<Integer,Integer>> CDATA_CHARACTERS_RANGES = new ArrayList<Pair<Integer,Integer>>();

	static {
		//Character ranges of that are allowed in CDATA  #x10000 = 10000 = Int.parseInt("10000", 16)
		
		CDATA_CHARACTERS_RANGES.add(new Pair<Integer,Integer>(Integer.parseInt("9"     , 16), Integer.parseInt("9"     , 16)));
		// Each pair is a lower and an upper bound parsed in radix 16. Like tab (9), "A" (line
		// feed, 10) and "D" (carriage return, 13) are single code points, so both bounds are
		// equal.
		CDATA_CHARACTERS_RANGES.add(new Pair<Integer,Integer>(Integer.parseInt("A"     , 16), Integer.parseInt("A"     , 16)));
		CDATA_CHARACTERS_RANGES.add(new Pair<Integer,Integer>(Integer.parseInt("D"     , 16), Integer.parseInt("D"     , 16)));
		// "20" parses to 32 (space) and "D7FF" to 55295, so the surrogate block D800 to DFFF is
		// left out.
		CDATA_CHARACTERS_RANGES.add(new Pair<Integer,Integer>(Integer.parseInt("20"    , 16), Integer.parseInt("D7FF"  , 16)));
		// 57344 to 65533, which leaves out FFFE and FFFF.
		CDATA_CHARACTERS_RANGES.add(new Pair<Integer,Integer>(Integer.parseInt("E000"  , 16), Integer.parseInt("FFFD"  , 16)));
		// 65536 to 1114111, the top of Unicode. A Java String holds these as surrogate pairs, not
		// single chars.
		CDATA_CHARACTERS_RANGES.add(new Pair<Integer,Integer>(Integer.parseInt("10000" , 16), Integer.parseInt("10FFFF", 16)));
	}		
}
