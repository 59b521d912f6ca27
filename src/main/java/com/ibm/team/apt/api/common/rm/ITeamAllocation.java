/*
 * One contributor's assignment to a process area on a timeline, over a start and end instant, with
 * a flag that marks new items.
 */
package com.ibm.team.apt.api.common.rm;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.api.common.repository.IContributor;

public interface ITeamAllocation extends IUIItem
{
	public IUIItemHandle<IContributor> getContributor();
	
    public IUIItemHandle<IProcessArea> getProcessArea();

	public IUIItemHandle<ITimeline> getTimeline();

	public int getAssignment();

	public IInstant getStartDate();

	public IInstant getEndDate();
	
	public boolean isNewItem();
}
