/*
 * Holds a plan's resource data keyed by contributor item id: team allocations, absences and work
 * environments, each added through its own add method. Edits go through updateAllocation,
 * createTeamAllocation, removeAllocation and removeContributor. They change the shared data in
 * place and record what changed in four change lists; the three that return something hand back a
 * fresh wrapper sharing every map and list with this one. After saving, resetAllocationChanges
 * copies saved ids and state ids onto the edited allocations and empties the lists. Unsaved
 * allocations are matched by content instead of by item id.
 */
package com.ibm.team.apt.web.client.internal.items.rm;

import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.jazz.util.calendar;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IContributorAbsence;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.web.client.internal.dto.TeamAllocationDTO;

public class PlanResourceAllocation extends DojoObject implements IPlanResourceAllocation {
	
	/**
	 * Item id given to allocations made by createTeamAllocation. An allocation carrying it, or
	 * flagged new, is matched by its content rather than by its id.
	 */
	private static final String NEW_ALLOCATION_ID = "";
	
	private IUIItemHandle<IPlanRecord> fPlanRecord;
	private JSMap<ITeamAllocation[]> fTeamAllocations;
	private JSMap<IContributorAbsence[]> fAbsences;
	private JSMap<IContributorWorkEnvironment> fWorkEnvironments;
    /**
     * The change lists start null and are created on first use. After resetAllocationChanges they
     * are empty arrays instead.
     */
    private ITeamAllocation[] fUpdatedAllocations = null;
    private ITeamAllocation[] fNewAllocations = null;
    private ITeamAllocation[] fRemovedAllocations = null;
    private IContributor[] fRemovedContributors = null;

    public PlanResourceAllocation(IUIItemHandle<IPlanRecord> planRecord) {
		fPlanRecord = planRecord;
		fTeamAllocations = new JSMap<ITeamAllocation[]>();
		fAbsences = new JSMap<IContributorAbsence[]>();
		fWorkEnvironments = new JSMap<IContributorWorkEnvironment>();
	}

	/**
	 * Copies only references, so the clone and this object read and write the same maps and change
	 * lists. Callers get a distinct object while the data stays shared.
	 */
	private IPlanResourceAllocation cloneResourceAllocation() {
		PlanResourceAllocation clone =  new PlanResourceAllocation(fPlanRecord);
		clone.fTeamAllocations = fTeamAllocations;
		clone.fAbsences = fAbsences;
		clone.fPlanRecord = fPlanRecord;
		clone.fUpdatedAllocations = fUpdatedAllocations;
		clone.fNewAllocations = fNewAllocations;
		clone.fWorkEnvironments = fWorkEnvironments;
		clone.fRemovedAllocations = fRemovedAllocations;
		clone.fRemovedContributors = fRemovedContributors;
		return clone;
	}

	public IUIItemHandle<IPlanRecord> getPlanRecord() {
		return fPlanRecord;
	}

	public ITeamAllocation[] getTeamAllocations(IUIItemHandle<IContributor> contributor) {
		return fTeamAllocations.get(contributor.getItemId());
	}

	public IContributorAbsence[] getAbsences(IUIItemHandle<IContributor> contributor) {
		return fAbsences.get(contributor.getItemId());
	}

	public IWorkDayDefinition[] getWorkDayDefinitions(IUIItemHandle<IContributor> contributor) {
		
		IContributorWorkEnvironment we = fWorkEnvironments.get(contributor.getItemId());
		// JSMap.get yields the undefined value for an unknown key; checking for it here gives a
		// contributor without a work environment a null result.
		if (we != Undefined.VALUE()) {
			return we.getWorkDayDefinitions();
		}
		return null;
	}

	
	public void addTeamAllocation(ITeamAllocation allocation) {
		String key = allocation.getContributor().getItemId();
		ITeamAllocation[] allocations = fTeamAllocations.get(key);
		// The new empty array is stored in the map before the push, so the push below lands in the
		// array the map holds and no second put is needed.
		if (allocations == null) {
			allocations = new ITeamAllocation[0];
			fTeamAllocations.put(key, allocations);
		}
		
		JSArrays.push(allocations, allocation);

	}

	public void addAbsence(IContributorAbsence absence) {

		String key = absence.getContributor().getItemId();
		IContributorAbsence[] absences = fAbsences.get(key);
		if (absences == null) {
			absences = new IContributorAbsence[0];
			fAbsences.put(key, absences);
		}
		JSArrays.push(absences, absence);
	}

	public void addWorkEnvironment(IContributorWorkEnvironment workEnvironment) {
		String key = workEnvironment.getContributor().getItemId();
		// A later call for the same contributor replaces the earlier environment.
		fWorkEnvironments.put(key, workEnvironment);
	}

	public IContributorWorkEnvironment getWorkEnvironment(String contributorId) {
		return fWorkEnvironments.get(contributorId);
	}

	public JSMap<ITeamAllocation[]> getAllTeamAllocations() {
		return fTeamAllocations;
	}

	public ITeamAllocation[] getUpdatedAllocations() {
		return fUpdatedAllocations;
	}

    public ITeamAllocation[] getRemovedAllocations() {
        return fRemovedAllocations;
    }

    public IContributor[] getRemovedContributors() {
        return fRemovedContributors;
    }

    public ITeamAllocation[] getNewAllocations() {
		return fNewAllocations;
	}

	/**
	 * savedAllocations holds the allocations as they stand after saving. Each updated or new
	 * allocation that finds a match takes over its item id and state id and loses its new flag.
	 * One with no match is left unchanged.
	 */
	public void resetAllocationChanges(ITeamAllocation[] savedAllocations) {

		if (fUpdatedAllocations != null) {
			for (int i = 0; i < fUpdatedAllocations.length; i++) {
				ITeamAllocation savedAllocation = getAllocation(savedAllocations, fUpdatedAllocations[i]);
				updateFieldValues(fUpdatedAllocations[i], savedAllocation);
			}
		}
		if (fNewAllocations != null) {
			for (int i = 0; i < fNewAllocations.length; i++) {
				ITeamAllocation savedAllocation = getAllocation(savedAllocations, fNewAllocations[i]);
				updateFieldValues(fNewAllocations[i], savedAllocation);
			}
		}
		// All four lists become empty arrays, so after a reset the getters return empty arrays
		// rather than null.
		fUpdatedAllocations = JSArrays.<ITeamAllocation>create();
		fNewAllocations = JSArrays.<ITeamAllocation>create();
        fRemovedAllocations = JSArrays.<ITeamAllocation>create();
        fRemovedContributors = JSArrays.<IContributor>create();
	}

	private void updateFieldValues(ITeamAllocation unSavedAllocation, ITeamAllocation savedAllocation) {
		if (savedAllocation != null && unSavedAllocation != null) {
			// The cast expects a TeamAllocation. The DTO is changed in place, so every list
			// holding this allocation sees the saved id.
			TeamAllocationDTO allocationDTO = ((TeamAllocation)unSavedAllocation).getDTO();
			allocationDTO.isNewItem = false;
			allocationDTO.itemId = savedAllocation.getItemId();
			allocationDTO.stateId = savedAllocation.getStateId();
		}
	}

	private ITeamAllocation getAllocation(ITeamAllocation[] teamAllocations, ITeamAllocation teamAllocation) {
		ITeamAllocation savedAllocation = null;
		// Example: an allocation made by createTeamAllocation carries the new-allocation id. It is
		// paired with the saved allocation whose assignment, start day, end day, contributor,
		// process area and timeline all agree. A saved allocation is paired by equal item id. The
		// first match wins, and the result is null if none matches.
		boolean newAllocation = teamAllocation.getItemId().equals(NEW_ALLOCATION_ID) || teamAllocation.isNew(); 
		for (int i = 0; i < teamAllocations.length; i++) {
			if (newAllocation) { // it's new allocation
				if (identicalAllocation(teamAllocations[i], teamAllocation)) {
					savedAllocation = teamAllocations[i];
					break;
				}
			} else {
				if (teamAllocation.getItemId().equals(teamAllocations[i].getItemId())) {
					savedAllocation = teamAllocations[i];
					break;
				}
			}
		}
		return savedAllocation;
	}

	private boolean identicalAllocation(ITeamAllocation first, ITeamAllocation second) {
		// All six checks run without early exit, and any single mismatch makes the result false.
		boolean identicalAllocation = true;
		if (first.getAssignment() != second.getAssignment()) {
			identicalAllocation = false;
		}
		if (!isSameDay(first.getStartDate(), second.getStartDate())) {
			identicalAllocation = false;
		}
		if (!isSameDay(first.getEndDate(), second.getEndDate())) {
			identicalAllocation = false;
		}
		if (!first.getContributor().getItemId().equals(second.getContributor().getItemId())) {
			identicalAllocation = false;
		}
		if (!first.getProcessArea().getItemId().equals(second.getProcessArea().getItemId())) {
			identicalAllocation = false;
		}
		if (!first.getTimeline().getItemId().equals(second.getTimeline().getItemId())) {
			identicalAllocation = false;
		}
		return identicalAllocation;
	}

	private boolean isSameDay(IInstant instance1, IInstant instance2) {
		JSDate date1 = new JSDate(instance1.getTime());
		// When the second instant is null, the first is compared with itself, so the result is
		// true.
		JSDate date2 = new JSDate((instance2 != null ? instance2 : instance1).getTime());
		// Days are compared as medium-length formatted date strings. For example, two instants at
		// 09:00 and 17:00 on one calendar day count as the same day.
		return toLocaleDateString(date1).equals(toLocaleDateString(date2));
	}

	private String toLocaleDateString(JSDate date) {
		Locale.FormatOptions options = new Locale.FormatOptions();
		options.selector = "date";
		options.formatLength = "medium";
		return calendar.format(date, options);
	}

	public IPlanResourceAllocation updateAllocation(ITeamAllocation allocation, long startDate, long endDate, int assignment) {
		TeamAllocation teamAllocation = (TeamAllocation) allocation;
		// Passing -1 for the assignment, start or end leaves that field unchanged.
		teamAllocation.updateAllocation(assignment, startDate, endDate);
		
		// Allocations still carrying the new-allocation id are tracked in fNewAllocations by
		// createTeamAllocation, so only others join fUpdatedAllocations. Removing before pushing
		// keeps one entry per allocation when it is edited again.
		if (!allocation.getItemId().equals(NEW_ALLOCATION_ID)) { // no need to track new created allocations
			if (fUpdatedAllocations == null) {
				fUpdatedAllocations = JSArrays.<ITeamAllocation>create();
			}
			removeFromArray(fUpdatedAllocations, allocation);
			JSArrays.push(fUpdatedAllocations, teamAllocation);
		}
		
		return cloneResourceAllocation(); 
	}

	@SuppressWarnings("unchecked")
	public ITeamAllocation createTeamAllocation(IProcessArea processArea, IContributor contributor, IUIItemHandle<ITimeline> timeline) {
		TeamAllocationDTO allocationDTO = new TeamAllocationDTO();
		// Start and end are both set to the current moment and the assignment to zero, until
		// updateAllocation supplies other values.
		allocationDTO.itemId = NEW_ALLOCATION_ID;
		allocationDTO.assignment = 0;
		allocationDTO.contributor = contributor.getItemId(); 
		allocationDTO.endDate = Stamp.toISOString(new JSDate());
		allocationDTO.isNewItem = true;
		allocationDTO.processArea = processArea.getItemId();
		allocationDTO.startDate = Stamp.toISOString(new JSDate());
		allocationDTO.timeLine = timeline.getItemId();
		
		ITeamAllocation newAllocation =  new TeamAllocation(allocationDTO);  
		if (fNewAllocations == null) {
			fNewAllocations = JSArrays.<ITeamAllocation>create();
		}
		JSArrays.push(fNewAllocations, newAllocation);
		
		// Also listed under its contributor, so it is returned by getTeamAllocations along with
		// the others.
		addTeamAllocation(newAllocation);
		return newAllocation;
	}

	public IPlanResourceAllocation removeAllocation(ITeamAllocation allocation) {
		String key = allocation.getContributor().getItemId();
		ITeamAllocation[] allocations = fTeamAllocations.get(key);
		// Returns null and records nothing when the contributor has no allocation list.
		if (allocations == null) {
			return null;
		}
		if (fRemovedAllocations == null) {
			fRemovedAllocations = JSArrays.<ITeamAllocation>create();
		}
        JSArrays.push(fRemovedAllocations, allocation);
		
        // Removed from the contributor's list and from both the updated and new lists, so it no
        // longer appears as updated or new.
        removeFromArray(allocations, allocation);
		removeFromArray(fUpdatedAllocations, allocation);
		removeFromArray(fNewAllocations, allocation);
		return cloneResourceAllocation();
	}
	
	public IPlanResourceAllocation removeContributor(IContributor contributor) {
		String key = contributor.getItemId();
		
		// Returns null when the contributor has no allocation entry. Only the allocation entry is
		// removed; the contributor's absences and work environment stay in their maps.
		if (!fTeamAllocations.contains(key)) {
			return null;
		}
		fTeamAllocations.remove(contributor.getItemId());
		if (fRemovedContributors == null) {
			fRemovedContributors = JSArrays.<IContributor>create();
		}
        JSArrays.push(fRemovedContributors, contributor);
		
        return cloneResourceAllocation();
	}
	
	
	/**
	 * Removes only the first match, in place via splice, using the same matching rule as
	 * getAllocation. A null or empty array is left alone.
	 */
	private void removeFromArray(ITeamAllocation[] teamAllocations, ITeamAllocation teamAllocation) {
		if (teamAllocations == null || teamAllocations.length == 0) {
			return;
		}
		boolean newAllocation = teamAllocation.getItemId().equals(NEW_ALLOCATION_ID) || teamAllocation.isNew(); 
		for (int i = 0; i < teamAllocations.length; i++) {
			if (newAllocation) { // it's new allocation
				if (identicalAllocation(teamAllocations[i], teamAllocation)) {
					JSArrays.splice(teamAllocations, i, 1);
					return;
				}
			} else {
				if (teamAllocation.getItemId().equals(teamAllocations[i].getItemId())) {
					JSArrays.splice(teamAllocations, i, 1);
					return;
				}
			}
		}
	}
}
