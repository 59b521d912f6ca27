/*
 * Holds team allocations, absences and work day definitions for the contributors of one plan
 * record, and tracks edits made to them. The update and remove methods each return an
 * IPlanResourceAllocation, while the accessors for updated, new and removed allocations and
 * removed contributors expose the pending changes. resetAllocationChanges takes an array of
 * updated allocations.
 */
package com.ibm.team.apt.api.common.rm;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.api.common.repository.IContributor;

public interface IPlanResourceAllocation
{
	public IUIItemHandle<IPlanRecord> getPlanRecord();
	
	public JSMap<ITeamAllocation[]> getAllTeamAllocations();
	
	public ITeamAllocation[] getTeamAllocations(IUIItemHandle<IContributor> contributor);
	
	public IContributorAbsence[] getAbsences(IUIItemHandle<IContributor> contributor);
	
	public IWorkDayDefinition[] getWorkDayDefinitions(IUIItemHandle<IContributor> contributor);
	
	/**
	 * Both dates are passed as long values and the assigned time as a whole number of hours.
	 */
	public IPlanResourceAllocation updateAllocation(ITeamAllocation teamAllocation,
			long startDate, long endDate, int numHours);
	
	public ITeamAllocation[] getUpdatedAllocations();
	
	public ITeamAllocation[] getNewAllocations();
	
	public ITeamAllocation[] getRemovedAllocations();
	
	public IContributor[] getRemovedContributors();
	
	public void resetAllocationChanges(ITeamAllocation[] updatedAllocations);
	
	/**
	 * Creates an allocation for one contributor in a process area on the given timeline.
	 */
	public ITeamAllocation createTeamAllocation(IProcessArea processArea, IContributor contributor,
			IUIItemHandle<ITimeline> timeline);
	
	public IPlanResourceAllocation removeAllocation(ITeamAllocation teamAllocation);
	
	public IPlanResourceAllocation removeContributor(IContributor contributor);
	
	public IContributorWorkEnvironment getWorkEnvironment(String contributorUuid);
}
