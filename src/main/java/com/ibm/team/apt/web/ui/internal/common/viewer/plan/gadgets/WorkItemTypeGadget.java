/*
 * Shows a work item type as an icon followed by a label inside the gadget node. fillGadgetHTML
 * makes the icon and label spans on its first call, then refills both on every call. The icon
 * comes from the item's icon URI, or from createIcon(null) when there is no value.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;

public class WorkItemTypeGadget extends AttributeGadget<IUIItem> {
    /**
     * The qualified class name with dots replaced by hyphens, for example ending in
     * -WorkItemTypeGadget, added as a CSS class.
     */
    private final static String CLASS_NAME = WorkItemTypeGadget.class.getName().replace('.', '-'); //$NON-NLS-1$
    private final static String ICON_CONTAINER_CLASS_NAME = "iconContainer"; //$NON-NLS-1$
    
    protected HTMLElement fIconContainer;

    public WorkItemTypeGadget(AttributeGadgetParameters args) {
        super(args);
        
    }

    protected void addGadgetClass(HTMLElement domNode_) {
        super.addGadgetClass(domNode_);
        dojo.addClass(domNode_, CLASS_NAME);
    }
    
    protected void fillIconContainer(IUIItem value) {
        // Emptied first so that each refill leaves exactly one icon in the container.
        NodeUtils.empty(this.fIconContainer);
        
        if (value == null) {
            this.fIconContainer.appendChild(this.createIcon(null));
        } else {
            this.fIconContainer.appendChild(this.createIcon(value.getIconUri()));
        }
        
    }
    
    protected void fillGadgetHTML(IUIItem value) {
        // A null label container marks the first call; both spans are made then, the icon span
        // first so it comes before the label.
        if (this.fLabelContainer == null) {
            this.fIconContainer = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs()
            	.className(ICON_CONTAINER_CLASS_NAME)
                , this.domNode);
            this.fLabelContainer = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs()
            	.className("label") //$NON-NLS-1$
            	, this.domNode);
        }
        
        this.fillIconContainer(value);
        this.fillLabelContainer(value);
    }
}
