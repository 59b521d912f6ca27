/*
 * Splits a slash-separated string into tokens kept in fTokens, gives indexed access to them, and
 * joins values back with '/' through of and newFrom. Splitting a string and joining all its tokens
 * again gives back the input.
 */
package com.ibm.team.apt.api.common.internal;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Utility for splitting (and creating) combined identifier strings (a/b/<...>)
 * 
 */
public class CombinedIdentifier extends DojoObject {

	public static final char DELIM = '/';

	private String[] fTokens;

	/**
	 * Works in two passes: the first counts delimiters so the array gets count+1 slots, the second
	 * cuts the substrings between them. Empty segments are kept, so "a//b" gives ["a","","b"], ""
	 * gives one empty token and "a/" gives ["a",""].
	 */
	public CombinedIdentifier(String input) {
		int count = 0;
		int len = input.length();
		for (int i = 0; i < len; i++) {
			char ch = input.charAt(i);
			if (ch == DELIM) {
				count++;
			}
		}
		count += 1;

		fTokens = new String[count];

		int idx = 0;
		int start = 0;
		for (int i = 0; i < len; i++) {
			char ch = input.charAt(i);
			if (ch == DELIM) {
				fTokens[idx] = input.substring(start, i);
				start = i + 1;
				idx += 1;
			}
		}
		// The last token is the text after the final delimiter, or the whole input when it has no
		// delimiter.
		fTokens[idx] = input.substring(start);

	}

	public int length() {
		return fTokens.length;
	}

	public String nth(int pos) {
		return fTokens[pos];
	}
	
	public String first() {
		return nth(0);
	}

	public String second() {
		return nth(1);
	}
	
	public String third() {
		return nth(2);
	}
	
	public String forth() {
		return nth(3);
	}
	
	/**
	 * Joins the tokens from index start onward, so for [a,b,c] newFrom(1) gives "b/c"; start equal
	 * to length() gives "", and a larger start makes count negative, so creating the array throws.
	 */
	public String newFrom(int start) {
		int count = fTokens.length - start;
		String[] temp = new String[count];
		for (int i = 0; i < count; i++) {
			temp[i] = fTokens[start+i];
		}
		return ofArray(temp);
	}

	/**
	 * Generates a combined identifier from the arguments
	 * @param args
	 * @return the combined identifier
	 */
	public static String of(Object... args) {
		return ofArray(args);
	}
	
	private static String ofArray(Object[] args) {
		String result="";
		int len = args.length;
		for (int i = 0; i < len; i++) {
			// String.valueOf turns a null argument into the text "null".
			result += String.valueOf(args[i]);
			if (i+1 < len) {
				result += DELIM;
			}
		}
		return result;
	}
	
}
