package com.ibm.team.enterprise.promotion.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This API provides services to perform promotion to a super-set stream.
 * 
 * 
 */
public interface IPromotionClient {

	/**
	 * Completes preliminary steps that are required to promote from a source
	 * build result to a target stream. Use the returned UUID with the
	 * <code>finalizeTargetBuildMaps method</code> to ensure that the
	 * loadmaps are correctly updated. 
	 * 
	 * @param buildResult
	 *            The source build result for the promotion.
	 * @param targetLoadRuleBuildDefinition
	 *            The build definition to use for the promotion destination's build map entries.
	 * @param baselines
	 *            The baselines to use in the promotion destination's build map entries.
	 * @param monitor
	 * 			  the progress monitor
	 * @return The UUID used to track this process.
	 * @throws TeamRepositoryException
	 *             if the build maps cannot be successfully edited.
	 */
	String processBuildMapsforPromotion(IBuildResultHandle buildResult,IBuildDefinitionHandle targetLoadRuleBuildDefinition, IBaselineHandle[] baselines, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * This method completes the process of updating a stream before a promotion
	 * build occurs. This method deletes the extra load maps that were created
	 * during the <code>processBuildMapsforPromotion</code> method that used the
	 * same process ID. The extra load maps must be deleted for the stream to
	 * function correctly.
	 * 
	 * @param promotionID
	 *            The process ID returned by
	 *            <code>processBuildMapsforPromotion</code> that was used to
	 *            prepare this stream for the upgrade.
	 * @param monitor
	 *            the progress monitor
	 * @throws TeamRepositoryException 
	 * @see #processBuildMapsforPromotion(IBuildResultHandle, IBuildDefinitionHandle, IBaselineHandle[], IProgressMonitor)
	 */
	void finalizeTargetBuildMaps(String promotionID,  IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * This method completes the process of updating a stream before a promotion
	 * build occurs. This method deletes the extra load maps that were created
	 * during the <code>processBuildMapsforPromotion</code> method that used the
	 * same process ID. The extra load maps must be deleted for the stream to
	 * function correctly.
	 * 
	 * @param promotionID
	 *            The process ID returned by
	 *            <code>processBuildMapsforPromotion</code> that was used to
	 *            prepare this stream for the upgrade.
	 * @param monitor
	 *            the progress monitor
	 * @throws TeamRepositoryException 
	 * @see #processBuildMapsforPromotion(IBuildResultHandle, IBuildDefinitionHandle, IBaselineHandle[], IProgressMonitor)
	 */
	
	String finalizeTargetBuildMaps2(String promotionID,  IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Returns the baseline set snapshot for the build result projected to the target workspace. 
	 * @param buildResult the result from which to obtain the baselines
	 * @param monitor a monitor on which to report status
	 * @return the baseline set snapshot or null if no baselines are found in the previous build result
	 * @throws TeamRepositoryException if the baseline set cannot be found
	 */
	IBaselineSetHandle getBaselineSetForBuildResult(IBuildResultHandle buildResult,
		IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Replaces the baselines for the target stream
	 * @param targetWorkspace the target stream
	 * @param baselines the baselines for the target stream
	 * @param monitor a monitor on which to report status
	 * @throws TeamRepositoryException if the target stream cannot be updated
	 */
	void updateTargetStream(IWorkspaceHandle targetWorkspace, IBaselineHandle[] baselines, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Does the same job as updateTargetStream, with a build definition handle and a build result
	 * handle placed between the workspace and the baselines. A call converted from
	 * updateTargetStream needs the two new arguments inserted in the middle, not appended at the
	 * end.
	 */
	void updateTargetStream2(IWorkspaceHandle targetWorkspace, IBuildDefinitionHandle buildDefinitionHandle, IBuildResultHandle buildResultHandle, IBaselineHandle[] baselines, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Deletes the temporary configurations created for promotion
	 * @param promotionID used to identify the temporary configurations
	 * @param monitor a monitor on which to report status
	 * @throws TeamRepositoryException if the configurations cannot be deleted
	 */
	void deleteTemporaryBuildMaps(String promotionID, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Takes the same promotionID as deleteTemporaryBuildMaps but returns a String instead of void.
	 * getDeletingTemporaryBuildMapsStatus takes that same ID, so the caller has to keep it to
	 * check the deletion afterwards.
	 */
	String deleteTemporaryBuildMaps2(String promotionID, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the status of deleting the temporary configurations created for promotion
	 * @param promotionID used to identify the temporary configurations
	 * @throws TeamRepositoryException if the configurations cannot be deleted
	 */
	int getDeletingTemporaryBuildMapsStatus(String promotionID) throws TeamRepositoryException;
	
	/**
	 * Verifies that the target workspace is updated with the baselines from the source
	 * @param targetWorkspace the target workspace
	 * @param baselines the baselines to test for
	 * @param monitor a monitor on which to report status
	 * @return true if the target workspace contains all of the baselines, false otherwise
	 * @throws TeamRepositoryException if the target workspace cannot be accessed
	 */
	boolean isTargetStreamUpdated(IWorkspaceHandle targetWorkspace, IBaselineHandle[] baselines, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Promotes the work items associated with the input change sets.
	 * @param changeSets change sets associate with work items to be promoted
	 * @param targetBuildDefinitionHandle 
	 * @param ignoreJSBuildPromotion 
	 * @param includeJSbuildForPromotions 
	 * @param useSourceBDForTargetMap 
	 * @param resultLogFile 
	 * @param summaryFile 
	 * @param monitor monitor monitor on which to report status
	 * @throws TeamRepositoryException This exception is thrown when the command execution could not succeed
	 * @return the promotion result.
	 * @deprecated
	 */
	@Deprecated
	Object promoteWorkItems(IWorkItemHandle[] changeSets, IBuildDefinitionHandle targetBuildDefinitionHandle, boolean includeJSbuildForPromotions, boolean ignoreJSBuildPromotion,
	        boolean useSourceBDForTargetMap, File resultLogFile, File summaryFile, IProgressMonitor monitor)  throws TeamRepositoryException;

	/**
	 * The first three flags keep the signature order of promoteWorkItems:
	 * includeJSbuildForPromotions, then ignoreJSBuildPromotion, then useSourceBDForTargetMap.
	 * highFidelity is added after them. The javadoc of promoteWorkItems lists the first two the
	 * other way round, but the signature order is the one that binds. promoteWorkItems3 puts its
	 * source-definition flag first instead. Adjacent booleans swapped between these overloads
	 * still compile and silently change what is promoted.
	 */
	Object promoteWorkItems2(IWorkItemHandle[] changeSets, IBuildDefinitionHandle targetBuildDefinitionHandle, boolean includeJSbuildForPromotions,
            boolean ignoreJSBuildPromotion, boolean useSourceBDForTargetMap, boolean highFidelity, File resultLogFile, File summaryFile,
            IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Promotes the work items associated with the input change sets.
	 * @param changeSets change sets associate with work items to be promoted
	 * @param targetBuildDefinitionHandle
	 * @param options promotion options
	 * @param resultLogFile
	 * @param summaryFile
	 * @param monitor monitor monitor on which to report status
	 * @throws TeamRepositoryException This exception is thrown when the command execution could not succeed
	 * @return the promotion result.
	 */
	Object promoteWorkItems4(IWorkItemHandle[] changeSets, IBuildDefinitionHandle targetBuildDefinitionHandle, String[] options,
            File resultLogFile, File summaryFile, IProgressMonitor monitor) throws TeamRepositoryException;
	
    /**
     * Promotes the work items associated with the input change sets.
     * 
     * @param changeSets
     *            change sets associate with work items to be promoted
     * @param targetBuildDefinitionHandle
     * @param options
     *            promotion options
     * @param promotionProperties
     *            those build properties that are to be overridden
     * @param defaultProperties
     *            those build properties that are to be added if a property with the same name does not already exist
     * @param resultLogFile
     * @param summaryFile
     * @param monitor
     *            monitor monitor on which to report status
     * @throws TeamRepositoryException
     *             This exception is thrown when the command execution could not succeed
     * @return the promotion result.
     */
    Object promoteWorkItems6(IWorkItemHandle[] changeSets, IBuildDefinitionHandle targetBuildDefinitionHandle, String[] options, IBuildProperty[] promotionProperties, IBuildProperty[] defaultProperties,
            File resultLogFile, File summaryFile, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * 
	 * @param changeSets The change sets associated with the work items to promote into the target stream. 
	 * @param oldWebFormat
	 * @param monitor the progress monitor
	 * @return A string in text or html format listing projected work item promotions (HTML is used when oldWebFormat is true).
	 * @throws TeamRepositoryException
	 */
	String getWorkItemPromotionSummary(IWorkItemHandle[] changeSets,
			boolean oldWebFormat, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * sourceBuildDefinition is a full IBuildDefinition rather than a handle, so the caller must
	 * fetch the item before calling. Unlike getWorkItemPromotionSummary, there is no oldWebFormat
	 * flag here to choose between text and HTML output.
	 */
	String getWorkItemPromotionSummary2(IWorkItemHandle[] changeSets, boolean useSourceBDForTargetMap, boolean includeJSbuildForPromotions,
            String[] componentsToExclude, IBuildDefinition sourceBuildDefinition, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Takes the same arguments as getWorkItemPromotionSummary2 except includeJSbuildForPromotions.
	 * sourceBuildDefinition is again a fetched IBuildDefinition, not a handle.
	 */
	String getImpactedFiles(IWorkItemHandle[] changeSets, boolean useSourceBDForTargetMap,String[] componentsToExclude, IBuildDefinition sourceBuildDefinition,IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	
	/**
	 * Completes preliminary steps that are required to promote from a source
	 * build result to a target stream. Use the returned UUID with the
	 * <code>finalizeTargetBuildMaps method</code> to ensure that the
	 * loadmaps are correctly updated. 
	 * 
	 * @param promotionID The process ID of the promotion.
	 * @param monitor the progress monitor
	 * @return The UUID used to track this process.
	 * @throws TeamRepositoryException
	 *             if the build maps cannot be successfully edited.
	 */
	 String finalizeTargetBuildMaps3(String promotionID,  IProgressMonitor monitor)
			throws TeamRepositoryException;
	 
	 /**
		 * Completes preliminary steps that are required to promote from a source
		 * build result to a target stream. Use the returned UUID with the
		 * <code>finalizeTargetBuildMaps method</code> to ensure that the
		 * loadmaps are correctly updated. 
		 * 
		 * @param promotionID  the process ID of the promotion
		 * @param buildResultToDelete the build result to delete
		 * @param monitor the progress monitor
		 * @return the status of the promotion
		 * @throws TeamRepositoryException
		 *             if the build maps cannot be successfully edited.
		 */
	String  finalizeTargetBuildMaps4(String promotionID, IBuildResultHandle buildResultToDelete, IProgressMonitor monitor) throws TeamRepositoryException ;
	
	/**
	 * Returns the status of the process of updating a stream before a promotion
	 * build occurs. 
	 * 
	 * @param uuid
	 *            The process ID returned by
	 *            <code>processBuildMapsforPromotion</code> that was used to
	 *            prepare this stream for the upgrade.
	 * @param workspaceAccessRequired
	 * @param monitor
	 *            the progress monitor
	 * @throws TeamRepositoryException 
	 * @see #processBuildMapsforPromotion(IBuildResultHandle, IBuildDefinitionHandle, IBaselineHandle[], IProgressMonitor)
	 */
	
	 String getFinalizeBuildMapStatus(String uuid,boolean workspaceAccessRequired,  IProgressMonitor monitor)
				throws TeamRepositoryException ;
	 

	 
	 
	 /**
		 * Promotes the work items associated with the input change sets.
		 * @param changeSets The work items to promote.
		 * @param targetBuildDefinitionHandle
		 * @param highFidelity Change this parameter to true if hifi promotions are necessary. <br>Note that the range of baseline sets of the source and target build definitions must not overlap and if barchmarking builds are required.
		 * @param monitor monitor monitor on which to report status
		 * @throws TeamRepositoryException This exception is thrown when the command execution could not succeed
		 * @return The id of the promotion to status status check.
		 */
	 
	String promoteWorkItems3(IWorkItemHandle[] changeSets, IBuildDefinitionHandle targetBuildDefinitionHandle, boolean useSourceBDForTargetLoadRule
			,boolean includeJSbuildForPromotions, boolean ignoreJSBuildPromotion, boolean highFidelity, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Promotes the work items associated with the input change sets.
	 * @param changeSets The work items to promote.
	 * @param targetBuildDefinitionHandle
	 * @param options promotion options
	 * @param monitor monitor monitor on which to report status
	 * @throws TeamRepositoryException This exception is thrown when the command execution could not succeed
	 * @return The id of the promotion to status status check.
	 */
		String promoteWorkItems5(IWorkItemHandle[] changeSets, IBuildDefinitionHandle targetBuildDefinitionHandle, String[] options,
	        IProgressMonitor monitor) throws TeamRepositoryException;
		
		/**
		 * Get the status of a promotion
		 * @param id The id of the promotion to status check.
		 * @param resultLogFile
		 * @param summaryFile
		 * @param monitor monitor monitor on which to report status
		 * @throws TeamRepositoryException This exception is thrown when the command execution could not succeed
		 * @return a status object
		 */
		Object getPromoteWorkItemStatus(String id,
				File resultLogFile, File summaryFile, IProgressMonitor monitor)throws TeamRepositoryException;
		
		/**
		 * Takes work items but returns change-set handles, so the result cannot be passed straight
		 * back to the work-item based promote methods. targetBuildDefinition is a handle here,
		 * unlike the IBuildDefinition taken by the summary methods.
		 */
		IChangeSetHandle[] checkForGaps(IWorkItemHandle[] workItems,
				boolean missingOnly, IBuildDefinitionHandle targetBuildDefinition,
				IProgressMonitor monitor) throws TeamRepositoryException ;

}
