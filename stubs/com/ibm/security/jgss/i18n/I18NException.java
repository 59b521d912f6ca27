// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.jgss.i18n;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

/**
 * Throws exceptions whose messages come from {@link PropertyResource#getExceptionInstance()}.
 */
public final class I18NException {

	private I18NException() {
	}

	private static String message(String key, Object[] args) {
		return PropertyResource.getExceptionInstance().getFormattedString(key, args);
	}

	public static void throwGSSException(int major, int minor, String key) throws GSSException {
		throwGSSException(major, minor, key, null);
	}

	public static void throwGSSException(int major, int minor, String key, Object[] args) throws GSSException {
		throw new GSSException(major, minor, message(key, args));
	}

	public static void throwLoginException(String key) throws LoginException {
		throwLoginException(key, null);
	}

	public static void throwLoginException(String key, Object[] args) throws LoginException {
		throw new LoginException(message(key, args));
	}

	public static void throwFailedLoginException(String key) throws FailedLoginException {
		throwFailedLoginException(key, null);
	}

	public static void throwFailedLoginException(String key, Object[] args) throws FailedLoginException {
		throw new FailedLoginException(message(key, args));
	}

	public static void throwIllegalArgumentException(String key) {
		throwIllegalArgumentException(key, null);
	}

	public static void throwIllegalArgumentException(String key, Object[] args) {
		throw new IllegalArgumentException(message(key, args));
	}

	public static void throwUnsupportedOperationException(String key) {
		throw new UnsupportedOperationException(message(key, null));
	}

	public static void throwSecurityException(String key) {
		throw new SecurityException(message(key, null));
	}
}
