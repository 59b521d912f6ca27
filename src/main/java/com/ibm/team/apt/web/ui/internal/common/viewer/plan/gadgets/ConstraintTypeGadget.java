/*
 * Drop-down for a plan item's constraint type that keeps the menu disabled while no type is set
 * and clears the constraint date when a menu pick changes the type.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;

public class ConstraintTypeGadget extends EnumerationGadget {

	public ConstraintTypeGadget(AttributeGadgetParameters args) {
		super(args);
	}

	public boolean isDropDownEnabled(){
		Object value = _getModelValue();
		// Both undefined and null count as unset, so the drop-down stays disabled until a model
		// value exists.
		if (value == Undefined.VALUE() || value == null){
			return false;
		}
		return super.isDropDownEnabled();
	}
	
	protected void addMenuEntry(DropDownMenu menu, final IEnumerationElement uiItem) {
		menu.addEntry(uiItem.getItemId(), uiItem.getLabel(), uiItem.getIconUri(), new DropDownMenu.ISelectionHandler() {
			public void handle() {
				IEnumerationElement oldValue = (IEnumerationElement)_getGadgetValue();
				_setGadgetValue(uiItem);
				_setModelValue(uiItem);
				// If the ConstraintType has changed, we need to clear the date
				IEnumerationElement newValue = (IEnumerationElement) _getModelValue();
				// The date is cleared only when both old and new values exist and their literal
				// ids differ. Picking the current type, or picking from an empty state, keeps the
				// date.
				if (newValue != null && oldValue != null) {
					if (newValue.getLiteralId() != oldValue.getLiteralId()) {
						fElement.setAttributeValue(IPlanItem.CONSTRAINT_DATE, null);
					}
				}
			}
		});
	}
}
