package com.ibm.team.repository.client.login;

/**
 * Logs in with a key of the smart card: the key store of the card reader that the system offers
 * (the user's certificate store on Windows, a PKCS#11 device elsewhere).
 */
public class SmartCardLoginInfo extends KeyStoreLoginInfo {

	public SmartCardLoginInfo() {
		this((String) null);
	}

	/**
	 * @param alias the alias of the key to log in with
	 */
	public SmartCardLoginInfo(String alias) {
		super(cardStoreType(), null, alias, null, null);
	}

	/**
	 * @param aliasChooser chooses the key to log in with from the aliases of the card
	 */
	public SmartCardLoginInfo(IAliasChooser aliasChooser) {
		super(cardStoreType(), null, null, null, aliasChooser);
	}

	private static String cardStoreType() {
		return isWindowsAuthPossible() ? "Windows-MY" : "PKCS11"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
