/*
 * Lightweight reference type for a project move status item, joining the repository
 * SimpleItemHandle with the public IProjectMoveStatusHandle view.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface ProjectMoveStatusHandle extends SimpleItemHandle, IProjectMoveStatusHandle {
}
