package com.ibm.team.repository.common;

/**
 * Names the licenses new contributors are given by default.
 */
public interface IDefaultLicenseProviderService {

	/**
	 * @return the id of the default license, or <code>null</code>
	 */
	String getDefaultLicenseId() throws TeamRepositoryException;

	/**
	 * @return the ids of the default licenses
	 */
	String[] getDefaultLicenseIds() throws TeamRepositoryException;
}
