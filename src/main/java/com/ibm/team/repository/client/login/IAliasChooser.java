package com.ibm.team.repository.client.login;

import java.util.List;

/**
 * Chooses the key to log in with from the aliases of a key store.
 */
public interface IAliasChooser {

	/**
	 * @param aliases the aliases of the key store
	 * @return the alias to log in with, or null where none fits
	 */
	String chooseAlias(List<String> aliases);
}
