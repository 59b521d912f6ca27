/*
 * Checks whether plan items can be written or are edited only by the current user, and saves the
 * given items. Dirty items can be queried.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IPersonalPlanSaveAccessor {

	boolean isWriteable(PlanItem planItem);

	boolean isOnlyEditor(PlanItem planItem);

	PlanSaveResult save(List<PlanItem> availablePlanItem, IProgressMonitor monitor) throws TeamRepositoryException;

	boolean hasDirtyPlanItems();

	List<PlanItem> getDirtyPlanItems();

}
