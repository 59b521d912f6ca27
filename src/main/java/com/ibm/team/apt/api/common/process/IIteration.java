/*
 * Describes an iteration as a UI item: flags for current, backlog, archived and deliverable state,
 * handles to its child iterations and timeline, and start and end instants with a date label.
 */
package com.ibm.team.apt.api.common.process;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

public interface IIteration extends IUIItem
{
	public boolean isCurrent();
	
	public boolean isBacklog();
	
	public boolean isArchived();
	
	public boolean hasDeliverable();
	
	public IUIItemHandle<IIteration>[] getChildren();
	
	public IUIItemHandle<ITimeline> getTimeline();

	public IInstant getStartDate();

	public IInstant getEndDate();
	
	public String getDatesLabel();

}
