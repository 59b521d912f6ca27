package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;

/**
 * Represents the planning data of a single team member.
 */
public class LoadItem extends AbstractLoadItem {
	
	/**
	 * Enable internal tracing (open 'Error Log' after trace).
	 */
	final static boolean TRACE = Boolean.parseBoolean(Platform.getDebugOption("com.ibm.team.apt.client/traceLoadItems")); //$NON-NLS-1$
	
	/**
	 * Set once and checked non-null in the constructor. It is the only field that never changes.
	 */
	private final LoadInformation fLoadInformation;

	/** Team member, same ID as assigned work items */
	protected IContributor fContributor;

	/** Absences of team member */
	protected ItemCollection<IContributorAbsence> fAbsences;
	
	/** Minutes left to work in iteration by team member (total time less holidays) */
	protected long fWorkTimeLeft;
	
	/** Sum of all time estimates, in minutes */
	protected long fSumOfEstimates;
	
	/** team member uses default work location
	 * If <code>false</code> then team member uses local work location (if he has set one). */
	protected boolean fUsesDefaultWorkLocation;
	
	/** team member uses default work assignment
	 * If <code>false</code> then team member uses local work assignment (if he has set one). */
	protected boolean fUsesDefaultWorkAssignment;
	
	/** Lowest assigned work item */
	protected int fMinAssignment;
	
	/** Highest assigned work item */
	protected int fMaxAssignment;

	/** Unresolved work items */
	protected Set<UUID> fOpenItems;

	/** Work items with valid estimation */
	protected Set<UUID> fEstimatedItems;

	/** Work items with resolution */
	protected Set<UUID> fClosedItems;

	/** Constant used for minimum and maximum work assignment that no work items are assigned */
	public final static int ASSIGNMENT_NOT_FOUND = -1;
	
	/**
	 * Only loadInformation and contributor are checked for null. The sets and absences are stored
	 * as given, not copied, so deltaApply changes the caller's collections too.
	 */
	public LoadItem(LoadInformation loadInformation, IContributor contributor,
			ItemCollection<IContributorAbsence> absences, long workTimeLeft,
			int minAssignment, int maxAssignment, boolean defaultAssignment,
			boolean defaultWorkLocation, long sumOfEstimates, Set<UUID> openItems,
			Set<UUID> estiamtedItems, Set<UUID> closedItems) {
		Assert.isNotNull(loadInformation);
		Assert.isNotNull(contributor);
		fLoadInformation = loadInformation;
		fContributor = contributor;
		fAbsences = absences;
		fWorkTimeLeft = workTimeLeft;
		// ASSIGNMENT_NOT_FOUND (-1) is stored as 0, so a member with no assignments shows "0". If
		// only min is -1 and max is 3, the range shows "0 - 3".
		fMinAssignment = minAssignment == ASSIGNMENT_NOT_FOUND ? 0 : minAssignment;
		fMaxAssignment = maxAssignment == ASSIGNMENT_NOT_FOUND ? 0 : maxAssignment;
		fUsesDefaultWorkAssignment = defaultAssignment;
		fUsesDefaultWorkLocation = defaultWorkLocation;
		fSumOfEstimates = sumOfEstimates;
		fOpenItems = openItems;
		fEstimatedItems = estiamtedItems;
		fClosedItems = closedItems;
	}

	public final IContributor getContributor() {
		return fContributor;
	}
	
	public final LoadInformation getLoadInformation() {
		return fLoadInformation;
	}

	/**
	 * Returns the absences of the team member.
	 * 
	 * @return Unmodifiable collection of absences.
	 */
	public Collection<IContributorAbsence> getAbsences() {
		// return unmodifiable collections as a client does not expect changes 
		return Collections.unmodifiableCollection(fAbsences.toCollection());
	}
	
	/**
	 * Returns the number of open work items.
	 * 
	 * @return Number of open items.
	 */
	@Override
	public long getNumberOfOpenItems() {
		return fOpenItems.size();
	}
	
	/**
	 * This is a read-only view of the live set, so later deltaApply calls show through it.
	 */
	public Set<UUID> getOpenItems() {
		return Collections.unmodifiableSet(fOpenItems);
	}
	
	/**
	 * Returns the number of estimated items.
	 * 
	 * @return Number of estimated items.
	 */
	@Override
	public long getNumberOfEstimatedItems() {
		return fEstimatedItems.size();
	}

	public Set<UUID> getEstimatedItems() {
		return Collections.unmodifiableSet(fEstimatedItems);
	}

	/**
	 * Returns the number of closed items.
	 * 
	 * @return Number of closed items.
	 */
	@Override
	public long getNumberOfClosedItems() {
		return fClosedItems.size();
	}
	
	public Set<UUID> getClosedItems() {
		return Collections.unmodifiableSet(fClosedItems);
	}
	
	/**
	 * Returns the work time of this itetration available to the
	 * team member.
	 * 
	 * @return Work time in minutes.
	 */
	@Override
	public long getWorkTimeLeft() {
		return fWorkTimeLeft;
	}
	
	/**
	 * Return the range of work assignments of this team member.
	 * If the team member has not been assigned with a work item returns "0".
	 * If the range is just one work assignment, returns just one number.
	 * Example: "1 - 3" returned for range from 1 to 3
	 * 
	 * @return A range or a single integer
	 */
	public String getAssignmentRange() {
		String assignmentRange= ""; //$NON-NLS-1$
		// Equal bounds give one number, e.g. 2 and 2 give "2". Otherwise the text is "min - max",
		// e.g. "1 - 3".
		if (fMinAssignment == fMaxAssignment) {
			assignmentRange += fMinAssignment;
		} else {
			assignmentRange += fMinAssignment + " - " + fMaxAssignment; //$NON-NLS-1$
		}
		return assignmentRange;
	}
	
	/**
	 * Returns the sum of all time estimates of this member's work.
	 * 
	 * @return Sum of all estimates in minutes.
	 */
	@Override
	public long getSumOfEstimates() {
		return fSumOfEstimates;
	}
	
	/**
	 * Returns <code>true</code> if this member uses the default planning affinity.
	 * 
	 * Otherwise, returns <code>false</code> if this member uses local planning affinity.
	 * 
	 * @return default work location
	 */
	public boolean usesDefaultWorkLocation() {
		return fUsesDefaultWorkLocation;
	}
	
	/**
	 * Returns <code>true</code> if this member uses the default work assignment.
	 * 
	 * Otherwise, returns <code>false</code> if this member uses local work assignment.
	 * 
	 * @return default work assignment
	 */
	public boolean usesDefaultWorkAssignment() {
		return fUsesDefaultWorkAssignment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		// Equality depends only on the contributor's item id, so items for the same member from
		// different LoadInformation instances are equal. hashCode must stay consistent with this.
		if (o == null)
			return false;
		if(o == this)
			return true;
		if (!(o instanceof LoadItem)) 
			return false;
		LoadItem other = (LoadItem) o;
		return fContributor.sameItemId(other.fContributor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return fContributor.hashCode();
	}

	/**
	 * Applies the specified delta to the receiver.
	 * This is a one-way apply as receiver already contains all relevant information.
	 * 
	 * @param delta Delta information
	 */
	/* package */ void deltaApply(ResourceDelta delta) {
		// as the delta contains the destination state this is an easy undo operation
		fAbsences.clear();
		// Clearing and refilling replaces the absences with the delta's target state. The delta
		// holds its own collection, so the two never share elements.
		fAbsences.addAll(delta.getNewAbsences());
		// These are absolute values, so applying the same delta twice leaves the same state.
		fWorkTimeLeft = delta.getNewWorkTimeLeft();
		fUsesDefaultWorkAssignment = delta.getNewUsesDefaultWorkAssignment();
		fUsesDefaultWorkLocation = delta.getNewUsesDefaultWorkLocation();
	}
	
	/**
	 * Applies the specific delta for a single load item to the receiver.
	 * The delta is applied as is (no initialize state as value). So to
	 * undo the apply, the delta must be complemented before application.
	 * 
	 * @param delta Data delta.
	 * @param complement Apply delta as complement. 
	 */
	/* package */ void deltaApply(TeamLoadDelta delta, boolean complement) {
		{ 
			// Complement subtracts exactly what a plain apply adds. If the sum was clamped to 0 in
			// between, the complement does not restore the earlier value.
			long deltaSumOfEstimates = delta.deltaSumOfEstimates();
			if (!complement) 
				fSumOfEstimates += deltaSumOfEstimates;
			else
				fSumOfEstimates -= deltaSumOfEstimates;
		}
		// With complement, ADD and REMOVE swap roles. Set add and remove are not exact inverses
		// when an id was already present or absent.
		for (UUID uuid : delta.deltaEstimated(TeamLoadDelta.Mode.ADD)) {
			if (!complement)
				fEstimatedItems.add(uuid);
			else
				fEstimatedItems.remove(uuid);
		}
		for (UUID uuid : delta.deltaEstimated(TeamLoadDelta.Mode.REMOVE)) {
			if (!complement)
				fEstimatedItems.remove(uuid);
			else
				fEstimatedItems.add(uuid);
		}
		for (UUID uuid : delta.deltaOpen(TeamLoadDelta.Mode.ADD)) {
			if (!complement)
				fOpenItems.add(uuid);
			else
				fOpenItems.remove(uuid);
		}
		for (UUID uuid : delta.deltaOpen(TeamLoadDelta.Mode.REMOVE)) {
			if (!complement)
				fOpenItems.remove(uuid);
			else
				fOpenItems.add(uuid);
		}
		for (UUID uuid : delta.deltaClosed(TeamLoadDelta.Mode.ADD)) {
			if (!complement)
				fClosedItems.add(uuid);
			else
				fClosedItems.remove(uuid);
		}
		for (UUID uuid : delta.deltaClosed(TeamLoadDelta.Mode.REMOVE)) {
			if (!complement)
				fClosedItems.remove(uuid);
			else
				fClosedItems.add(uuid);
		}
		// Runs after every change so the invariants hold on the final state, not on intermediate
		// ones.
		bug46407(this);
	}

	/**
	 * Defensive attempt to prevent illegal state.
	 * Negative sum of estimates can cause NaN in various places.
	 * Inconsistent sets cause lazy evaluation to fail.
	 *  
	 * @param item Load item to correct
	 */
	private static void bug46407(LoadItem item) {
		// Index 0 records the sum clamp, 1 the estimated/open fix, and 2 the closed/open fix.
		boolean[] changes = new boolean[3];
		if (item.fSumOfEstimates < 0) {
			changes[0] = true;
			item.fSumOfEstimates = 0;
		}
		// Estimated items must be a subset of open items, and closed items must be disjoint from
		// open ones. retainAll and removeAll return true only if they changed the set.
		changes[1] = item.fEstimatedItems.retainAll(item.fOpenItems);
		changes[2] = item.fClosedItems.removeAll(item.fOpenItems);
		// The corrections are always made. TRACE controls only the logging, and each new Exception
		// records the caller's stack.
		if (TRACE) {
			if (changes[0])
				PlanningClientPlugin.log("LoadItem: Fixed illegal sum of estimate", new Exception()); //$NON-NLS-1$
			if (changes[1])
				PlanningClientPlugin.log("LoadItem: Fixed illegal estimated/open relation", new Exception()); //$NON-NLS-1$
			if (changes[2])
				PlanningClientPlugin.log("LoadItem: Fixed illegal open/closed relation", new Exception()); //$NON-NLS-1$
		}
	}
}
