/*
 * Defines equality and hashing for query summaries so that viewers and hash maps treat summaries
 * with the same project area and the same set of values as one element. equals compares project
 * areas by item id and checks the value sets against each other in both directions. hashCode
 * combines value and project-area hashes with XOR, so the order of values does not change it.
 * Objects that are not summaries fall back to their own equals and hashCode.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IElementComparer;

/**
 * An element comparer that compares IQuerySummary objects. Two query summaries are equal
 * if they represent the same labels, i.e. come from queries in the same project area and
 * have the same set of values.
 */
public class QuerySummaryComparer implements IElementComparer {

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IElementComparer#equals(java.lang.Object, java.lang.Object)
     */
    public boolean equals(Object a, Object b) {
        if (a instanceof IQuerySummary && b instanceof IQuerySummary) {
            IQuerySummary querySummaryA = (IQuerySummary) a;
            IQuerySummary querySummaryB = (IQuerySummary) b;
            IProjectAreaHandle projectA = getProjectArea(querySummaryA);
            IProjectAreaHandle projectB = getProjectArea(querySummaryB);
            if (!sameProjectArea(projectA, projectB)) {
                return false;
            }
            // Copying into sets makes the order of values irrelevant; checking containment both
            // ways means each set must hold exactly the other's elements.
            ItemHandleAwareHashSet<Object> labelsA = new ItemHandleAwareHashSet<Object>(querySummaryA.getValues());
            ItemHandleAwareHashSet<Object> labelsB = new ItemHandleAwareHashSet<Object>(querySummaryB.getValues());
            if (!labelsA.containsAll(labelsB) || !labelsB.containsAll(labelsA)) {
                return false;
            }
            return true;
        } else {
            return a.equals(b);
        }
    }

    private boolean sameProjectArea(IProjectAreaHandle projectA, IProjectAreaHandle projectB) {
        if (projectA != null && projectB != null) {
            return projectA.sameItemId(projectB);
        } else {
            // Two null project areas count as the same; a single null never matches.
            if (projectA == projectB) {
                return true;
            }
        }
        return false;
    }

    private IProjectAreaHandle getProjectArea(IQuerySummary querySummaryA) {
        if (querySummaryA instanceof IAdaptable) {
            // Summaries that are not adaptable, or whose adapter returns null, have no project
            // area and match only other such summaries with equal values.
            return (IProjectAreaHandle) ((IAdaptable) querySummaryA).getAdapter(IProjectAreaHandle.class);
        }
        return null;
    }

    // Item handles are hashed by their item id
    public int hashCode(Object element) {
        if (element instanceof IQuerySummary) {
            int hashCode = 0;
            IQuerySummary querySummary = (IQuerySummary) element;
            Iterator<?> iter = querySummary.getValues().iterator();
            while (iter.hasNext()) {
                Object label = iter.next();
                if (label instanceof IItemHandle) {
                    IItemHandle handle = (IItemHandle) label;
                    label = handle.getItemId();
                }
                // XOR is order-independent, so values [a, b] and [b, a] give the same hash,
                // matching equals; null values are skipped.
                if (label != null)
                    hashCode ^= label.hashCode();
            }

            IProjectAreaHandle projectArea = getProjectArea(querySummary);
            if (projectArea != null)
                hashCode ^= projectArea.getItemId().hashCode();

            return hashCode;
        } else {
            return element != null ? element.hashCode() : 0;
        }
    }

}
