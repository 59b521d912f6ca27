package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Subset Rule Processor.
 */
public interface ISubsetRuleProcessor {
	/**
	 * Confirm this processor can process the IBuildSubsetRule
	 */
	public boolean canProcessRule(IBuildSubsetRule rule);
	
	/**
	 * Apply the rule to the subset
	 * @param rule 
	 * @param buildDefinition 
	 * @param subset
	 * @return new or updated subset
	 */
	public ISubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinition, ISubset subset) throws TeamRepositoryException;
	
	/**
	 * Apply the rule to a subset.
	 * @param rule 
	 * @param buildDefinition the handle of the build definition
	 * @param subset the subset to apply the rule to
	 * @return new or updated subset 
	 */
	public ISubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinition, ISubset subset, boolean force) throws TeamRepositoryException;
	
	/**
	 * Apply the rule to the subset
	 * @param rule
	 * @param iWorkspaceHandle the handle of the workspace to use
	 * @param subset
	 * @return new or updated subset
	 */
	public ISubset applyRule(IBuildSubsetRule rule, IWorkspaceHandle iWorkspaceHandle, ISubset subset) throws TeamRepositoryException;
}
