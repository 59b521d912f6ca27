/*
 * Collects drag and drop items and builds four text renderings as each one is added: plain labels,
 * HTML links, a URI list and an x-moz-url list of URI and label pairs. Alongside these it keeps
 * flags for the project area shared by all items, whether any item is dirty and whether any item
 * is not primary. Items come from plan elements or are parsed back from an x-moz-url string by
 * initializeFromMozUrls. All the adding methods here end in addDragAndDropItem, which keeps the
 * renderings and flags in step with fItems.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a collection of DragAndDropItems. 
 */
public class DragAndDropCollection extends DojoObject {

    private final List<DragAndDropItem> fItems;
    private String fCommonProjectAreaId=null;
    /**
     * Starts true and turns false for good once an item's project area id differs from
     * fCommonProjectAreaId; nothing sets it back to true.
     */
    boolean fSharedProjectAreaId=true;
    private boolean fContainsDirtyItems =false;
    private boolean fContainsOutplacedItems = false;

    public DragAndDropCollection() {
        fItems = new ArrayList<DragAndDropItem>();
    }

    /**
     * @return the list of items in the collection.
     */
    public List<DragAndDropItem> getItems() {
    	return fItems;
    }
    
    /**
     * Example: ids A, A, B leave fCommonProjectAreaId as A but clear the shared flag at B, so
     * getCommonProjectAreaId returns null. A plan item with id A followed by a change request
     * item, which carries a null id, also clears the flag. A null first id counts as unset, so the
     * next id becomes the common one.
     */
    public void updateCommonProjectAreaId(String newProjectAreaId) {
	//items already come from different project areas, nothing to do
	if (!fSharedProjectAreaId) {
	    return;
	}
	
	//common project area id wasn't set yet	
	if (fCommonProjectAreaId == null) {
	    fCommonProjectAreaId = newProjectAreaId;
	    return;
	}
	
	if (!fCommonProjectAreaId.equals(newProjectAreaId)) {
	    fSharedProjectAreaId = false;
	}	
    }
    
    public void updateContainsDirtyItems(boolean isItemDirty) {
        // The flag is sticky: once any added item is dirty it stays true.
        this.fContainsDirtyItems = this.fContainsDirtyItems || isItemDirty; 
    }
    
    public void updateContainsOutplacedItems(boolean isItemOuplaced){
        this.fContainsOutplacedItems = this.fContainsOutplacedItems || isItemOuplaced;
    }
    
    /**
     * Returns null both when no id has been recorded and when the items span different project
     * areas.
     */
    public String getCommonProjectAreaId() {
	if (fSharedProjectAreaId) {
	    return fCommonProjectAreaId;
	} else {
	    return null;
	}
    }
    

    public boolean containsDirtyItems() {
	return fContainsDirtyItems;
    }
    
    public boolean containsOutplacedItems(){
        return fContainsOutplacedItems;
    }

    
    private void addPlanItem(IPlanItem item, String planId, boolean dirty, boolean isPrimary) throws DragAndDropContentsException {
    	DragAndDropItem dragAndDropItem = DragAndDropItem.CreateFromPlanItem(item, planId, dirty, isPrimary);
    	addDragAndDropItem(dragAndDropItem);
    }
    
    private void addCmChangeRequestItem(ICmChangeRequest item, boolean dirty) {
    	DragAndDropItem dragAndDropItem = DragAndDropItem.CreateFromCmChangeRequestUIItem(item, dirty);
    	addDragAndDropItem(dragAndDropItem);
    }
    
    /**
     * Adds an IPlanElement item to the collection
     */
    public void addPlanElement(IPlanElement element, boolean isPrimary) throws DragAndDropContentsException {
    	IPlanElement planElement = (IPlanElement)element;
    	IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
    	IResolvedPlan resolvedPlan = (IResolvedPlan) planElement.getPlanModel().getAdapter(IResolvedPlan.class);
    	String planId = resolvedPlan.getPlanRecord().getItemId();
    	DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes)element.getAttributeValue(IPlanItem.DIRTY);
    	// A missing DIRTY attribute counts as clean.
    	boolean isDirty = dirtyAttributes != null && dirtyAttributes.isDirty();
    	
	    if (planItem != null) {
	    	boolean isNew = planItem.getWorkItem().isNew();
	    	// A work item that has never been saved (isNew) is also passed as dirty, so it is
	    	// marked dirty in its URL and in fContainsDirtyItems.
	    	addPlanItem(planItem, planId, isDirty || isNew, isPrimary);
	    	return;
	    }	
	    	
	    ICmChangeRequest cmChangeRequest = (ICmChangeRequest)planElement.getAdapter(ICmChangeRequest.class);
	    // Change request items are always created as non-primary, whatever the caller passes.
	    // Elements that adapt to neither type add nothing.
	    if (cmChangeRequest != null) {
	    	assert !isPrimary;
	    	addCmChangeRequestItem(cmChangeRequest, isDirty);
	        return;
	    }	
    }

    
    /**
     * Adds an item to the collection
	 * @param item the drag and drop item to add
	 */
	public void addDragAndDropItem(DragAndDropItem item) {
		fItems.add(item);
		// Each update appends to its own string, so the order of items in the renderings matches
		// their order in fItems.
		updateAttributes(item);
		updateCommonProjectAreaId(item.getProjectAreaId());
		updateContainsDirtyItems(item.isDirty());
		// Passing !isPrimary means this flag records whether any item is secondary, such as a
		// change request item.
		updateContainsOutplacedItems(!item.isPrimary());
	}
	
	private void updateAttributes(DragAndDropItem item) {
		updatePlainProperty(item);
		updateHTMLProperty(item);
		updateUriListProperty(item);
		updateXMozUrlProperty(item);
	}

	/**
	 * Each item adds "uri\r\nlabel\r\n", so two items give "u1\r\nl1\r\nu2\r\nl2\r\n".
	 * initializeFromMozUrls parses this same layout back.
	 */
	private void updateXMozUrlProperty(DragAndDropItem item) {
		String value = fXMozUrlProperty;
		value += item.getUri();
		value += "\r\n"; //$NON-NLS-1$
		value += item.getLabel();
		value += "\r\n"; //$NON-NLS-1$
		fXMozUrlProperty= value;
	}

	private void updateUriListProperty(DragAndDropItem item) {
		String value = fUriListProperty;
		// The separator goes only between entries, so two items give "u1\r\nu2" with no trailing
		// line break.
		if (value != null && value.length() > 0) {
			value += "\r\n"; //$NON-NLS-1$
		}		
		value += item.getUri();
		this.fUriListProperty = value;
	}

	private void updateHTMLProperty(DragAndDropItem item) {
		String value = fHtmlProperty;
		value += "<br><a rel=\"workitem\" href=\""; //$NON-NLS-1$
		value += item.getUri();
		value += "\">"; //$NON-NLS-1$
		value += item.getLabel();
		value += "</a><br/>\r\n"; //$NON-NLS-1$
		fHtmlProperty = value;
	}

	private void updatePlainProperty(DragAndDropItem item) {
		String value = fPlainProperty;
		value += item.getLabel();
		// Each label is followed by a line break and then a space.
		value += "\r\n "; //$NON-NLS-1$
		fPlainProperty = value;
	}

    public String getPlainProperty() {
	return fPlainProperty;
    }

    public String getHTMLProperty() {
	return fHtmlProperty;
    }

    public String getUriListProperty() {
    	return this.fUriListProperty;
    }

    /**
     * @return the first uri in the collection
     */
    public String getFirstUri() {
	DragAndDropItem first_item = fItems.get(0);
	if (first_item != null) {
	    return first_item.getUri();
	}
	return ""; //$NON-NLS-1$
    }
    
    public String getXMozUrlProperty() {
	return fXMozUrlProperty;
    }

	/**
	 * All four renderings start empty and only grow; no method here removes an item's text from
	 * them.
	 */
	private String fXMozUrlProperty=""; //$NON-NLS-1$
	private String fUriListProperty=""; //$NON-NLS-1$
	private String fHtmlProperty=""; //$NON-NLS-1$
	private String fPlainProperty=""; //$NON-NLS-1$
	
	
	/**
	 * Initialize drag and drop collection from a moz-url property string.
	 */
	static public DragAndDropCollection initializeFromMozUrls(String moz_url_property) throws Exception {
		DragAndDropCollection ddc = new DragAndDropCollection();
		// Label lines from the x-moz-url layout fail the http check and are skipped unless their
		// query carries dirty=true, in which case the whole parse fails. Each http line goes
		// through fromUrl, which throws when type, dirty or projectAreaId is missing.
		String[] url_list = JSStrings.split(moz_url_property,"\r\n");
		for (String url : url_list) {
			if (JSStrings.toLocaleLowerCase(JSStrings.substring(url, 0, 4))!="http") {
				/* lines that are not http URLs are only rejected when marked dirty */
				if(DragAndDropItem.isUrlDirty(url)) {
					throw new DragAndDropContentsException("Work items with unsaved changes cannot be moved to the plan.");
				}
			} else {
				/* if we find a usable URL, we extract the drag and drop item */
				DragAndDropItem ddi = DragAndDropItem.fromUrl(url);
				ddc.addDragAndDropItem(ddi);
			}
		}
		// An empty string, or one holding only non-http lines, yields no items and is rejected
		// here.
		if (ddc.fItems.size() == 0) {
			throw new DragAndDropContentsException("Only work items from plans can be moved to a plan.");
		}
		return ddc;
	}

}
