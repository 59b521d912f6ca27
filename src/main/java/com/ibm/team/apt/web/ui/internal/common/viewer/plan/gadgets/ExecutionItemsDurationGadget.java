package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;

/**
 * Duration gadget whose drop-down is only enabled for execution (non top-level) plan items.
 */
public class ExecutionItemsDurationGadget extends DurationGadget {

	public ExecutionItemsDurationGadget(AttributeGadgetParameters args) {
		super(args);
	}

	/**
	 * @return true if this is being shown on an execution plan item, false otherwise.
	 */
	private boolean isExecutionPlanItem() {
		// Only plan elements that adapt to an IPlanItem with a non top-level work item type count
		// as execution items.
		if (fElement instanceof IPlanElement) {
			IPlanItem planItem = (IPlanItem) fElement.getAdapter(IPlanItem.class);
			if (planItem != null) {
				if (planItem.getWorkItemType().isTopLevel() == false) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean isDropDownEnabled() {
		// The base check runs first, so a drop-down disabled by the superclass stays disabled on
		// execution items too.
		if (super.isDropDownEnabled() == false) return false;
		return isExecutionPlanItem();
	}
}
