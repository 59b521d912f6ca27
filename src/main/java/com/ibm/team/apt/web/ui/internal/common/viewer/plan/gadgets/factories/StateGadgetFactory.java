/*
 * Drop-down factory for IUIItem values that returns a StateGadget, built from the same inherited
 * parameters, instead of a generic DropDownGadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.StateGadget;

public class StateGadgetFactory extends DropDownGadgetFactory<IUIItem> {

	public StateGadget createGadget() {
		return new StateGadget(getAttributeGadgetParameters());
	}

}
