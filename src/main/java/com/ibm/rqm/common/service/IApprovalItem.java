/*
 * Declares the read accessors of an approvable item, namely name, numeric id, owner handle and
 * process area handle, on top of the handle, process area and originator interfaces it extends.
 */
package com.ibm.rqm.common.service;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

public interface  IApprovalItem extends IApprovalItemHandle,
		IProcessAreaItem, IOriginatedItem {

	public String getName();

	public int getId();

	public IContributorHandle getOwner();

	/**
	 * The process area handle
	 * 
	 * @return the process area
	 */
	public IProcessAreaHandle getProcessArea();
}
