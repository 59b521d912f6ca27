/*
 * Extends the advisor parameter with a message provider and a set of build-map flags. Every
 * constructor passes a null authenticated contributor to the parent, so
 * getAuthenticatedContributor returns null for these objects. The source-only, include-children,
 * ignore-changes and include-impacted flags can be given to the widest constructor or set later;
 * the check-build-map, report-validation-failure and allow-concurrent flags start false and change
 * only through their setters.
 */
package com.ibm.team.enterprise.internal.process.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.common.common.process.IPreconditionReport;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * RequireWorkItemStatesProcessDataParameter An IAdditionalProcessDataParameter
 * that also includes a message provider to be used to create the message when a
 * problem is reported
 * 
 */
public class RequireWorkItemStatesProcessDataParameter extends AdditionalProcessDataParameter implements
		IRequireWorkItemStatesProcessDataParameter {

	/**
	 * Package-private, so classes in this package can replace the provider directly, besides the
	 * constructors setting it.
	 */
	IRequireWorkItemStatesMessageProvider messageProvider;

	private boolean checkBuildMap = false;
	private boolean reportBuildMapValidationFailure = false;
	private boolean  isAllowConcurrent = false;
	private boolean isSourceOnly=false; 
	private boolean isIncludeChildren=false; 
	private boolean  isIgnoreChanges=false;
	private boolean  isIncludeImpacted=false;

	public boolean reportValidationFailure() {
		return reportBuildMapValidationFailure;
	}

	/**
	 * The argument is stored as given and is exactly what reportValidationFailure returns.
	 */
	public void setReportBuildMapValidationFailure(boolean ignoreValidationFailure) {
		this.reportBuildMapValidationFailure = ignoreValidationFailure;
	}

	public boolean isCheckBuildMap() {
		return checkBuildMap;
	}

	public void setCheckBuildMap(boolean checkBuildMap) {
		this.checkBuildMap = checkBuildMap;
	}

	public RequireWorkItemStatesProcessDataParameter(IBuildDefinitionHandle buildDefinition,
			IWorkItemHandle[] workitemHandles, boolean canRunPreconditions, boolean canRunFollowUps,
			IRequireWorkItemStatesMessageProvider messageProvider) {
		// Delegates with no precondition report and leaves every build-map flag false.
		this(buildDefinition, workitemHandles, canRunPreconditions, canRunFollowUps, messageProvider, null);
	}

	public RequireWorkItemStatesProcessDataParameter(IBuildDefinitionHandle buildDefinition,
			IWorkItemHandle[] workitemHandles, boolean canRunPreconditions, boolean canRunFollowUps,
			IRequireWorkItemStatesMessageProvider messageProvider, IPreconditionReport reporter) {
		super(buildDefinition, workitemHandles, null, canRunPreconditions, canRunFollowUps, reporter);
		
		this.messageProvider = messageProvider;
	}
	
	public RequireWorkItemStatesProcessDataParameter(IBuildDefinitionHandle buildDefinition,
			IWorkItemHandle[] workitemHandles, boolean canRunPreconditions, boolean canRunFollowUps,
			boolean  isSourceOnly, boolean  isIncludeChildren, boolean  isIgnoreChanges, boolean  isIncludeImpacted,
			IRequireWorkItemStatesMessageProvider messageProvider, IPreconditionReport reporter) {
		// The parent copies the work-item array and rebuilds the build definition handle, so
		// neither argument may be null.
		super(buildDefinition, workitemHandles, null, canRunPreconditions, canRunFollowUps, reporter);
		
		this.messageProvider = messageProvider;
		// Each of these four flags keeps the value passed; the remaining flags stay false until
		// their setters are called.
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

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.internal.process.common.IRequireWorkItemStatesProcessDataParameter#getMessageProvider()
	 */
	@Override
	public IRequireWorkItemStatesMessageProvider getMessageProvider() {
		// May be null, since the constructors store whatever provider they receive.
		return this.messageProvider;
	}

	/**
	 * No constructor sets this, so it stays false until called.
	 */
	public void setAllowConcurrent(boolean isAllowConcurrent) {
		this.isAllowConcurrent = isAllowConcurrent;
	}
	
	public boolean isAllowConcurrent() {
		return isAllowConcurrent;
	}

}
