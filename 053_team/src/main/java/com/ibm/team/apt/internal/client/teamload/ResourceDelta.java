package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollection;

/**
 * Light-weight class for data changes to a team load item (team member).
 * 
 * This class delivers only accessor methods to hold the new state of the team members.
 * No processing of the resource, e.g. absences or status change, is done here.
 */
public class ResourceDelta {
	/**
	 * Holds the target state, not a difference. LoadItem.deltaApply(ResourceDelta) overwrites the
	 * item's values with it.
	 */
	private ItemCollection<IContributorAbsence> newAbsences;
	private long newWorkTimeLeft;
	private boolean newUsesDefaultWorkLocation;
	private boolean newUsesDefaultWorkAssignment;

	/**
	 * Private constructor; instances are created by {@link #newResourceInformation(LoadItem)}.
	 * 
	 * @param newAbsences
	 * @param newWorkTimeLeft
	 * @param newUsesDefaultWorkAssignment
	 * @param newUsesDefaultWorkLocation
	 */
	private ResourceDelta(ItemCollection<IContributorAbsence> newAbsences, long newWorkTimeLeft, boolean newUsesDefaultWorkAssignment, boolean newUsesDefaultWorkLocation) {
		this.newAbsences = newAbsences;
		this.newWorkTimeLeft = newWorkTimeLeft;
		// The constructor takes work assignment before work location, the reverse of the field
		// order, so callers must pass them in that order.
		this.newUsesDefaultWorkLocation = newUsesDefaultWorkLocation;
		this.newUsesDefaultWorkAssignment = newUsesDefaultWorkAssignment;
	}
	
	/**
	 * Returns the stored collection itself. It was built as a new list from the item's absences,
	 * so later changes to the item's absences do not affect it.
	 */
	public ItemCollection<IContributorAbsence> getNewAbsences() {
		return newAbsences;
	}
	
	public long getNewWorkTimeLeft() {
		return newWorkTimeLeft;
	}

	public boolean getNewUsesDefaultWorkLocation() {
		return newUsesDefaultWorkLocation;
	}

	public boolean getNewUsesDefaultWorkAssignment() {
		return newUsesDefaultWorkAssignment;
	}

	/**
	 * Facilitates the creation of a new team member data delta. 
	 * Data from models is collected to mirror the internal resource data which must NOT be
	 * disclosed to a client.
	 * 
	 * @param newLoadItem The new values are collected from this team member.  
	 * @return A new team member delta containing resource data
	 */
	public static ResourceDelta newResourceInformation(LoadItem newLoadItem) {
		// The absences are copied into a new collection.
		return new ResourceDelta(
				new ItemArrayList<IContributorAbsence>(newLoadItem.getAbsences()),
				newLoadItem.getWorkTimeLeft(),
				newLoadItem.usesDefaultWorkAssignment(),
				newLoadItem.usesDefaultWorkLocation());
	}
}
