/*
 * Describes a plan grid column for a complexity attribute, choosing the editing gadget factory and
 * the cell class from the attribute's presentation type: integer, duration or enumeration, with
 * unsupported variants for any other type. The column's name also comes from those presentation
 * options. Every method casts fAttribute to ComplexityAttribute, so the attribute given to the
 * constructor must be one.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ComplexityDurationGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ComplexityEnumerationGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ComplexityIntegerGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.UnsupportedGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;

public class ComplexityColumnPropertyDescriptor extends PlanAttributeColumnPropertyDescriptor {

	public ComplexityColumnPropertyDescriptor(IColumnDescription columnDesc, IPlanningAttribute<?> attribute) {
		super(columnDesc, attribute);
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Reports the item type as well as the complexity attribute itself as attributes this
		// column depends on.
		return new IPlanningAttributeIdentifier[] { fAttribute, IPlanItem.ITEM_TYPE };
	}

	@Override
	protected Class<? extends IHTMLGadgetFactory> getGadgetFactory() {
		ComplexityAttribute complexityAttribute = ((ComplexityAttribute) fAttribute);
		// No default branch: any other attribute type leaves the switch and falls back to the
		// unsupported factory below.
		switch (complexityAttribute.getPresentationOptions().attributeType) {
		case INTEGER:
			return ComplexityIntegerGadgetFactory.class;
		case DURATION:
			return ComplexityDurationGadgetFactory.class;
		case ENUMERATION:
			return ComplexityEnumerationGadgetFactory.class;
		}
		return UnsupportedGadgetFactory.class;
	}

	@Override
	protected Class<? extends CellGadget> getCell() {
		ComplexityAttribute complexityAttribute = ((ComplexityAttribute) fAttribute);
		// Starts at the unsupported cell so types without a case keep it; the cases mirror
		// getGadgetFactory, so each type gets a matching cell and factory.
		Class<? extends CellGadget> cellType = UnsupportedCell.class;
		switch (complexityAttribute.getPresentationOptions().attributeType) {
		case INTEGER:
			cellType = ComplexityIntegerCell.class;
			break;
		case DURATION:
			cellType = ComplexityDurationCell.class;
			break;
		case ENUMERATION:
			cellType = ComplexityEnumerationCell.class;
			break;
		}
		return cellType;
	}

	@Override
	public String getName() {
		// Uses the presentation options' label as the column name.
		return ((ComplexityAttribute) fAttribute).getPresentationOptions().label;
	}

}
