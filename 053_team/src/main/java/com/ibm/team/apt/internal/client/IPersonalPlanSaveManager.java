/*
 * Tracks the dirty state of a personal plan and reacts to dirty, writeable and work item changes
 * of its items, and to disconnects.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.workitem.client.WorkItemChangeEvent;

public interface IPersonalPlanSaveManager {

	boolean isDirty();

	void markAsDirty(boolean dirty);

	void updateDirtyState();

	void onDisconnect();

	void onDirtyStateChange(PlanItem planItem, boolean dirty);

	void onWriteableStateChange(PlanItem planItem, boolean writeable);

	void onWorkItemChange(PlanItem planItem, WorkItemChangeEvent event);

}
