/*
 * Exposes admin queries over locally defined floating license types, covering lookup by ID, total
 * user count and token cost, plus the server's development-license status.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IInternalLicenseAdminService {

	/**
	 * The configuration validator uses this to choose between a warning and an error for a low
	 * checkout time.
	 */
	boolean isServerDevelopmentLicense() throws TeamRepositoryException;

	public IClientAccessLicenseType[] getLocalFloatingLicenseTypes() throws TeamRepositoryException;

	IClientAccessLicenseType getLocalFloatingLicenseType(String licenseId) throws TeamRepositoryException;

	public int getTotalUserCountForLocalFloatingLicense(IClientAccessLicenseType licenseType) throws TeamRepositoryException;

	public int getTokenCost(IClientAccessLicenseType licensePolicy) throws TeamRepositoryException;

	IContributorLicenseType[] getLicenseTypesWithDefaults() throws TeamRepositoryException;
}
