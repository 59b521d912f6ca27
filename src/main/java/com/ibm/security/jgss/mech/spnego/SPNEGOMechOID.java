/*
 * Exposes one mechanism Oid, built once when the class loads from a decoded dotted string. If the
 * Oid constructor rejects that string, MechOID stays null instead of class loading failing, so
 * users must check it for null before use.
 */
package com.ibm.security.jgss.mech.spnego;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public final class SPNEGOMechOID {
	public static final Oid MechOID;
	private static final String strings;

	static {
		strings = unscramble("");
		Oid oid;
		try {
			oid = new Oid(strings);
		} catch (GSSException e) {
			oid = null;
		}
		MechOID = oid;
	}

	// Recovers an obfuscated string literal.
	private static String unscramble(String scrambled) {
		char[] chars = scrambled.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 62;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 101;
				break;
			default:
				key = 2;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
