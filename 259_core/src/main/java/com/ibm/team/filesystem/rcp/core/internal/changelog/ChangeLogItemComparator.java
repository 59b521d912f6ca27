/*
 * Orders a change-log tree in place so that siblings appear in a fixed sequence. sort walks the
 * tree from the root, replacing each entry's child list, and each change set's work-item list,
 * with a copy sorted by compare. compare ranks entries of different classes by typePriority and
 * entries of the same class by a key specific to that class. ord gives a separate rank for each
 * entry-type string and is not used by the sorting itself.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChangeLogItemComparator implements Comparator<ChangeLogEntryDTO> {

	/**
	 * Maps an entry-type string to a rank from 0 to 6, with change set at 4 and work item at 5;
	 * any other string, null included, throws IllegalArgumentException.
	 */
	public static int ord(String type)
	{
		if ("clentry_root".equals(type)) {
			return 0;
		} else if ("clentry_direction".equals(type)) {
			return 1;
		} else if ("clentry_component".equals(type)) {
			return 2;
		} else if ("clentry_baseline".equals(type)) {
			return 3;
		} else if ("clentry_changeset".equals(type)) {
			return 4;
		} else if ("clentry_workitem".equals(type)) {
			return 5;
		} else if ("clentry_versionable".equals(type)) {
			return 6;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Ranks an entry by its runtime class as root 0, direction 1, component 2, baseline 3, work
	 * item 4, change set 5 and versionable 6, so among siblings a work item sorts ahead of a
	 * change set. An entry of any other class throws IllegalArgumentException.
	 */
	private static int typePriority(ChangeLogEntryDTO item) {
		if (item instanceof ChangeLogRootEntryDTO) {
			return 0;
		} else if (item instanceof ChangeLogDirectionEntryDTO) {
			return 1;
		} else if (item instanceof ChangeLogComponentEntryDTO) {
			return 2;
		} else if (item instanceof ChangeLogBaselineEntryDTO) {
			return 3;
		} else if (item instanceof ChangeLogWorkItemEntryDTO) {
			return 4;
		} else if (item instanceof ChangeLogChangeSetEntryDTO) {
			return 5;
		} else if (item instanceof ChangeLogVersionableEntryDTO) {
			return 6;
		} else {
			throw new IllegalArgumentException();
		}	
	}
	/**
	 * Mutates the given tree and returns nothing; every entry reachable through child entries or
	 * change-set work items gets its lists sorted exactly once.
	 */
	public static void sort(ChangeLogRootEntryDTO entry) {
		ArrayList<ChangeLogEntryDTO> queue = new ArrayList<ChangeLogEntryDTO>();
		queue.add(entry);
		Comparator<ChangeLogEntryDTO> comparator = new ChangeLogItemComparator();
		while(!queue.isEmpty()) {
			// Taking from the end makes the list a stack, so the walk is depth-first; the visiting
			// order does not change the result because each list is sorted on its own.
			ChangeLogEntryDTO item = queue.remove(queue.size()-1);
			queue.addAll(item.getChildEntries ());
			if (item instanceof ChangeLogChangeSetEntryDTO) {
				ChangeLogChangeSetEntryDTO csDto = (ChangeLogChangeSetEntryDTO) item;
				// Work items of a change set are pushed as well, so their own child lists are
				// sorted in later iterations.
				queue.addAll(csDto.getWorkItems ());
				// sort the work items in the change set dto
				ArrayList<ChangeLogEntryDTO> wis =
						new ArrayList<ChangeLogEntryDTO>(csDto.getWorkItems ());
				// The sorted copy is written back by clearing the list the getter returned and
				// refilling it, rather than by assigning a new list.
				csDto.getWorkItems ().clear();
				Collections.sort(wis, comparator);
				csDto.getWorkItems ().addAll(wis);
			}

			if (item.getChildEntries ().size() <= 1) {
				// no need to sort if we have zero or one items
				continue;
			}
			ArrayList<ChangeLogEntryDTO> entries =
					new ArrayList<ChangeLogEntryDTO>(item.getChildEntries ());
			item.getChildEntries ().clear();
			Collections.sort(entries, comparator);
			item.getChildEntries ().addAll(entries);
		}
	}

	/**
	 * Entries of the same exact class are compared by a per-type key; a class with no branch below
	 * throws IllegalArgumentException.
	 */
	public int compare(ChangeLogEntryDTO o1, ChangeLogEntryDTO o2) {
		// entries of different types are ordered by type priority
		if (!o1.getClass().equals(o2.getClass())) {
			// Priorities lie in 0..6, so the difference lies in -6..6; for example, a component
			// (2) against a baseline (3) gives -1.
			return typePriority(o1) - typePriority(o2);
		}

		// both objects are of the same type; compare within that type.
		if (o1 instanceof ChangeLogRootEntryDTO) {
			
			return o1.getItemId().compareTo(o2.getItemId());

		} else if (o1 instanceof ChangeLogDirectionEntryDTO) {

			ChangeLogDirectionEntryDTO dir1 = (ChangeLogDirectionEntryDTO) o1;
			ChangeLogDirectionEntryDTO dir2 = (ChangeLogDirectionEntryDTO) o2;
			// reversed order puts outgoing before incoming
			return dir1.getFlowDirection().compareTo(dir2.getFlowDirection()) * -1;

		} else if (o1 instanceof ChangeLogComponentEntryDTO) {

			ChangeLogComponentEntryDTO c1 = (ChangeLogComponentEntryDTO) o1;
			ChangeLogComponentEntryDTO c2 = (ChangeLogComponentEntryDTO) o2;
			// Removed components come first and added components come last; when neither rule
			// decides, for example when both entries are removals, the entry names decide.
			if ("removeComponent".equals(c1.getEntryType())
					&& !"removeComponent".equals(c2.getEntryType())) {
				return -1;
			}
			if ("addComponent".equals(c1.getEntryType())
					&& !"addComponent".equals(c2.getEntryType())) {
				return 1;
			}
			return  c1.getEntryName().compareTo(c2.getEntryName());

		} else if (o1 instanceof ChangeLogBaselineEntryDTO) {

			if (o2 instanceof ChangeLogBaselineEntryDTO) {
				ChangeLogBaselineEntryDTO b1 = (ChangeLogBaselineEntryDTO) o1;
				ChangeLogBaselineEntryDTO b2 = (ChangeLogBaselineEntryDTO) o2;

				// Baselines are ordered by creation date, earliest first.
				return b1.getCreationDate().compareTo(b2.getCreationDate());
			}
			throw new IllegalArgumentException();

		} else if (o1 instanceof ChangeLogChangeSetEntryDTO) {

			if (o2 instanceof ChangeLogChangeSetEntryDTO) {
				ChangeLogChangeSetEntryDTO c1 = (ChangeLogChangeSetEntryDTO) o1;
				ChangeLogChangeSetEntryDTO c2 = (ChangeLogChangeSetEntryDTO) o2;

				// Change sets are likewise ordered by creation date, earliest first.
				return c1.getCreationDate().compareTo(c2.getCreationDate());
			}
			throw new IllegalArgumentException();

		} else if (o1 instanceof ChangeLogVersionableEntryDTO) {

			if (o2 instanceof ChangeLogVersionableEntryDTO) {
				// Versionables are ordered by name, ignoring case, so "a.txt" and "A.txt" compare
				// equal.
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getEntryName(), o2.getEntryName());
			}
			throw new IllegalArgumentException();

		} else if (o1 instanceof ChangeLogWorkItemEntryDTO) {

			if (o2 instanceof ChangeLogWorkItemEntryDTO) {
				ChangeLogWorkItemEntryDTO w1 = (ChangeLogWorkItemEntryDTO) o1;
				ChangeLogWorkItemEntryDTO w2 = (ChangeLogWorkItemEntryDTO) o2;

				// The work-item numbers are subtracted and cast to int; for example, 12 against 30
				// gives -18, so lower numbers come first.
				return (int) (w1.getWorkItemNumber() - w2.getWorkItemNumber());
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}
}
