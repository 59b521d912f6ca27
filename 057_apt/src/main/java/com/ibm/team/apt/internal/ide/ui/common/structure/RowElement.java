/*
 * A grouping row for plan items, identified by the ID of a parent plan item or, with a null ID,
 * standing for top-level items directly under the plan; a flag marks header rows. Adopting an item
 * into the row moves it under that parent and passes the adoption on to the row's parent group
 * elements. Equality, hashing and ordering depend only on the header flag and the parent ID.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class RowElement extends GroupElement {

    /**
     * Null for rows of top-level items; getParent then returns the plan and getLabel returns an
     * empty string.
     */
    private final UUID fParentId;
    private final ArrayList<ColumnDescription> fColumns;
    private final ResolvedPlan fPlan;

    /**
     * Group elements that also adopt each item adopted by this row, in array order.
     */
    private final GroupElement[] fParent;
    private final boolean fIsHeader;

    public RowElement(GroupElement[] parent, ResolvedPlan plan) {
        this(null, parent, plan, false);
    }

    public RowElement(UUID parentId, GroupElement[] parent, ResolvedPlan plan, boolean isHeader) {
        fParentId = parentId;
        fColumns = new ArrayList<ColumnDescription>();
        fParent = parent;
        fPlan = plan;
        fIsHeader = isHeader;
    }

    void addColumn(ColumnDescription column) {
        // Columns must arrive in non-decreasing index order: with two columns stored, the next
        // index must be at least 2, otherwise Assert.isLegal throws IllegalArgumentException.
        Assert.isLegal(fColumns.size() <= column.getIndex());
        fColumns.add(column);
    }

    @Override
    public String getId() {
        return fParentId.getUuidValue();
    }

    public boolean isHeader() {
        return fIsHeader;
    }

    public ColumnDescription[] getColumns() {
        return fColumns.toArray(new ColumnDescription[fColumns.size()]);
    }

    public PlanElement getParent() {
        if (fParentId == null) {
            return fPlan;
        }
        return fPlan.getPlanItem(fParentId);
    }

    @Override
    public int hashCode() {
        //All header rows are equal to each other
        if(fIsHeader) {
            return 1;
        }
        //All regular top-level items have a null parent ID
        if(fParentId == null) {
            return 0;
        }
        return fParentId.hashCode();
    }

    @Override
    public boolean canAdopt(PlanElement toAdopt, IViewEntry<GroupElement> groupEntry) {
        if (!(toAdopt instanceof PlanItem)) {
            return false;
        }
        PlanItem planItem = (PlanItem) toAdopt;
        // Walks from the row's parent up through its plan item ancestors and refuses an item that
        // is one of them, so an item cannot be moved beneath itself.
        for (PlanElement parent = getParent(); parent instanceof PlanItem; parent = parent.getParent()) {
            if (planItem.equals(parent)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adopts elements to the grouping specified by this row
     * @param toAdopt
     *      - the PlanElement to adopt
     * @return
     *      True if successful
     */
    @Override
    public boolean adopt(PlanElement toAdopt, IViewEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
        if (!(toAdopt instanceof PlanItem)) {
            return false;
        }
        PlanItem planItem = (PlanItem) toAdopt;
        // The item is moved only when its work item ID differs from the row's parent ID; the
        // parent groups then adopt it in every case and the method reports success.
        if (!planItem.getWorkItemId().equals(fParentId)) {
            planItem.moveTo(getParent());
        }
        for (GroupElement parent : fParent) {
            parent.adopt(toAdopt, groupEntry, monitor);
        }
        return true;
    }

    /**
     * Two rows are equal when they have the same class, equal header flags and equal parent IDs,
     * two null IDs counting as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RowElement other = (RowElement) obj;
        if (fIsHeader != other.fIsHeader) {
            return false;
        }
        if (fParentId == null) {
            if (other.fParentId != null) {
                return false;
            }
        } else if (!fParentId.equals(other.fParentId)) {
            return false;
        }
        return true;
    }

    @Override
    public String getLabel() {
        if (fParentId == null) {
            return "";
        }
        return fPlan.getPlanItem(fParentId).getSummary();
    }

    @Override
    public int compareTo(GroupElement o) {
        // Headers sort before non-headers and tie with each other; among other rows, those with a
        // parent ID sort before top-level rows, and rows of the same kind tie. Other group
        // elements fall back to GroupElement.compareTo.
        if (o instanceof RowElement) {
            RowElement r = (RowElement) o;
            if (r.fIsHeader && !this.fIsHeader) {
                return 1;
            }
            if (!r.fIsHeader && this.fIsHeader) {
                return -1;
            }
            if (r.fIsHeader && this.fIsHeader) {
                return 0;
            }
            if (r.fParentId == null && fParentId != null) {
                return -1;
            }
            if (r.fParentId!=null && fParentId == null) {
                return 1;
            }
            return 0;
        }
        return super.compareTo(o);
    }
}
