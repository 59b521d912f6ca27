package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;
/**
 * A handle to a baseline set (snapshot): baselines of the components of a workspace.
 */
public interface IBaselineSetHandle extends IAuditableHandle {
}
