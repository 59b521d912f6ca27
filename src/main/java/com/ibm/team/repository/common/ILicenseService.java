package com.ibm.team.repository.common;

/**
 * The service that checks whether the caller (or a contributor) holds a licence that grants an
 * operation.
 */
public interface ILicenseService {

	/**
	 * @throws LicenseNotGrantedException if no licence of the caller grants the operation
	 */
	void assertLicense(String operationId) throws LicenseNotGrantedException;

	/**
	 * @throws LicenseNotGrantedException if no licence of the contributor grants the operation
	 */
	void assertLicenseForContributor(String operationId, IContributorHandle contributor) throws LicenseNotGrantedException;

	/**
	 * As {@link #assertLicense(String)}, assigning the caller a licence that grants the operation
	 * where the licence policy allows it.
	 */
	void assertLicenseAndAssign(String operationId) throws LicenseNotGrantedException;

	/**
	 * As {@link #assertLicenseForContributor(String, IContributorHandle)}, assigning the
	 * contributor a licence that grants the operation where the licence policy allows it.
	 */
	void assertLicenseAndAssignForContributor(String operationId, IContributorHandle contributor) throws LicenseNotGrantedException;

	/**
	 * @return the operations of those given that the caller's licences grant
	 */
	String[] checkLicenses(String[] operationIds);

	/**
	 * @return the operations of those given that the contributor's licences grant
	 */
	String[] checkLicensesForContributor(String[] operationIds, IContributorHandle contributor);
}
