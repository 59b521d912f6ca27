/*
 * Merges several load items into one view. The first item supplies the load information,
 * contributor, absences and default-work-location flag, while the assignment bounds and
 * default-assignment flag are combined across all items. The getters for item sets take the union
 * of the UUIDs from every member, estimate sums are added together, and work time left is the
 * smallest positive member value.
 */
package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompositeLoadItem extends LoadItem {

	/**
	 * Holds the first item followed by the varargs items in order; each aggregating getter walks
	 * this list.
	 */
	private List<LoadItem> fLoadItems;

	public CompositeLoadItem(LoadItem loadItem, LoadItem ... loadItems) {
		super(loadItem.getLoadInformation(), loadItem.getContributor(), new ItemArrayList(loadItem.getAbsences()), loadItem.getWorkTimeLeft(), minAssignment(loadItem, loadItems),
				maxAssignment(loadItem, loadItems), defaultAssignment(loadItem, loadItems), loadItem.usesDefaultWorkLocation(), -1L, null, null, null);

		fLoadItems = new ArrayList<LoadItem>(1 + loadItems.length);
		fLoadItems.add(loadItem);
		fLoadItems.addAll(Arrays.asList(loadItems));
	}

	/**
	 * Takes the largest fMaxAssignment of all items, capped at 100; e.g. 80 and 120 give 100.
	 */
	private static int maxAssignment(LoadItem loadItem, LoadItem... loadItems) {
		int maxAssignment = loadItem.fMaxAssignment;
		for (LoadItem item : loadItems) {
			if (item.fMaxAssignment > maxAssignment) {
				maxAssignment = item.fMaxAssignment;
			}
		}
		return Math.min(100, maxAssignment);
	}
	
	/**
	 * Takes the smallest fMinAssignment, also capped at 100; e.g. 30 and 50 give 30.
	 */
	private static int minAssignment(LoadItem loadItem, LoadItem... loadItems) {
		int minAssignment = loadItem.fMinAssignment;
		for (LoadItem item : loadItems) {
			if (item.fMinAssignment < minAssignment) {
				minAssignment = item.fMinAssignment;
			}
		}
		return Math.min(100, minAssignment);
	}

	/**
	 * True only when every item uses the default work assignment.
	 */
	private static boolean defaultAssignment(LoadItem loadItem, LoadItem... loadItems) {
		boolean result = loadItem.usesDefaultWorkAssignment();
		for (LoadItem item : loadItems) {
			result &= item.usesDefaultWorkAssignment();
		}
		return result;
	}

	@Override
	public Set<UUID> getOpenItems() {
		// The HashSet keeps a UUID once even when several members report it.
		Set<UUID> result = new HashSet<UUID>();
		for (LoadItem loadItem : fLoadItems) {
			result.addAll(loadItem.getOpenItems());
		}
		return result;
	}
	
	@Override
	public Set<UUID> getEstimatedItems() {
		Set<UUID> result = new HashSet<UUID>();
		for (LoadItem loadItem : fLoadItems) {
			result.addAll(loadItem.getEstimatedItems());
		}
		return result;
	}

	@Override
	public Set<UUID> getClosedItems() {
		Set<UUID> result = new HashSet<UUID>();
		for (LoadItem loadItem : fLoadItems) {
			result.addAll(loadItem.getClosedItems());
		}
		return result;
	}

	@Override
	public long getSumOfEstimates() {
		long result = 0L;
		for (LoadItem loadItem : fLoadItems) {
			result += loadItem.getSumOfEstimates();
		}
		return result;
	}

	@Override
	public long getWorkTimeLeft() {
		// WTL is either the minimum size of available WTL or 0
		long result = -1L;
		for (LoadItem loadItem : fLoadItems) {
			long workTimeLeft = loadItem.getWorkTimeLeft();
			if (workTimeLeft > 0) {
				// -1 means no positive value has been seen yet; e.g. members with 0, 40 and 25
				// give 25, and members with no positive value give 0.
				if (result == -1 || workTimeLeft < result) {
					result = workTimeLeft;
				}
			}
		}
		return Math.max(0L, result);
	}
}
