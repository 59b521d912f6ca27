/*
 * Drop-down cell for item-valued plan attributes, showing each value as an optional icon followed
 * by its label.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.web.client.internal.dto.UIItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttribute3;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttributeAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ItemCell extends DropDownCell {

	public ItemCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	/**
	 * Starts from the superclass decision; an enabled drop-down is turned off only when the value
	 * set returns an empty array, while a missing value set or a null value array leaves it
	 * enabled.
	 */
	@Override
	protected boolean isDropDownEnabled() {
		boolean dropDownEnabled = super.isDropDownEnabled();
		if (dropDownEnabled) {
			IPlanningAttributeValueSet valueSet = ((IPlanningAttribute<?>) fAttribute).getValueSet((IPlanElement) fRowEntry.getElement());
			if (valueSet != null) {
				IUIItem[] allValues = (IUIItem[]) valueSet.getAllValues();
				return allValues == null || allValues.length != 0;
			}
		}
		return dropDownEnabled;
	}

	@Override
	protected String getDefaultValue() {
		String defaultValue = super.getDefaultValue();
		// Deliverable references use "Unassigned" as their default text in place of the superclass
		// default.
		if (getAttributeType() == ItemType.Deliverable) {
			defaultValue = "Unassigned";
		}
		return defaultValue;
	}

	/**
	 * For Deliverable references the empty choice is a new UI item labelled "Unassigned"; every
	 * other type keeps the superclass null value.
	 */
	@Override
	protected IUIItem getNullValue() {
		if (getAttributeType() != ItemType.Deliverable) {
			return super.getNullValue();
		}
		UIItemDTO uiItemDTO = new UIItemDTO();
		uiItemDTO.label = "Unassigned";
		return new UIItem(uiItemDTO);
	}
	
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		super.doCreateCellContent(cellContainer);
		// For the default value of non-Deliverable types, an icon made with no URI and no label is
		// placed first in fContainer.
		if(isDefaultValue(getAttributeValue())&&getAttributeType()!=ItemType.Deliverable){
			dojo.place(createIcon(null, null), fContainer,dojo.Position.first);
		}
	}

	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, final Object value) {
		// Values that are not IUIItem add nothing to the cell; the icon is added only when the
		// item has an icon URI.
		if(value instanceof IUIItem){
			IUIItem item=(IUIItem)value;
			String iconUri = item.getIconUri();
			if (iconUri!=null){
				dojo.place(createIcon(item.getIconUri(),item.getLabel()), cellContainer);
			}
			dojo.place(createLabel(item.getLabel()), cellContainer);
		}
	}

	/**
	 * Only PlanningWorkItemAttribute3 attributes yield a reference type; any other attribute gives
	 * null, which the checks in this class treat as not Deliverable.
	 */
	protected ItemType getAttributeType() {
		if (fAttribute instanceof PlanningWorkItemAttribute3) {
			PlanningWorkItemAttributeAttribute planningWorkItemAttribute = ((PlanningWorkItemAttribute3) fAttribute).getPlanningWorkItemAttribute();
			IWorkItemAttribute workItemAttribute = planningWorkItemAttribute.getWorkItemAttribute();
			return workItemAttribute.getReferenceType();
		}
		return null;
	}
	
}
