package com.ibm.team.workitem.web.ui2.internal.presentation.model;

import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;

/**
 * Link record. Each native setter returns the LinkDTO, so assignments can be chained.
 */
public class LinkDTO {
	
	public native LinkDTO id(String value);
	public String id;
	public native LinkDTO target(WorkItemDTO value);
	public WorkItemDTO target;
	public String itemId;
	public native LinkDTO itemId(String value);
	public String comment;
	public native LinkDTO comment(String value);
	public String url;
	public native LinkDTO url(String value);
	public String weburi;
	public native LinkDTO weburi(String value);
	public boolean isRemoved;
	public native LinkDTO isRemoved(boolean value);
		
	/**
	 * Underscore-prefixed flags record pending client-side edits, as described below.
	 */
	public boolean _isDeleted;
	public native LinkDTO _isDeleted(boolean value);
	
				/**
				* this indicates a new LinkDTO which is to be added to the work item.
				*/
	public boolean _isNew;
	public native LinkDTO  _isNew(boolean value);
	
				/**
				* this indicates a new comment in the LinkDTO which is to be added to the work item.
				*/
	public boolean _isUpdated;
	public native LinkDTO  _isUpdated(boolean value);
	
				/**
				* this indicates a new target in the LinkDTO which is to be added to the work item.
				*/
	public boolean _updateTarget;
	public native LinkDTO _updateTarget(boolean value);
	
}
