/*
 * Builds a plan attribute column descriptor whose cell gadget class and gadget factory class are
 * fixed at construction instead of being looked up, and whose dependency list always starts with
 * the column's own attribute. The overridden getters only hand back these stored values, with a
 * fallback factory when none was given.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.UnsupportedGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;

/**
 * This ColumnPropertyDescriptor allows to specify
 * a CellGadget and a GadgetFactory directly without any dependencies
 * to the cell factory and widget factory registry.
 */
public class SpecificPlanAttributeColumnPropertyDescriptor extends PlanAttributeColumnPropertyDescriptor {
	
	private final Class<? extends CellGadget> fCellType;
	private final Class<? extends IHTMLGadgetFactory> fGadgetType;
	private final IPlanningAttributeIdentifier[] fDependencies;

	public SpecificPlanAttributeColumnPropertyDescriptor(
			IColumnDescription columnDesc, IPlanningAttribute<?> attribute, Class<? extends CellGadget> cellType,
			Class<? extends IHTMLGadgetFactory> gadgetType, IPlanningAttributeIdentifier[] dependencies) {
		super(columnDesc, attribute);
		this.fCellType = cellType;
		this.fGadgetType = gadgetType;
		// The attribute itself is always the first dependency, and a null dependencies argument
		// leaves it as the only one.
		this.fDependencies = new IPlanningAttributeIdentifier[] { attribute };
		if (dependencies != null) {
			JSArrays.pushArray(fDependencies, dependencies);
		}
	}

	@Override
	protected Class<? extends IHTMLGadgetFactory> getGadgetFactory() {
		if (fGadgetType != null) {
			return fGadgetType;
		}
		// A null gadget type given at construction falls back to UnsupportedGadgetFactory, so this
		// never returns null.
		return UnsupportedGadgetFactory.class;
	}

	@Override
	protected Class<? extends CellGadget> getCell() {
		// This may be null, because the constructor stores cellType without checking it.
		return fCellType;
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// This returns the stored array itself, so callers share it with this descriptor.
		return fDependencies;
	}
}
