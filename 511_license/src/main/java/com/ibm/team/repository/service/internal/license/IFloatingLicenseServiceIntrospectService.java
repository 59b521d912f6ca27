package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FloatingLicenseLease;

/**
 * Adds lookup of lease checkouts by operation. Per its own doc, this is for tests and only through
 * the local interface.
 */
public interface IFloatingLicenseServiceIntrospectService extends ILicenseIntrospectService {

	/**
	 * For testing purposes.  Only supported from the local interface.
	 */
	public FloatingLicenseLease[] getLicenseCheckouts(String operationId) throws TeamRepositoryException;
}
