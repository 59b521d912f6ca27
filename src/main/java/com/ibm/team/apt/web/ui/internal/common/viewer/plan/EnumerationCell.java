/*
 * Drop-down cell that renders an enumeration attribute value as an icon followed by a text label,
 * and marks the container with the "enum" class. The value is cast to an enumeration element.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class EnumerationCell extends DropDownCell {

	public EnumerationCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}
	
	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer,
			Object value) {
		dojo.addClass(cellContainer, "enum");
		IEnumerationElement item = (IEnumerationElement)value;
		// The same label text is passed to the icon and used for the text label.
		dojo.place(createIcon(item.getIconUri(), getLabel(item)), cellContainer); 
		dojo.place(createLabel(getLabel(item)), cellContainer);
	}

	/**
	 * Overridable hook for the text shown for an item. By default it returns the item's own label.
	 */
	protected String getLabel(IUIItem item) {
		return item.getLabel();
	}	
}
