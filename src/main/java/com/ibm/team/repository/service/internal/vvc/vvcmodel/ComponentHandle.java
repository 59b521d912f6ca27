/*
 * Handle type for a component, joining the auditable item handle with the public component handle.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;

public interface ComponentHandle extends AuditableHandle,
                                         IComponentHandle {

}
