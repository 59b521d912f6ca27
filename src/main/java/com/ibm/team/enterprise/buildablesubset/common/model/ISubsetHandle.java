package com.ibm.team.enterprise.buildablesubset.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * Handle of a buildable subset item.
 */
public interface ISubsetHandle extends IAuditableHandle {
}
