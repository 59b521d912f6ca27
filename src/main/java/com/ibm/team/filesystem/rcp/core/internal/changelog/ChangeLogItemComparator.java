/*
 * Sorts a change log tree of entry DTOs for display. The comparator first ranks entries of
 * different classes by a fixed type priority. Within one class it orders them by a key chosen for
 * that class: item id, reversed flow direction, component add or remove status and then name,
 * creation date, work item number, link name, or case-insensitive name. `sort` walks the tree from
 * the root and replaces each node's child list, and each change set's work item and link lists,
 * with a sorted copy.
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
      * Maps an entry type string to a rank from 0 to 7. Here change sets rank before work items
      * and links, whereas `typePriority` puts them after. Any other string, null included, fails
      * every equals check and throws IllegalArgumentException.
      */
     public static int ord(String entryType) {
          if ("clentry_root".equals(entryType)) {
               return 0;
          }

          if ("clentry_direction".equals(entryType)) {
               return 1;
          }

          if ("clentry_component".equals(entryType)) {
               return 2;
          }

          if ("clentry_baseline".equals(entryType)) {
               return 3;
          }

          if ("clentry_changeset".equals(entryType)) {
               return 4;
          }

          if ("clentry_workitem".equals(entryType)) {
               return 5;
          }

          if ("clentry_oslc".equals(entryType)) {
               return 6;
          }

          if ("clentry_versionable".equals(entryType)) {
               return 7;
          }

          throw new IllegalArgumentException();
     }

     /**
      * Ranks an entry by its runtime class. The instanceof checks run in order, so a subclass of
      * an earlier-checked class takes that earlier rank. A class outside these eight throws
      * IllegalArgumentException.
      */
     private static int typePriority(ChangeLogEntryDTO item) {
          if (item instanceof ChangeLogRootEntryDTO) {
               return 0;
          }

          if (item instanceof ChangeLogDirectionEntryDTO) {
               return 1;
          }

          if (item instanceof ChangeLogComponentEntryDTO) {
               return 2;
          }

          if (item instanceof ChangeLogBaselineEntryDTO) {
               return 3;
          }

          if (item instanceof ChangeLogWorkItemEntryDTO) {
               return 4;
          }

          if (item instanceof ChangeLogOslcLinkEntryDTO) {
               return 5;
          }

          if (item instanceof ChangeLogChangeSetEntryDTO) {
               return 6;
          }

          if (item instanceof ChangeLogVersionableEntryDTO) {
               return 7;
          }

          throw new IllegalArgumentException();
     }

     /**
      * Uses one comparator instance for every list in the tree, and every entry reachable through
      * child entries, work items or links gets its own lists sorted.
      */
     public static void sort(ChangeLogRootEntryDTO entry) {
          ArrayList<ChangeLogEntryDTO> queue = new ArrayList<ChangeLogEntryDTO>();
          queue.add(entry);
          Comparator<ChangeLogEntryDTO> comparator = new ChangeLogItemComparator();
          while (!queue.isEmpty()) {
               // Taking from the end makes the list act as a stack, so the walk is depth-first.
               // The visiting order does not change the result, because each node's lists are
               // sorted independently of the others.
               ChangeLogEntryDTO item = queue.remove(queue.size() - 1);
               // Children are queued before their parent's list is reordered; sorting changes only
               // their order, not which entries are in the list.
               queue.addAll(item.getChildEntries());
               if (item instanceof ChangeLogChangeSetEntryDTO) {
                    ChangeLogChangeSetEntryDTO csDto = (ChangeLogChangeSetEntryDTO) item;
                    // Work items and links are queued as well, so any child entries they hold are
                    // sorted too.
                    queue.addAll(csDto.getWorkItems());
                    ArrayList<ChangeLogWorkItemEntryDTO> workItems = new ArrayList<ChangeLogWorkItemEntryDTO>(csDto.getWorkItems());
                    // Clearing and refilling keeps the same list object inside the DTO while
                    // putting the sorted order into it.
                    csDto.getWorkItems().clear();
                    Collections.sort(workItems, comparator);
                    csDto.getWorkItems().addAll(workItems);

                    queue.addAll(csDto.getOslcLinks());
                    ArrayList<ChangeLogOslcLinkEntryDTO> changeRequests = new ArrayList<ChangeLogOslcLinkEntryDTO>(csDto.getOslcLinks());
                    csDto.getOslcLinks().clear();
                    Collections.sort(changeRequests, comparator);
                    csDto.getOslcLinks().addAll(changeRequests);
               }
               // A list with zero or one entries is already in order, so the copy and sort are
               // skipped.
               if (item.getChildEntries().size() <= 1)
                    continue;
               ArrayList<ChangeLogEntryDTO> entries = new ArrayList<ChangeLogEntryDTO>(item.getChildEntries());
               item.getChildEntries().clear();
               Collections.sort(entries, comparator);
               item.getChildEntries().addAll(entries);
          }
     }

     public int compare(ChangeLogEntryDTO o1, ChangeLogEntryDTO o2) {
          // Exact classes are compared here, so entries of different types are ordered by priority
          // difference. For example, a component (2) against a change set (6) gives -4, which
          // places the component first.
          if (!o1.getClass().equals(o2.getClass()))
               return typePriority(o1) - typePriority(o2);

          if (o1 instanceof ChangeLogRootEntryDTO) {
               return o1.getItemId().compareTo(o2.getItemId());
          }

          if (o1 instanceof ChangeLogDirectionEntryDTO) {
               ChangeLogDirectionEntryDTO dir1 = (ChangeLogDirectionEntryDTO) o1;
               ChangeLogDirectionEntryDTO dir2 = (ChangeLogDirectionEntryDTO) o2;
               // Multiplying by -1 reverses the natural order of the flow direction values, so the
               // greater direction comes first.
               return dir1.getFlowDirection().compareTo(dir2.getFlowDirection()) * -1;
          }
          if (o1 instanceof ChangeLogComponentEntryDTO) {
               ChangeLogComponentEntryDTO c1 = (ChangeLogComponentEntryDTO) o1;
               ChangeLogComponentEntryDTO c2 = (ChangeLogComponentEntryDTO) o2;
               /* force removed components to be displayed first */
               if ("removeComponent".equals(c1.getEntryType()) && !"removeComponent".equals(c2.getEntryType()))
                    return -1;
               // The removal checks run before the addition checks. A removed component against an
               // added one therefore returns -1, placing the removed one first. When both have the
               // same status, the names decide.
               if (!"removeComponent".equals(c1.getEntryType()) && "removeComponent".equals(c2.getEntryType()))
                    return 1;
               /* force added components to be displayed last */
               if ("addComponent".equals(c1.getEntryType()) && !"addComponent".equals(c2.getEntryType()))
                    return 1;
               if (!"addComponent".equals(c1.getEntryType()) && "addComponent".equals(c2.getEntryType()))
                    return -1;

               // Case-sensitive name order is used for components that are neither removed nor
               // added, and for ties within either group.
               return c1.getEntryName().compareTo(c2.getEntryName());
          }
          if (o1 instanceof ChangeLogBaselineEntryDTO) {
               if (o2 instanceof ChangeLogBaselineEntryDTO) {
                    ChangeLogBaselineEntryDTO b1 = (ChangeLogBaselineEntryDTO) o1;
                    ChangeLogBaselineEntryDTO b2 = (ChangeLogBaselineEntryDTO) o2;
                    // Baselines are ordered by creation value, so the smaller value comes first.
                    return creationDateCompareTo(b1.getCreationDate(), b2.getCreationDate());
               }
               throw new IllegalArgumentException();
          }
          if (o1 instanceof ChangeLogChangeSetEntryDTO) {
               if (o2 instanceof ChangeLogChangeSetEntryDTO) {
                    ChangeLogChangeSetEntryDTO c1 = (ChangeLogChangeSetEntryDTO) o1;
                    ChangeLogChangeSetEntryDTO c2 = (ChangeLogChangeSetEntryDTO) o2;
                    return creationDateCompareTo(c1.getCreationDate(), c2.getCreationDate());
               }
               throw new IllegalArgumentException();
          }
          if (o1 instanceof ChangeLogVersionableEntryDTO) {
               if (o2 instanceof ChangeLogVersionableEntryDTO) {
                    // Versionables are ordered by name, ignoring case, so "a.txt" and "A.txt"
                    // compare equal.
                    return String.CASE_INSENSITIVE_ORDER.compare(o1.getEntryName(), o2.getEntryName());
               }
               throw new IllegalArgumentException();
          }
          if (o1 instanceof ChangeLogWorkItemEntryDTO) {
               if (o2 instanceof ChangeLogWorkItemEntryDTO) {
                    ChangeLogWorkItemEntryDTO w1 = (ChangeLogWorkItemEntryDTO) o1;
                    ChangeLogWorkItemEntryDTO w2 = (ChangeLogWorkItemEntryDTO) o2;
                    // The order comes from the difference of the two work item numbers, cast to
                    // int. For example, 7 minus 12 gives -5, so work item 7 comes first.
                    return (int) (w1.getWorkItemNumber() - w2.getWorkItemNumber());
               }
               throw new IllegalArgumentException();
          }
          if (o1 instanceof ChangeLogOslcLinkEntryDTO) {
               if (o2 instanceof ChangeLogOslcLinkEntryDTO) {
                    ChangeLogOslcLinkEntryDTO w1 = (ChangeLogOslcLinkEntryDTO) o1;
                    ChangeLogOslcLinkEntryDTO w2 = (ChangeLogOslcLinkEntryDTO) o2;
                    String w1EntryName = w1.getEntryName();
                    // A missing link name counts as an empty string, so unnamed links sort before
                    // any named one.
                    if (w1EntryName == null) {
                         w1EntryName = "";
                    }
                    String w2EntryName = w2.getEntryName();
                    if (w2EntryName == null) {
                         w2EntryName = "";
                    }
                    return w1EntryName.compareTo(w2EntryName);
               }
               throw new IllegalArgumentException();
          }
          // Only reached for a class outside the handled types, matching the rule in
          // `typePriority`.
          throw new IllegalArgumentException();
     }

     /**
      * Returns the sign through explicit comparisons instead of subtracting the two long values.
      * For example, 5 against 3 gives 1, and 3 against 3 gives 0.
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
