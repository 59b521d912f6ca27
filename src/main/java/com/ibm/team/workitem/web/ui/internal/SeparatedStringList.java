package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;

/**
 * Joins strings into one, each prefixed by '|', with '|' and '\' escaped by '\'. Example: ["a",
 * "b|c"] encodes to "|a|b\|c|", and parse turns it back.
 */
public class SeparatedStringList extends DojoObject {

	private static final char SEPARATOR = '|';
	private static final char ESCAPE_CHAR = '\\';
	
	/**
	 * Encode all of the strings in the array.
	 * @param array Array containing string elements that may contain 
	 *                  separator characters, escape characters, or both
	 * @return String containing encoded data
	 */
	public static String encode(JSArray<String> array) {
		String result = "";
		// A null array and an empty array both encode to "", which parses to an empty array. A
		// null element encodes as "".
		if(array == null) return result;
		for(int i=0; i<array.length; i++) {
			String string = array.get(i);
			result += SEPARATOR + escapeString(string);
		}					
		// parse stores an element only when it reaches the next separator, so without this the
		// last element would be lost. Example: [""] encodes to "||".
		if(array.length > 0) {
			//Preserve the last element if it is the empty string.
			result += SEPARATOR;
		}
		return result;
	}
	
	/**
	 * Parse an encoded string and return its elements as a string array.
	 * @param encodedList Encoded string
	 * @return Parsed and decoded string array
	 */
	public static JSArray<String> parse(String encodedList) {
		JSArray<String> result = new JSArray<String>();
		if(encodedList == null) return result;
		
		String current = "";
		int count = 0;
		
		for(int i=0; i<encodedList.length(); i++) {
			char c = encodedList.charAt(i);
			
			//Escape character found, advance and ensure we don't go past the end
			if(c == ESCAPE_CHAR) {												
				// A lone escape at the end ends parsing. The element in progress is dropped and
				// the elements already stored are returned.
				if(++i >= encodedList.length()) return result;
				//Keep the escape sequence as is; unEscapeString decodes it when the element is stored
				current += ESCAPE_CHAR;
				current += encodedList.charAt(i);
				continue;
			}
			
			//New list element is encountered
			if(c == SEPARATOR) {
				// Text before the first separator, and after the last one, is never stored.
				if(count > 0) {
					//Don't store the empty string found by the first encoded separator character
					result.set(count-1, unEscapeString(current));
				}				
				current = "";
				count++;
			}
			else {
				current += c;
			}
		}
		return result;
	}
	
	private static String escapeString(String unEscaped) {
		String result = "";
		if(unEscaped == null) return result;

		
		for(int i=0; i<unEscaped.length(); i++) {
			char c = unEscaped.charAt(i);
			if(c == SEPARATOR || c == ESCAPE_CHAR) {
				result += ESCAPE_CHAR;
			}
			result += c;			
		}
		return result;
	}
	
	private static String unEscapeString(String escaped) {
		String result = "";
		if(escaped == null) return result;
		
		for(int i=0; i<escaped.length(); i++) {
			char c = escaped.charAt(i);
			if(c == ESCAPE_CHAR) {
				if(++i >= escaped.length()) return escaped; //Bad encoding, keep escape character
				c = escaped.charAt(i);
			}
			result += c;
		}
		return result;
	}
}
