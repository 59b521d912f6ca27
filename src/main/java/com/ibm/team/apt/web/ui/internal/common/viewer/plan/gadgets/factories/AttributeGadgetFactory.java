/*
 * Picks and builds the gadget that shows one planning attribute, based on the attribute's declared
 * type. Callers first store an AttributeGadgetParameters object through the setter. createGadget
 * then reads the attribute description from it, maps the type to a gadget class and instantiates
 * that class with the same parameters. Subclasses in this package override createGadget to return
 * one fixed gadget while reusing the stored parameters.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.AttributeGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.AttributeGadget.AttributeGadgetParameters;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.BooleanGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.DateGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.DecimalGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.DurationGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.EnumerationGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.IntegerGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ItemGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ReferenceGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.StateGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.TagGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.UnsupportedGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.WorkItemTypeGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

public class AttributeGadgetFactory<T> extends DojoObject implements IHTMLGadgetFactory<AttributeGadget<T>> {

	/**
	 * Reached by subclasses only through the getter; it stays null until the setter runs.
	 */
	private AttributeGadgetParameters fParameter;

	public void setAttributeGadgetParameters(AttributeGadgetParameters parameter) {
		fParameter = parameter;
	}
	
	public AttributeGadgetParameters getAttributeGadgetParameters() {
		return fParameter;
	}

	@SuppressWarnings("unchecked")
	public AttributeGadget<T> createGadget() {
		// Requires the setter to have been called with parameters whose fAttribute is set, because
		// both are dereferenced here without a check.
		PlanningAttributeType attributeType = fParameter.fAttribute.getDescription()
				.getAttributeType();
		Class<?> type = null;
		switch (attributeType) {
		// Plain strings get the base AttributeGadget class itself rather than a specialised
		// subclass.
		case STRING: type = AttributeGadget.class; break;
		case INTEGER: type = IntegerGadget.class; break;
		case DECIMAL: type = DecimalGadget.class; break;
		case BOOLEAN: type = BooleanGadget.class; break;
		case INSTANT: type = DateGadget.class; break;
		case DURATION: type = DurationGadget.class; break;
		case TAGS: type = TagGadget.class; break;
		case WORKITEM_TYPE: type = WorkItemTypeGadget.class; break;
		case WORKFLOW_STATE: type = StateGadget.class; break;
		// Resolutions and generic items are both shown with ItemGadget.
		case WORKFLOW_RESOLUTION: type = ItemGadget.class; break;
		case ITEM: type = ItemGadget.class; break;
		case REFERENCE: type = ReferenceGadget.class; break;
		case ENUMERATION: type = EnumerationGadget.class; break;
		// Any attribute type not listed above falls back to UnsupportedGadget.
		default: type = UnsupportedGadget.class; break;
		}
		// UnsupportedGadget is built with no arguments, matching UnsupportedGadgetFactory, while
		// every other chosen class receives the stored parameters.
		if (type == UnsupportedGadget.class) {
			return (AttributeGadget) Types.newInstance(type);
		} else {
			// The raw cast is what the unchecked suppression covers; nothing checks that the
			// gadget's value type matches T.
			return (AttributeGadget) Types.newInstance(type, fParameter);
		}
	}


}
