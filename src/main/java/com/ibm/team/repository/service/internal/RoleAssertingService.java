/*
 * Asserts through IPermissionService that the caller holds a named role and returns "OK" on
 * success, with the SCRF flag switched off only for the duration of that check.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.permission.SecurityHelper;

public class RoleAssertingService extends AbstractService implements IRoleAssertingService {

	@Override
	public String getAssertRole(ParamRoleName param) throws TeamRepositoryException {
		// A null role name is rejected before the flag is touched.
		if (param.roleName == null) {
			throw new IllegalArgumentException("The parameter 'roleName' must not be null.");
		}
		// Disable SCRF checks for this API
		final Boolean prevValue = SecurityHelper.setCouldBeSCRFAttack(Boolean.FALSE);
		try {
			getService(IPermissionService.class).assertPermission(param.roleName);
		} finally {
			// Restore previous setting
			SecurityHelper.setCouldBeSCRFAttack(prevValue);
		}
		// Reached only when assertPermission returned normally; a failed assertion propagates its
		// exception instead.
		return "OK";
	}

}
