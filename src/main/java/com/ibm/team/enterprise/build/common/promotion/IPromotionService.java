package com.ibm.team.enterprise.build.common.promotion;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;
import java.util.Map;

/**
 * All non public operations of PromotionService
 */
public interface  IPromotionService {

	/**
	 * 
	 * @param buildHandle
	 * @param sourceStream
	 * @param targetStreamHandle
	 * @param componentBaselines
	 * @return
	 * @throws TeamRepositoryException
	 */
	public String promoteSourceCodeData(final IBuildResultHandle buildHandle,
			IWorkspaceHandle sourceStream, 
			 IWorkspaceHandle targetStreamHandle, IBaselineHandle[] componentBaselines)
			throws TeamRepositoryException;

	/**
     * This method is used to kickoff the promotion process.
     * 
     * @param sourceBuildResultHandle the source <code>IBuildResult</code>.
     * @param buildDefinitionHandle the promotion build definition handle.
     * @param componentBaselines an array of component baseline handles from the source.
     * @return the promotion build result.
     * @throws TeamRepositoryException
     */
    public String processBuildMapsforPromotion(IBuildResultHandle sourceBuildResultHandle,
            final IBuildDefinitionHandle buildDefinitionHandle,
            final IBaselineHandle[] componentBaselines) throws TeamRepositoryException;

    /**
     * Takes the same inputs as processBuildMapsforPromotion plus previewOnly and a raw List.
     * Element types of promotedItems are not checked at compile time.
     */
    public String processBuildMapsforPromotion2(IBuildResultHandle sourceBuildResultHandle,
            final IBuildDefinitionHandle buildDefinitionHandle,
            final IBaselineHandle[] componentBaselines, boolean previewOnly,
            List promotedItems) throws TeamRepositoryException;

	/**
	 * Takes the tracking build map as a String and returns nothing. Versions 2 and 3 take the same
	 * argument but return a String.
	 */
	public void finalizeTargetBuildMaps(String trackingBuildMap)
			throws TeamRepositoryException;

	/**
	 * Same argument as finalizeTargetBuildMaps, but this version returns a String.
	 */
	public String finalizeTargetBuildMaps2(String trackingBuildMap)
			throws TeamRepositoryException;

	/**
	 * Takes the same tracking build map string as the finalize methods. deleteTemporaryBuildMaps2
	 * is the version that returns a String.
	 */
	public void deleteTemporaryBuildMaps(String trackingBuildMap)
			throws TeamRepositoryException;

	/**
	 * Looks up the baseline set recorded for a build result.
	 */
	public IBaselineSetHandle getBaselineSetForBuildResult(
            IBuildResultHandle buildResultHandle)
			throws TeamRepositoryException;

	/**
     * Updates the target stream with the component baselines 
     * 
     * @param targetStream
     * @param componentBaselines
     * @throws TeamRepositoryException 
     */
    public void updateTargetStream(IWorkspaceHandle targetStream, IBaselineHandle[] componentBaselines) 
            throws TeamRepositoryException;

	/**
	 * Unlike updateTargetStream, this also receives the target build definition and a build result
	 * handle along with the baselines.
	 */
	public void updateTargetStream2(IWorkspaceHandle targetStreamHandle,
			IBuildDefinitionHandle targetBuildDefinition2,
			IBuildResultHandle buildResultHandle, IBaselineHandle[] baselines)
			throws TeamRepositoryException;

	/**
	 * Validate inputs for promotion.
	 * 
	 * @param buildResult  Source build result handle
	 * @param buildDef  Target build definition handle
	 * @param baselines
	 * @return  errorMessage or buildPromotionResultId
	 * @throws TeamRepositoryException
	 */
	public String validateInputs(IBuildResultHandle buildResult,
			IBuildDefinitionHandle buildDef,
			IBaselineHandle[] baselines)
	throws TeamRepositoryException ;

	/**
     * Verifies the target stream is updated with the source baselines 
     * 
     * @param workspaceHandle
     * @param sourceBaselines
     * @throws TeamRepositoryException 
     */
    public boolean isTargetStreamUpdated(IWorkspaceHandle workspaceHandle, IBaselineHandle[] sourceBaselines)
            throws TeamRepositoryException;
    
    /**
     * @param versionables
     * @param sourceBuildDefinition
     * @param targetBuildDefinition
     * @param addressMap
     * @return
     * @throws TeamRepositoryException
     */
	public String generatePromotionInfoXml(IVersionableHandle[] versionables,
            IBuildDefinitionHandle sourceBuildDefinition,
            IBuildDefinitionHandle targetBuildDefinition,
            Map<String, String> addressMap) throws TeamRepositoryException;

	/**
	 * Promote work items specified.
	 * 
	 * @param workItems The work items to be promoted.
	 * @param buildDefinitionHandle The program name.
	 * @throws TeamRepositoryException
	 * 
	 * @deprecated
	 */
	@Deprecated
	public IObjectsResponse promoteWorkItems(IWorkItemHandle[] workItems,
            IBuildDefinitionHandle buildDefinitionHandle,
			final boolean promoteComponentTypes,
			final boolean prepareTokensForPackageDefinition,
			final boolean promoteDependents)
					throws TeamRepositoryException;

	/**
	 * Same parameters as the deprecated promoteWorkItems plus force, which callers should use
	 * instead.
	 */
	public IObjectsResponse promoteWorkItems2(IWorkItemHandle[] workItems,
            IBuildDefinitionHandle buildDefinitionHandle,
			final boolean promoteComponentTypes,
			final boolean prepareTokensForPackageDefinition,
			final boolean promoteDependents, 
			boolean force) throws TeamRepositoryException;

    /**
     * Return the work item promotion response.
     * @throws TeamRepositoryException 
     */
    public IObjectsResponse promoteWorkItems4(IWorkItemHandle[] workItems,
            IBuildDefinitionHandle buildDefinitionHandle, String[] actionAndTemplateWrapper)
            throws TeamRepositoryException;

	/**
	 * Extends promoteWorkItems4 with build properties and overrides, passed as separate arrays.
	 */
	public IObjectsResponse promoteWorkItems6(IWorkItemHandle[] workItems,
            IBuildDefinitionHandle buildDefinitionHandle, String[] actionAndTemplateWrapper, IBuildProperty[] buildProperties, 
            IBuildProperty[] overrides)
            throws TeamRepositoryException;

	/**
	 * Get the work items summary.
	 * 
	 * @param workItems The work items in the form of <code>IWorkItemHandle[]</code>.
	 * @param previewOnly true if the promotion is preview only.
	 * @return the work items summary.
	 * @throws TeamRepositoryException
	 */
	public String getWorkItemPromotionSummary(IWorkItemHandle[] workItems, final boolean previewOnly)
            throws TeamRepositoryException;

	/**
	 * Extends getWorkItemPromotionSummary with prepareTokensForPackageDefinition,
	 * actionAndTemplateWrapper and a full IBuildDefinition rather than a handle.
	 */
	public String getWorkItemPromotionSummary2(IWorkItemHandle[] workItems,
			final boolean previewOnly, boolean prepareTokensForPackageDefinition,
			String[] actionAndTemplateWrapper, IBuildDefinition promotionBuildDefinition) 
					throws TeamRepositoryException;

	/**
	 * Takes the same inputs as getWorkItemPromotionSummary2 except
	 * prepareTokensForPackageDefinition.
	 */
	public String getImpactedFiles(IWorkItemHandle[] workItems, boolean previewOnly,
			String[] actionAndTemplateWrapper, IBuildDefinition promotionBuildDefinition)
					throws TeamRepositoryException;

	/**
	 * Run promote work item follow-up actions.
	 * 
	 * @param workItems The work items that are successfully finished their promotion.
	 * @param buildDefinitionHandle The program name.
	 * @param loggedInUser The user that runs promotion.
	 * @throws TeamRepositoryException
	 * 
	 */
	public void runWorkItemPromotionFollowUps(IWorkItemHandle[] workItems, 
            IBuildDefinitionHandle buildDefinitionHandle, IContributorHandle loggedInUser)
            throws TeamRepositoryException;

	/**
	 * Same argument and return type as finalizeTargetBuildMaps2.
	 */
	public String finalizeTargetBuildMaps3(String trackingBuildMap)
			throws TeamRepositoryException;

	/**
	 * Adds the target build result handle, and the tracking build map is given by its UUID string.
	 */
	public String finalizeTargetBuildMaps4(String trackingBuildMapUuid, IBuildResultHandle targetBuildResultHandle)
			throws TeamRepositoryException;

	/**
	 * Return the finalize buildmap status.
	 */
	public String getFinalizeBuildMapStatus(String trackingBuildMapUuid, boolean buildResultRequired)
			throws TeamRepositoryException;
	
	/**
	 * Same parameters as promoteWorkItems2, but returns a String instead of an IObjectsResponse.
	 */
	public String promoteWorkItems3(IWorkItemHandle[] workItems,
			IBuildDefinitionHandle buildDefinitionHandle,
			final boolean promoteComponentTypes,
			final boolean prepareTokensForPackageDefinition,
			final boolean promoteDependents,
			boolean force) throws TeamRepositoryException;
	
	/**
	 * Return the promotion status. 
	 */
	public String promoteWorkItems5(IWorkItemHandle[] workItems,
            IBuildDefinitionHandle buildDefinitionHandle, String[] actionAndTemplateWrapper )
            throws TeamRepositoryException;

	/**
	 * Return the detailed response of the work item promotion.
	 * 
	 * @param requestId
	 * @return
	 * @throws TeamRepositoryException
	 */
    public IObjectsResponse getPromoteWorkItemStatus(String requestId) throws TeamRepositoryException;

    /**
     * Works from a build request and a PromotionInfo.PromotionBuildType, not from a build result
     * and definition handles.
     */
    public String simulateComponentPromotion(final IBuildRequest buildRequest, PromotionInfo.PromotionBuildType promotionType) throws TeamRepositoryException;

    /**
     * Checks the work items for gaps. 
     * 
     * @param workItems
     * @param previewOnly
     * @param buildDefinition
     * @return Returns gaps
     * @throws TeamRepositoryException
     */
    public IChangeSetHandle[] checkForGaps(IWorkItemHandle[] workItems,
            boolean previewOnly, IBuildDefinitionHandle buildDefinition)
            throws TeamRepositoryException;

	/**
	 * String-returning counterpart of deleteTemporaryBuildMaps, taking the same tracking build map
	 * string.
	 */
	public String deleteTemporaryBuildMaps2(String trackingBuildMap)
			throws TeamRepositoryException;

}
