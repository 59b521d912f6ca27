package com.ibm.team.enterprise.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetBinaryOperator;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Every operation comes in two forms. One evaluates against an explicit workspace handle. The
 * variant with the suffix 2 takes a build definition handle and finds the source configuration
 * from that definition. The rule-composition forms take two rules plus an operator, and the
 * single-rule forms take one rule. All four return an IBuildableSubset and report repository
 * failures through TeamRepositoryException.
 */
public interface IServerSideBuildableSubsetService {

	/**
	 * Composes two build subset rules by using a logical boolean operator.
	 * This method is similar to processRule() for "composite" rules (as described in the JavaDoc for IBuildSubsetRule),
	 * but this method accepts explicit rules as arguments, not index references.
	 *
	 * @param newChanges        Term that evaluates to the new changes
	 * @param modifiedFiles     Term that evaluates to the modified files
	 * @param operator          The boolean operator to use on the two rules, e.g. "And"
	 * @param workspaceItemId   UUID for the workspace representing the source configuration.
	 * @return List of files to be built.
	 *
	 * @throws TeamRepositoryException
	 */
	public IBuildableSubset processRules(IBuildSubsetRule newChanges,
			IBuildSubsetRule modifiedFiles, IBuildSubsetBinaryOperator operator,
			IWorkspaceHandle workspaceItemId) throws TeamRepositoryException;

	/**
	 * Composes two build subset rules by using a logical boolean operator.
	 * This method uses the build definition item handle to retrieve the
	 * associated source configuration to be used for applying the rule. In
	 * order to use this method, the build definition needs to include the build
	 * property "teamz.scm.workspaceUUID" to identify the process area's source
	 * configuration. The method assumes that it is analyzing a build definition
	 * using the IBM EZ Enterprise build template. If that is not the case, then
	 * other methods of this interface can be more appropriate for the build
	 * extension authors.
	 * <p>
	 * This method is similar to processRule() for "composite" rules (as described
	 * in the JavaDoc for IBuildSubsetRule), but this method accepts explicit rules as
	 * arguments, not index references
	 *
	 * @param newChanges   Term that evaluates to the new changes
	 * @param modifiedFiles Term that evaluates to the modified files
	 * @param operator     The boolean operator to use on the two rules, e.g. "And".
	 * @param buildDefinitionHandle
	 *                     The item handle for the build definition whose click point
	 *                     is to be evaluated.
	 *                     </p>
	 * @return List of resources for source requested to be built
	 *
	 * @throws TeamRepositoryException
	 */
	public IBuildableSubset processRules2(IBuildSubsetRule newChanges,
			IBuildSubsetRule modifiedFiles, IBuildSubsetBinaryOperator operator,
			IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException;

	/**
	 * Processes a single build subset rule.
	 * This method is similar to processRules() for "simple" rules (as described in the JavaDoc for IBuildSubsetRule),
	 * but accepts an explicit rule rather than an index reference.
	 *
	 * @param rule The explicit rule to process.
	 * @param workspaceItemId UUID for the workspace representing the source configuration.
	 * @return List of files to be built
	 * @throws TeamRepositoryException
	 */
	public IBuildableSubset processRule(IBuildSubsetRule rule,
			                                IWorkspaceHandle workspaceItemId) throws TeamRepositoryException;

	/**
	 * This is identical to processRule(, workspaceItemId) but uses the build
	 * definition item handle to determine the associated source configuration
	 * associated with the specified build definition.
	 * <p>
	 * This method is similar to processRules() for "simple" rules (as described
	 * in the JavaDoc for IBuildSubsetRule), but accepts an explicit rule rather
	 * than an index reference.
	 *
	 * @param rule  The explicit rule to process.
	 * @param buildDefinitionItemHandle
	 *              The item handle for the build definition whose click point
	 *              is to be evaluated.
	 *              </p>
	 * @return List of resources for source requested to be built
	 * @throws TeamRepositoryException
	 */
	public IBuildableSubset processRule2(IBuildSubsetRule rule,
			IBuildDefinitionHandle buildDefinitionItemHandle)
			throws TeamRepositoryException;

}
