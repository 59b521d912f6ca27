/*
 * Crypto failure exception: both constructors pass a message id, plus either format arguments or a
 * flag, to KrbException along with one class name decoded once at class load.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.krb5.KrbException;

public class KrbCryptoException extends KrbException {

	private static final long serialVersionUID = 2197903121180605165L;
	private static final String className;
	static {
		className = decodeString("".toCharArray());
	}

	public KrbCryptoException(String id, Object[] arguments) {
		super(className, id, arguments);
	}

	public KrbCryptoException(String id, boolean sys) {
		super(className, id, sys);
	}

	/**
	 * XORs each char of the given array in place with one of five masks picked by index mod 5,
	 * then interns the resulting string.
	 */
	private static String decodeString(char[] base) {
		char[] code = base;
		for (int i = 0; i < code.length; i++) {
			switch (i % 5) {
			case 0:
				code[i] = (char) (code[i] ^ 0x5F);
				break;
			case 1:
				code[i] = (char) (code[i] ^ 0x43);
				break;
			case 2:
				code[i] = (char) (code[i] ^ 0x6C);
				break;
			case 3:
				code[i] = (char) (code[i] ^ 0x1C);
				break;
			default:
				code[i] = (char) (code[i] ^ 0x42);
			}
		}
		return String.copyValueOf(code).intern();
	}

}
