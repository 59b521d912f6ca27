package com.ibm.team.repository.common.model;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * How the secret of an OAuth consumer is encoded: a plain string, or an RSA public key.
 */
public final class OAuthSecretType extends AbstractEnumerator {

	public static final int STRING = 0;

	public static final int RSA_PUBLIC_KEY = 1;

	public static final OAuthSecretType STRING_LITERAL = new OAuthSecretType(STRING, "STRING", "STRING"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final OAuthSecretType RSA_PUBLIC_KEY_LITERAL = new OAuthSecretType(RSA_PUBLIC_KEY, "RSA_PUBLIC_KEY", "RSA_PUBLIC_KEY"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final OAuthSecretType[] VALUES_ARRAY = new OAuthSecretType[] { STRING_LITERAL, RSA_PUBLIC_KEY_LITERAL, };

	/**
	 * @return the secret type of the given literal, or null
	 */
	public static OAuthSecretType get(String literal) {
		for (OAuthSecretType result : VALUES_ARRAY) {
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return the secret type of the given name, or null
	 */
	public static OAuthSecretType getByName(String name) {
		for (OAuthSecretType result : VALUES_ARRAY) {
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return the secret type of the given value, or null
	 */
	public static OAuthSecretType get(int value) {
		switch (value) {
		case STRING:
			return STRING_LITERAL;
		case RSA_PUBLIC_KEY:
			return RSA_PUBLIC_KEY_LITERAL;
		}
		return null;
	}

	private OAuthSecretType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
