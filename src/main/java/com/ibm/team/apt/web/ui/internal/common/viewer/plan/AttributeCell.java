package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttribute3;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class AttributeCell extends CellGadget { 

	/**
	 * Estimate attributes bypass the work item type check in isGivenAttributeUnsupported and count
	 * as supported there.
	 */
	private static final IPlanningAttributeIdentifier[] SUPPORTED_ATTRIBUTE_WHITELIST = {
		IPlanItem.MINIMAL_ESTIMATE,
		IPlanItem.MAXIMAL_ESTIMATE
	};
    protected final IPlanningAttribute<?> fAttribute; 
    
    /**
     * The current text direction.
     */
    protected String textDir;
    
    /**
     * A handle that can be used to deregister from listening when the text
     * direction changes.
     */
    protected ConnectHandle fOnDirectionChangeHandle;
    /**
     * Define label element pro-grammatically so that we can use event 
     * PublishTextDir to monitor the direction changes; focus on planItem Title.
     */
    protected HTMLElement labelElement;
    
    /**
     * The cell is read-only when the description says so, when the row is not a plan item, or when
     * the row's work item type does not support the attribute.
     */
    public AttributeCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
        super(column, rowEntry, viewer);
        assert attribute != null;
        fAttribute = attribute;
        
        // Initialize the base text direction for the text in this cell.
        if (textDir != null) {
            textDir = viewer.getBaseTextDir();
        }

        // Connect to subscribe to direction change event 
        if (textDir != null) {
            // Reapplies direction on the viewer's publishTextDir. doDestroy releases the handle
            // when one was connected.
            fOnDirectionChangeHandle = dojo.connect(fViewer, "publishTextDir", this, "setBaseTextDir");
        }

        // NB: At this point the value in the cell might still change while
        // the cell is created and thus the column will need a
        // setEasilyWritable(true)
        if (fAttribute != null)
        	setReadOnly(attribute.getDescription().isReadOnly() || isUnsupportedType() || isUnsupportedAttribute());
    }

    protected boolean isUnsupportedType() {
    	IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
		// Rows whose element has no IPlanItem adapter count as unsupported, which makes the cell
		// read-only.
		if (planElement.getAdapter(IPlanItem.class) == null) 
			return  true; 
		return false;
    }
    
    /**
     * Returns if this attribute is a valid type for this cell. 
     * Covers custom attributes that are not in the supported type list
     * of this ProjectArea/ItemType.  
     */
    protected boolean isUnsupportedAttribute() {
   		return isGivenAttributeUnsupported(fAttribute);
    }

	protected boolean isGivenAttributeUnsupported(IPlanningAttribute<?> attribute) {
		// Only PlanningWorkItemAttribute3 attributes are checked against the row's work item type.
		if (!(attribute instanceof PlanningWorkItemAttribute3))
			return false; // built in attributes are supported.
    	
    	IWorkItemType workItemType = (IWorkItemType) ((IPlanElement) fRowEntry.getElement()).getAttributeValue(IPlanItem.ITEM_TYPE);
    	// The itemId parameter becomes the attribute handle passed to isSupportedAttribute.
    	String itemId = attribute.getDescription().getParameter("itemId");
    	
    	for (IPlanningAttributeIdentifier id : SUPPORTED_ATTRIBUTE_WHITELIST) {
    		if (id.getId() == attribute.getId())
    			return false;
    	}
    	return !workItemType.isSupportedAttribute(
    			UIItemHandle.itemHandleFrom(ItemType.WorkItemAttribute, itemId));
    }
	
    protected String getDefaultValue() {
    	return "--";
    }
    
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
    	dojo.addClass(cellContainer, "attribute");
    	Object value = getAttributeValue();
    	// createLabel sets labelElement, so it is cleared here to keep later direction changes
    	// from restyling the placeholder.
    	if (isDefaultValue(value)) {
        	dojo.place(createLabel(getDefaultValue()), cellContainer);    		
        	labelElement = null;
    	} else {
    		doCreateAttributeCellContent(cellContainer, value);
    	}
    }

	/**
	 * Create cell content if given value is not default.
	 */
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object value) {
		// Any non-null value is rendered through String.valueOf.
		String attributeValue = String.valueOf(value);
    	dojo.place(createLabel(attributeValue), cellContainer);    		
	}    

	protected boolean isDefaultValue(Object value) {
		if (value == null) return true;
		return false;
	}


    protected HTMLElement createLabel(String text) {
        HTMLElement result = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().title(text).className("label"));
        // A null text falls back to the default value, so the text node is never built from null.
        dojo.place(dojo.doc.createTextNode(text !=null ? text : getDefaultValue()), result);
        // Must be set before setBaseTextDir, which only styles labelElement.
        labelElement = result;
        this.setBaseTextDir();
        return result;
    }
    protected HTMLElement createIcon(String url, String text) {
        // A null url gives the empty placeholder image.
        ImageSource image = (url == null) ? CommonPlanImagePool.EMPTY : ImageSource.fromIconUri(url);
        return Sprites.create(image, new HTMLElement.HTMLElementAttrs().title(text).className("icon"));
    }


    /** The default implementation directly fetches the value from the planning attribute */
    protected Object getAttributeValue() {
        IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
        Object value = planElement.getAttributeValue(fAttribute);
        return value;
    }
    
    /** Marks the cell virtual and disconnects the direction change listener */
    @Override
    protected void doDestroy() {
    	setVirtual(true);
    	
    	if (fOnDirectionChangeHandle != null) {
	        dojo.disconnect(fOnDirectionChangeHandle);
    	}
    }
    
    public void setBaseTextDir() {
        // base directionality changed
    	String dir = fViewer.getBaseTextDir();
    	// A null direction leaves both textDir and the label untouched.
    	if (dir == null)
    		return;
    	
    	textDir = dir;
    	if (labelElement == null)
    		return;
    	
    	// "none" clears the inline direction. "auto" derives one from the value cast to String.
    	// Any other value is applied as given with unicode-bidi embed.
    	if (dir.equals("none")) {
    		dojo.style(labelElement, "direction", "");
    		dojo.style(labelElement, "unicodeBidi", "");
    	} else {
            if (dir.equals("auto"))
            	dir = BidiUtil.getStringBaseTextDir((String) getAttributeValue());
            
            dojo.style(labelElement, "direction", dir);
    		dojo.style(labelElement, "unicodeBidi", "embed");
    	}
    }
}
