package com.ibm.team.repository.service.internal.license;

import java.util.Collection;
import java.util.List;

/**
 * A license type built from keys. withoutKey gives the type as it would be without one key, which
 * is not the reverse of getKeys.
 */
public interface IClientAccessLicenseType extends
		IContributorLicensePolicy {

	/**
	 * @return license keys.
	 */
	Collection<IContributorLicenseKey> getKeys();

	/**
	 * Get the rules that ignore the given key. If the given key issued this rule or if the key is
	 * not in this rule's scope, the given rule is returned. This is not meant to act as an inverse
	 * of the {@link #getKeys()} method.
	 * 
	 * @param licenseId
	 * @return
	 */
	IClientAccessLicenseType withoutKey(String licenseId);

    /**
     * @return the disabledReasons
     */
    List<String> getDisabledReasons();

    /**
     * @return the disabledReasons
     */
    String getDisabledReasonsAsString();
}
