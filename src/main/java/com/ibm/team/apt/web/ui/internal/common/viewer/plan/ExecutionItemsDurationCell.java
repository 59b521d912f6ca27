/*
 * Duration cell that allows menu and inline editing only for rows whose element is a plan item
 * with a work item type that is not top-level. Because DurationCell's edit and hover checks call
 * isDropDownEnabled, this override restricts all of them.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ExecutionItemsDurationCell extends DurationCell {
	public ExecutionItemsDurationCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry,
			GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	private boolean isExecutionPlanItem() {
		// Returns false for elements that are not plan elements, have no plan item adapter, or
		// have a top-level work item type.
		IMappable element = (IMappable) fRowEntry.getElement(); 
		if (element instanceof IPlanElement) {
			IPlanElement elem = (IPlanElement) element; 
			IPlanItem item = elem.getAdapter(IPlanItem.class);
			if (item != null && !item.getWorkItemType().isTopLevel()) {
				return true;
			}
		}
		return false;
	}
	
	protected boolean isDropDownEnabled() {
		// All of DurationCell's conditions must hold first, so the adapter lookup is skipped when
		// they fail.
		if (!super.isDropDownEnabled())
			return false;
		return isExecutionPlanItem();		
	}
}
