package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;

/**
 * The PermissionContextProvider of the scm data transfer metamodel: the item whose read access
 * versionables are given (null to clear it).
 */
public interface PermissionContextProvider extends Virtual, IPermissionContextProvider {
	void setReadContext(IAuditableHandle value);
}
