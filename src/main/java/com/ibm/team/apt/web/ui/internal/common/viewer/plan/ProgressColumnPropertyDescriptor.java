/*
 * Sets up a plan grid column for the progress attribute by reusing the parent descriptor's setup,
 * supplying its own cell class and gadget factory, and declaring no dependent attributes.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ProgressGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;

/**
 * A column property descriptor for the progress planning attribute.
 */
public class ProgressColumnPropertyDescriptor extends PlanAttributeColumnPropertyDescriptor {

	/**
	 * @see PlanAttributeColumnPropertyDescriptor#PlanAttributeColumnPropertyDescriptor(IColumnDescription, IPlanningAttribute)
	 */
	public ProgressColumnPropertyDescriptor(IColumnDescription columnDesc, IPlanningAttribute<?> attribute) {
		super(columnDesc, attribute);
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Each call returns a new, empty array rather than null, so the set of dependent
		// attributes is empty.
		return new IPlanningAttributeIdentifier[0]; // none
	}

	@Override
	protected Class<? extends CellGadget> getCell() {
		// A class object, not an instance, is returned here and below.
		return ProgressCell.class;
	}

	@Override
	protected Class<? extends IHTMLGadgetFactory> getGadgetFactory() {
		return ProgressGadgetFactory.class;
	}
}
