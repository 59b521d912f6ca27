package com.ibm.team.repository.service.internal.license;

import java.util.Set;

/**
 * A license key policy. validate throws on any invalid part, and getNotice returns null for an
 * unknown notice name.
 */
public interface ILicenseKey extends ILicensePolicy {

    /**
     * Throw an exception if any part of this policy is invalid.
     * @throws InvalidLicensePolicyException
     */
    public void validate() throws InvalidLicensePolicyException;

    /**
     * @return the original text of the license key.
     */
    public String getLicenseText();
    
    /**
     * @return true if the key has text that was only known to contain a subset of data 
     * (ie, was introduced to this system much later than was originally signed).
     */
    public boolean hasLicenseText();

	/**
	 * @return the names of the notices defined by the license.
	 */
	public Set<String> getNoticeNames();

	/**
	 * @param noticeName
	 * @return the notice text for the given notice name, or null if no notice with that
	 *         name is defined.
	 */
	public String getNotice(String noticeName);
}
