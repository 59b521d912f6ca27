/*
 * Declares one operation: removing all license assignments from the contributor the handle
 * identifies.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface ILicenseAssignmentService {
	void unassignAllLicenses(IContributorHandle userHandle) throws TeamRepositoryException;
}
