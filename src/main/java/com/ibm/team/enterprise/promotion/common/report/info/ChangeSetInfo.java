package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IChangeSet;

/**
 * One change set listed under a work item's inputs.
 */
public class ChangeSetInfo {

	// The Change Set
	private IChangeSet changeSet;

	// Boolean indicating whether the change set is in the Accept Into stream
	private boolean isAlreadyDelivered;
	
	/**
	 * Constructor
	 */
	public ChangeSetInfo(IChangeSet changeSet) {
		this.changeSet = changeSet;
		// Stays false until setAlreadyDelivered is called. A new instance never claims the change
		// set is already in the target stream.
		isAlreadyDelivered = false;
	}

	/**
	 * @param value is already delivered
	 */
	public void setAlreadyDelivered(boolean value) {
		isAlreadyDelivered = value;
	}
	
	/**
	 * @return is already delivered
	 */
	public boolean isAlreadyDelivered() {
		return isAlreadyDelivered;
	}
	
	/**
	 * Return the Change Set
	 */
	public IChangeSet getChangeSet() {
		return changeSet;
	}
}
