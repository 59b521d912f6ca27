/*
 * Compares two strings while ignoring line-ending style and surrounding whitespace. Two nulls are
 * equal, and a null never equals a non-null string.
 */
package com.ibm.team.interop.service.managers.workitem;

public class MultiLineStringHelper {
	
	private static final String CARRIAGE_RETURN_NEWLINE_CHAR = "\r\n";
	private static final String NEWLINE_CHAR = "\n";
	private static final String CARRIAGE_RETURN = "\r";
	
	/**
	 * For example, "a\r\nb " and "a\nb" compare as TRUE.
	 */
	public static Boolean equals (String value1, String value2) {
		if (value1 == null && value2 != null)
			return Boolean.FALSE;
		if (value1 != null && value2 == null)
			return Boolean.FALSE;
		if (value1 == null && value2 == null)
			return Boolean.TRUE;
		
		// CRLF is replaced before lone CR, so one CRLF becomes one "\n" rather than two.
		String modValue1 = value1.replaceAll (CARRIAGE_RETURN_NEWLINE_CHAR, NEWLINE_CHAR);
		String modValue2 = value2.replaceAll (CARRIAGE_RETURN_NEWLINE_CHAR, NEWLINE_CHAR);
		
		modValue1 = modValue1.replaceAll (CARRIAGE_RETURN, NEWLINE_CHAR);
		modValue2 = modValue2.replaceAll (CARRIAGE_RETURN, NEWLINE_CHAR);
		
		// Trimming also drops leading and trailing blanks, not only line breaks.
		modValue1 = modValue1.trim();
		modValue2 = modValue2.trim();
		
		return modValue1.equals (modValue2);
	}

}
