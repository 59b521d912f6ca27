/*
 * Renders a complexity value whose presentation is a duration. It reuses DurationCell but reads
 * the value from the complexity attribute's delegate and labels it as a number followed by the
 * presentation's abbreviation. The drop-down is offered only when the parent allows it and the row
 * is a plan item of a top-level work item type.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ComplexityDurationCell extends DurationCell {
	private final ComplexityAttribute fAttribute;
	private final ComplexityAttribute.ComplexityPresentation fPresentation;

	public ComplexityDurationCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
		fAttribute = (ComplexityAttribute) attribute;
		fPresentation = fAttribute.getPresentationOptions();
	}

	/**
	 * False for rows that are not plan elements, rows that don't adapt to IPlanItem, and rows
	 * whose work item type is not top level.
	 */
	private boolean isTopLevelPlanItem() {
		IMappable element = (IMappable) fRowEntry.getElement();
		if (element instanceof IPlanElement) {
			IPlanItem planItem = (IPlanItem) ((IPlanElement) element).getAdapter(IPlanItem.class);
			if (planItem != null && planItem.getWorkItemType().isTopLevel()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isDropDownEnabled() {
		// The parent's check runs first, so its restrictions still apply before the top-level
		// test.
		if (!super.isDropDownEnabled()) {
			return false;
		}
		return isTopLevelPlanItem();
	}

	@Override
	protected Object getAttributeValue() {
		return fAttribute.getDelegateValue((IPlanElement) fRowEntry.getElement());
	}

	@Override
	protected String getLabel(IDuration duration) {
		// convertValue turns the duration into a number; a null result gives a null label rather
		// than a bare abbreviation.
		Double value = fAttribute.convertValue(duration);
		if (value == null) {
			return null;
		}
		return String.valueOf(value) + " " + fPresentation.abbreviation; //$NON-NLS-1$
	}
}
