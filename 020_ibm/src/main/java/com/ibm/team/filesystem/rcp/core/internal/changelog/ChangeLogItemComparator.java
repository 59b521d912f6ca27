/*
 * Orders change log entry trees so that siblings appear in a fixed order, first by entry kind and
 * then by a key that depends on the kind. compare ranks entries of different classes with
 * typePriority and otherwise uses a per-kind key such as creation date, name or work item number.
 * sort walks a whole tree from its root and applies this comparator to every child list it
 * reaches, including each change set's separate work item and OSLC link lists. ord ranks the same
 * kinds by their type string instead of by class.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChangeLogItemComparator implements Comparator<ChangeLogEntryDTO> {

    /**
     * Maps an entry type string to a rank from 0 (root) to 7 (versionable); because each test
     * calls equals on the literal, a null or unknown type falls through to the
     * IllegalArgumentException rather than failing on null.
     */
    public static int ord(String type) {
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
        } else if ("clentry_oslc".equals(type)) {
            return 6;
        } else if ("clentry_versionable".equals(type)) {
            return 7;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Ranks an entry by runtime class, testing instanceof in this order, so an instance of a
     * subclass takes the rank of the first type it matches; any other class throws
     * IllegalArgumentException.
     */
    private static int typePriority(ChangeLogEntryDTO item) {
        if (item instanceof ChangeLogRootEntryDTO)
            return 0;
        else if (item instanceof ChangeLogDirectionEntryDTO)
            return 1;
        else if (item instanceof ChangeLogComponentEntryDTO)
            return 2;
        else if (item instanceof ChangeLogBaselineEntryDTO)
            return 3;
        else if (item instanceof ChangeLogWorkItemEntryDTO)
            return 4;
        else if (item instanceof ChangeLogOslcLinkEntryDTO)
            return 5;
        else if (item instanceof ChangeLogChangeSetEntryDTO)
            return 6;
        else if (item instanceof ChangeLogVersionableEntryDTO)
            return 7;
        throw new IllegalArgumentException();
    }

    /**
     * Sorts the tree in place without recursion, treating queue as a stack by always removing its
     * last element. Each list is copied, cleared, sorted and refilled, so every DTO keeps its own
     * list object instead of being given a new one.
     */
    public static void sort(ChangeLogRootEntryDTO entry) {
        ArrayList<ChangeLogEntryDTO> queue = new ArrayList<ChangeLogEntryDTO>();
        queue.add(entry);
        Comparator<ChangeLogEntryDTO> comparator = new ChangeLogItemComparator();
        while (!queue.isEmpty()) {
            ChangeLogEntryDTO item = queue.remove(queue.size() - 1);
            // Children are queued before their list is reordered; sorting only moves the same
            // objects around, so the order in which nodes are processed does not change the
            // result.
            queue.addAll(item.getChildEntries());
            if (item instanceof ChangeLogChangeSetEntryDTO) {
                ChangeLogChangeSetEntryDTO csDto = (ChangeLogChangeSetEntryDTO) item;
                // Work items and OSLC links are queued so that their own children get sorted too,
                // and these two lists are sorted even when they hold a single entry.
                queue.addAll(csDto.getWorkItems());
                ArrayList<ChangeLogEntryDTO> workItems = new ArrayList<ChangeLogEntryDTO>(csDto.getWorkItems());
                csDto.getWorkItems().clear();
                Collections.sort(workItems, comparator);
                csDto.getWorkItems().addAll(workItems);

                queue.addAll(csDto.getOslcLinks());
                ArrayList<ChangeLogEntryDTO> changeRequests = new ArrayList<ChangeLogEntryDTO>(csDto.getOslcLinks());
                csDto.getOslcLinks().clear();
                Collections.sort(changeRequests, comparator);
                csDto.getOslcLinks().addAll(changeRequests);
            }
            // A child list with zero or one entry is already in order, so the copy and sort are
            // skipped.
            if (item.getChildEntries().size() <= 1)
                continue;
            ArrayList<ChangeLogEntryDTO> entries = new ArrayList<ChangeLogEntryDTO>(item.getChildEntries());
            item.getChildEntries().clear();
            Collections.sort(entries, comparator);
            item.getChildEntries().addAll(entries);
        }
    }

    @Override
    public int compare(ChangeLogEntryDTO o1, ChangeLogEntryDTO o2) {
        // Entries of different classes are ordered by the difference of their ranks; for example,
        // a direction (1) against a baseline (3) gives -2, so the direction comes first. Entries
        // of the same class fall through to the kind-specific key below.
        if (!o1.getClass().equals(o2.getClass()))
            return typePriority(o1) - typePriority(o2);

        if (o1 instanceof ChangeLogRootEntryDTO) {
            return o1.getItemId().compareTo(o2.getItemId());
        } else if (o1 instanceof ChangeLogDirectionEntryDTO) {
            ChangeLogDirectionEntryDTO dir1 = ((ChangeLogDirectionEntryDTO) o1);
            ChangeLogDirectionEntryDTO dir2 = (ChangeLogDirectionEntryDTO) o2;
            // Negating the natural comparison reverses it, so the greater flow direction sorts
            // first.
            return dir1.getFlowDirection().compareTo(dir2.getFlowDirection()) * -1;
        } else if (o1 instanceof ChangeLogComponentEntryDTO) {
            ChangeLogComponentEntryDTO c1 = (ChangeLogComponentEntryDTO) o1;
            ChangeLogComponentEntryDTO c2 = (ChangeLogComponentEntryDTO) o2;
            // A removed component sorts before any entry that is not a removal, and an added
            // component sorts after any entry that is not an addition. For example, remove against
            // add gives -1, add against a plain entry gives 1, and two additions fall back to name
            // order.
            if ("removeComponent".equals(c1.getEntryType()) && !"removeComponent".equals(c2.getEntryType())) {
                return -1;
            }
            if ("addComponent".equals(c1.getEntryType()) && !"addComponent".equals(c2.getEntryType())) {
                return 1;
            }
            return c1.getEntryName().compareTo(c2.getEntryName());
        } else if (o1 instanceof ChangeLogBaselineEntryDTO) {
            if (o2 instanceof ChangeLogBaselineEntryDTO) {
                ChangeLogBaselineEntryDTO b1 = (ChangeLogBaselineEntryDTO) o1;
                ChangeLogBaselineEntryDTO b2 = (ChangeLogBaselineEntryDTO) o2;
                // Baselines, like change sets below, sort by creation timestamp in ascending
                // order, so the oldest comes first.
                return creationDateCompareTo(b1.getCreationDate(), b2.getCreationDate());
            }
            throw new IllegalArgumentException();
        } else if (o1 instanceof ChangeLogChangeSetEntryDTO) {
            if (o2 instanceof ChangeLogChangeSetEntryDTO) {
                ChangeLogChangeSetEntryDTO c1 = (ChangeLogChangeSetEntryDTO) o1;
                ChangeLogChangeSetEntryDTO c2 = (ChangeLogChangeSetEntryDTO) o2;
                return creationDateCompareTo(c1.getCreationDate(), c2.getCreationDate());
            }
            throw new IllegalArgumentException();
        } else if (o1 instanceof ChangeLogVersionableEntryDTO) {
            if (o2 instanceof ChangeLogVersionableEntryDTO) {

                // Versionables sort by name ignoring case, so "a.txt" comes before "B.txt".
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getEntryName(), o2.getEntryName());

            }
            throw new IllegalArgumentException();
        } else if (o1 instanceof ChangeLogWorkItemEntryDTO) {
            if (o2 instanceof ChangeLogWorkItemEntryDTO) {
                ChangeLogWorkItemEntryDTO w1 = (ChangeLogWorkItemEntryDTO) o1;
                ChangeLogWorkItemEntryDTO w2 = (ChangeLogWorkItemEntryDTO) o2;
                // Work items sort in ascending number order; for example, 12 against 40 gives -28,
                // and the long difference is narrowed to int.
                return (int) (w1.getWorkItemNumber() - w2.getWorkItemNumber());
            }
            throw new IllegalArgumentException();
        } else if (o1 instanceof ChangeLogOslcLinkEntryDTO) {
            if (o2 instanceof ChangeLogOslcLinkEntryDTO) {
                ChangeLogOslcLinkEntryDTO w1 = (ChangeLogOslcLinkEntryDTO) o1;
                ChangeLogOslcLinkEntryDTO w2 = (ChangeLogOslcLinkEntryDTO) o2;
                // OSLC links sort by entry name, and here case does matter.
                return w1.getEntryName().compareTo(w2.getEntryName());
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Compares with relational operators instead of subtraction and returns only -1, 0 or 1; for
     * example, 1000 against 2000 gives -1.
     */
    private int creationDateCompareTo(long creationDate1, long creationDate2) {
        if (creationDate1 > creationDate2) {
            return 1;
        } else if (creationDate1 < creationDate2) {
            return -1;
        } else {
            return 0;
        }
    }
}
