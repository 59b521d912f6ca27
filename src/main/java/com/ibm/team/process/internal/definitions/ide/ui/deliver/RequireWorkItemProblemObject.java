/*
 * Carries the context of a required work item problem for its fix-up: the delivery data, the
 * change set, its work items and the project area. It also holds a requires string and two flags,
 * one for needing a target and one for needing an owner.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.util.List;

/**
 * Place holder for advisor problem fix-up data
 */
public class RequireWorkItemProblemObject {
	
    private IChangeSet fChangeSet;
    private IProjectArea fProjectArea;
    private List fWorkItems;
    private boolean fIsNeedOwner;
    private boolean fIsNeedTarget;
	private String fRequires;
	private final DeliverOperationData fData;
	
	/**
	 * The target flag comes before the owner flag here, while the fields and getters list the
	 * owner first; callers must pass them in parameter order.
	 */
	public RequireWorkItemProblemObject(DeliverOperationData data, IChangeSet activity, List workItems, IProjectArea projectArea, String requires, boolean isNeedTarget, boolean isNeedOwner) {
		fData = data;
		fChangeSet = activity;
		fWorkItems = workItems;
		fProjectArea = projectArea;
		fRequires = requires;
		fIsNeedOwner = isNeedOwner;
		fIsNeedTarget = isNeedTarget;
	}
	
	public IChangeSet getChangeSet() {
		return fChangeSet;
	}
	
	public IProjectArea getProjectArea() {
		return fProjectArea;
	}
	
	public DeliverOperationData getOperationData() {
		return fData;
	}

	public List getWorkItems() {
		return fWorkItems;
	}

	/**
	 * Returned exactly as given to the constructor; this class does not read or check it.
	 */
	public String getRequires() {
		return fRequires;
	}
	
	public boolean isNeedOwner() {
		return fIsNeedOwner;
	}

	public boolean isNeedTarget() {
		return fIsNeedTarget;
	}

}
