/*
 * Generates random version-4-style UUID strings. generate draws 32 hex digits from Math.random,
 * fixing digit 12 to 4 and drawing digit 16 from 8 to 11. getUuidValue formats them once into
 * dashed groups and caches the string.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;

public class PseudoRandomUUID extends DojoObject {
	private final int[] fDigits;
	
	private String fUuidValue;
	
	public static PseudoRandomUUID generate() {
		int[] digits = new int[] {};
		for (int i = 0; i < 32; ++i) {
			int digit;
			switch (i) {
			case 12:
				digit = 4;
				break;
			case 16:
				digit = randomInt(8, 11);
				break;
			default:
				digit = randomInt(0, 15);
				break;
			}
			JSArrays.pushInt(digits, digit, new int[]{});
		}
		
		return new PseudoRandomUUID(digits);
	}
	
	/**
	 * Uniform integer in [min, max] inclusive; for example, min 8 and max 11 give floor(r*4)+8,
	 * which lies in 8..11.
	 */
	private static int randomInt(int min, int max) {
		return (int) (JSMath.floor(JSMath.random() * (max - min + 1)) + min);
	}
	
	private PseudoRandomUUID(int[] values) {
		fDigits = values;
	}
	
	/**
	 * Dashes go before digits 8, 12, 16 and 20, giving groups of 8-4-4-4-12. The trailing 32 in
	 * HEX_PATTERN is never matched by a 32-digit array and only keeps c within bounds after the
	 * last dash.
	 */
	public String getUuidValue() {
		if (fUuidValue == null) {
			String value = "";
			int c = 0;
			for (int i = 0; i < fDigits.length; ++i) {
				if (HEX_PATTERN[c] == i) {
					value += "-";
					++c;
				}
				
				int digit = fDigits[i];
				// Values 10 to 15 map to the letters a to f through HEX_CHARS.
				if (digit < 10) {
					value += digit;
				} else {
					value += HEX_CHARS[digit - 10];
				}
			}
			fUuidValue = value;
		}
		
		return fUuidValue;
	}
	
	private static final int[] HEX_PATTERN = new int[] {8, 12, 16, 20, 32};
	
	private static final char[] HEX_CHARS  = new char[] {'a', 'b', 'c', 'd', 'e', 'f'};
	
}
