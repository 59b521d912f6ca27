/*
 * Holds the inputs handed to process checks on a build request: a build definition handle, the
 * work items involved, the requesting contributor, an optional precondition report and two flags
 * saying whether preconditions and follow-ups may run. The constructor takes its own copies of the
 * handle and the work item array. The two flags stay changeable through their setters after
 * construction, while every other field is fixed once built.
 */
package com.ibm.team.enterprise.internal.common.common.process;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.enterprise.common.common.process.IPreconditionReport;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class AdditionalProcessDataParameter implements IAdditionalProcessDataParameter {
	private IBuildDefinitionHandle buildDefinition;
	private IWorkItemHandle[] workItems;
	private IPreconditionReport reporter;
	private IContributorHandle authenticatedContributor;
	private boolean canRunPreconditions;
    private boolean canRunFollowUps;

    public AdditionalProcessDataParameter(IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] workItems, IContributorHandle authenticatedContributor, boolean canRunPreconditions, boolean canRunFollowUps) {
        // Delegates with a null reporter, so getReport returns null for objects built this way.
        this(buildDefinition, workItems, authenticatedContributor, canRunPreconditions, canRunFollowUps, null);
    }
    
    /**
     * The build definition handle is rebuilt from its item type and item id, so this object holds
     * its own handle object rather than the caller's.
     */
    public AdditionalProcessDataParameter(IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] workItems, IContributorHandle authenticatedContributor, boolean canRunPreconditions, boolean canRunFollowUps, IPreconditionReport reporter) {
    	//copy the build definition handle and the work item array
    	this.buildDefinition = (IBuildDefinitionHandle)buildDefinition.getItemType().createItemHandle(buildDefinition.getItemId(), null);
    	// The array copy is shallow: a new array holding the same handle objects, so later writes
    	// into the caller's array don't show here. Passing null for buildDefinition or workItems
    	// throws NullPointerException.
    	this.workItems = new IWorkItemHandle[workItems.length];
    	System.arraycopy(workItems, 0, this.workItems, 0, workItems.length);

    	this.authenticatedContributor = authenticatedContributor;
        this.canRunPreconditions = canRunPreconditions;
        this.canRunFollowUps = canRunFollowUps;
        this.reporter = reporter;
    }
    
    @Override
    public IBuildDefinitionHandle getBuildDefinition() {
        return buildDefinition;
    }
    
    @Override
    public IWorkItemHandle[] getWorkItems() {
        // Returns the internal array itself, so a caller writing into its slots changes what this
        // parameter holds.
        return workItems;
    }
    
    @Override
    public IPreconditionReport getReport() {
        return reporter;
    }

    @Override
    public boolean canRunPreconditions() {
        return canRunPreconditions;
    }
    
    @Override
    public void setCanRunPreconditions(boolean value) {
        canRunPreconditions = value;
    }
    
    @Override
    public boolean canRunFollowUps() {
        return canRunFollowUps;
    }

    @Override
    public void setCanRunFollowUps(boolean value) {
        canRunFollowUps = value;
    }

	@Override
	public IContributorHandle getAuthenticatedContributor() {
		return authenticatedContributor;
	}
}
