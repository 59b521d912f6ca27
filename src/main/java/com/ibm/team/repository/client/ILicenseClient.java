package com.ibm.team.repository.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Asks the repository about the licenses its users hold.
 */
public interface ILicenseClient {

	/**
	 * Throws when the logged in user does not hold the license.
	 */
	public void assertLicense(String licenseId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Throws when the contributor does not hold the license.
	 */
	public void assertLicenseForContributor(String licenseId, IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * For each of the licenses, what the repository answers about the logged in user holding it.
	 */
	public String[] checkLicenses(List<String> licenseIds, IProgressMonitor monitor) throws TeamRepositoryException;

	public String getDefaultLicenseId(IProgressMonitor monitor) throws TeamRepositoryException;

	public String[] getDefaultLicenseIds(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Forgets the answers kept from earlier requests.
	 */
	public void flushCache();
}
