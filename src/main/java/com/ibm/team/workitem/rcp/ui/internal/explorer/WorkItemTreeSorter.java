/*
 * Orders the work item history tree. Sections and day ranges fall in category 1, after elements in
 * category 0, and ranges sort by their number so today comes before yesterday and older. Editor
 * history entries sort newest first, and any other pair falls back to ViewerSorter's category and
 * label comparison.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer;

import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class WorkItemTreeSorter extends ViewerSorter {

    public int category(Object element) {
        if (element instanceof HistorySection) {
            return 1;
        } else if (element instanceof HistoryRange) {
            return 1;
        }
        return 0;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof HistoryRange && e2 instanceof HistoryRange) {
            HistoryRange he1 = (HistoryRange) e1;
            HistoryRange he2 = (HistoryRange) e2;
            // Ascending range order, for example TODAY (0) before OLDER (7).
            if (he1.getRange() < he2.getRange()) {
                return -1;
            }
            if (he1.getRange() > he2.getRange()) {
                return 1;
            }
            return 0;
        }
        // newest history entries first
        if (e1 instanceof WorkItemEditorHistoryEntry
                && e2 instanceof WorkItemEditorHistoryEntry) {
            WorkItemEditorHistoryEntry he1 = (WorkItemEditorHistoryEntry) e1;
            WorkItemEditorHistoryEntry he2 = (WorkItemEditorHistoryEntry) e2;
            // Reversed order: an entry at time 2000 against one at 1000 returns -1, so the later
            // entry comes first.
            if (he1.getDate().getTime() < he2.getDate().getTime()) {
                return 1;
            }
            if (he1.getDate().getTime() > he2.getDate().getTime()) {
                return -1;
            }
            return 0;
        }
        return super.compare(viewer, e1, e2);
    }

}
