package com.ibm.team.apt.web.ui.internal.common.essentials;

/**
 * A marker for an element that does not belong to the plan.
 */
public class OutplaceLocationMarker extends LocationMarker {

	@SuppressWarnings("unused")
	private Object /* IIterationPlanItemEssentials */__planItem = null;

	public OutplaceLocationMarker(Object /* IIterationPlanItemEssentials */planItem) {
		__planItem = planItem;
	}

	@Override
	public String getLocationMessage() {
		// Fixed text, the same whichever plan item was passed to the constructor.
		return "Does not belong to the plan..."; //$NON-NLS-1$
	}
}
