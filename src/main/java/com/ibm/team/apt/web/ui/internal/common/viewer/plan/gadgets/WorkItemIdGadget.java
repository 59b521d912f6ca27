/*
 * Shows a work item's id as a link that opens the work item, backed by a lazily fetched
 * ResourceLink. A null id or a new work item shows the default label as plain text instead. Each
 * refill clears the label container and destroys any earlier ResourceLink before making a new one,
 * and uninitialize destroys the last one.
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

public class WorkItemIdGadget extends AttributeGadget<Integer> {
    private ResourceLink fResourceLink;
    
    public WorkItemIdGadget(AttributeGadgetParameters args) {
       super(args);
    }

    protected String getLabelTextValue(Integer value) {
		if (value != null && !this.isNewWorkItem()) {
			return String.valueOf(value);
		} else {
			return getDefaultLabel();
		}
    }
    
    protected void fillLabelContainer(Integer value) {
        NodeUtils.empty(this.fLabelContainer);
        
        // A new work item has no id to link to, so it takes the plain-text branch even when a
        // value is present.
        if (value != null && !this.isNewWorkItem()) {
            //Link to the work item, backed by a resource link for the item.
            HTMLAnchorElement link = (HTMLAnchorElement)dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs()
                .href(WorkItemUtil.getViewWorkItemUri(value))
                .style(new CSS2Properties.CSS2Attrs().marginRight("0.4em"))
                , this.fLabelContainer);
			
            // Released before the new link is made so that only one ResourceLink is alive per
            // gadget.
            if (this.fResourceLink != null){
            	this.fResourceLink.destroy(false);
            }
            
            // The link target comes from the plan item adapter's work item, not from the id passed
            // in.
            IPlanItem adapter = (IPlanItem) this.fElement.getAdapter(IPlanItem.class);
            ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
            // Lazy fetch together with retainLinkText false lets the resource link load its data
            // on demand while the id text inserted below is the anchor's visible text.
            params.lazyFetch = true;
            params.retainLinkText = false;
            params.uri = Location.getItemURI(adapter.getWorkItem());
            this.fResourceLink = new ResourceLink(params,link);
            
			dojo.place(dojo.doc.createTextNode(getLabelTextValue(value)), link);
            
			this.fLabelContainer.appendChild(link);
        } else {
        	this.fLabelContainer.appendChild(dojo.doc.createTextNode(getLabelTextValue(value)));
        }

		
	}
    
    /**
     * Destroys the resource link after the base class has uninitialized the gadget.
     */
    public void uninitialize(){
    	super.uninitialize();
    	if (this.fResourceLink != null){
    		this.fResourceLink.destroy(false);
    	}
    }
}
