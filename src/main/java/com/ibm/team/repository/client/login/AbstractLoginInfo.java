package com.ibm.team.repository.client.login;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;

/**
 * The common part of the ways to log in: an id that names the way, and the login properties that
 * are kept with a repository connection (never a secret: those are the secured login properties,
 * which each way gives itself).
 */
public abstract class AbstractLoginInfo implements ILoginInfo2 {

	/** The login property that holds the user id, or the alias that stands for it. */
	public static final String USER_ID = "userId"; //$NON-NLS-1$

	private static final String KRB5_CONF = "java.security.krb5.conf"; //$NON-NLS-1$

	private static final String KRB5_REALM = "java.security.krb5.realm"; //$NON-NLS-1$

	private static final String KRB5_KDC = "java.security.krb5.kdc"; //$NON-NLS-1$

	private final Properties loginProperties = new Properties();

	public String getId() {
		return getIdOf(getClass());
	}

	/**
	 * The id of a way to log in is the name of its class; a subclass made in place (an anonymous
	 * one) logs in the way of the class it extends.
	 */
	private static String getIdOf(Class<?> type) {
		while (type.isAnonymousClass()) {
			type = type.getSuperclass();
		}
		return type.getName();
	}

	public boolean hasPassword() {
		return false;
	}

	public Properties getLoginProperties() {
		Properties copy = new Properties();
		copy.putAll(loginProperties);
		return copy;
	}

	public void setLoginProperties(Properties properties) {
		loginProperties.clear();
		if (properties != null) {
			loginProperties.putAll(properties);
		}
	}

	/**
	 * @return the login property of the given key, or null
	 */
	protected String getLoginProperty(String key) {
		return loginProperties.getProperty(key);
	}

	/**
	 * Sets a login property; null removes it.
	 */
	protected void setLoginProperty(String key, String value) {
		if (value == null) {
			loginProperties.remove(key);
		} else {
			loginProperties.setProperty(key, value);
		}
	}

	/**
	 * A way to log in without a secret has no secured login properties.
	 */
	public Properties getSecuredLoginProperties() throws SavedPasswordNotObtainedException {
		return new Properties();
	}

	public void setSecuredLoginProperties(Properties properties) {
		// a way to log in without a secret keeps none
	}

	/**
	 * Checks the user the server logged in against the one this login asked for.
	 *
	 * @param name the name of the user the server logged in
	 * @param userid the user id of the user the server logged in
	 * @return whether the logged in user is the one asked for; a login that names no user takes
	 *         whoever the server logs in
	 */
	public boolean validateLoggedInUser(String name, String userid) {
		String asked = getLoginProperty(USER_ID);
		return asked == null || asked.length() == 0 || asked.equalsIgnoreCase(userid);
	}

	/**
	 * @return whether this Java can log in by Kerberos: a realm and KDC are set, or a Kerberos
	 *         configuration file is found where Java looks for one
	 */
	public static boolean isKerberosPossible() {
		if (System.getProperty(KRB5_REALM) != null && System.getProperty(KRB5_KDC) != null) {
			return true;
		}
		String conf = System.getProperty(KRB5_CONF);
		if (conf != null) {
			return new File(conf).isFile();
		}
		String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
		if (javaHome != null && (new File(javaHome, "conf/security/krb5.conf").isFile() //$NON-NLS-1$
				|| new File(javaHome, "lib/security/krb5.conf").isFile())) { //$NON-NLS-1$
			return true;
		}
		if (isWindowsAuthPossible()) {
			String windir = System.getenv("WINDIR"); //$NON-NLS-1$
			return windir != null && new File(windir, "krb5.ini").isFile(); //$NON-NLS-1$
		}
		return new File("/etc/krb5.conf").isFile(); //$NON-NLS-1$
	}

	/**
	 * @return whether the client runs on Windows, where it can log in as the user of the session
	 */
	public static boolean isWindowsAuthPossible() {
		String os = System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return os.toLowerCase(Locale.ENGLISH).startsWith("windows"); //$NON-NLS-1$
	}
}
