package com.ibm.team.repository.client.login;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs in with a key of a key store: the alias of the key (given, or chosen from the store's
 * aliases) is the user id login property, the store's type and file are login properties too, and
 * the password of the store is the secured login property.
 */
public class KeyStoreLoginInfo extends AbstractPasswordLoginInfo {

	/** The login property that holds the type of the key store. */
	public static final String KEY_STORE_TYPE = "keyStoreType"; //$NON-NLS-1$

	/** The login property that holds the file of the key store; a device store has none. */
	public static final String KEY_STORE_LOCATION = "keyStoreLocation"; //$NON-NLS-1$

	/** The secured login property that holds the password of the key store. */
	public static final String KEY_STORE_PASSWORD = "keyStorePassword"; //$NON-NLS-1$

	private final IAliasChooser aliasChooser;

	/** The type of the store where the login properties name none. */
	private final String defaultKeyStoreType;

	public KeyStoreLoginInfo() {
		this(KeyStore.getDefaultType(), null, null, null);
	}

	public KeyStoreLoginInfo(String keyStoreType, String keyStoreLocation, String alias, String password) {
		this(keyStoreType, keyStoreLocation, alias, password, null);
	}

	protected KeyStoreLoginInfo(String keyStoreType, String keyStoreLocation, String alias, String password, IAliasChooser aliasChooser) {
		super(password);
		this.defaultKeyStoreType = keyStoreType;
		setLoginProperty(KEY_STORE_TYPE, keyStoreType);
		setLoginProperty(KEY_STORE_LOCATION, keyStoreLocation);
		setLoginProperty(USER_ID, alias);
		this.aliasChooser = aliasChooser;
	}

	public String getKeyStoreType() {
		String type = getLoginProperty(KEY_STORE_TYPE);
		return type != null ? type : defaultKeyStoreType;
	}

	public String getKeyStoreLocation() {
		return getLoginProperty(KEY_STORE_LOCATION);
	}

	/**
	 * @return the alias of the key to log in with: the one given, else the one the chooser picks
	 *         from the aliases of the store; null where there is none
	 */
	public String getAlias() {
		String alias = getLoginProperty(USER_ID);
		if (alias == null && aliasChooser != null) {
			alias = aliasChooser.chooseAlias(getAliases());
			setLoginProperty(USER_ID, alias);
		}
		return alias;
	}

	/**
	 * @return the aliases of the key store, opened with the password; none where the store can't
	 *         be opened
	 */
	public List<String> getAliases() {
		try {
			KeyStore store = load();
			return Collections.list(store.aliases());
		} catch (GeneralSecurityException e) {
			return new ArrayList<String>();
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	/**
	 * @return the key store, opened with the password
	 */
	protected KeyStore load() throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance(getKeyStoreType());
		String password = getPassword();
		char[] secret = password == null ? null : password.toCharArray();
		String location = getKeyStoreLocation();
		if (location == null) {
			store.load(null, secret);
		} else {
			InputStream in = new FileInputStream(location);
			try {
				store.load(in, secret);
			} finally {
				in.close();
			}
		}
		return store;
	}

	@Override
	protected String getPasswordKey() {
		return KEY_STORE_PASSWORD;
	}
}
