/*
 * Extends the general process parameter with the settings of the work item state check on a build
 * request. It adds a message provider for its reports and flags for build-map checking, reporting
 * build-map validation failures, concurrent runs, source-only, including children, ignoring
 * changes and including impacted items. Every constructor passes null as the authenticated
 * contributor, so getAuthenticatedContributor returns null for these objects. All flags start
 * false; the four scope flags can come from the longest constructor, and the rest are set only
 * through setters.
 */
package com.ibm.team.enterprise.internal.common.common.process;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.common.common.process.IPreconditionReport;
import com.ibm.team.enterprise.common.common.process.IRequireWorkItemStatesMessageProvider;
import com.ibm.team.enterprise.common.common.process.IRequireWorkItemStatesProcessDataParameter;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class RequireWorkItemStatesProcessDataParameter extends AdditionalProcessDataParameter implements IRequireWorkItemStatesProcessDataParameter {    

    /**
     * Package-private, unlike the other fields, so code in this package can read or replace it
     * directly.
     */
    IRequireWorkItemStatesMessageProvider messageProvider;
    private boolean checkBuildMap = false;
	private boolean reportBuildMapValidationFailure = false;
	private boolean isAllowConcurrent = false;
	private boolean isSourceOnly = false;
	private boolean isIncludeChildren = false;
	private boolean isIgnoreChanges = false;
	private boolean isIncludeImpacted = false;

	/**
	 * Returns the flag stored by setReportBuildMapValidationFailure.
	 */
	public boolean reportValidationFailure() {
		return reportBuildMapValidationFailure;
	}
	
	public void setReportBuildMapValidationFailure(boolean ignoreValidationFailure) {
		this.reportBuildMapValidationFailure = ignoreValidationFailure;
	}
	public boolean isCheckBuildMap() {
		return checkBuildMap;
	}

	public void setCheckBuildMap(boolean checkBuildMap) {
		this.checkBuildMap = checkBuildMap;
	}


    public RequireWorkItemStatesProcessDataParameter(IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] workItems, boolean canRunPreconditions, boolean canRunFollowUps, 
            IRequireWorkItemStatesMessageProvider messageProvider) {
        // Delegates with a null reporter, leaving the scope and build-map flags false.
        this(buildDefinition, workItems, canRunPreconditions, canRunFollowUps, messageProvider, null);
    }

    public RequireWorkItemStatesProcessDataParameter(IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] workItems, boolean canRunPreconditions, boolean canRunFollowUps, 
            IRequireWorkItemStatesMessageProvider messageProvider, IPreconditionReport reporter) {
        super(buildDefinition, workItems, null, canRunPreconditions, canRunFollowUps, reporter);
        this.messageProvider = messageProvider;
    }

    public RequireWorkItemStatesProcessDataParameter(IBuildDefinitionHandle buildDefinition, 
    		IWorkItemHandle[] workItems, boolean canRunPreconditions, boolean canRunFollowUps, 
    		boolean isSourceOnly, boolean isIncludeChildren, boolean isIgnoreChanges, boolean isIncludeImpacted,
            IRequireWorkItemStatesMessageProvider messageProvider, IPreconditionReport reporter) {
        // Only this constructor sets the four scope flags; checkBuildMap,
        // reportBuildMapValidationFailure and isAllowConcurrent still start false here.
        super(buildDefinition, workItems, null, canRunPreconditions, canRunFollowUps, reporter);
        this.messageProvider = messageProvider;
        this.isSourceOnly = isSourceOnly;
        this.isIncludeChildren = isIncludeChildren;
        this.isIncludeImpacted = isIncludeImpacted;
        this.isIgnoreChanges = isIgnoreChanges;
    }

	public boolean isSourceOnly() {
		return isSourceOnly;
	}

	public void setSourceOnly(boolean isSourceOnly) {
		this.isSourceOnly = isSourceOnly;
	}

	public boolean isIncludeChildren() {
		return isIncludeChildren;
	}

	public void setIncludeChildren(boolean isIncludeChildren) {
		this.isIncludeChildren = isIncludeChildren;
	}

	public boolean isIgnoreChanges() {
		return isIgnoreChanges;
	}

	public void setIgnoreChanges(boolean isIgnoreChanges) {
		this.isIgnoreChanges = isIgnoreChanges;
	}

	public boolean isIncludeImpacted() {
		return isIncludeImpacted;
	}

	public void setIncludeImpacted(boolean isIncludeImpacted) {
		this.isIncludeImpacted = isIncludeImpacted;
	}

	@Override
	public IRequireWorkItemStatesMessageProvider getMessageProvider() {
		return messageProvider;
	}

	/**
	 * No constructor takes this flag, so it must be set after construction when needed.
	 */
	public void setAllowConcurrent(boolean isAllowConcurrent) {
		this.isAllowConcurrent = isAllowConcurrent;
	}
	
	public boolean isAllowConcurrent() {
		return isAllowConcurrent;
	}

}
