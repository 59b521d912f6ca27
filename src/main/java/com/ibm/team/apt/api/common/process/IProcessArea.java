/*
 * Common view of a process area: handles to its project area and timeline, its members as
 * contributor handles, and a membership test for one contributor handle.
 */
package com.ibm.team.apt.api.common.process;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;

public interface IProcessArea extends IUIItem
{
	public IUIItemHandle<IProjectArea> getProjectArea();
	
	public IUIItemHandle<ITimeline> getTimeline();
	
	public IUIItemHandle<IContributor>[] getMembers();
	
	public boolean isMember(IUIItemHandle<IContributor> member);
}
