/*
 * Models one column cell inside a row: it registers its column description with the parent row on
 * construction, shows the column's label and image only when that row is a header, and accepts
 * only plan items that both the row and the column will take.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

public class ColumnElement extends GroupElement {

	private final ColumnDescription fColumn;

	private final RowElement fParent;

	private String fId;

	public ColumnElement(ColumnDescription column, String id, RowElement parent) {
		fId = id;
		fColumn = column;
		fParent = parent;
		fParent.addColumn(column);
	}

	public String getId() {
		return fId;
	}

	public String getLabel() {
		if (!fParent.isHeader()) {
			return null;
		}
		return fColumn.getLabel();
	}

	public ImageDescriptor getImage() {
		if (!fParent.isHeader()) {
			return null;
		}
		return fColumn.getImage();
	}

	public ColumnDescription getDescription() {
		return fColumn;
	}

	public boolean adopt(PlanElement toAdopt, IViewEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
		if (!(toAdopt instanceof PlanItem)) {
			return false;
		}
		// The row adopts first, and the column is asked only after the row returns true.
		if (fParent.adopt(toAdopt, groupEntry, monitor)) {
			if (fColumn.adopt((PlanItem) toAdopt)) {
				return true;
			}
		}
		return false;
	}

	public boolean canAdopt(PlanElement toAdopt, IViewEntry<GroupElement> groupEntry) {
		if (!(toAdopt instanceof PlanItem)) {
			return false;
		}
		if (fParent.canAdopt(toAdopt, groupEntry)) {
			if (fColumn.canAdopt((PlanItem) toAdopt)) {
				return true;
			}
		}
		return false;
	}


	public int compareTo(GroupElement o) {
		if (o instanceof ColumnElement) {
			// Columns sort by their description index, e.g. indexes 2 and 5 give -3, placing the
			// first before the second; other elements fall back to label order.
			return fColumn.getIndex() - ((ColumnElement)o).fColumn.getIndex();
		}
		return super.compareTo(o);
	}


	public int hashCode() {
		if (fParent.isHeader()) {
			// All header elements share the same hash code
			return 0;
		}
		return fColumn.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ColumnElement other = (ColumnElement) obj;
		return fColumn.equals(other.fColumn);
	}
}
