/*
 * Declares one check: whether an item belongs to the project areas being moved.
 */
package com.ibm.team.projectmove.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProjectMoveItemHelperService {
    boolean isItemAssociatedWithProjectAreasMoved(IItemHandle itemHandle) throws TeamRepositoryException;
}
