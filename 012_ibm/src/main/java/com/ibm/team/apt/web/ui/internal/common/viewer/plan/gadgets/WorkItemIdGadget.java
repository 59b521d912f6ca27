/*
 * Shows a work item's numeric id in a plan cell. For a saved work item it builds an anchor
 * pointing to the item's view URI, wrapped in a lazily fetched ResourceLink. For a null id or a
 * new work item it shows the default label as plain text. The ResourceLink is replaced on each
 * fill and destroyed in uninitialize.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;
import com.ibm.team.workitem.web.client.WorkItemUtil;

public class WorkItemIdGadget extends AttributeGadget<Integer>
{

    private ResourceLink fResourceLink;


    public WorkItemIdGadget(AttributeGadgetParameters args) {
        super(args);
    }

    @Override
    protected String getLabelTextValue(Integer value) {
        // A new work item has no usable id yet, so it falls back to the default label even when a
        // value is present.
        if (value != null && !isNewWorkItem()) {
            return String.valueOf(value);
        } else {
            return getDefaultLabel();
        }
    }

    @Override
    protected void fillLabelContainer(Integer value) {
        // The label container is emptied first so each fill replaces the previous link or text.
        NodeUtils.empty(this.fLabelContainer);
        if (value != null && !isNewWorkItem()) {

            HTMLAnchorElement link = (HTMLAnchorElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs()
                    .href(WorkItemUtil.getViewWorkItemUri(value.intValue()))
                    .style(new CSS2Properties.CSS2Attrs().marginRight("0.4em")), //$NON-NLS-1$
                    this.fLabelContainer);

            // The previous ResourceLink is destroyed before a new one is bound, so re-renders
            // don't leave an old widget on the same gadget.
            if (this.fResourceLink != null) {
                this.fResourceLink.destroy(false);
            }
            IPlanItem adapter = (IPlanItem)fElement.getAdapter(IPlanItem.class);
            ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
            // lazyFetch and retainLinkText = false let the widget load the linked item on demand,
            // while the id text placed next is what the anchor shows.
            params.lazyFetch = true;
            params.retainLinkText = false;
            params.uri = Location.getItemURI(adapter.getWorkItem());
            params.isExternalContent = false;
            this.fResourceLink = new ResourceLink(params, link);
            // The id text is inserted after the ResourceLink has been bound to the anchor.
            dojo.place(dojo.doc.createTextNode(getLabelTextValue(value)), link);
            this.fLabelContainer.appendChild(link);
        } else {
            this.fLabelContainer.appendChild(dojo.doc.createTextNode(getLabelTextValue(value)));
        }

    }

    @Override
    public void uninitialize() {
        super.uninitialize();
        if (this.fResourceLink != null) {
            this.fResourceLink.destroy(false);
        }
    }

}
