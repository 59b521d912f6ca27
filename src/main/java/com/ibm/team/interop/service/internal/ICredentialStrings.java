package com.ibm.team.interop.service.internal;

/**
 * Strings used for credential encoding.
 *
 */
public interface ICredentialStrings {
	/**
	 * Separator character used when encoding credentials.
	 */
	char   ENCODING_SEPARATOR = 1;
	String UTF8 = "UTF-8"; //$NON-NLS-1$
	String EMPTY = new String();
	String NULL = "null"; //$NON-NLS-1$
}
