package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Object that process criteria
 * 
 *
 */
public interface IBuildSubsetRuleProcessor {

	/**
	 * This processor can consume this kind of rule
	 * 
	 * @param rule
	 */
	boolean canProcessRule(IBuildSubsetRule rule);

	/**
	 * 
	 * this processor creates a buildable subset based of subset + criteria
	 * 
	 * throws an exception if the rule can not be processed
	 * 
	 * @param rule
	 */
	@Deprecated
	IBuildableSubset applyRule(IBuildSubsetRule rule, IWorkspaceHandle workspace)
			throws TeamRepositoryException;
	
	/**
	 * 
	 * this processor creates a buildable subset based of subset + criteria
	 * 
	 * throws an exception if the rule can not be processed
	 * 
	 * @param rule
	 */
	@Deprecated
	IBuildableSubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinition)
			throws TeamRepositoryException;
	
	/**
	 * 
	 * this processor creates a buildable subset based of subset + criteria
	 * 
	 * throws an exception if the rule can not be processed
	 * 
	 * @param rule
	 */
	@Deprecated
	IBuildableSubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinition, boolean ignoreDeleteContent)
			throws TeamRepositoryException;
	
	
	/**
	 * 
	 * this processor creates a buildable subset based of subset + criteria
	 * 
	 * throws an exception if the rule can not be processed
	 * 
	 * @param rule
	 */
	IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IWorkspaceHandle workspace)
			throws TeamRepositoryException;
	
	/**
	 * 
	 * this processor creates a buildable subset based of subset + criteria
	 * 
	 * throws an exception if the rule can not be processed
	 * 
	 * @param rule
	 */
	IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinition)
			throws TeamRepositoryException;
	
	/**
	 * 
	 * this processor creates a buildable subset based of subset + criteria
	 * 
	 * throws an exception if the rule can not be processed
	 * 
	 * @param rule
	 */
	IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinition, boolean ignoreDeleteContent)
			throws TeamRepositoryException;
	
	


}
