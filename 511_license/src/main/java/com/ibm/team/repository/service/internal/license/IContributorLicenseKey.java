package com.ibm.team.repository.service.internal.license;

/**
 * An interface implemented by policies defined in a product-based license file.
 * 
 */
public interface IContributorLicenseKey extends IContributorLicensePolicy, ILicenseKey {

	/**
	 * @param otherKey
	 * @return true if this key supersedes the given key.
	 */
	public boolean doesSupersede(ILicenseKey otherKey);

	/**
	 * @return true if all of the KeyNumberOfUsers rules have a purchase count of zero.
	 */
	public boolean isPurchaseCountLocked();


	/**
	 * @return the activation notification URL for this key (or null).
	 */
	public String getActivationNotificationURL();

	/**
	 * @return the activation notification message for this key (or null).
	 */
	public String getActivationNotificationMessage();
	
	
	/**
	 * @return the purchase id for this key (or null).
	 */
	public String getPurchaseId();
}
