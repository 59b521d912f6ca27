package com.ibm.team.repository.service.internal.license;

import java.util.List;

/**
 * Interface of basic information associated with a license "type", which could be the legacy
 * license/edition values, or could be one of the customer-level "licensePolicy" entries read from
 * product- based license files.
 * 
 */
public interface ILicensePolicy {

	/**
	 * Get the ID of this license type. This could be the edition name, or could be the name of the
	 * "licensePolicy" entry associated with the purchased license file.
	 * 
	 * @return
	 */
	String getId();

	/**
	 * @return the name of the edition that is defined for this type. Null if entitlement is not
	 *         limited to a particular edition.
	 */
	String getEditionName();

	/**
	 * @return the product name for this type, if it is an edition, or null otherwise.
	 */
	String getProductName();

	/**
	 * @return the name of the variant that is defined for this type. Null if entitlement is not
	 *         limited to a particular variant.
	 */
	String getVariantName();

	/**
	 * @return the current summary of this type - which could be its name. May be null.
	 */
	String getDescription();

	/**
	 * Get a string representation of a URL that will have information about this license.  This may
	 * just be a marketing site, but may also include a URL with a download page, such as is used
	 * for the case where an evaluation key can be replaced later by a production key.
	 * @return URL or null.
	 */
	String getInfoURL();

    /**
     * Get a string representation of a URL that will allow someone to buy this license.
     * @return URL or null.
     */
    String getBuyURL();

	/**
	 * Marks a trial policy. getLicense and getTrialActivationBehavior describe the trial side.
	 */
	boolean isTrial();

	/**
	 * Bundles that this license type requires.
	 */
	public List<RequiredBundle> getRequiredBundles();

	public AbstractTrialLicense getLicense();

	public LicensePolicy.TrialActivationBehavior getTrialActivationBehavior();

    String getVersion();
}
