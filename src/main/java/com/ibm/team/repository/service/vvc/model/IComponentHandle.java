/*
 * Handle type for components; declares no members of its own.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IComponentHandle extends IAuditableHandle {
}
