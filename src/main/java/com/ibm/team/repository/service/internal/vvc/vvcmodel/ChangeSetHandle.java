/*
 * Handle type joining the simple item handle with the public change set handle.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

public interface ChangeSetHandle extends SimpleItemHandle, IChangeSetHandle {
}
