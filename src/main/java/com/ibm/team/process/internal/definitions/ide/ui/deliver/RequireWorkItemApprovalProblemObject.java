/*
 * Carries the context of one work item approval problem, namely the delivery data, the change set,
 * its work items and the process area, so the fix-up action can reach them from the reported
 * problem.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.util.List;

/**
 * Place holder for advisor problem fix-up data
 */
public class RequireWorkItemApprovalProblemObject {
	
    private IChangeSet fChangeSet;
    private IProcessArea fProcessArea;
    private List fWorkItems;
	private final DeliverOperationData fData;
	
	/**
	 * The references are stored as given; the work item list is the one the advisor checked, after
	 * unfetchable items were removed.
	 */
	public RequireWorkItemApprovalProblemObject(DeliverOperationData data, IChangeSet changeSet, List workItems, IProcessArea processArea) {
		fData = data;
		fChangeSet = changeSet;
		fWorkItems = workItems;
		fProcessArea = processArea;
	}
	
	public IChangeSet getChangeSet() {
		return fChangeSet;
	}
	
	public IProcessArea getProcessArea() {
		return fProcessArea;
	}
	
	public DeliverOperationData getOperationData() {
		return fData;
	}

	/**
	 * For a change set with no linked work item this list is empty.
	 */
	public List getWorkItems() {
		return fWorkItems;
	}
	
}
