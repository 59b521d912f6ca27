package com.ibm.team.enterprise.common.common.utils;

import java.util.Set;
import java.util.stream.Collectors;

public class StringNormalizer {

	/**
	 * The character sets are aligned by position: character i of the variant set becomes character
	 * i of the chosen normalized set, so all three must stay the same length.
	 */
	static final String VARIANT_NATIONAL_CHARSET = "\u00a7\u00d8\u00c6\u00c5\u00d6\u00c4\u00d1\u00e0\u00d0\u00a5\u00a3"; //$NON-NLS-1$
	static final String NORMALIZED_CHARSET = "@@#$@##@@$$"; //$NON-NLS-1$
	/**
	 * This set differs from NORMALIZED_CHARSET only in the last position, the one holding
	 * POUND_STERLING.
	 */
	static final String NORMALIZED_CHARSET_FR_IT = "@@#$@##@@$#"; //$NON-NLS-1$
	static final String DQUOTE = "\""; //$NON-NLS-1$
	static final String POUND_STERLING = "\u00a3"; //$NON-NLS-1$
	
	// unmappable chars that are quotable
	static final String QUOTABLE_CHARSET = "[]{}\\^~!#|`$@"; //$NON-NLS-1$
	static final int[] quotableCodepoints = { 
		186, 	187, 	192, 	208, 	224, 	176, 	161, 	123,
		//0xba 	0xbb 	0xc0 	0xd0 	0xe0 	0xb0 	0xa1 	0x7b
		79, 	121, 	91, 	124
		//0x4f 	0x79 	0x5b 	0x7c
	};

	
	/**
	 * Null gives null; only input containing a variant character changes, and with
	 * throwIfAmbiguous a POUND_STERLING raises IllegalArgumentException.
	 */
	public static String getNormalizedString(String input, String cp, boolean throwIfAmbiguous) {
		String result = input;
		if (input == null)
			return null;
		if (input.startsWith(DQUOTE)) {
			result = substituteNormalizedCharsForQuotedName(input, cp, throwIfAmbiguous);
		} else {
			if (containsAnyMatchingChar(input, VARIANT_NATIONAL_CHARSET)) {
				String normalizedCharSet = selectCharSet(input, cp, throwIfAmbiguous);
				result = substituteNormalizedChars(input, normalizedCharSet);
			}
		}
		return result;
	}

	public static String getBestGuessNormalizedString(String input) {
		//try to normalize without a code-page, throwing if the input can't be normalized unambiguously
		return getNormalizedString(input, null, true);
	}
	
	private static String selectCharSet(String input, String cp, boolean throwIfAmbiguous) {
		//'£' can be a represented as codepoint 0xba in 297, 1147 or 280, 1144
		//it can be a represented as codepoint 0x7b in 00 or 1047 or 01165
		if (throwIfAmbiguous) {
			//pound-sterling makes the mapping ambiguous
			if (input.contains(POUND_STERLING)) {
				throw new IllegalArgumentException();
			}
		}
		// The code page is trimmed and uppercased, so " ibm-297" matches; a null or empty code
		// page gets the default set.
		if (cp != null && !cp.isEmpty()) {
			if ( cpIsFrenchOrItalian(cp.trim().toUpperCase()) ) {
				return NORMALIZED_CHARSET_FR_IT;
			}
		}
		return NORMALIZED_CHARSET;
	}
	
	private static boolean cpIsFrenchOrItalian(String cp) {
		if (
			cp.equals("IBM-297")||  //$NON-NLS-1$
			cp.equals("IBM-1147")|| //$NON-NLS-1$
			cp.equals("IBM-280")|| //$NON-NLS-1$
			cp.equals("IBM-1144")   //$NON-NLS-1$
			) {
				return true;
		}
		return false;
	}
	
	private static String substituteNormalizedChars(String input, String normalizedCharSet) {
		String result = input;
		for (int i = 0; i < VARIANT_NATIONAL_CHARSET.length(); ++i) {
			// Replacement is char-for-char, so the length never changes.
			result = result.replace(VARIANT_NATIONAL_CHARSET.charAt(i), normalizedCharSet.charAt(i));
		}
		return result;
	}

	private static String substituteNormalizedCharsForQuotedName(String input, String cp, boolean throwIfAmbiguous) {
		String result = input;
		if (containsAnyMatchingChar(input, VARIANT_NATIONAL_CHARSET)) {
			String normalizedCharSet = selectCharSet(input, cp, throwIfAmbiguous);
			result = substituteNormalizedChars(input, normalizedCharSet);		
		}
		return result;
	}

	private static boolean containsAnyMatchingChar(String input, String charsToMatch) {
		Set<Character> charsToTestFor = charsToMatch.chars().mapToObj(
				 					ch -> (char)ch).collect(Collectors.toSet());
		boolean found = input.chars().anyMatch(ch -> charsToTestFor.contains((char)ch));
		return found;
	}
	
}
