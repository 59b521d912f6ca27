package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;

/**
 * Abstract implementation of a number format.
 * 
 * 
 * @param <N> The type of number represented by the number format.
 */
public abstract class NumberFormat<N> extends DojoObject {

	/**
	 * Validates whether a string is parsable to a number
	 * 
	 * @param numberString 	The string to validate
	 * 
	 * @return true if the string is a valid number, false otherwise
	 */
	public abstract boolean isValid(String numberString);

	/**
	 * @param c A character to validate
	 * 
	 * @return true if the character is allowed for an integer number
	 */
	public boolean isValidCharacter(char c) {
		// Only ASCII digits and '-' pass here; subclasses widen this, such as for group
		// separators.
		boolean isValid = true;
		if (c != '-' && (c < '0' || c > '9')) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * @param numberString The string for parsing
	 * 
	 * @return a number that corresponds to the number string
	 */
	public abstract N parse(String numberString);
	
	/**
	 * @param c1 the character identifying first character to compare.
	 * @param c2 the character identifying second character to compare.
	 * 
	 * @return a boolean indicating whether or not the two strings are the same.
	 */
	protected boolean _isSame(String c1, char c2) {
		boolean ret = false;

		// Only the first character of c1 is examined.
		int charCodeAt1 = JSStrings.charCodeAt(c1, 0);
		int charCodeAt2 = JSStrings.charCodeAt(JSStrings.as(c2), 0);

		// A regular space (32) and a non-breaking space (160) are treated as the same character.
		if ((charCodeAt1 == 32 && charCodeAt2 == 160) ||
			(charCodeAt1 == 160 && charCodeAt2 == 32)) { 
			ret = true;
		} else {
			ret = c1.equals(JSStrings.as(c2));
		}
		
		return ret;
	}
}
