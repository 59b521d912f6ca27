/*
 * WorkItemTypeCell renders a work item type value in a plan grid cell as an icon followed by a
 * text label, both taken from the value's IUIItem.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class WorkItemTypeCell extends AttributeCell {

	public WorkItemTypeCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer)
	{
		super(attribute, column, rowEntry, viewer);
	}
	
	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object value) {
		// The "wiType" class on the container lets styles target type cells.
		dojo.addClass(cellContainer, "wiType");
		// The attribute value must be an IUIItem, or the cast fails.
		IUIItem wiType = (IUIItem)value;
		HTMLElement iconNode = createIcon(wiType.getIconUri(), wiType.getLabel());
		dojo.place(iconNode, cellContainer);
		// The label is created inside a span with class "label", placed after the icon in the
		// container.
		HTMLElement textNode = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), cellContainer);
		dojo.place(dojo.doc.createTextNode(wiType.getLabel()), textNode);
	}


}
