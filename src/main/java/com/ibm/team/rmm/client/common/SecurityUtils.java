/*
 * Static string helpers that share no state: escapeJSForXSS rewrites every non-alphanumeric
 * character as a JavaScript escape, removeCRLF strips line breaks and their percent-encoded forms,
 * and two helpers wrap a JSON array, or a list or array, under a key.
 */
package com.ibm.team.rmm.client.common;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SecurityUtils {
	public static String escapeJSForXSS(String str) {
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt(i);
			// Characters up to 0xFF get a two-digit hex escape, so a space becomes \x20; higher
			// characters get a four-digit unicode escape.
			if ( c <= 0xFF ) {
				if( Character.isLetterOrDigit(c)) {
					sb.append(c);
				} else {
					sb.append( String.format((Locale) null, "\\x%02X", (int)c) ); //$NON-NLS-1$
				}
			} else {
				sb.append( String.format((Locale) null, "\\u%04X", (int)c) ); //$NON-NLS-1$
			}
		}
		return sb.toString();
      }


	
	public static String removeCRLF(String text) {
		if (text==null)
			return null;
		// The percent forms match only in lowercase, so %0D and %0A are kept.
		return text.replaceAll("[\\n\\r]|%0d|%0a", ""); //$NON-NLS-1$//$NON-NLS-2$
	}


	public static String wrapJsonArray(String jsonArray) {
		if (jsonArray == null || jsonArray.isEmpty())
			return null;
		
		final StringBuilder jsonStr = new StringBuilder();
		
		jsonStr.append('{')
		.append("\"").append("result").append("\"").append(":")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		.append(jsonArray).append("}"); //$NON-NLS-1$
		
		return jsonStr.toString();
   	}
    
	/**
     * Wraps a given list or array in a Map with the given
     * key.
     */
	public static Object wrapListInMap( Object o, String key ) {
		if ( key == null || key.isEmpty()) {
			return o;
		}
		if ( o instanceof List || o.getClass().isArray() ) {
			final HashMap<String, Object> t = new HashMap<String, Object>();
			t.put( key, o );
			return t;
		} 
		return o;
	}
	

}
