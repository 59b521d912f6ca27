package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public interface IPromotionService {

	/**
	 * Run promotion to get basic build maps (no file revisions, no build
	 * definitions).
	 * 
	 * @param sourceBuildResultHandle
	 *            Required. Provides source build maps to base the promotion on.
	 * @param sourceStreamHandle
	 *            Required. Provides source stream to base the promotion on.
	 * @param targetStreamHandle
	 *            Required. Provides target stream to base the promotion on.
	 * @param baselineHandles
	 *            Optional. If specified, then use these baselines in
	 *            calculation. Otherwise will use all component baselines in
	 *            source workspace.
	 * @return Handle to the promoted build maps (state: temporary).
	 */
	public String promoteSourceCodeData(
			IBuildResultHandle sourceBuildResultHandle,
			IWorkspaceHandle sourceStreamHandle,
			IWorkspaceHandle targetStreamHandle,
			IBaselineHandle[] baselineHandles) throws TeamRepositoryException;

	/**
	 * Process the build maps of the source build result for promotion into
	 * the target build definition.
	 * 
	 * @param sourceBuildResultHandle
	 *            Required. The source build result.
	 * @param targetBuildDefinitionHandle
	 *            Required. The target build definition.
	 * @param baselineHandles
	 *            Baselines to consider.
	 * @return Handle to the processed build maps.
	 */
	public String processBuildMapsforPromotion(
			IBuildResultHandle sourceBuildResultHandle,
			IBuildDefinitionHandle targetBuildDefinitionHandle,
			IBaselineHandle[] baselineHandles) throws TeamRepositoryException;

	/**
	 * Get baseline set for build result.
	 * 
	 * @param buildResultHandle
	 *            Required. The build result for which to obtain baselines set
	 *            handle.
	 * @return The baseline set for the specified build result.
	 */
	public IBaselineSetHandle getBaselineSetForBuildResult(
			IBuildResultHandle buildResultHandle) throws TeamRepositoryException;

	/**
	 * Validates promotion parameters
	 * 
	 * @param buildResultHandle
	 *            Required. Build Result to promote
	 * @param targetBuildDefinitionHandle
	 *            Required. Target Build Defintion to promote into
	 * @param baselineHandles
	 *            Optional. If specified, these baseline handles must exist in
	 *            the input build result for the target build definition
	 *            definition as well. Specified baselines are checked against
	 *            baselines in the previous target build result.
	 * @return String containing all validation error messages, null if no
	 *         messages are present.
	 * @throws TeamRepositoryException
	 */
	public String validateInputs(IBuildResultHandle buildResultHandle,
			IBuildDefinitionHandle targetBuildDefinitionHandle,
			IBaselineHandle[] baselineHandles) throws TeamRepositoryException;

	/**
	 * Update target stream to latest baseline versions from the promoted build
	 * result.
	 * 
	 * @param targetStreamHandle
	 *            Required. Target stream for update.
	 * @param baselineHandles
	 *            Required. Baselines to set target stream to.
	 */
	public void updateTargetStream(IWorkspaceHandle targetStreamHandle,
			IBaselineHandle[] baselineHandles) throws TeamRepositoryException;

	/**
	 * Update target stream to latest baseline versions from the promoted build
	 * result.
	 * 
	 * @param targetStreamHandle
	 *            Required. Target stream for update.
	 * @param buildDefinitionHandle
	 *            The build definition.
	 * @param buildResultHandle
	 *            The build result.
	 * @param baselineHandles
	 *            Baselines to set target stream to.
	 */
	public void updateTargetStream2(IWorkspaceHandle targetStreamHandle,
			IBuildDefinitionHandle buildDefinitionHandle,
			IBuildResultHandle buildResultHandle, IBaselineHandle[] baselineHandles)
			throws TeamRepositoryException;

	/**
	 * Add build map, link to the build result and the build definition, and
	 * place it into target stream and workspace, and target C/S stream and
	 * workspace. Attach promotion information report attachment to the build
	 * map.
	 * 
	 * @param temporaryBuildMapHandle
	 *            Required. Handle to the newly promoted build maps.
	 */
	public void finalizeTargetBuildMaps(String temporaryBuildMapHandle)
			throws TeamRepositoryException;

	/**
	 * Add build map, link to the build result and the build definition, and
	 * place it into target stream and workspace, and target C/S stream and
	 * workspace. Attach promotion information report attachment to the build
	 * map.
	 * 
	 * @param temporaryBuildMapHandle
	 *            Required. Handle to the newly promoted build maps.
	 */
	public String finalizeTargetBuildMaps3(String temporaryBuildMapHandle)
			throws TeamRepositoryException;

	
	/**
	 * Asynchronously add build map, link to the build result and the build definition, and
	 * place it into target stream and workspace, and target C/S stream and
	 * workspace. Attach promotion information report attachment to the build
	 * map.
	 * 
	 * @param temporaryBuildMapHandle
	 *            Required. Handle to the newly promoted build maps.
	 */
	public String finalizeTargetBuildMaps2(String temporaryBuildMapHandle)
			throws TeamRepositoryException;

	
	/**
	 * Asynchronously add build map, link to the build result and the build definition, and
	 * place it into target stream and workspace, and target C/S stream and
	 * workspace. Attach promotion information report attachment to the build
	 * map.
	 * 
	 * @param temporaryBuildMapHandle
	 *            Required. Handle to the newly promoted build maps.
	 * @param sourceBuildResultHandle
	 * 			  Required. Handle to the source build result.
	 */
	public String finalizeTargetBuildMaps4(String temporaryBuildMapHandle,
			IBuildResultHandle sourceBuildResultHandle)
			throws TeamRepositoryException;

	/**
	 * Returns the status of the Asynchronously add build map promotion operation
	 * operation, to be used by FinalizeTargetBuildMap2
	 * 
	 * @param temporaryBuildMapHandle
	 *        Required. The unique String key identifying the in-process operation.
	 * @param isDelta
	 * 		  Required. Status flag to report what is changed from previous status.
	 * @return the current status of the operation, an xml contains progress message
	 *         and IStatus xml
	 * @throws TeamRepositoryException
	 */
		public String getFinalizeBuildMapStatus(String temporaryBuildMapHandle, boolean isDelta)
			throws TeamRepositoryException;
	
	/**
	 * Delete the specified temporary build map
	 * @param temporaryBuildMapHandle
	 */
	public void deleteTemporaryBuildMaps(String temporaryBuildMapHandle)
			throws TeamRepositoryException;

	/**
	 * Check if target stream was properly updated.
	 * 
	 * @param targetStreamHandle
	 *            Required. Handle to target stream to check
	 * @param baselineHandles
	 *            Required. Baselines to check.
	 * @return True if target stream is updated, false otherwise.
	 */
	public boolean isTargetStreamUpdated(IWorkspaceHandle targetStreamHandle,
			IBaselineHandle[] baselineHandles) throws TeamRepositoryException;

	/**
	 * Returns XML report circumstances for failure or success circumstances of
	 * promotion.
	 * 
	 */
	public String generatePromotionInfoXml(IVersionableHandle[] impactedFiles, IBuildDefinitionHandle sourceBuildDefinitionHandle,
			IBuildDefinitionHandle targetBuildDefinitionHandle)
		throws TeamRepositoryException;

	/**
	 * Promotes selected work items. Compute build maps with baselines from all
	 * available change sets (that are not part of other active build
	 * definitions)
	 * 
	 * @param workItemHandles
	 *            Required. Work items whose work artifact change sets will be
	 *            promoted
	 * @param buildDefinitionHandle
	 *            Required. Build definition to promote to
	 * @param isPreview
	 *            Required. Preview flag. If true, do not set target stream to
	 *            promoted states.
	 * @param isForce
	 *            Required. Force flag. If true, then promote all change sets
	 *            with greater version in baseline then the target stream
	 *            component version. If false, then promote all change sets that
	 *            appear newer in the history (independent of the target stream)
	 * @param isFinalize
	 *            If true - update stream
	 * @return Object response
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	public IObjectsResponse promoteWorkItems(
			IWorkItemHandle[] workItemHandles,
			IBuildDefinitionHandle buildDefinitionHandle, boolean isPreview,
			boolean isForce, boolean isFinalize)
			throws TeamRepositoryException;

	/**
	 * Promotes selected work items. Compute build maps with baselines from all
	 * available change sets (that are not part of other active build
	 * definitions)
	 * 
	 * @param workItemHandles
	 *            Required. Work items whose work artifact change sets will be
	 *            promoted
	 * @param buildDefinitionHandle
	 *            Required. Build definition to promote to
	 * @param isPreview
	 *            Required. Preview flag. If true, do not set target stream to
	 *            promoted states.
	 * @param isForce
	 *            Required. Force flag. If true, then promote all change sets
	 *            with greater version in baseline then the target stream
	 *            component version. If false, then promote all change sets that
	 *            appear newer in the history (independent of the target stream)
	 * @param isFinalize
	 *            If true - update stream
	 * @param isFullAnalysis
	 *            If true - do full analysis
	 * @return Object response
	 * @throws TeamRepositoryException
	 */
	public IObjectsResponse promoteWorkItems2(
			IWorkItemHandle[] workItemHandles,
			IBuildDefinitionHandle buildDefinitionHandle, boolean isPreview,
			boolean isForce, boolean isFinalize, boolean isFullAnalysis)
			throws TeamRepositoryException;

	/**
	 * Returns the status of the promote work items operation, to be used by
	 * promoteWorkItems5
	 * 
	 * @param promotionId
	 *        Required. The unique String key identifying the in-process operation.
	 * @return the current status of the operation
	 * @throws TeamRepositoryException
	 */
	public IObjectsResponse getPromoteWorkItemStatus(String promotionId)
			throws TeamRepositoryException;

	/**
	 * Promotes selected work items. Compute build maps with baselines from all
	 * available change sets (that are not part of other active build
	 * definitions)
	 * 
	 * @param workItemHandles
	 *            Required. Work items whose work artifact change sets will be
	 *            promoted
	 * @param buildDefinitionHandle Required. Build definition to promote to
	 * @param promotionParameters Required. String[] required promotion parameters
	 * 			[0] preview flag
	 * 			[1] force flag 
	 * 			[2] full analysis flag
	 * 			[3] fail on gaps flag
	 *          [4] fail if target stream is not updated 
	 *          [5] ignore change sets recorded in target stream
	 * @return Object response
	 * @throws TeamRepositoryException
	 */
	public IObjectsResponse promoteWorkItems4(
			IWorkItemHandle[] workItemHandles,
			IBuildDefinitionHandle buildDefinitionHandle, String[] promotionParameters)
			throws TeamRepositoryException;

	/**
	 * Promotes selected work items. Compute build maps with baselines from all
	 * available change sets (that are not part of other active build
	 * definitions)
	 * 
	 * @param workItemHandles
	 *            Required. Work items whose work artifact change sets will be
	 *            promoted
	 * @param buildDefinitionHandle
	 *            Required. Build definition to promote to
	 * @param promotionParameters
	 *            Required. String[] required promotion parameters [0] preview
	 *            flag [1] force flag [2] full analysis flag [3] fail on gaps
	 *            flag [4] fail if target stream is not updated
	 * @param localBuildProperties
	 *            IBuildProperty Array  
	 * @param overrideProperties
	 *            IBuildProperty Array 
	 * @return Object response
	 * @throws TeamRepositoryException
	 */
	public IObjectsResponse promoteWorkItems6(
	          IWorkItemHandle[] workItemHandles,
	          IBuildDefinitionHandle buildDefinitionHandle, String[] promotionParameters,
	          IBuildProperty[] localBuildProperties, IBuildProperty[] overrideProperties)
			throws TeamRepositoryException;

	
	/**
	 * Asynchronously promotes selected work items.
	 * 
	 * @param workItemHandles
	 *            Required. Work items whose work artifact change sets will be
	 *            promoted
	 * @param buildDefinitionHandle Required. Build definition to promote to
	 * @param promotionParameters Required. String[] required promotion parameters
	 * 			[0] preview flag
	 * 			[1] force flag 
	 * 			[2] full analysis flag
	 * 			[3] fail on gaps flag
	 *          [4] fail if target stream is not updated 
	 *          [5] ignore change sets recorded in target stream
	 * @return XML String containing the current status of the operation
	 * @throws TeamRepositoryException
	 */
	public String promoteWorkItems5(IWorkItemHandle[] workItemHandles,
			IBuildDefinitionHandle buildDefinitionHandle,
			String[] promotionParameters) throws TeamRepositoryException;

	/**
	 * Returns work item promotion summary
	 * 
	 * @param workItemHandles Required
	 * @param isPreview Preview flag
	 * @return formatted summary XML
	 */
	public String getWorkItemPromotionSummary(IWorkItemHandle[] workItemHandles,
			boolean isPreview) throws TeamRepositoryException;

	/**
	 * Returns work item promotion summary after reanalyzing gaps
	 * 
	 * @param workItemHandles Work item handles
	 * @param isPreview Preview flag
	 * @param isFullAnalysis, is this the wrap up of full analysis?
	 * @param promotionParameters Required. Promotion parameters
	 * @param buildDefinition The build definition
	 * @return formatted summary XML
	 */
	public String getWorkItemPromotionSummary2(
			IWorkItemHandle[] workItemHandles, boolean isPreview,
			boolean isFullAnalysis, String[] promotionParameters, IBuildDefinition buildDefinition)
			throws TeamRepositoryException;

	/**
	 * Returns impacted files for the work items passed in
	 * 
	 * @param workItemHandles
	 * @param isPreview
	 * @param promotionParameters
	 * @param buildDefinition
	 * @return formatted summary XML
	 */
	public String getImpactedFiles(IWorkItemHandle[] workItemHandles,
			boolean isPreview, String[] promotionParameters, IBuildDefinition buildDefinition)
			throws TeamRepositoryException;
	
	/**
	 * Run follow ups associated with the WI promotion operation
	 * @param freshWorkItemHandles Work items that were accepted during the promotion
	 * @param buildDefinitionHandle Promoted build definition
	 * @param contributorHandle Contributor who is requesting follow ups
	 * @throws TeamRepositoryException
	 */
	public void runWorkItemPromotionFollowUps(IWorkItemHandle[] freshWorkItemHandles,
			IBuildDefinitionHandle buildDefinitionHandle,
			IContributorHandle contributorHandle) throws TeamRepositoryException;

	
	/**
	 * Asynchronously promotes selected work items.
	 * 
	 * @param workItemHandles
	 *            Required. Work items whose work artifact change sets will be
	 *            promoted
	 * @param buildDefinitionHandle
	 *            Required. Build definition to promote to
	 * @param isPreview
	 *            Preview flag
	 * @param isForce
	 *            Force flag
	 * @param runFullAnalysis
	 *            Full analysis flag
	 * @param ignoreChangeSetsRecordedInTargetStream
	 *            Ignore change sets recorded in target stream
	 * @return XML String containing the current status of the asynchronous operation
	 * @throws TeamRepositoryException
	 */
	public String promoteWorkItems3(IWorkItemHandle[] workItemHandles,
			IBuildDefinitionHandle buildDefinitionHandle,
			boolean isPreview, boolean isForce, boolean runFullAnalysis, boolean ignoreChangeSetsRecordedInTargetStream)
			throws TeamRepositoryException;

	
	/**
	 * Checks for gaps in one or more work item promotions
	 * @param workItemHandles
	 *            Required. Work items whose work artifact change sets will be
	 *            promoted
	 * @param isPreview
	 *            Required. Preview flag.
	 * @param targetBuildDefinitionHandle
	 *            Required. The target build definition handle.
	 */
	public IChangeSetHandle[] checkForGaps(IWorkItemHandle[] workItemHandles,
			boolean isPreview,
			IBuildDefinitionHandle targetBuildDefinitionHandle)
			throws TeamRepositoryException;

	/**
	 * Simulates a component promotion for the given build request.
	 * 
	 * @param buildRequest
	 *            the build request
	 * @param promotionBuildType
	 *            the promotion build type
	 * @return handle to created temporary build maps
	 * @throws TeamRepositoryException
	 *             unexpected error
	 */
	public String simulateComponentPromotion(IBuildRequest buildRequest,
	           PromotionInfo.PromotionBuildType promotionBuildType)
	        throws TeamRepositoryException;

}
