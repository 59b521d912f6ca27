package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * Fields are package-private, so classes in this package can read them without the getters. The
 * constructor stores its arguments without checks or copies.
 */
public class ChangeSetValidationInfo {
	
	// Error information
	IErrorInfo errorInfo;
	
	// The offending Change Set
	IChangeSet changeSet;
	
	// The Work Item the Change Set is related to.
	IWorkItem workItem;
	
	/**
	 * @param changeSet
	 * @param workItem
	 * @param errorInfo
	 */
	public ChangeSetValidationInfo(IChangeSet changeSet, IWorkItem workItem, IErrorInfo errorInfo) {
		this.changeSet = changeSet;
		this.workItem = workItem;
		this.errorInfo = errorInfo;
	}

	/**
	 * @return the errorInfo
	 */
	public IErrorInfo getErrorInfo() {
		return errorInfo;
	}
	
	/**
	 * @return the changeSet
	 */
	public IChangeSet getChangeSet() {
		return changeSet;
	}
	
	/**
	 * @return the workItem
	 */
	public IWorkItem getWorkItem() {
		return workItem;
	}
}
