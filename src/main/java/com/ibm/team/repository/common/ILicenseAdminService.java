package com.ibm.team.repository.common;

/**
 * The service that administers the licences of the server: installing and removing licence keys,
 * and assigning licences to contributors.
 */
public interface ILicenseAdminService {

	/**
	 * @return the types of the contributor licences installed
	 */
	IContributorLicenseType[] getLicenseTypes() throws TeamRepositoryException;

	/**
	 * @return the licence of the server
	 */
	IServerLicenseType getServerLicenseType() throws TeamRepositoryException;

	/**
	 * Installs a licence key.
	 */
	void addLicense(byte[] licenseFileContents) throws TeamRepositoryException;

	/**
	 * Removes an installed licence key.
	 */
	void removeLicense(byte[] licenseFileContents) throws TeamRepositoryException;

	void removeLicenseById(String id) throws TeamRepositoryException;

	/**
	 * Sets how many licences of the type were bought.
	 */
	void setLicensePurchaseCount(String licenseId, Integer newPurchased) throws TeamRepositoryException;

	void assignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException;

	void unassignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException;

	void unassignAllLicenses(IContributorHandle contributor) throws TeamRepositoryException;

	/**
	 * @return the ids of the licences assigned to the contributor
	 */
	String[] getAssignedLicenses(IContributorHandle contributor) throws TeamRepositoryException;

	/**
	 * @return the contributors the licence is assigned to
	 */
	IContributorHandle[] getLicensedContributors(String licenseId) throws TeamRepositoryException;

	/**
	 * @return the text of the licence agreement of the licence
	 */
	String getLicenseAgreement(String licenseId) throws TeamRepositoryException;

	/**
	 * Takes back, for the current request, the grant of the operation (testing).
	 */
	void revokeLicense(String operationId);

	/**
	 * Undoes {@link #revokeLicense(String)}.
	 */
	void restoreLicense(String operationId);
}
