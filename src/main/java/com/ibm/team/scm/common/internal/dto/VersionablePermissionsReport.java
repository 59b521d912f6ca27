package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;

/**
 * The VersionablePermissionsReport of the scm data transfer metamodel: the ids of versionables,
 * and either the read context they share or the mark that the caller may not read them.
 */
public interface VersionablePermissionsReport extends Virtual, IVersionablePermissionsReport {

	void setReportOfInaccessible(boolean value);

	PermissionContextProvider getContext();

	void setContext(PermissionContextProvider value);
}
