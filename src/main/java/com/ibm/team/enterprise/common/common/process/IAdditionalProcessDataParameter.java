package com.ibm.team.enterprise.common.common.process;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Provides additional data to executing advisors to a build definition.
 *
 */
public interface IAdditionalProcessDataParameter {
	
	/**
	 * The start team build definition on which the given advisor was triggered
	 * 
	 * @return
	 */
	public IBuildDefinitionHandle getBuildDefinition();
	
	/**
	 * The remaining methods give read access to the advisor context.
	 */
	public IWorkItemHandle[] getWorkItems();
	
	public IPreconditionReport getReport();
	
	public IContributorHandle getAuthenticatedContributor();

	/**
	 * Getter and setter pairs for whether preconditions and follow-ups may run.
	 */
	public boolean canRunPreconditions();
	
	public boolean canRunFollowUps();
	
	public void setCanRunPreconditions(boolean canRun);
	
	public void setCanRunFollowUps(boolean canRun);
}
