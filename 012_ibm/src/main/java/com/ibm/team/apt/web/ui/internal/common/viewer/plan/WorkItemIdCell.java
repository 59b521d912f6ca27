/*
 * Renders a plan cell's work item ID as a link and treats zero or negative IDs as default values.
 * doCreateAttributeCellContent builds an anchor to the work item's view URI, attaches a lazily
 * fetched ResourceLink for the row's work item, and writes the number inside the anchor. doDestroy
 * releases that link before the parent cell tears down.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLAnchorElement;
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

    public WorkItemIdCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry,
            GridViewer viewer) {
        super(attribute, column, rowEntry, viewer);
    }

    /**
     * A value counts as default when the parent says so or when it is zero or below, so an ID of 0
     * is handled like an absent value.
     */
    protected boolean isDefaultValue(Object value) {
        if (super.isDefaultValue(value))
            return true;
        if (((Integer)value).intValue() <= 0)
            return true;
        return false;
    }
    
    protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object value) {
        dojo.addClass(cellContainer, new String[] {"id", "right"});
        int workItemId = ((Integer) value).intValue();
        HTMLAnchorElement headerId = (HTMLAnchorElement) dojo.create(HTMLTags.A,
                new HTMLAnchorElement.HTMLAnchorElementAttrs().href(
                        WorkItemUtil.getViewWorkItemUri(workItemId)).className("label").style(
                        new CSS2Properties.CSS2Attrs().marginRight("0.4em")), cellContainer);

        // The ResourceLink's uri comes from the row's work item location, separate from the view
        // URI already used as the anchor's href.
        IPlanElement planElement = (IPlanElement)fRowEntry.getElement();
        IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
        String uri = Location.getItemURI(planItem.getWorkItem());
        ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
        params.lazyFetch = true;
        params.retainLinkText = false;
        params.uri = uri;
        params.isExternalContent = false;

        this.fResourceLink = new ResourceLink(params, headerId);
        cellContainer.removeAttribute("title");
        
        // retainLinkText is false, and the ID text is placed inside the anchor only after the
        // ResourceLink is built; for ID 42 the anchor reads "42".
        String text = String.valueOf(workItemId);
        dojo.place(dojo.doc.createTextNode(text), headerId);
    }
    
    protected void doDestroy() {
        // fResourceLink stays null until the cell content has been created, hence the check.
        if (fResourceLink != null) {
            fResourceLink.destroy(false);
        }

        super.doDestroy();
    }
}
