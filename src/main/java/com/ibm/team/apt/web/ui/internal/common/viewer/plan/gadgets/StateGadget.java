/*
 * A drop-down gadget for a plan item's workflow state that edits the item's pending workflow
 * action rather than the state itself. It reads back the pending action when one is set and falls
 * back to the current state. Choices come from the workflow-action attribute's value set, and new
 * work items are read-only and show the default label.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowInfoAttribute;

public class StateGadget extends DropDownGadget<IUIItem> {

	public StateGadget(AttributeGadgetParameters args) { 
		super(args);
	}
	
	@Override
	public boolean isDropDownEnabled() {
		// The drop-down is enabled only when the action value set has at least one entry.
		if (_getModelValueSetFunction().length != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void _setModelValue(IUIItem gadgetValue) {
		fElement.setAttributeValue(IPlanItem.WORKFLOW_ACTION, gadgetValue);		
	}
	
	@Override
	public IUIItem _getModelValue() {
		Object state = fAttribute.getValue(fElement);
		Object action = fElement.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
		
		// A pending action takes precedence over the stored state for display.
		return (IUIItem) (action == null ? state : action);
	}
	
	@Override
	protected String getLabelTextValue(IUIItem value) {
		if (isNewWorkItem())
			return getDefaultLabel();
		else
			return super.getLabelTextValue(value);
	}
	
	@Override
	protected boolean isAttributeReadOnly() {
		// New work items are always read-only. Otherwise read-only status follows the
		// workflow-action attribute's description.
		if (isNewWorkItem()) {
			return true;
		} else {
			WorkflowInfoAttribute actionAttribute = Types.cast(fElement.getPlanModel().findAttribute(IPlanItem.WORKFLOW_ACTION),
				WorkflowInfoAttribute.class);
			return actionAttribute.getDescription().isReadOnly();
		}
	}
	
	@Override
	public IUIItem[] _getModelValueSetFunction() {
		IPlanningAttributeValueSet valueSet = Types.cast(fElement.getPlanModel().findAttribute(IPlanItem.WORKFLOW_ACTION),
				WorkflowInfoAttribute.class).getValueSet(fElement);
		
		// Returns null when the attribute provides no value set for this element.
		if (valueSet != null)
			return (IUIItem[]) valueSet.getAllValues();
		else
			return null;
	}
}
