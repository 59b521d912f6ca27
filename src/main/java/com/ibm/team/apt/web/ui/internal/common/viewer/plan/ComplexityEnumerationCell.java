/*
 * Renders a complexity value whose presentation is an enumeration. It reuses EnumerationCell but
 * reads the value through the complexity attribute's delegate and labels each item with its
 * converted number plus the presentation's abbreviation. The drop-down is offered only when the
 * parent allows it and the row is a plan item of a top-level work item type.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ComplexityEnumerationCell extends EnumerationCell {
	private final ComplexityAttribute fAttribute;
	private final ComplexityAttribute.ComplexityPresentation fPresentation;

	public ComplexityEnumerationCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
		fAttribute = (ComplexityAttribute) attribute;
		fPresentation = fAttribute.getPresentationOptions();
	}

	private boolean isTopLevelPlanItem() {
		IMappable element = (IMappable) fRowEntry.getElement();
		// Rows that are not plan elements, that don't adapt to IPlanItem, or whose type is not top
		// level all give false.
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
		if (!super.isDropDownEnabled()) {
			return false;
		}
		return isTopLevelPlanItem();
	}

	@Override
	protected boolean isUnsupportedAttribute() {
		IPlanningAttribute<?> delegate = fAttribute.getDelegate();
		// A missing delegate counts as unsupported without asking the parent; otherwise the
		// parent's check is applied to the delegate, not to the complexity attribute itself.
		return delegate == null ? true : super.isGivenAttributeUnsupported(delegate);
	}

	@Override
	protected Object getAttributeValue() {
		return fAttribute.getDelegateValue((IPlanElement) fRowEntry.getElement());
	}

	@Override
	protected String getLabel(IUIItem uiItem) {
		// Each enumeration item is converted to a number for its label; a null conversion yields a
		// null label instead of just the abbreviation.
		Double value = fAttribute.convertValue(uiItem);
		if (value == null) {
			return null;
		}
		return String.valueOf(value) + " " + fPresentation.abbreviation; //$NON-NLS-1$
	}
}
