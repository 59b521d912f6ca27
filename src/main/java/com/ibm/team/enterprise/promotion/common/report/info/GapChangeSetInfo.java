package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collections;
import java.util.List;

public class GapChangeSetInfo {

	// The Change Set
	IChangeSet changeSet;
	
	// List of Work Items
	List<IWorkItem> workItems;
	
	/**
	 * Constructor 
	 * @param cs Change Set
	 * @param workItems Work Items
	 */
	public GapChangeSetInfo(IChangeSet cs, List<IWorkItem> workItems) {
		this.changeSet = cs;
		// A null list becomes the shared immutable empty list. getWorkItems therefore never
		// returns null, but the result may not accept additions.
		if (workItems == null) {
			this.workItems = Collections.emptyList();
		} else {
			this.workItems = workItems;
		}
	}

	/**
	 * @return the changeSet
	 */
	public IChangeSet getChangeSet() {
		return changeSet;
	}

	/**
	 * @return the workItems
	 */
	public List<IWorkItem> getWorkItems() {
		return workItems;
	}
	
	
}
