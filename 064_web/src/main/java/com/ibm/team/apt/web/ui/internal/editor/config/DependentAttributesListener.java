/*
 * Just before a plan element is created, reports which planning attributes the quick text filter
 * depends on, taken from the owning field's text filter.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.apt.api.client.IPlanElementCreationListener;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.ItemType;

class DependentAttributesListener implements IPlanElementCreationListener {

	final PlanModesWidget.QuickQueryTextField owner;

	DependentAttributesListener(PlanModesWidget.QuickQueryTextField field) {
		this.owner = field;
	}

	
	/**
	 * The item type is ignored, so every item type gets the same attribute array from the filter.
	 */
	public IPlanningAttributeIdentifier[] beforePlanElementCreation(
			ItemType itemType) {
		IPlanningAttributeIdentifier[] ret = owner.fTextFilter.getDependentAttributes();
		return ret;
	}
}
