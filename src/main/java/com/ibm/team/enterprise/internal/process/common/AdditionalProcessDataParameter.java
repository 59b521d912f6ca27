/*
 * Carries the inputs an advisor run needs: a build definition handle, the work items involved, the
 * authenticated contributor, an optional precondition report, and two flags saying whether
 * preconditions and follow-ups may run. The flags can be changed after construction; everything
 * else is fixed by the constructor.
 */
package com.ibm.team.enterprise.internal.process.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.enterprise.common.common.process.IPreconditionReport;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class AdditionalProcessDataParameter implements IAdditionalProcessDataParameter {

	private boolean canRunFollowUps;
	private boolean canRunPreconditions;
	private IContributorHandle authenticatedContributor;
	private IWorkItemHandle[] workItems;
	private IBuildDefinitionHandle buildDefinition;
	private IPreconditionReport reporter;
	
	public AdditionalProcessDataParameter(IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] workitemList, 
			IContributorHandle authenticatedContributor, boolean canRunPreconditions, boolean canRunFollowUps) {
		// Same as the six-argument constructor with no precondition report, so getReport returns
		// null.
		this(buildDefinition, workitemList, authenticatedContributor, canRunPreconditions, canRunFollowUps, null);
	}
	
	public AdditionalProcessDataParameter(IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] workitemList, 
			IContributorHandle authenticatedContributor, boolean canRunPreconditions, boolean canRunFollowUps,
			IPreconditionReport reporter) {
		// Builds a new handle from the given handle's item type and item id, so the stored handle
		// is a separate object from the caller's; a null build definition throws
		// NullPointerException here.
		this.buildDefinition = (IBuildDefinitionHandle) (buildDefinition.getItemType().createItemHandle(buildDefinition.getItemId(),
				null));
		// The array is copied so later changes to the caller's array do not show here; the handles
		// inside are shared, and a null list throws.
		this.workItems = new IWorkItemHandle[workitemList.length];
		System.arraycopy(workitemList, 0, this.workItems, 0, workitemList.length);
		
		this.authenticatedContributor = authenticatedContributor;
		this.canRunPreconditions = canRunPreconditions;
		this.canRunFollowUps = canRunFollowUps;
		this.reporter = reporter;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter#getBuildDefinition()
	 */
	@Override
	public IBuildDefinitionHandle getBuildDefinition() {
		return this.buildDefinition;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter#getWorkItems()
	 */
	@Override
	public IWorkItemHandle[] getWorkItems() {
		// Returns the internal array itself, so writing into it changes what later callers see.
		return this.workItems;
	}
	
	/**
	 * @return the reporter
	 */
	@Override
	public IPreconditionReport getReport() {
		return this.reporter;
	}

	/**
	 * @return the canRunPreconditions
	 */
	@Override
	public boolean canRunPreconditions() {
		return canRunPreconditions;
	}
	
	@Override
	public void setCanRunPreconditions(boolean can){
		this.canRunPreconditions = can;
	}

	/**
	 * @return the canRunFollowUps
	 */
	@Override
	public boolean canRunFollowUps() {
		return canRunFollowUps;
	}

	@Override
	public void setCanRunFollowUps(boolean can) {
		this.canRunFollowUps = can;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter#getAuthenticatedContributor()
	 */
	@Override
	public IContributorHandle getAuthenticatedContributor() {
		return this.authenticatedContributor;
	}
	
}
