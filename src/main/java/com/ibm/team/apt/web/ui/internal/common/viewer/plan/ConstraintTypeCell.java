/*
 * Shows and edits a plan element's constraint type as an enumeration. The cell label is taken from
 * the enumeration element, and the drop-down is disabled while the value is null or undefined.
 * Choosing a menu entry writes the new type, then clears the constraint date when both the old and
 * the new type are set and their literal ids differ.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridMenu;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ConstraintTypeCell extends EnumerationCell {

	public ConstraintTypeCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object value) {
		// The value is cast directly, so this method expects an IEnumerationElement here.
		IEnumerationElement valueEnum = (IEnumerationElement) value;
		dojo.place(createLabel(valueEnum.getLabel()), cellContainer);
	}

	@Override
	protected boolean isDropDownEnabled() {
		IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
		Object value = ((IPlanningAttribute<?>)fAttribute).getValue(planElement);
		// Both JavaScript undefined and null count as no value, so no menu is offered before a
		// type exists.
		if (value == Undefined.VALUE() || value == null) {
			return false;
		}
		return super.isDropDownEnabled();
	}

	@Override
	protected void addMenuEntry(GridMenu gridMenu, final IUIItem uiItem) {
		gridMenu.addEntry(
				uiItem.getItemId(),
				uiItem.getLabel(),
				uiItem.getIconUri(),
				new GridMenu.ISelectionHandler() {
					public void handle() {
						IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
						// The old type is read before writing so it can be compared with the value
						// stored afterwards.
						IEnumerationElement oldValue = (IEnumerationElement) planElement.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
						planElement.setAttributeValue(fAttribute, uiItem);
						IEnumerationElement newValue = (IEnumerationElement) planElement.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
						// If either side is null the date is left as it is, so setting a type
						// where none existed keeps any existing date.
						if (newValue != null && oldValue != null) {
							if (newValue.getLiteralId() != oldValue.getLiteralId()) {
								// A date chosen under one constraint type is dropped once the type
								// changes to a different literal.
								planElement.setAttributeValue(IPlanItem.CONSTRAINT_DATE, null);
							}
						}
					}
				});
	}
}
