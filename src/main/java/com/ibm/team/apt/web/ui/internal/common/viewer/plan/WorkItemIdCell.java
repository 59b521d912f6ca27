/*
 * Renders a work item id cell as an anchor to the item's view URI, with a ResourceLink built on
 * that anchor. Ids that are zero or negative count as default values. The cell's title attribute
 * is removed once the link exists, and destroying the cell destroys the link.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLAnchorElement.HTMLAnchorElementAttrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.workitem.web.client.WorkItemUtil;

public class WorkItemIdCell extends AttributeCell {

	private ResourceLink fResourceLink;

	public WorkItemIdCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}
	
	@Override
	protected boolean isDefaultValue(Object valueToBeChecked) {
		// Defers first to the base check; after that, only positive ids count as real, so 0 or -1
		// count as default.
		if (super.isDefaultValue(valueToBeChecked)) return true;
		
		Integer intValue = (Integer)valueToBeChecked;
		
		if (intValue > 0) return false;
		
		return true;
	}
	
	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object attrValue) {
		// Marks the container with the "id" and "right" classes.
		dojo.addClass(cellContainer, new String[] { "id", "right" });

		Integer value = (Integer)attrValue;
		// Unboxing requires a non-null Integer value.
		int id = value.intValue();
			
		HTMLAnchorElement idLinkElement = (HTMLAnchorElement) dojo.create(HTMLTags.A, 
				new HTMLAnchorElementAttrs()
						.href(WorkItemUtil.getViewWorkItemUri(id))
						.className("label")
						.style(new CSS2Attrs().marginRight("0.4em")), 
				cellContainer);

		IPlanElement planElement = (IPlanElement)fRowEntry.getElement();            				
		IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);

		ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
		params.lazyFetch = true;
		params.retainLinkText = false;
		// The link's target comes from the plan item's work item, while the anchor's href comes
		// from the numeric id.
		params.uri = Location.getItemURI(planItem.getWorkItem());
		fResourceLink = new ResourceLink(params, idLinkElement);

		// We have the resource link with rich tool tip, and don't need this anymore.
		cellContainer.removeAttribute("title");
		
		// The anchor's visible text is the plain id, such as "1234".
		dojo.place(dojo.doc.createTextNode(String.valueOf(id)), idLinkElement);
	}
	
	@Override
	protected void doDestroy() {
		// The link is null if the content was never created.
		if(fResourceLink != null) {
			fResourceLink.destroy(false);
		}
		super.doDestroy();
	}

}
