package com.ibm.team.repository.common;

/**
 * More of the administration of the server's licenses: floating licenses and their leases, and
 * checks of licenses and their assignments.
 */
public interface ILicenseAdminService2 extends ILicenseAdminService {

	/**
	 * @return the types of the floating licenses installed
	 */
	IContributorLicenseType[] getFloatingLicenseTypes() throws TeamRepositoryException;

	/**
	 * @return whether a license of that id is installed and valid
	 */
	boolean isValidLicense(String licenseId) throws TeamRepositoryException;

	/**
	 * Checks that the licenses could be assigned together to one contributor.
	 *
	 * @throws TeamRepositoryException if they could not
	 */
	void testLicenseAssignments(String[] licenseIds) throws TeamRepositoryException;

	/**
	 * @return the number of contributors the license is assigned to
	 */
	int getTotalUserCount(String licenseId) throws TeamRepositoryException;

	/**
	 * Ends the floating license lease of that id.
	 */
	void terminateLease(String leaseId) throws TeamRepositoryException;

	/**
	 * Ends all floating license leases of the contributor.
	 */
	void terminateLeases(IContributorHandle contributor) throws TeamRepositoryException;
}
