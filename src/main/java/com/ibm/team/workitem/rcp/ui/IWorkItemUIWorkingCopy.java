package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;

/** 
 * Interface to access the working copy of a work item as well as some UI specific parts like a 
 * styled document for a comment being added to the work item.
 */
public interface IWorkItemUIWorkingCopy {

	/** 
	 * Returns a styled document for creating the new comment. 
	 */
	public IStyledDocument getNewComment();
	
	/**
	 * Returns a styled document for the work item summary.
	 */
	public IStyledDocument getSummary();
	
	/**
	 * Returns the underlying work item working copy.
	 */
	public WorkItemWorkingCopy getWorkingCopy();
	
}
