// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.jgss.i18n;

/**
 * A source of messages by key.
 */
public interface I18NResource {

	String getString(String key);

	/** The message of the key, a MessageFormat pattern filled with the arguments. */
	String getFormattedString(String key, Object[] args);
}
