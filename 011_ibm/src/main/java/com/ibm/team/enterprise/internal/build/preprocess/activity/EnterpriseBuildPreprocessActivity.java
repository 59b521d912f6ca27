package com.ibm.team.enterprise.internal.build.preprocess.activity;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.preprocess.docs.gen.BuildComponentsGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.BuildableFilesGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.DeletedBFilesGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.FileAgentOperationsGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.LangDefOutputsGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.MacroDefsGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.MandatorySubsetGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.ParserOutputsGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.SimulationRegistryGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.SkippedFilesGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.SubSetGenerator;
import com.ibm.team.enterprise.build.preprocess.docs.gen.UserAddedFilesGenerator;
import com.ibm.team.enterprise.build.preprocess.service.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.build.preprocess.service.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.build.preprocess.service.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.build.preprocess.service.IEnterpriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.service.IEnterpriseBuildPreprocessRequest.RequestFlag;
import com.ibm.team.enterprise.build.preprocess.service.IEnterpriseBuildPreprocessService;
import com.ibm.team.enterprise.build.preprocess.service.IProcessBuildableFilesAndOutputs;
import com.ibm.team.enterprise.build.preprocess.service.ProcessBuildableFilesAndOutputsExtensionFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.EmptyEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EnterpriseBuildQueries;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EnterpriseBuildUtils;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.WorkItemPublisher;
import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IStreamDirectory;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.common.IScanRequestService;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.common.IScdService;
import com.ibm.team.enterprise.scd.internal.service.IScdArtifactUpdateService;
import com.ibm.team.enterprise.services.common.locator.EnterpriseServiceLocator;
import com.ibm.team.enterprise.services.common.locator.IEnterpriseServiceLocator;
import com.ibm.team.enterprise.services.common.utils.AcceptReport;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionModelService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * Base activity (step) that the enterprise build engine will be logging before it starts doing some relevant (as far as build definition authors
 * are concerned) work.<br>
 * Subclasses should override the corresponding methods to either check some prerequisites for their job ( {@link #checkPrereqs()} ) or compute
 * some information and data to be associated to the build ( {@link #computeInformation()} ) or return some commands ( {@link #doExecute()} ) or
 * perform some logic on the build agent.
 */
public abstract class EnterpriseBuildPreprocessActivity {
	
	protected static final EnterpriseLog logger = new EnterpriseLog(EnterpriseBuildPreprocessActivity.class);
	private static final String HOME = "HOME"; //$NON-NLS-1$
	/**
	 * One DownloadPublisher is shared by every activity instance.
	 */
	private static DownloadPublisher dp = new DownloadPublisher();

	/**
	 * Activity wrapping the whole preprocessing execution.
	 */
	public static class PreProcessBuildActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_PreprocessParticipant;

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public PreProcessBuildActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
			// The wrapper is started as auto-completing and has no work of its own.
			fShouldAutoComplete=true;
		}

	}
	
	/**
	 * Activity wraping {@link IEnterpriseBuildPreprocessService#preProcessRequest} call.<br>
	 * If {@link IEnterpriseBuildPreprocessRequest#isAllowEarlyTermination()} is true, it may mark the build as having nothing to build
	 * and finish the computation early.
	 */
	public static class PrepareRequestActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_ComputingInformation;

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public PrepareRequestActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!requestInRegistryNotNull()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			IEnterpriseBuildPreprocessRequest request = getPreprocessService().preProcessRequest(fRegistryOwner.getBuildRequest());
			fRegistryOwner.setRequestReport(request);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			boolean canEarlyFinish = false;
			if(fRegistryOwner.getRequestReport()!=null){
				canEarlyFinish = (fRegistryOwner.getRequestReport().isAllowEarlyTermination());
			}else{
				IBuildProperty canEarlyTerminate = fRegistryOwner.getBuildRequest().getBuildDefinitionInstance().getProperty("team.enterprise.build.dependency.allowEarlyTerminate"); //$NON-NLS-1$
				// The string comparison is exact and case-sensitive, so "TRUE" or " true" does not
				// enable early termination.
				if(canEarlyTerminate!=null && canEarlyTerminate.getValue().equals("true")){ //$NON-NLS-1$
					canEarlyFinish=true;
				}
			}
			try {
				// Early termination needs four things together: termination is allowed, the
				// workspace has incoming changes (or there is no workspace to check), a previous
				// successful build exists, and only changes are built. If any one is missing the
				// build goes through the full pipeline.
				if (canEarlyFinish && buildWorkpaceHasIncomingChanges() && fRegistryOwner.getRequestReport().getPreviousSuccessfulBuildResult()!=null &&
						fRegistryOwner.getRequestReport().isFlagSet(RequestFlag.BUILD_CHANGES_ONLY)) {
					// compare the latest failed build result with the previous successful one
					IBuildResult oldFailResult = EnterpriseBuildQueries.getTeamBuildResult(fRegistryOwner.getRequestReport().getBuildResult(),
							fRegistryOwner.getRequestReport().getWorkspace(),
							getQueryService(),getRepoService(), getInternalBuildService(), getContentService(), true);
					// The build is marked as having nothing to build only when the latest failed
					// result started after the previous successful one. Equal start times do not
					// qualify.
					if (oldFailResult != null && oldFailResult.getBuildStartTime() > fRegistryOwner.getRequestReport().getPreviousSuccessfulBuildResult().getBuildStartTime()) {
						fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.build.dependency.nothingToBuild", Boolean.TRUE.toString()); //$NON-NLS-1$
						if(fRegistryOwner.getRequestReport().isSimulation()){
							// For simulation runs the registry file of the latest simulation build
							// is copied into this result, so that a nothing-to-build run still
							// publishes one.
							IBuildResult oldSimResult = getPreprocessService().getLatestSimulationBuild(fRegistryOwner.getRequestReport().getBuildResult());
							if(oldSimResult!=null){
								// reuse the simulation file of the old build result for this nothing-to-build scenario
								fToLoadFile=dp.copyAndPublishDownload(oldSimResult, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "simulationRegistry.xml"); //$NON-NLS-1$
							}
						}
						logger.log(NLS.bind(Messages.TeamzPreprocessPreBuildAgentParticipant_TERMINATE_EARLY, fRegistryOwner.getRequestReport().getWorkspace().getName()));
						// The agent gets a single EXECCOMMANDS block holding one empty command
						// line, with ${HOME} as its working directory.
						BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
						cmdBlock.addCmdLine(""); //$NON-NLS-1$
						cmdBlock.setWorkingDir(property(HOME));
						cmds.add(cmdBlock);
						// Once set, any activity constructed afterwards reads
						// isToFinishComputation in its constructor and skips itself.
						fRegistryOwner.setFinish();
					}
				}
			} catch (Exception e) {
				// Any failure in the early-termination check, including a failed incoming-changes
				// query, ends the activity with a TeamRepositoryException that names its label.
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityException, getActivityLabel()), e);
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			// When preprocessing cannot be reused, the build fails only if REBUILD_SKIP_FAIL is
			// set. Otherwise it falls back to a full preprocessing run without any message.
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING)){
				boolean canPreprocReuse = getPreprocessService().canPreprocessingBeReused(request);
				if(!canPreprocReuse){
					if(request.isFlagSet(RequestFlag.REBUILD_SKIP_FAIL)){
						throw new TeamRepositoryException(Messages.EntepriseBuildPreprocessActivity_ReuseError);
					}
				}else{
					// The handle is built from the UUID of the build being rebuilt. Only the label
					// property is fetched, and it is used just for the log line.
					IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(request.getRebuildResultUUID(),null);
					IBuildResult buildResult = (IBuildResult)getRepoService().fetchItem(resultHandle, new String[]{IBuildResult.PROPERTY_LABEL});
					logger.log(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ReusingPreprocessingLabel, buildResult.getLabel()));
				}
			}
			return cmds;
		}
		
		/**
		 * @return true if the build workspace has incoming or discarded change sets or component adds/removes,
		 * or if there is no workspace to check.
		 * @throws Exception	errors in registered queries, fetches
		 */
		private boolean buildWorkpaceHasIncomingChanges() throws Exception {
			if(fRegistryOwner.getRequestReport()!=null && fRegistryOwner.getRequestReport().getWorkspace()!=null){
				AcceptReport report = SourceControlUtility.checkForIncoming(getRepoService(), getSCMService(), fRegistryOwner.getRequestReport().getWorkspace(), null);
				// The four counts are summed. For example, 0 accepted, 1 discarded, 0 added and 0
				// removed gives 1, which counts as incoming changes.
				int changes=report.getAcceptChangeSets().length;
				changes+=report.getDiscardChangeSets().length;
				changes+=report.getComponentAdds().length;
				changes+=report.getComponentRemovals().length;
				if(changes>0){
					return true;
				}
				return false;
			}
			// Having no report or no workspace is treated as having changes, so that check does
			// not block early termination by itself.
			return true;
		}

	}
	
	/**
	 * Activity accepting incoming changes into the build workspace and associating work items with the build result.
	 */
	public static class AcceptChangesActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public static final String LABEL = Messages.ACTIVITY_LABEL_AcceptingChanges;
		
		/**
		 * Build property holding the Jazz user.
		 */
		private static final String JAZZ_USER = "JAZZ_USER"; //$NON-NLS-1$
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public AcceptChangesActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				fShouldSkip=true;
			}
			if(request.isPreprocessOnly()){
				fShouldSkip=true;
			}
		}
		
		 /* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			// The snapshot id is "<definition id>_<build label>", for example "defA_L42". If the
			// buildLabel property is absent the id ends in "_null".
			String snapshotId = fRegistryOwner.getBuildRequest().getBuildDefinitionInstance().getBuildDefinitionId() + "_" //$NON-NLS-1$
					+ (String) fRegistryOwner.getRequestReport().getManagedBuildProperties().get("buildLabel"); //$NON-NLS-1$
			try {
				// A missing JAZZ_USER is only logged. The accept or association that follows still
				// runs.
				String jazzUser = (String)fRegistryOwner.getRequestReport().getManagedBuildProperties().get(JAZZ_USER);
				if (jazzUser == null) {
					// no userId specified, so log that
					logger.log(Messages.FileAgentJazzScmPreBuildAgentParticipant_JAZZ_USER_NOT_SPECIFIED);
				}
				// On a reused rebuild only a snapshot of the build workspace is taken. No incoming
				// change sets are accepted, so no work items are associated.
				if (fIsReuseCopy && canRebuildCopy() ) {
					// For a reused build only a snapshot of the build workspace is created; incoming changes are not accepted.
					getSCMService().createBaselineSet2(fRegistryOwner.getRequestReport().getWorkspace(), new IComponentHandle[0], snapshotId, "", 2, IScmService.DELTA_PER_INVOCATION, null, null); //$NON-NLS-1$
					fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.scm.snapshotId", snapshotId); //$NON-NLS-1$
					// Once the snapshot id is stored, the report's snapshot information is
					// recomputed from it for later activities.
					fRegistryOwner.getRequestReport().recomputeSnapshotInfo(getInternalBuildService(), getRepoService());
				} else if (!fRegistryOwner.getRequestReport().isPersonalBuild() &&
						fRegistryOwner.getRequestReport().isFlagSet(RequestFlag.ACCEPT_BEFORE_FETCH)) {
					/* 
					 * Accept the incoming changes, add the resulting snapshot as a build result contribution
					 * and associate the related work items with this build result.
					 */
					logger.log(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_ACCEPTING, fRegistryOwner.getRequestReport().getWorkspace().getName())); 
					
					performAccept(fRegistryOwner.getRequestReport().getWorkspace(), fRegistryOwner.getRequestReport().getBuildResult(), snapshotId);
					fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.scm.snapshotId", snapshotId); //$NON-NLS-1$
					fRegistryOwner.getRequestReport().recomputeSnapshotInfo(getInternalBuildService(), getRepoService());
				} else if (!fRegistryOwner.getRequestReport().isPersonalBuild()){
					// Associate the subset work items to the build.
					associateWorkItems(null);
				}
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityException, getActivityLabel()), e);
			} 
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			return cmds;
		}

		/**
		 * Helper method to extract the necessary accept info from the AcceptReport returned by Accept.
		 * 
		 * @param workspace
		 * @param resultHandle
		 * @param snapshotId
		 * @throws Exception
		 */
		private void performAccept(IWorkspace workspace, IBuildResultHandle resultHandle, String snapshotId) throws Exception {
			AcceptReport acceptReport = SourceControlUtility.acceptAllIncoming(getRepoService(), getSCMService(), workspace, snapshotId, null);
			IChangeSetHandle[] changeSetHandles = acceptReport.getAcceptChangeSets();
			IBaselineSet snapshot =  acceptReport.getSnapshot();
			// When accept produced no snapshot, no contribution is added, but work items are still
			// associated from the accepted change sets.
			if (snapshot != null) {
				addSnapshotContribution(snapshot, resultHandle, getInternalBuildService());
			}
			associateWorkItems(changeSetHandles);
		}

		/**
		 * Persist the snapshot in the build result as a contribution. 
		 * 
		 * @param snapshot
		 * @param resultHandle
		 * @param teamBuildService
		 * @throws IllegalArgumentException
		 * @throws TeamRepositoryException
		 */
		private void addSnapshotContribution(IBaselineSet snapshot, IBuildResultHandle resultHandle, IInternalTeamBuildService teamBuildService) throws IllegalArgumentException, TeamRepositoryException {
			IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
			contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
			// The snapshot contribution is marked as not impacting the primary result.
			contribution.setImpactsPrimaryResult(false);
			contribution.setLabel(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_SNAPSHOT_LABEL, snapshot.getName()));
			contribution.setExtendedContribution(snapshot);
			teamBuildService.addBuildResultContributionsWithoutProcess(resultHandle, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_REQUIRED);
		}
		
		
		/**
		 * Helper method to associate work items with the build result.
		 * <ol>
		 * <li>work items of the main build subset, or, if there are none, the work items published for the accepted change sets.</li>
		 * <li>work items of the mandatory subset that were not already published.</li>
		 * </ol>
		 * 
		 * @param changeSetHandles
		 * @throws Exception
		 */
		private void associateWorkItems(IChangeSetHandle[] changeSetHandles) throws Exception {
			// Associate the main build subset work items to the build result
			IBuildableSubset2 subset = fRegistryOwner.getRequestReport().getSubset();
			// ItemHandleAwareHashSet compares work items by handle, so the same work item reached
			// through several criteria or parents is kept only once.
			ItemHandleAwareHashSet<IWorkItemHandle> mainWorkItemHandles = getSubsetWorkItems(subset);
			
			String buildId = fRegistryOwner.getRequestReport().getBuildRequest().getBuildDefinitionInstance().getBuildDefinitionId();
			
			WorkItemPublisher workItemPublisher = new WorkItemPublisher();
			// if the subset has no work items, publish the work items of the accepted change sets
			if (mainWorkItemHandles.isEmpty()) {
				if (changeSetHandles != null) {
					IWorkItemHandle[] published = workItemPublisher.publish(fRegistryOwner.getRequestReport().getBuildResult(), buildId, changeSetHandles, getRepoService(), getContentService(), getInternalBuildService(), getLinkService());
					if(published!=null && published.length>0){
						for(IWorkItemHandle handle:published){
							// The published change-set work items join the main set, so the
							// mandatory step below does not publish them a second time.
							mainWorkItemHandles.add(handle);
						}
					}
				}
			} else {
				// otherwise associate the subset work items
				workItemPublisher.publish(fRegistryOwner.getRequestReport().getBuildResult(), buildId, mainWorkItemHandles.toArray(new IWorkItemHandle[mainWorkItemHandles.size()]), getRepoService(), getContentService(), getInternalBuildService(), getLinkService());
			}
			
			// Associate the work items from the mandatory subset if any were specified
			// (those already associated in the previous step are published only once)
			IBuildableSubset2 mandatorySubset = fRegistryOwner.getRequestReport().getMandatorySubset();
			ItemHandleAwareHashSet<IWorkItemHandle> mandatoryWorkItemHandles = getSubsetWorkItems(mandatorySubset);
			// Removing the main set first means each work item is published at most once per
			// build, even when it sits in both subsets.
			mandatoryWorkItemHandles.removeAll(mainWorkItemHandles);
			if (!mandatoryWorkItemHandles.isEmpty()) {
				workItemPublisher.publish(fRegistryOwner.getRequestReport().getBuildResult(), buildId, mandatoryWorkItemHandles.toArray(new IWorkItemHandle[mandatoryWorkItemHandles.size()]), getRepoService(), getContentService(), getInternalBuildService(), getLinkService());
			}
		}

		/**
		 * Helper method to extract all the work items specified in the subset.
		 * 
		 * @param subset
		 * @return a hash set of all work items associated with the subset
		 * @throws TeamRepositoryException
		 */
		private ItemHandleAwareHashSet<IWorkItemHandle> getSubsetWorkItems(IBuildableSubset2 subset ) throws TeamRepositoryException {
			ItemHandleAwareHashSet<IWorkItemHandle> workItemHandleSet = new ItemHandleAwareHashSet<IWorkItemHandle>();
			if (subset != null) {
				List<Integer> workItemsToFetchChildren = new ArrayList<Integer>();
				List<Integer> workItemIds = new ArrayList<Integer>();
				gatherCriteriaWorkItems(subset.getCriteria(), workItemIds, workItemsToFetchChildren);
				if (!workItemIds.isEmpty()) {
					// All IDs are resolved in one batched call instead of one call per work item.
					workItemHandleSet.addAll(getWorkItemService().findWorkItemsById(workItemIds, null/*PROGRESS_MONITOR*/));
				}
				if (!workItemsToFetchChildren.isEmpty()) {
					// Only dynamic criteria that ask for children are expanded. Children are found
					// through parent links, recursively and to any depth.
					List<IWorkItemHandle> workItemParents = getWorkItemService().findWorkItemsById(workItemsToFetchChildren, null/*PROGRESS_MONITOR*/);
					recursivelyCollectChildren(workItemParents, workItemHandleSet);
				}
			}
			return workItemHandleSet;
		}

		/**
		 * Helper method to recursively collect all the child work items.
		 * 
		 * @param workItemHandles
		 * @param workItemHandleSet
		 * @throws TeamRepositoryException
		 */
		private void recursivelyCollectChildren(List<IWorkItemHandle> workItemHandles, Set<IWorkItemHandle> workItemHandleSet) throws TeamRepositoryException {
			
			for (IWorkItemHandle workItemHandle : workItemHandles) {
				// The parents are added here as well, even though their IDs were already added
				// through workItemIds.
				workItemHandleSet.add(workItemHandle); // in case this was not in there yet
				List<IWorkItemHandle> children = findChildren(workItemHandle);
				if (children.size() > 0) {
					recursivelyCollectChildren(children, workItemHandleSet);
				}
			}
		}

		/**
		 * Helper method to find child work items.
		 * 
		 * @param workItemHandle
		 * @return list of child work item handles
		 * @throws TeamRepositoryException
		 */
		private List<IWorkItemHandle> findChildren(IWorkItemHandle workItemHandle) throws TeamRepositoryException {
			IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
			// Only links of the parent type that point at this work item are looked at. The source
			// end of each such link is taken as a child.
			ILink[] links = (ILink[]) getLinkService().findAuditableLinksByNamesByTarget(new String[]{"com.ibm.team.workitem.linktype.parentworkitem"}, reference); //$NON-NLS-1$

			List<IWorkItemHandle> children = new ArrayList<IWorkItemHandle>(links.length);
			for (ILink link : links) {
				IReference linkReference = link.getSourceRef();
				// Source references that are not item references are skipped, so they never turn
				// into work item handles.
				if (linkReference.isItemReference()) {
					children.add((IWorkItemHandle)((IItemReference)linkReference).getReferencedItem());
				}
			}
			return children;
		}

		/**
		 * Helper method to recursively collect all the work items.
		 * 
		 * @param criteria
		 * @param workItemIds
		 * @param workItemsToFetchChildren 
		 */
		private void gatherCriteriaWorkItems(List<IBuildableSubsetCriteria2> criteria, List<Integer> workItemIds, List<Integer> workItemsToFetchChildren) {
			for (IBuildableSubsetCriteria2 criterion : criteria) {
				if (criterion instanceof IBuildableSubsetWorkItemCriteria2) {
					IBuildableSubsetWorkItemCriteria2 wiCriterion = (IBuildableSubsetWorkItemCriteria2)criterion;
					workItemIds.addAll(wiCriterion.getWorkItems());
					workItemIds.addAll(wiCriterion.getAdditionalWorkItems());
					// Additional work items are always included but never expanded. Only the main
					// work items of a dynamic criterion with include-children are.
					if (wiCriterion.isDynamic() && wiCriterion.isIncludeChildren()) {
						workItemsToFetchChildren.addAll(wiCriterion.getWorkItems());
					}
				} else if (criterion instanceof IBuildableSubsetSubsetCriteria2) {
					// Nested subset criteria are flattened into the same two lists, so nesting
					// depth does not change the result.
					gatherCriteriaWorkItems(((IBuildableSubsetSubsetCriteria2)criterion).getChildCriteria(), workItemIds, workItemsToFetchChildren);
				}
			}
		}

	}
	
	/**
	 * Activity updating the dependency data of a dependency build: it creates a scan request for the scan configuration of the
	 * build workspace's stream, polls until the scan finishes and creates an SCD baseline for the build.
	 */
	public static class UpdateDependencyDataActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public static final String LABEL = Messages.ACTIVITY_LABEL_UpdatingDependencyData;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public UpdateDependencyDataActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				fShouldSkip=true;
			}
			if(fRegistryOwner.getRequestReport().isPersonalBuild()){
				fShouldSkip=true;
			}
		}
		
		 /* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			// Only dependency builds scan. For other builds this activity starts and completes
			// without doing any work.
			if(fRegistryOwner.getRequestReport().isDependencyBuild()) {
				logger.debug(Messages.EntepriseBuildPreprocessActivity_DepDataUpdate);
				/*
				 * First we have to create a SCD scan request using the SCD query service to 
				 * get the correct stream scan configuration from the stream where the build
				 * workspace originated and the SCD scan request service and poll until the 
				 * scan request is finished.
				 */
				IWorkspace stream = Utils.getWorkspaceStream(fRegistryOwner.getRequestReport().getWorkspace(), getRepoService());
				// Without a stream there is no scan configuration to look up, so the build fails
				// here.
				if (stream == null) {
					throw new TeamBuildException(Messages.TeamzPreprocessPreBuildAgentParticipant_10);
				}
				// we need to get the IScanConfiguration associated with the stream
				IScanConfiguration scanConfiguration = getScdQueryService().queryScanConfiguration(stream);
				if (scanConfiguration == null) {
					throw new TeamBuildException(NLS.bind(Messages.AntDependencyPreBuildAgentParticipant_StreamDoesNotSupportSCDScanning, stream.getName()));
				}
				// Create the scan request
				boolean force = Boolean.valueOf(((String)fRegistryOwner.getRequestReport().getManagedBuildProperties().get("team.enterprise.build.ant.forceMetadataRescan"))); //$NON-NLS-1$
				logger.debug("force = " + force); //$NON-NLS-1$
				
				IBuildResultHandle buildResultHandle = fRegistryOwner.getRequestReport().getBuildResult();
				// The scan request is tied to this build result. Its scan result handle is what
				// the loop below polls.
				IScanRequest scanRequest = getScanRequestService().createBuildScanRequest(scanConfiguration, (IAuditableHandle) buildResultHandle, force);
				
				/*
				 * Check the scan result for the request to see when the scanning is finished.
				 */
				IScanResultHandle scanResultHandle = scanRequest.getScanResult();
				IScanResult scanResult = (IScanResult)getRepoService().fetchItem(scanResultHandle, IRepositoryItemService.COMPLETE);
				// Wait for the scan request to finish
				boolean scanFinished = (scanResult.getState() == ScanState.COMPLETED || 
											scanResult.getState() == ScanState.CANCELLED);
				logger.debug(Messages.EntepriseBuildPreprocessActivity_ScanRequestInfo+ScdCommonUtil.getTranslatedString(scanResult.getState()));
				int sleepInterval = 250; // every wait 250 ms, will be adjusted by the loop
				int i = 1;
				while (!scanFinished) {
					try {
						Thread.sleep(sleepInterval);
						// The wait between polls starts at 250 ms and grows by 250 ms after every
						// 40th poll, up to a cap of 3000 ms. Polls 1 to 40 wait 250 ms each, about
						// 10 s in total. Polls 41 to 80 wait 500 ms each, about 20 s. From poll
						// 441 onwards every wait is 3000 ms.
						if (i%40==0) { // every 40 polls, lengthen the wait by 250 ms, up to 3 seconds
							sleepInterval = (sleepInterval<3000)?sleepInterval+250:3000;
						}

						scanResult = (IScanResult)getRepoService().fetchItem(scanResultHandle, IRepositoryItemService.COMPLETE);
						// Inside the loop INDEXING also ends the wait, while the check before the
						// loop accepts only COMPLETED and CANCELLED. Once a scan reaches indexing
						// the build carries on without waiting for it to complete.
						scanFinished = (scanResult.getState() == ScanState.COMPLETED 
								|| scanResult.getState() == ScanState.CANCELLED || 
								scanResult.getState() == ScanState.INDEXING);
						logger.debug("Looping waiting for scanning to finish.  Scan result state = "+ScdCommonUtil.getTranslatedString(scanResult.getState())); //$NON-NLS-1$
						// This is checked on every poll so that an abandoned build stops waiting.
						// An OperationCanceledException raised in this try block is caught below,
						// where the scan request is marked CANCELLED before the exception is
						// rethrown.
						getPreprocessService().checkAbandoned(fRegistryOwner.getRequestReport());
						i++;
					} catch(OperationCanceledException oce){
						// If we are canceled then we need to make sure we cancel the scan
						getScanUpdateService().updateScanResultState(new IScanRequest[] { scanRequest }, ScanState.CANCELLED);
						throw oce; // re-throw to disrupt/"not complete" the build
					}catch(InterruptedException ie) {
						// An interrupted sleep ends both the wait and the activity with a
						// TeamRepositoryException that wraps the interruption.
						throw new TeamRepositoryException(ie);
					}
				}
				// Only an ERROR status fails the build. A scan that ended CANCELLED or INDEXING
				// still goes on to baseline creation.
				if (scanResult.getStatus() == ScanStatus.ERROR) {
					throw new TeamBuildException(NLS.bind(Messages.TeamzPreprocessPreBuildAgentParticipant_13, scanResult.getLabel()));
				}
				/*
				 * Now we need to create the baseline information for the SCD catalog that is associated with this build workspace.
				 */
				IStreamDirectory baseline = getScdService().createScdBaselineForBuild(stream, fRegistryOwner.getRequestReport().getBuildDefinition().getItemId().getUuidValue(), fRegistryOwner.getRequestReport().getBuildResult().getItemId().getUuidValue());
				Location baseLineLocation = Location.itemLocation(baseline, null);

				// Put information about this baseline in the build properties
				fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.dependencyBaselineURI", baseLineLocation.toRelativeUri().toString()); //$NON-NLS-1$
				fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.dependencyBaselineLastModified", Long.toString(baseline.modified().getTime())); //$NON-NLS-1$
				fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.dependencyBaselineURL", baseLineLocation.toRelativeUri().toString()); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Wrapper for activity containing all steps of a build, to signal all steps have finished.
	 *
	 */
	public static class GeneratingBuildFilesMainActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_CollectingBuildableFiles;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GeneratingBuildFilesMainActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
			// This activity is also auto-completing, so its build activity can close without an
			// explicit completion call.
			fShouldAutoComplete=true;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				fShouldSkip=true;
			}
		}
	}
	
	/**
	 * Activity wraping {@link IEnterpriseBuildPreprocessService#computeRequestChanges(IEnterpriseBuildPreprocessRequest)} call.
	 */
	public static class GatheringChangesInfoActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_ChangesComputation;
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				fShouldSkip=true;
			}
		}

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GatheringChangesInfoActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			IEnterpriseBuildChangesReport changesReport = getPreprocessService().computeRequestChanges(fRegistryOwner.getRequestReport());
			// From here on the registry holds a changes report. ComputingImpactsActivity requires
			// it through changesNotNullAndComputed and casts to it.
			fRegistryOwner.setRequestReport(changesReport);
		}

	}
	
	/**
	 * Activity wraping {@link IEnterpriseBuildPreprocessService#computeImpacts(IEnterpriseBuildChangesReport)} call.
	 */
	public static class ComputingImpactsActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_ImpactsComputation;

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public ComputingImpactsActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				fShouldSkip=true;
			}else if(!changesNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}
		
		 /* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			IEnterpriseBuildImpactsReport impactsReport = getPreprocessService().computeImpacts((IEnterpriseBuildChangesReport) fRegistryOwner.getRequestReport());
			// The impacts report replaces the changes report. PerformAnalysisActivity requires
			// this type and casts to it.
			fRegistryOwner.setRequestReport(impactsReport);
		}
	}
	
	/**
	 * Activity wraping {@link IEnterpriseBuildPreprocessService#performAnalysis(IEnterpriseBuildImpactsReport)} call.
	 */
	public static class PerformAnalysisActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_AnalysisComputation;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public PerformAnalysisActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				fShouldSkip=true;
			}else if(!impactsNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			IEnterpriseBuildAnalysisReport analysisReport = getPreprocessService().performAnalysis((IEnterpriseBuildImpactsReport) fRegistryOwner.getRequestReport());
			// The analysis report replaces the impacts report. Every generator activity casts the
			// registry report to this type.
			fRegistryOwner.setRequestReport(analysisReport);
		}
	}
	
	/**
	 * Subroutines wrapper activity.
	 */
	public static class GeneratingFilesMainActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_BFilesGenerationLabel;
		/**
		 * Activity label for reused preprocessing.
		 */
		public final static String LABEL_REUSE = Messages.EntepriseBuildPreprocessActivity_BFilesReuseLabel;

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GeneratingFilesMainActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				// On reuse only the label changes. The activity still runs so that its children
				// report under it.
				setLabel(LABEL_REUSE);
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}
	}
	
	/**
	 * Activity generating (or, on reuse, copying) the buildableFiles.xml report. For preprocess-only requests the report is passed to
	 * {@link IEnterpriseBuildPreprocessService#generateBuildReport(IEnterpriseBuildAnalysisReport,File)}.
	 */
	public static class GenerateBuildableFilesActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_BFilesReportGenerationLabel;
		
		/**
		 * Reference to the generator to be used.
		 */
		private BuildableFilesGenerator fBuildableFilesGen;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateBuildableFilesActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					// Reuse and preprocess-only are rejected together, because reuse copies files
					// only for the agent to use.
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				try {
					IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
					fToLoadFile = dp.copyAndPublishDownload(oldHandle,fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "buildableFiles.xml"); //$NON-NLS-1$
					
					// Writes a copy of the file with its lines trimmed and joined, without line breaks.
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fToLoadFile)));
					String line;
					StringBuilder sb = new StringBuilder();
					File noBreaksFie = File.createTempFile("buildableFiles2", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
					while((line=br.readLine())!=null){
					   sb.append(line.trim());
					}
					FileWriter writer = new FileWriter(noBreaksFie);
					writer.write(sb.toString());
					br.close();
					writer.close();
					
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityException,getActivityLabel()), e);
				}
			}else{
				// A freshly generated document is published first, and the normalized file, not
				// the published one, becomes the file sent to the agent.
				fBuildableFilesGen= new BuildableFilesGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fBuildableFilesGen.createAndPublishDoc(true);
				fToLoadFile = fBuildableFilesGen.getNormalizedFile();
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			if(!fRegistryOwner.getRequestReport().isPreprocessOnly()){
				try {
					// A missing file would otherwise fail later with a less specific error. This
					// TeamRepositoryException is not an IOException, so it passes through the
					// catch below unchanged.
					if(fToLoadFile==null){
						throw new TeamRepositoryException(Messages.EntepriseBuildPreprocessActivity_ActivityPreReqsError);
					}
					BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
					cmdBlock.setWorkingDir("/"); //$NON-NLS-1$
					cmdBlock.setFilePath(fToLoadFile.getCanonicalPath());					
					// In the build path the local file is handed to the block with the delete flag
					// set. Only the preprocess-only branch deletes it here directly.
					cmdBlock.setNeedDeleteFile(true);
					// The destination is always "<load directory>/buildableFiles.xml", joined with
					// "/" whatever the host's separator.
					cmdBlock.setDestinationPath(fRegistryOwner.getRequestReport().getLoadDirectory() + "/" + "buildableFiles.xml"); //$NON-NLS-1$ //$NON-NLS-2$
					cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferBuildableFileList);
					cmds.add(cmdBlock);
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityInfoError, getActivityLabel()));
				}
			}else{
				// For preprocess-only requests the report service reads the file before it is
				// deleted, so the order of these two steps matters.
				if(fRegistryOwner.getRequestReport() instanceof IEnterpriseBuildAnalysisReport){
					getPreprocessService().generateBuildReport((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport(), fToLoadFile);
				}
				if(fToLoadFile!=null){
					fToLoadFile.delete();
				}
			}
			return cmds;
		}

	}
	
	/**
	 * Activity generating (or, on reuse, copying) the buildComponents.xml report.
	 */
	public static class GenerateBuildComponentsFilesActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_BComponentsReportLabel;
		
		/**
		 * Reference to the generator to be used.
		 */
		private BuildComponentsGenerator fBuildCompsFilesGen;

		private boolean isSkippingFullAnalysisAfterPromotion;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateBuildComponentsFilesActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			} else if(request.isFlagSet(RequestFlag.SKIP_FULL_ANALYSIS_AFTER_PROMOTION)){
				isSkippingFullAnalysisAfterPromotion = true;
			} else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			// With the promotion skip nothing is generated here. The copy happens in doExecute
			// instead.
			if(!isSkippingFullAnalysisAfterPromotion){
				if(fIsReuseCopy){
					IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
					dp.copyAndPublishDownload(oldHandle,fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "buildComponents.xml"); //$NON-NLS-1$
				}else{
					fBuildCompsFilesGen= new BuildComponentsGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
					fToLoadFile = fBuildCompsFilesGen.createAndPublishDoc(true);
				}
			}
		}
		
		/*
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			if (isSkippingFullAnalysisAfterPromotion) {
				// The UUID of the source promotion build result comes from a build property. If
				// the property is absent the activity fails instead of publishing a build without
				// buildComponents.xml.
				final String sourceBuildResultUuidValue = EnterpriseBuildUtils.getBuildPropertyValue(fRegistryOwner.getBuildRequest(),
						"team.enterprise.build.sourcePromotionBuildResult", null); //$NON-NLS-1$
				if (sourceBuildResultUuidValue == null)
					throw new TeamRepositoryException(Messages.EntepriseBuildPreprocessActivity_ErrorCopyingBuildComponentFile);
				final IBuildResultHandle sourceBuildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
						UUID.valueOf(sourceBuildResultUuidValue), null);
				dp.copyAndPublishDownload(sourceBuildResultHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(),
						getContentService(), "buildComponents.xml"); //$NON-NLS-1$
			}
			// No transfer block is produced. buildComponents.xml is only published on the build
			// result, never sent to the agent.
			return super.doExecute();
		}
	}
	
	
	/**
	 * Activity generating (or, on reuse, copying) the deletedBuildableFiles.xml report.
	 */
	public static class GenerateDeletedBuildFilesActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_CreatingDeletedBuildableFilesList;
		
		/**
		 * Reference to the generator to be used.
		 */
		private DeletedBFilesGenerator fGenerator;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateDeletedBuildFilesActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				// Copying happens only when the earlier build has this file contribution.
				if(getPreprocessService().fileContributionExists(oldHandle,new String[]{"deletedBuildableFiles.xml"})){ //$NON-NLS-1$
					fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "deletedBuildableFiles.xml"); //$NON-NLS-1$
				}else{
					// A missing file on reuse is only logged. fToLoadFile keeps the value it had
					// before.
					logger.log("deletedBuildableFiles.xml" + Messages.EntepriseBuildPreprocessActivity_NotFoundMessage); //$NON-NLS-1$
				}
			}else{
				fGenerator= new DeletedBFilesGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fToLoadFile=fGenerator.createAndPublishDoc(false);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			// Boolean.valueOf on a missing property gives false. A preprocess-only request still
			// transfers the deleted-files list when the outputs are really to be deleted.
			boolean isDeletingOutputs = Boolean.valueOf((String) fRegistryOwner.getRequestReport().getManagedBuildProperties().get("team.enterprise.build.dependency.realToDeleteOutputs")); //$NON-NLS-1$
			// This is the only generator activity whose preprocess-only path can still create a
			// transfer block.
			if(fRegistryOwner.getRequestReport().isPreprocessOnly() && !isDeletingOutputs){
				// we only need to delete the file
				if(fToLoadFile!=null){
					fToLoadFile.delete();
				}
			}else{
				try {
					BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
					cmdBlock.setFilePath(fToLoadFile.getCanonicalPath());
					cmdBlock.setNeedDeleteFile(true);
					cmdBlock.setWorkingDir("/"); //$NON-NLS-1$
					cmdBlock.setDestinationPath(fRegistryOwner.getRequestReport().getLoadDirectory() + "/" + "deletedBuildableFiles.xml"); //$NON-NLS-1$ //$NON-NLS-2$
					cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferDeletedBuildableFileList);
					cmds.add(cmdBlock);
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityInfoError, getActivityLabel()));
				}
			}
			return cmds;
		}

	}
	
	
	/**
	 * Activity generating (or, on reuse, copying) the buildSubset.xml report and adding the subset contribution to the build result.
	 */
	public static class GenerateSubsetFileActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_GenerateSubsetFile;
		
		/**
		 * Reference to the generator to be used.
		 */
		private SubSetGenerator fGenerator;
		/**
		 * Reference to the generator to be used.
		 */
		private SkippedFilesGenerator fSkipGenerator;
		
		/**
		 * File generated for the skipped files.
		 */
		protected File fSkipLoadFile;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateSubsetFileActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			// The subset check comes after the prerequisite checks, so an invalid report still
			// fails even for non-subset builds.
			if(!fRegistryOwner.getRequestReport().isSubsetBuild()){
				//short-circuit
				fShouldSkip=true;
			}
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				if(getPreprocessService().fileContributionExists(oldHandle,new String[]{"buildSubset.xml"})){ //$NON-NLS-1$
					fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "buildSubset.xml"); //$NON-NLS-1$
				}else{
					logger.log("buildSubset.xml" + Messages.EntepriseBuildPreprocessActivity_NotFoundMessage); //$NON-NLS-1$
				}
			}else{
				fGenerator= new SubSetGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fSkipGenerator=new SkippedFilesGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fToLoadFile=fGenerator.createAndPublishDoc(true);
				fSkipLoadFile=fSkipGenerator.createAndPublishDoc(true);
			}
			// A temporary subset still gets its file generated or copied, but no contribution on
			// the build result.
			if(!fRegistryOwner.getRequestReport().isSubsetBuildTemporary()){
				IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
				contribution.setImpactsPrimaryResult(false);
				contribution.setStatus(BuildStatus.OK);
				contribution.setLabel(fRegistryOwner.getRequestReport().getSubSetLabel());
				contribution.setExtendedContributionTypeId("com.ibm.team.enterprise.build.buildSubset"); //$NON-NLS-1$
				contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, fRegistryOwner.getRequestReport().getSubSetSlug());
				// Unlike the snapshot contribution, this one is added with null as the properties
				// argument.
				getInternalBuildService().addBuildResultContributionsWithoutProcess(fRegistryOwner.getRequestReport().getBuildResult(), new IBuildResultContribution[] {contribution}, null);
				logger.log(NLS.bind(Messages.EntepriseBuildPreprocessActivity_PreprocessingSubsetLabel, fRegistryOwner.getRequestReport().getSubSetLabel()));
			}
		}

	}

	/**
	 * Activity generating (or, on reuse, copying) the mandatorySubset.xml report and adding the mandatory subset contribution to the build result.
	 */
	public static class GenerateMandatorySubsetFileActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_GenerateMandatorySubsetFile;
		
		/**
		 * Reference to the generator to be used.
		 */
		private MandatorySubsetGenerator fGenerator;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateMandatorySubsetFileActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			// A null or blank mandatory subset label skips the activity, including on reuse.
			if(fRegistryOwner.getRequestReport().getMandatorySubSetLabel()==null || fRegistryOwner.getRequestReport().getMandatorySubSetLabel().trim().isEmpty()){
				//short-circuit
				fShouldSkip=true;
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				if(getPreprocessService().fileContributionExists(oldHandle,new String[]{"mandatorySubset.xml"})){ //$NON-NLS-1$
					fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "mandatorySubset.xml"); //$NON-NLS-1$
				}else{
					logger.log("mandatorySubset.xml" + Messages.EntepriseBuildPreprocessActivity_NotFoundMessage); //$NON-NLS-1$
				}
			}else{
				fGenerator= new MandatorySubsetGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fToLoadFile=fGenerator.createAndPublishDoc(true);
			}
			// Full team builds get the mandatory subset file but no mandatory subset contribution.
			if(!fRegistryOwner.getRequestReport().isFullTeamBuild()){
				IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
				contribution.setImpactsPrimaryResult(false);
				contribution.setStatus(BuildStatus.OK);
				contribution.setLabel(fRegistryOwner.getRequestReport().getMandatorySubSetLabel());
				contribution.setExtendedContributionTypeId("com.ibm.team.enterprise.build.mandatorySubset"); //$NON-NLS-1$
				
				// the transitory flag of the mandatory subset is stored with the contribution
				contribution.setExtendedContributionProperty(
						"team.enterprise.build.ant.mandatorySubsetIsTransitory",  //$NON-NLS-1$
						Boolean.toString(fRegistryOwner.getRequestReport().isMandatorySubsetTransitory()));
				
				contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, fRegistryOwner.getRequestReport().getMandatorySubSetSlug());
				getInternalBuildService().addBuildResultContributionsWithoutProcess(fRegistryOwner.getRequestReport().getBuildResult(), new IBuildResultContribution[] {contribution}, null);
			}
		}

	}
	
	/**
	 * Activity generating (or, on reuse, copying) the userAddedFiles.xml report.
	 */
	public static class GenerateUserAddedFileActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_GenerateUserAddedFile;
		
		/**
		 * Reference to the generator to be used.
		 */
		private UserAddedFilesGenerator fGenerator;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateUserAddedFileActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			// On reuse the activity always runs. It copies userAddedFiles.xml only if the earlier
			// build has it, and does nothing otherwise.
			if(!fIsReuseCopy && fRegistryOwner.getRequestReport().getAlwaysBuildFilesFromExtensions().isEmpty()){
				fShouldSkip=true;
			}
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			// This class has no doExecute override, so the file is published on the build result
			// but no transfer block is sent to the agent.
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				if(getPreprocessService().fileContributionExists(oldHandle,new String[]{"userAddedFiles.xml"})){ //$NON-NLS-1$
					fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "userAddedFiles.xml"); //$NON-NLS-1$
				}
			}else{
				fGenerator= new UserAddedFilesGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fToLoadFile=fGenerator.createAndPublishDoc(true);
			}
		}
	}
	

	/**
	 * Activity generating (or, on reuse, copying) the FAOperationList.xml file and transferring it to the build agent.
	 */
	public static class GenerateFAOperationsActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_GeneratingFileAgentOperations;
		
		/**
		 * Reference to the generator to be used.
		 */
		private FileAgentOperationsGenerator fGenerator;

		/**
		 * This private field hides the inherited fIsReuseCopy. All code in this class reads and
		 * writes its own copy, and the inherited field keeps its default of false here.
		 */
		private boolean fIsReuseCopy;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateFAOperationsActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				// The operations file is copied without checking whether the earlier build has it.
				fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "FAOperationList.xml"); //$NON-NLS-1$
			}else{
				fGenerator= new FileAgentOperationsGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fToLoadFile=fGenerator.createAndPublishDoc(false);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			if(!fRegistryOwner.getRequestReport().isPreprocessOnly()){
				try {
					BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
					cmdBlock.setWorkingDir("/"); //$NON-NLS-1$
					cmdBlock.setFilePath(fToLoadFile.getCanonicalPath());
					cmdBlock.setNeedDeleteFile(true);
					cmdBlock.setDestinationPath(fRegistryOwner.getRequestReport().getLoadDirectory() + "/" + "FAOperationList.xml"); //$NON-NLS-1$ //$NON-NLS-2$
					cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferFAOperationList);
					cmds.add(cmdBlock);
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityInfoError, getActivityLabel()));
				}
			}else{
				if(fToLoadFile!=null){
					fToLoadFile.delete();
				}
			}
			return cmds;
		}
	}
	
	/**
	 * Activity generating (or, on reuse, copying) the macrodefs.xml file and transferring it to the build agent.
	 */
	public static class GenerateMacroDefsActivity extends EnterpriseBuildPreprocessActivity {
		
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_GeneratingMacroDefs;
		
		/**
		 * If true, the activity will reuse pre-existing macro definitions.
		 */
		private boolean fIsReuseCopy;
		
		/**
		 * Reference to the generator to be used.
		 */
		private MacroDefsGenerator fGenerator;

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateMacroDefsActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
			// This sets the private field, which hides the inherited one. The inherited field is
			// neither read nor written by this class.
			fIsReuseCopy=false;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "macrodefs.xml"); //$NON-NLS-1$
			}else{
				fGenerator = new MacroDefsGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport(), getSysDefsService());
				fToLoadFile=fGenerator.createAndPublishDoc(false);
			}
			try {
				// The managed property records the server-side path of the local file, set before
				// any transfer takes place.
				fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.macroDefsXml", fToLoadFile.getCanonicalPath()); //$NON-NLS-1$
			} catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityInfoError, getActivityLabel()));
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			if(!fRegistryOwner.getRequestReport().isPreprocessOnly()){
				try {
					BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
					// This block uses ${HOME} as its working directory, whereas the buildable,
					// deleted-files and operations transfers use "/".
					cmdBlock.setWorkingDir(property(HOME));
					cmdBlock.setFilePath(fToLoadFile.getCanonicalPath());
					cmdBlock.setNeedDeleteFile(true);
					cmdBlock.setDestinationPath(fRegistryOwner.getRequestReport().getLoadDirectory() + "/" + "macrodefs.xml"); //$NON-NLS-1$ //$NON-NLS-2$
					cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferMacroDefs);
					cmds.add(cmdBlock);
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityInfoError, getActivityLabel()));
				}
			}else{
				if(fToLoadFile!=null){
					fToLoadFile.delete();
				}
			}
			return cmds;
		}
	}
	
	/**
	 * Activity generating (or, on reuse, copying) the parserOutputs.xml file and transferring it to the build agent.
	 */
	public static class ParserOutputsActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_ParserOutputsGenLabel;

		/**
		 * Reference to the generator to be used.
		 */
		private ParserOutputsGenerator fGenerator;
		
		/**
		 * If true, the activity will reuse pre-existing parser outputs.
		 */
		private boolean fIsReuseCopy;

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public ParserOutputsActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
			fIsReuseCopy=false;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				if(getPreprocessService().fileContributionExists(oldHandle,new String[]{"parserOutputs.xml"})){ //$NON-NLS-1$
					fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "parserOutputs.xml"); //$NON-NLS-1$
				}else{
					logger.log("parserOutputs.xml" + Messages.EntepriseBuildPreprocessActivity_NotFoundError); //$NON-NLS-1$
				}
			}else{
				fGenerator=new ParserOutputsGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				fToLoadFile = fGenerator.createAndPublishDoc(false);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			if(!fRegistryOwner.getRequestReport().isPreprocessOnly()){
				try {
					BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
					cmdBlock.setWorkingDir(property(HOME));
					cmdBlock.setFilePath(fToLoadFile.getCanonicalPath());
					cmdBlock.setNeedDeleteFile(true);
					cmdBlock.setDestinationPath(fRegistryOwner.getRequestReport().getLoadDirectory() + "/" + "parserOutputs.xml"); //$NON-NLS-1$ //$NON-NLS-2$
					cmdBlock.setActivity(Messages.EntepriseBuildPreprocessActivity_ParserOutputsGenActivity);
					cmds.add(cmdBlock);
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityInfoError, getActivityLabel()));
				}
			}else{
				if(fToLoadFile!=null){
					fToLoadFile.delete();
				}
			}
			return cmds;
		}
	}
	
	/**
	 * Activity generating (or copying from an earlier build) the simulationRegistry.xml file and transferring it to the build agent.
	 */
	public static class SimulationRegistryActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.ACTIVITY_LABEL_InitializingSimulationRegistry;

		/**
		 * Reference to the generator to be used.
		 */
		private SimulationRegistryGenerator fGenerator;

		/**
		 * If true, the activity will reuse pre-existing simulation registry.
		 */
		private boolean fIsReuseCopy;
		
		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public SimulationRegistryActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
			fIsReuseCopy=false;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			// This check comes after the prerequisite checks, so non-simulation builds still fail
			// on a report that is not valid.
			if(!fRegistryOwner.getRequestReport().isSimulation()){
				//short-circuit
				fShouldSkip=true;
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				if(getPreprocessService().fileContributionExists(oldHandle,new String[]{"simulationRegistry.xml"})){ //$NON-NLS-1$
					fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "simulationRegistry.xml"); //$NON-NLS-1$
				}
			}
			// The generator path runs either when this is not a reuse or when the reused build had
			// no simulation file to copy.
			if(!fIsReuseCopy || fToLoadFile==null){
				fGenerator=new SimulationRegistryGenerator((IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport());
				IEnterpriseBuildChangesReport changesReport = (IEnterpriseBuildChangesReport) fRegistryOwner.getRequestReport();
				// For change-only builds the registry content of the latest simulation build is
				// carried forward instead of a new document being generated. Without such a build
				// a fresh one is generated below.
				if(changesReport.isFlagSet(RequestFlag.BUILD_CHANGES_ONLY)){
					IBuildResult oldSimResult = getPreprocessService().getLatestSimulationBuild(fRegistryOwner.getRequestReport().getBuildResult());		
					try {
						if(oldSimResult!=null){
							// there is an old build result to reuse. We will copy its simulation file in place of a new one
							fToLoadFile=fGenerator.createFile();
							// try-with-resources closes the stream even when retrieveContent
							// fails. The resulting IOException is reported with the old result's
							// label, which is non-null inside this branch.
							try (FileOutputStream outputStream = new FileOutputStream(fToLoadFile)) {
								getContentService().retrieveContent(getPreprocessService().getSimulationRegistryContent(oldSimResult), outputStream);
							}
						}
					} catch (IOException e) {
						throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ErrorCopyingSimulationRegistry, "simulationRegistry.xml", oldSimResult.getLabel()),e); //$NON-NLS-1$
					}
				}
				// A carried-forward file is published as it is. Only when nothing was copied is a
				// new document generated and published.
				if(fToLoadFile==null){
					fToLoadFile=fGenerator.createAndPublishDoc(false);
				}else{
					fGenerator.publisExistingDoc(fToLoadFile);
				}
			}
			// flag the build capability required by simulation builds
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fRegistryOwner.getRequestReport().getManagedBuildProperties(), 2); 
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			if(!fRegistryOwner.getRequestReport().isPreprocessOnly()){
				try {
					// A missing file produces no transfer block instead of an error.
					if(fToLoadFile!=null){
						BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
						cmdBlock.setFilePath(fToLoadFile.getCanonicalPath());
						cmdBlock.setNeedDeleteFile(true);
						cmdBlock.setWorkingDir(property(HOME));
						cmdBlock.setDestinationPath(fRegistryOwner.getRequestReport().getLoadDirectory() + "/" + "simulationRegistry.xml"); //$NON-NLS-1$ //$NON-NLS-2$
						cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferSimulationRegistry);
						cmds.add(cmdBlock);
					}
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}else{
				if(fToLoadFile!=null){
					fToLoadFile.delete();
				}
			}
			return cmds;
		}
	}
	
	/**
	 * Activity generating (or, on reuse, copying) the langOutputs.xml file if necessary.
	 *
	 */
	public static class GenerateLangDefsOutsActivity extends EnterpriseBuildPreprocessActivity {
		/**
		 * Activity label.
		 */
		public final static String LABEL = Messages.EntepriseBuildPreprocessActivity_LangOutputsGenerationLabel;

		/**
		 * Reference to the generator to be used.
		 */
		private LangDefOutputsGenerator fGenerator;
		
		/**
		 * If true, the activity will reuse pre-existing langdef outputs metadata.
		 */
		private boolean fIsReuseCopy;

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateLangDefsOutsActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(LABEL, registry);
			fIsReuseCopy=false;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			if(!reportNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			if(request.isRebuild() && request.isFlagSet(RequestFlag.REBUILD_SKIP_PREPROCESSING) && canRebuildCopy()){
				if(fRegistryOwner.getRequestReport().isPreprocessOnly()){
					throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_WrongOptionsException,getActivityLabel()));
				}
				fIsReuseCopy=true;
			}else if(!analysisNotNullAndComputed()){
				throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
			}else{
				IEnterpriseBuildAnalysisReport analysis = (IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport();
				// The empty-outputs skip is only checked on the analysis path. On reuse the file
				// is copied if the earlier build has it.
				if(analysis.getLangDefOutputs()==null || analysis.getLangDefOutputs().isEmpty()){
					//short-circuit
					fShouldSkip=true;
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			if(fIsReuseCopy){
				IBuildResultHandle oldHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(fRegistryOwner.getRequestReport().getRebuildResultUUID(),null);
				if(getPreprocessService().fileContributionExists(oldHandle,new String[]{"langOutputs.xml"})){ //$NON-NLS-1$
					fToLoadFile=dp.copyAndPublishDownload(oldHandle, fRegistryOwner.getRequestReport().getBuildResult(), getInternalBuildService(), getContentService(), "langOutputs.xml"); //$NON-NLS-1$
				}else{
					logger.log("langOutputs.xml" + Messages.EntepriseBuildPreprocessActivity_NotFoundMessage); //$NON-NLS-1$
				}
			}else{
				IEnterpriseBuildAnalysisReport analysis = (IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport();
				fGenerator = new LangDefOutputsGenerator(analysis);
				fToLoadFile=fGenerator.createAndPublishDoc(false);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
			if(!fRegistryOwner.getRequestReport().isPreprocessOnly()){
				try{
					BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
					cmdBlock.setWorkingDir(property(HOME));
					cmdBlock.setFilePath(fToLoadFile.getCanonicalPath());
					cmdBlock.setNeedDeleteFile(true);
					cmdBlock.setDestinationPath(fRegistryOwner.getRequestReport().getLoadDirectory() + "/" + "langOutputs.xml"); //$NON-NLS-1$ //$NON-NLS-2$
					cmdBlock.setActivity(Messages.EntepriseBuildPreprocessActivity_TranferLangOutputsActivity);
					cmds.add(cmdBlock);
				}catch(IOException ioe){
					throw new TeamRepositoryException(ioe);
				}
			}else{
				if(fToLoadFile!=null){
					fToLoadFile.delete();
				}
			}
			return cmds;
		}
	}
	
	/**
	 * Activity replacing the request report with an empty analysis report and marking the build as having nothing to build.
	 * 
	 */
	public static class GenerateEmptyAnalysisReport extends EnterpriseBuildPreprocessActivity {

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public GenerateEmptyAnalysisReport(EnterpriseBuildPreprocessRegistry registry) {
			super(Messages.EntepriseBuildPreprocessActivity_GenerateEmptyAnalysisReportLabel, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#computeInformation()
		 */
		@Override
		protected void computeInformation() throws TeamRepositoryException {
			super.computeInformation();
			IEnterpriseBuildPreprocessRequest request = fRegistryOwner.getRequestReport();
			fShouldSkip = request.isFlagSet(RequestFlag.SKIP_FULL_ANALYSIS_AFTER_PROMOTION);
			if(fShouldSkip){
				// The log records the property behind the promotion flag.
				logger.log(NLS.bind(Messages.ENTERPRISE_PREPROCESS_ACT_SKIP_PROMOBUILD_ANALYSIS, RequestFlag.SKIP_FULL_ANALYSIS_AFTER_PROMOTION.getProperty()));
			}
		}


		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			try{
				// The current report is wrapped in an empty analysis report, and the build is then
				// marked as having nothing to build.
				fRegistryOwner.setRequestReport(new EmptyEnterpriseBuildAnalysisReport(fRegistryOwner.getRequestReport()));
				fRegistryOwner.getRequestReport().setManagedBuildProperty("team.enterprise.build.dependency.nothingToBuild", Boolean.TRUE.toString()); //$NON-NLS-1$
				return super.doExecute();
			}catch(Exception e){
				throw new TeamRepositoryException(e);
			}
		}
		
	}
	
	/**
	 * Processes all registered {@link IProcessBuildableFilesAndOutputs}s to modify the list of buildable files and their
	 * outputs.
	 */
	public static class ProcessBuildableFilesAndOutputsActivity extends EnterpriseBuildPreprocessActivity {

		/**
		 * @param registry	parent cache and information dispatcher, to be passed on to its children.
		 */
		public ProcessBuildableFilesAndOutputsActivity(EnterpriseBuildPreprocessRegistry registry) {
			super(Messages.ACTIVITY_LABEL_ProcessBuildableFilesAndOutputsActivity, registry);
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#checkPrereqs()
		 */
		@Override
		protected void checkPrereqs() throws TeamRepositoryException {
			// The base check runs first. The activity skips itself when no analysis report exists,
			// for example when the pipeline finished early.
			super.checkPrereqs();
			if(!(fRegistryOwner.getRequestReport() instanceof IEnterpriseBuildAnalysisReport)){
				//short-circuit
				fShouldSkip=true;
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity#doExecute()
		 */
		@Override
		protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
			try{
				IEnterpriseBuildAnalysisReport report = (IEnterpriseBuildAnalysisReport) fRegistryOwner.getRequestReport();
				List<IProcessBuildableFilesAndOutputs> processBuildableFilesExtensions = ProcessBuildableFilesAndOutputsExtensionFactory.getInstance().getExtensions();
				if(processBuildableFilesExtensions!=null && !processBuildableFilesExtensions.isEmpty()){
					logger.debug("Found "+processBuildableFilesExtensions.size()+" "+IProcessBuildableFilesAndOutputs.class.getSimpleName()+" to be processed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// The extension points are initialised once, and only when there is at least
					// one extension to run.
					getPreprocessService().initBuildableAndOutputsExtensionPoints(); // initialise extension points
					for (IProcessBuildableFilesAndOutputs ext : processBuildableFilesExtensions)
						ext.processBuildableAndDeletedOutputs(report.getBuildablesPerCompProjectNames(), report.getDeletedOuputs(), report.getDeletedBuildables(), report.getBuildRequest(), report.getBuildDefinition(), report.getWorkspace(), report.getManagedBuildProperties(), logger, Collections.emptyMap(), getPreprocessService());
				}
			}catch(Exception e){
				// Extension failures are logged and swallowed, so the build continues with
				// whatever changes the extensions had made before the failure.
				logger.error("An error occurred while running "+ProcessBuildableFilesAndOutputsActivity.class.getSimpleName(), e); //$NON-NLS-1$
			}
			return super.doExecute();
		}
		
	}

	/**
	 * Parent cache and information dispatcher.
	 */
	protected EnterpriseBuildPreprocessRegistry fRegistryOwner;
	
	private static IEnterpriseServiceLocator fServicesLocator = EnterpriseServiceLocator.getServiceLocator();
	
	private IInternalTeamBuildService fInternalBuildService;
	private IQueryService fQueryService;
	private IBuildableSubsetServiceAPI fSubsetService;
	private ISystemDefinitionModelService fSysDefsService;
	private ITeamBuildService fBuildService;
	private IRepositoryItemService fRepoService;
	private IContentService fContentService;
	private IScmService fSCMService;
	private IWorkItemServer fWorkItemService;
	private ILinkService fLinkService;
	private IScdQueryService fScdQueryService;
	private IScdService fScdService;
	private IScanRequestService fScanReqService;
	private IEnterpriseBuildPreprocessService fPreprocService;
	private IScdArtifactUpdateService fScanUpdateService;

	/**
	 * The label of the activity, as logged in the build log.
	 */
	private String fActivityLabel;
	
	/**
	 * The label of the parent activity, if applicable.  
	 */
	private String fParentActivityLabel;
	
	/**
	 * The build activity id returned when the activity is started.
	 */
	private String fActivityId;
	
	/**
	 * If true, the parent activity is completed when this activity finishes.
	 */
	private boolean fToKillParent;
	
	/**
	 * If true, the activity has children and is not completed by {@link #execute()}.
	 */
	private boolean fHasChildren;

	/**
	 * Parent activity, if any.
	 */
	private EnterpriseBuildPreprocessActivity fParentActivity;
	
	/**
	 * Includes dispatcher and statistics information obtained from executing the activity.
	 */
	protected Map<String,Object> fAdditionalInformation;

	/**
	 * If true, {@link #execute()} will just short circuit and do nothing instead.
	 */
	protected boolean fShouldSkip;
	
	/**
	 * File produced by the activity.
	 */
	protected File fToLoadFile;
	
	/**
	 * True when the activity copies the results of a reused preprocessing.
	 */
	protected boolean fIsReuseCopy=false;
	
	protected String fOriginalFilePath;
	
	/**
	 * If true, the activity is started as auto-completing.
	 */
	protected boolean fShouldAutoComplete=false;
	
	/**
	 * @param activityLabel	activity name that will be printed in the build log
	 * @param registry	parent cache and information dispatcher, to be passed on to its children.
	 */
	public EnterpriseBuildPreprocessActivity(String activityLabel, EnterpriseBuildPreprocessRegistry registry) {
		this.fActivityLabel = activityLabel; 
		this.fRegistryOwner=registry;
		// fShouldSkip starts from registry.isToFinishComputation(), so an activity constructed
		// after the registry is told to finish (see setFinish in PrepareRequestActivity) does no
		// work at all. The checkPrereqs overrides in this file only ever set it to true.
		fShouldSkip= registry.isToFinishComputation();
	}
	
	/**
	 * @param parentActivity	parent activity that needs the creation of this activity object
	 * @param registry	parent cache and information dispatcher, to be passed on to its children.
	 */
	public EnterpriseBuildPreprocessActivity(EnterpriseBuildPreprocessActivity parentActivity, EnterpriseBuildPreprocessRegistry registry) {
		this.fParentActivity=parentActivity; 
		this.fRegistryOwner=registry;
		// This constructor leaves fActivityLabel null. The build activity is then started with a
		// null label unless setLabel is called before execute.
		fShouldSkip= registry.isToFinishComputation();
	}
	
	/**
	 * @param activityLabel	activity name that will be printed in the build log
	 * @param parentActivity	parent activity that needs the creation of this activity object
	 * @param registry	parent cache and information dispatcher, to be passed on to its children.
	 */
	public EnterpriseBuildPreprocessActivity(String activityLabel, EnterpriseBuildPreprocessActivity parentActivity, EnterpriseBuildPreprocessRegistry registry) {
		this.fActivityLabel = activityLabel;
		this.fParentActivity=parentActivity;
		this.fRegistryOwner=registry;
		fShouldSkip= registry.isToFinishComputation();
	}

	/**
	 * Executes the activity, i.e., does all the strictly necessary work to produce its specific deliverable.
	 * @return	the ordered commands that need to be executed on the build agent for every activity step
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	public List<BuildAgentCmdBlock> execute() throws IllegalArgumentException, TeamRepositoryException {
		List<BuildAgentCmdBlock> cmds = null;
		// The parent's id is read at execute time, so the parent must have executed and started
		// its build activity first. Otherwise this overwrites any label from setParentActivityId
		// with null.
		if(fParentActivity!=null){
			fParentActivityLabel=fParentActivity.getActivityId();
		}
		// Prerequisites run before any build activity is started. A failing check therefore leaves
		// no open activity in the build result, and a skip decided here never starts one.
		checkPrereqs();
		
		if(fRegistryOwner.getRequestReport()!=null){
			// The abandon check runs both before and after the work, so an abandoned build is
			// noticed at the boundary of every activity.
			getPreprocessService().checkAbandoned(fRegistryOwner.getRequestReport());
		}		

		if (!fShouldSkip) {
			fActivityId=startActivity(getInternalBuildService(), fRegistryOwner.getBuildRequest().getBuildResult(), fActivityLabel, fParentActivityLabel, this.fShouldAutoComplete);
			computeInformation();
			cmds = doExecute();
			// An activity that has children is left open here. A child flagged through
			// setKillParentActivityOnFinish completes it when that child finishes.
			if(!fHasChildren){
				completeActivity(getInternalBuildService(), fRegistryOwner.getBuildRequest().getBuildResult(), fActivityId);
				if(fToKillParent){
					// When no parent label was captured, the parent's own id is used. Otherwise
					// the captured label is passed as the activity id to complete.
					if(fParentActivity!=null && (fParentActivityLabel==null || fParentActivityLabel.isEmpty())){
						completeActivity(getInternalBuildService(), fRegistryOwner.getBuildRequest().getBuildResult(), fParentActivity.getActivityId());
					}else{
						completeActivity(getInternalBuildService(), fRegistryOwner.getBuildRequest().getBuildResult(), fParentActivityLabel);
					}
				}
			}
			if(fRegistryOwner.getRequestReport()!=null){
				getPreprocessService().checkAbandoned(fRegistryOwner.getRequestReport());
			}	
			return cmds;
		}
		
		// A skipped activity still completes its parent when asked to
		if(fToKillParent){
			if(fParentActivity!=null && fParentActivity.getActivityId()!=null){
				completeActivity(getInternalBuildService(), fRegistryOwner.getBuildRequest().getBuildResult(), fParentActivity.getActivityId());
			}else if(fParentActivityLabel!=null && !fParentActivityLabel.isEmpty()){
				completeActivity(getInternalBuildService(), fRegistryOwner.getBuildRequest().getBuildResult(), fParentActivityLabel);
			}
		}
		// Skipped activities return an immutable empty list, while executed activities return
		// whatever doExecute produced.
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Gets called at the beginning of {@link #execute()}.
	 * Should throw exceptions when conditions for the activity associated with the class to succeed are not met.
	 * @throws TeamRepositoryException	any error that deems activity execution unnecessary
	 */
	protected void checkPrereqs() throws TeamRepositoryException {
		// The base prerequisite fails only when build request, additional data and report are all
		// missing. Any one of them is enough.
		if(fRegistryOwner.getBuildRequest()==null && fAdditionalInformation==null && fRegistryOwner.getRequestReport()==null){
			throw new TeamRepositoryException(NLS.bind(Messages.EntepriseBuildPreprocessActivity_ActivityReqsException, getActivityLabel()));
		}
	}
	
	/**
	 * Gets called at the beginning of {@link #execute()} after activity have been marked as started.
	 * @throws TeamRepositoryException	any error that prevents the activity from gathering some of its associated information 
	 */
	protected void computeInformation() throws TeamRepositoryException {
		//default action is to do nothing.
	}
	
	/**
	 * The meat of the activity. This gets called in {@link #execute()}. Activity cannot be computed unless {@link #checkPrereqs()}
	 * conditions are met.
	 * @return	the ordered commands that need to be executed on the build agent for every activity step
	 * @throws TeamRepositoryException	any error that is forwarded up the call stack
	 */
	protected List<BuildAgentCmdBlock> doExecute() throws TeamRepositoryException {
		return new ArrayList<BuildAgentCmdBlock>();
	}
	
	/**
	 * @return activity label associated with this instance og the class
	 */
	public String getActivityLabel(){
	  return fActivityLabel;	
	}
	
	/**
	 * @return the build activity id of this activity, once started
	 */
	public String getActivityId() {
		return fActivityId;
	}
	
	/**
	 * Check whether the build request has already data.  
	 * @return true if a build request is in the registry and not null
	 */
	protected final boolean requestInRegistryNotNull(){
		if(fRegistryOwner.getBuildRequest()!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the selected preprocessing operations in this build request allows reuse of this request
	 * @return true if a reuse preprocessing can occur
	 */
	protected final boolean canRebuildCopy() {
		// Reuse needs the reuse decision to have been computed and to be positive. A report that
		// has not decided yet counts as no reuse.
		if(fRegistryOwner.getRequestReport()!=null && fRegistryOwner.getRequestReport().isReusePreprocessingComputed() && fRegistryOwner.getRequestReport().canReusePreprocessing()){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the request report in the registry cache is not null and has already been computed.
	 * @return true if a build request is in the registry and not null and describes the request
	 */
	protected final boolean reportNotNullAndComputed(){
		// The report in the registry is replaced stage by stage: PrepareRequestActivity stores a
		// request, GatheringChangesInfoActivity a changes report, ComputingImpactsActivity an
		// impacts report and PerformAnalysisActivity an analysis report. This check and the three
		// below it use instanceof to tell how far that chain has got.
		if(fRegistryOwner.getRequestReport()!=null && fRegistryOwner.getRequestReport() instanceof IEnterpriseBuildPreprocessRequest){
			return true;
		}
		return false;
	}
		
	/**
	 * Checks whether the request report in the registry cache is not null and has already been computed.
	 * @return true if a build request is in the registry and not null and describes the changes to be built
	 */
	protected final boolean changesNotNullAndComputed(){
		if(fRegistryOwner.getRequestReport()!=null && fRegistryOwner.getRequestReport() instanceof IEnterpriseBuildChangesReport){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the request report in the registry cache is not null and has already been computed.
	 * @return true if a build request is in the registry and not null and describes the actual impacts of the request
	 */
	protected final boolean impactsNotNullAndComputed(){
		if(fRegistryOwner.getRequestReport()!=null && fRegistryOwner.getRequestReport() instanceof IEnterpriseBuildImpactsReport){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the request report in the registry cache is not null and has already been computed.
	 * @return true if a build request is in the registry and not null and describes the request analysis step
	 */
	protected final boolean analysisNotNullAndComputed(){
		if(fRegistryOwner.getRequestReport()!=null && fRegistryOwner.getRequestReport() instanceof IEnterpriseBuildAnalysisReport){
			return true;
		}
		return false;
	}
	
	/**
	 * @return The information dispatcher map, or an empty map if there is none.
	 */
	public Map<String,Object> getActivityComputedData() {
		// The live map is returned, so the caller's changes reach this activity. When there is no
		// data the returned empty map cannot be modified.
		if(this.fAdditionalInformation!=null){
			return fAdditionalInformation;
		}
		return Collections.<String,Object>emptyMap();
	}
	
	/**
	 * Add data to the information dispatcher.
	 * @param additionalData
	 */
	public void addAdditionalData(Map<String,Object> additionalData){
		// Null or empty input is ignored, so the map stays null until real data arrives.
		if(additionalData!=null && !additionalData.isEmpty()){
			if(this.fAdditionalInformation!=null){
				fAdditionalInformation.putAll(additionalData);
			}else{
				// The first batch is copied into a new HashMap. Later changes to the caller's map
				// do not reach this activity.
				fAdditionalInformation=new HashMap<String,Object>(additionalData); 
			}
		}
	}

	
	/**
	 * Starts a build activity on the given build result.
	 * @param buildService
	 * @param resultHandle
	 * @param label
	 * @param parentLabel  (null or empty string to signal no parent) 
	 * @param shouldAutoComplete	If true, the activity is started as auto-completing.
	 * @return	the id of the started build activity
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final String startActivity(IInternalTeamBuildService buildService, IBuildResultHandle resultHandle, String label, String parentLabel, boolean shouldAutoComplete) throws IllegalArgumentException, TeamRepositoryException{
			// The WithoutProcess variant is used to start the build activity, and only its id
			// string is kept.
			IBuildActivityId id = buildService.startBuildActivityWithoutProcess(resultHandle, label, parentLabel, shouldAutoComplete);
			String buildActivityId = id.getId();
			return buildActivityId;
	}
	
	/**
	 * Completes a build activity on the given build result.
	 * @param buildService
	 * @param resultHandle
	 * @param buildActivityId	the activity id obtained from {@link #startActivity(IInternalTeamBuildService, IBuildResultHandle, String, String, boolean)}.
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final void completeActivity(IInternalTeamBuildService buildService, IBuildResultHandle resultHandle, String buildActivityId) throws IllegalArgumentException, TeamRepositoryException {
		buildService.completeBuildActivityWithoutProcess(resultHandle, buildActivityId);	
	}
	
	/**
	 * @return a non-null content service wrapper.
	 */
	protected IContentService getContentService() throws TeamRepositoryException {
		// Services are looked up once per activity and then cached in the instance. The locator
		// itself is shared by all activities.
		if (fContentService == null) {
			fContentService = fServicesLocator.getService(IContentService.class);
		}
		return fContentService;
	}
	
	/**
	 * @return a non-null team build internal service wrapper.
	 */
	protected IInternalTeamBuildService getInternalBuildService() throws TeamRepositoryException {
		if (fInternalBuildService == null) {
			fInternalBuildService = fServicesLocator.getService(IInternalTeamBuildService.class);
		}
		return fInternalBuildService;
	}
	
	/**
	 * @return a non-null team build service wrapper.
	 */
	protected ITeamBuildService getBuildService() throws TeamRepositoryException {
		if (fBuildService == null) {
			fBuildService = fServicesLocator.getService(ITeamBuildService.class);
		}
		return fBuildService;
	}
	
	/**
	 * @return a non-null repository service wrapper.
	 */
	protected IRepositoryItemService getRepoService() throws TeamRepositoryException {
		if (fRepoService == null) {
			fRepoService = fServicesLocator.getService(IRepositoryItemService.class);
		}
		return fRepoService;
	}

	/**
	 * @return a non-null query service wrapper.
	 */
	protected IQueryService getQueryService() throws TeamRepositoryException {
		if (fQueryService == null) {
			fQueryService = fServicesLocator.getService(IQueryService.class);
		}
		return fQueryService;
	}
	
	/**
	 * @return a non-null system definition service wrapper.
	 */
	protected ISystemDefinitionModelService getSysDefsService() throws TeamRepositoryException {
		if (fSysDefsService == null) {
			fSysDefsService = fServicesLocator.getService(ISystemDefinitionModelService.class);
		}
		return fSysDefsService;
	}
	
	/**
	 * @return a non-null build subset service wrapper.
	 */
	protected IBuildableSubsetServiceAPI getSubsetService() throws TeamRepositoryException {
		if (fSubsetService == null) {
			fSubsetService = fServicesLocator.getService(IBuildableSubsetServiceAPI.class);
		}
		return fSubsetService;
	}
	
	/**
	 * @return a non-null SCM service wrapper.
	 */
	protected IScmService getSCMService() throws TeamRepositoryException {
		if (fSCMService == null) {
			fSCMService = ((IScmService)fServicesLocator.getService(IScmService.class));
		}
		return fSCMService;
	}
	
	/**
	 * @return a non-null WI service wrapper.
	 */
	protected IWorkItemServer getWorkItemService() throws TeamRepositoryException {
		if (fWorkItemService == null) {
			fWorkItemService = (IWorkItemServer)fServicesLocator.getService(IWorkItemServer.class);
		}
		return fWorkItemService;
	}
	
	/**
	 * @return a non-null link service wrapper.
	 */
	protected ILinkService getLinkService() throws TeamRepositoryException {
		if (fLinkService == null) {
			fLinkService = (ILinkService)fServicesLocator.getService(ILinkService.class);
		}
		return fLinkService;
	}
	
	/**
	 * @return	a non-null SCD query service wrapper.
	 * @throws TeamRepositoryException
	 */
	protected IScdQueryService getScdQueryService()  throws TeamRepositoryException{
		if(fScdQueryService == null){
			fScdQueryService=(IScdQueryService)fServicesLocator.getService(IScdQueryService.class);
		}
		return fScdQueryService;
	}
	
	/**
	 * @return	a non-null SCD service wrapper.
	 * @throws TeamRepositoryException
	 */
	protected IScdService getScdService()  throws TeamRepositoryException{
		if(fScdService == null){
			fScdService=(IScdService)fServicesLocator.getService(IScdService.class);
		}
		return fScdService;
	}
	
	/**
	 * @return	a non-null SCD scan request service wrapper.
	 * @throws TeamRepositoryException
	 */
	protected final IScanRequestService getScanRequestService()  throws TeamRepositoryException{
		if(fScanReqService == null){
			fScanReqService=(IScanRequestService)fServicesLocator.getService(IScanRequestService.class);
		}
		return fScanReqService;
	}
	
	/**
	 * @return	a non-null build preprocessing service wrapper.
	 * @throws TeamRepositoryException
	 */
	protected final IEnterpriseBuildPreprocessService getPreprocessService()  throws TeamRepositoryException{
		if(fPreprocService == null){
			fPreprocService=(IEnterpriseBuildPreprocessService)fServicesLocator.getService(IEnterpriseBuildPreprocessService.class);
		}
		return fPreprocService;
	}
	
	/**
	 * Wrapper around the scan update service. Create if necessary.
	 * 
	 * @return the SCD service used to update the scan state.
	 */
	protected IScdArtifactUpdateService getScanUpdateService() throws TeamRepositoryException {
		if (fScanUpdateService == null) {
			fScanUpdateService = (IScdArtifactUpdateService)fServicesLocator.getService(IScdArtifactUpdateService.class);
		}
		return fScanUpdateService;
	}

	/**
	 * @param s
	 * @return the input wrapped as a property reference, useful in EBE commands
	 */
	private static String property(String s) {
		// property("HOME") returns "${HOME}", a reference that the build agent resolves on its
		// side.
		return new StringBuilder("${") //$NON-NLS-1$
			.append(s)
			.append("}").toString(); //$NON-NLS-1$
	}

	/**
	 * @param parentActivityId	See {@link #fParentActivityLabel}
	 */
	void setParentActivityId(String parentActivityId) {
		this.fParentActivityLabel=parentActivityId;		
	}

	/**
	 * @param label	the new activity label
	 */
	void setLabel(String label) {
		this.fActivityLabel =label;		
	}
	
	/**
	 * @param activity	the parent activity, which is marked as having children
	 */
	void setParentActivity(EnterpriseBuildPreprocessActivity activity) {
		this.fParentActivity =activity;	
		// Marking the parent as having children stops the parent's execute from completing its own
		// build activity. fParentActivity must therefore be non-null here.
		fParentActivity.setHasChildren(true);
	}
	
	
	/**
	 * Makes this activity complete its parent activity when it finishes.
	 */
	void setKillParentActivityOnFinish() {
		// The flagged child completes the parent whether it runs or is skipped (see execute).
		this.fToKillParent=true;
	}
	
	/**
	 * @param hasChildren	true if this activity has children and should not be completed by {@link #execute()}
	 */
	void setHasChildren(boolean hasChildren) {
		this.fHasChildren =hasChildren;		
	}
}
