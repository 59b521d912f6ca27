/*
 * Delivers the snapshot a build produced into a configured workspace or stream once the build
 * ends, then logs a report of what changed. postBuild reads the build definition properties
 * through a set of small getters and returns early, logging a reason, when delivery is disabled or
 * the build does not qualify. Inside a tracked build activity it asks findOtherBuildThatDelivered
 * whether a newer overlapping snapshot already reached the same target, then delivers and retries
 * on stale data. A successful delivery tags the build result with an "autoDeliverTarget"
 * contribution, which later builds query to find what was delivered before them.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.AutoDeliverTriggerPolicy;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.engine.AbstractPostBuildParticipant;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.scm.AutoDeliverReport;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Post build participant for auto-deliver feature.
 */
public class AutoDeliverPostBuildParticipant extends AbstractPostBuildParticipant {

    /**
     * Object representing the SCM properties and the auto-delivered changes
     */
    private AutoDeliverReport autoDeliverReport = null;

    /**
     * Runs the whole auto-deliver flow and returns OK for every skipped delivery, so a skipped
     * delivery never fails the build. ERROR is returned only when stale data outlasts the retry
     * limit. Exceptions from the repository calls propagate after the build activity is completed
     * and the file system is shut down.
     */
    @Override
    public BuildStatus postBuild(IProgressMonitor monitor) throws Exception {
        // The complete result is needed because its status, personal flag and start time all drive
        // the checks below.
        IBuildResult result =
            (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(
                getBuildRequest().getBuildResult(), 1, monitor);

        IBuildConfigurationElement buildConfigElement =
            getBuildRequest().getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.autoDeliver"); //$NON-NLS-1$
        
        // Without the auto-deliver configuration element the participant returns at once and logs
        // nothing, unlike the checks further down.
        if(null == buildConfigElement){
            return BuildStatus.OK;
        }
        
        // All settings are read before any check. Missing properties take the getters' defaults:
        // enabled true, deliver all components true, abort on incomplete activity true, trigger
        // policy NO_WARNINGS.
        IBuildDefinitionInstance buildDefinitionInstance = getBuildRequest().getBuildDefinitionInstance();
        String buildWorkspaceUUID = getBuildWorkspaceUUIDBuildProperty(buildDefinitionInstance);
        String deliverTargetUUID = getDeliverTargetUUIDBuildProperty(buildDefinitionInstance);
        boolean isAutoDeliverEnabled = getAutoDeliverEnabledBuildProperty(buildDefinitionInstance);
        AutoDeliverTriggerPolicy deliverTriggerPolicy = getAutoDeliverTriggerPolicy(buildDefinitionInstance);
        boolean abortWhenIncompleteActivityRunning = getAbortOnIncompleteActivityBuildProperty(buildDefinitionInstance);
        boolean deliverAllComponents = getDeliverAllComponentsBuildProperty(buildDefinitionInstance);
        Collection<IComponentHandle> componentsToDeliver = getComponentsToDeliverBuildProperty(buildDefinitionInstance);
        boolean addNewComponentsToDeliverTarget = getAddNewComponentsBuildProperty(buildDefinitionInstance);
        boolean removeComponentsInDeliverTarget = getRemoveComponentsInTargetBuildProperty(buildDefinitionInstance);
        boolean changeSnapshotOwner = getChangeSnapshotOwnerBuildProperty(buildDefinitionInstance);
        
        // This is the snapshot recorded on this build's own result under the "buildSnapshot"
        // contribution type; it is null when the build recorded none.
        IBaselineSet acceptSnapshot = getSnapshotContribution(getTeamRepository(), result, monitor);
        
        // Each guard logs why delivery was skipped and returns OK. In order they check: delivery
        // disabled, no build workspace, no snapshot, no target, personal build.
        if (!isAutoDeliverEnabled) {
            log(Messages.AutoDeliverPostBuildParticipant_ABORT_AUTO_DELIVER_DISABLED);
            return BuildStatus.OK;
        }
        
        
        if (null == buildWorkspaceUUID) { 
            log(Messages.AutoDeliverPostBuildParticipant_ABORT_NO_BUILD_WORKSPACE); 
            return BuildStatus.OK; 
        }
        
        if (null == acceptSnapshot) { 
            log(Messages.AutoDeliverPostBuildParticipant_ABORT_NO_SNAPSHOT_CREATED); 
            return BuildStatus.OK; 
        }
        
        if (null == deliverTargetUUID) { 
            log(Messages.AutoDeliverPostBuildParticipant_ABORT_NO_DELIVER_TARGET); 
            return BuildStatus.OK; 
        }
        
        if (result.isPersonalBuild()) { 
            log(Messages.AutoDeliverPostBuildParticipant_ABORT_PERSONAL_BUILD); 
            return BuildStatus.OK; 
        }
        
        /*
         * Check status of the overall build, auto-deliver if the build status
         * matches the auto-deliver build trigger policy settings 
         */
        BuildStatus buildStatus = result.getStatus();
        // NO_ERRORS blocks delivery only on ERROR status, while NO_WARNINGS blocks it on ERROR or
        // WARNING. Any other policy value falls to default and delivers whatever the status; for
        // example, a WARNING build still delivers under NO_ERRORS.
        switch(deliverTriggerPolicy) {
        case NO_ERRORS:
            if (BuildStatus.ERROR == buildStatus) {
                log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_ABORT_TRIGGER_POLICY_FAIL, 
                             deliverTriggerPolicy.toString(), buildStatus));
                return BuildStatus.OK;
            }
            break;
        case NO_WARNINGS:
            if (BuildStatus.ERROR == buildStatus || BuildStatus.WARNING == buildStatus) { 
                log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_ABORT_TRIGGER_POLICY_FAIL, 
                             deliverTriggerPolicy.toString(), buildStatus));
                return BuildStatus.OK;
            }
            break;
        default:
            break;
        }
        
        // Both descriptors resolve their workspace by UUID through the same repository. The build
        // workspace is the source of the components, and the target receives them.
        BuildWorkspaceDescriptor buildWorkspace = new BuildWorkspaceDescriptor(
        		getTeamRepository(), 
        		buildWorkspaceUUID, 
        		null);
        
        BuildWorkspaceDescriptor deliverTarget = new BuildWorkspaceDescriptor(
        		getTeamRepository(), 
        		deliverTargetUUID, 
        		null);
        
        /*
         * start a build activity indicating that we are about to auto-deliver;
         * it is completed once the auto-deliver ends
         */
        String autoDeliverActivityId =  getBuildClient().startBuildActivity(result, 
                Messages.AutoDeliverPostBuildParticipant_ACTIVITY_DELIVERING_COMPONENTS, 
                null, true, monitor);

        // The finally block below completes the activity started just above on every exit path,
        // including the early returns inside the loop and any exception.
        try {
            // The file system core is started for the delivery and is shut down in the innermost
            // finally.
            FileSystemCore.startUp();
            
            RepositoryManager repositoryManager = getRepositoryManager();
            
            // Both limits are read once, before looping. The retry count bounds stale-data
            // retries, and the hours value sets how far back findOtherBuildThatDelivered searches.
            final int MAX_RETRY_ATTEMPTS = getRetryAttemptsBuildProperty(buildDefinitionInstance);
            final int HOURS_TO_GO_BACK = getHoursToGoBackBuildProperty(buildDefinitionInstance);
            int currentRetryAttempts = 0;

            // Each pass rereads the target's state and rechecks other builds before trying the
            // delivery again. A pass only loops on stale data; every other outcome returns or
            // breaks.
            retry: while (true) {
            	/*
            	 * collect the deliver target's workspace and
            	 * component change history times for auto-deliver
            	 */
                ISynchronizationInfo syncInfo = ISynchronizationInfo.FACTORY.newInstance();
                // The target's resolved workspace, its time and its component change-history times
                // are collected into syncInfo. That object is handed to the delivery call so it
                // works against the target state seen in this pass.
                IWorkspaceConnection targetConnection = deliverTarget.getConnection(repositoryManager, true, monitor);
                syncInfo.addWorkspaceTime(targetConnection.getResolvedWorkspace(), targetConnection.getVTime());
                for (Iterator iter = targetConnection.getComponentsInfo().iterator(); iter.hasNext();) {
                    ICurrentComponentInfo compInfo = (ICurrentComponentInfo) iter.next();
                    syncInfo.addChangeHistoryTime(targetConnection.getResolvedWorkspace(),
                            compInfo.getComponent(), compInfo.changeHistoryTime());
                }

                // This search runs before addAutoDeliverTargetContribution tags the current
                // result, and it needs the target's resolved workspace to match other builds'
                // contributions.
                IBuildResultHandle otherBuildResultHandle =
                    findOtherBuildThatDelivered(result, targetConnection.getResolvedWorkspace(),
                        acceptSnapshot, deliverAllComponents, componentsToDeliver,
                        HOURS_TO_GO_BACK, monitor);
            
                // Another build whose overlapping snapshot is newer has already delivered to this
                // target, so delivering this older snapshot is skipped. Its label is logged for
                // the user.
                if (null != otherBuildResultHandle) {
                    String buildLabel = getBuildLabel(getTeamRepository(), otherBuildResultHandle, monitor);
                    log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_NEWER_BASELINE_DELIVERED, buildLabel)); 
                    return BuildStatus.OK;
                }
                
                /*
                 * find any build activities that are incomplete, and if this option is set,
                 * abort the auto-deliver
                 */
                if (abortWhenIncompleteActivityRunning) {
                    // When the abort option is on, any incomplete activity listed for this result
                    // stops delivery with OK, after its labels are written to the log.
                    List<IBuildActivity> activites = getIncompleteActivities(result, monitor);
                    if (activites.size() > 0) {
                        logIncompleteActivites(activites);
                        return BuildStatus.OK;
                    }
                }
            	            	
                log(Messages.AutoDeliverPostBuildParticipant_STARTING_AUTO_DELIVER);
                // Force-replace is read on every pass and passed straight to the delivery, unlike
                // the settings read before the loop.
                boolean forceReplace = getForceReplaceBuildProperty(buildDefinitionInstance);
                // This local shadows the field of the same name; the field is only filled through
                // setAutoDeliverReport once the delivery succeeds.
                AutoDeliverReport autoDeliverReport = SourceControlUtility.autoDeliverComponentsToTarget(
                    repositoryManager,
                    acceptSnapshot,
                    buildWorkspace,
                    deliverTarget,
                    deliverAllComponents,
                    componentsToDeliver,
                    addNewComponentsToDeliverTarget,
                    removeComponentsInDeliverTarget,
                    forceReplace,
                    syncInfo,
                    monitor);

                // A stale-data flag in the report means the delivery did not complete. Nothing is
                // logged as delivered, and the target contribution and owner change are skipped.
                if (autoDeliverReport.getIsStaleDataExceptionThrownDuringAutoDeliver()) {
                    // With the default limit of 3, stale results at counts 0, 1 and 2 each loop
                    // again. A fourth stale result, found with the count at 3, logs the target's
                    // name and returns ERROR, so delivery is tried four times in all. With a limit
                    // of 0 the first stale result returns ERROR.
                    if (currentRetryAttempts >= MAX_RETRY_ATTEMPTS) {
                        String deliveryTargetName = autoDeliverReport.getDeliverTargetName();
                        log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_STALEDATAEXCEPTION_DURING_AUTO_DELIVER, deliveryTargetName));
                        return BuildStatus.ERROR;
                    }
                    currentRetryAttempts++;
                    /*
                     * If we could not deliver do not try to change the snapshot ownership.
                     */
                    if (currentRetryAttempts > MAX_RETRY_ATTEMPTS) {
                        break retry;
                    }
                } else {
                    // Success path: store and print the report, then tag this result with the
                    // target workspace so later builds' findOtherBuildThatDelivered can see this
                    // delivery.
                    log(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_COMPLETE);
                    setAutoDeliverReport(autoDeliverReport);
                    logAutoDeliverReportDetails();
                    addAutoDeliverTargetContribution(
                        getTeamRepository(),
                        targetConnection.getResolvedWorkspace(),
                        result,
                        monitor);
                    // Ownership moves only when all components were delivered. With a component
                    // subset the snapshot stays where it is even if the owner option is set.
                    if (changeSnapshotOwner && deliverAllComponents) {
                        changeSnapshotOwner(acceptSnapshot, targetConnection, monitor);
                    }
                    break retry;
                }
            }
        }
        finally {
            try {
                // The nested finally makes FileSystemCore.shutDown run even when completing the
                // activity throws. Shutdown exceptions are printed to the build log and swallowed,
                // so they never replace the method's own outcome.
                getBuildClient().completeBuildActivity(result, autoDeliverActivityId, monitor);
            }
            finally { 
                try {
                    FileSystemCore.shutDown();
                }
                catch (Exception e) {
                    e.printStackTrace(getBuildLog());
                }
            }
        }

        // Reached only after a successful delivery breaks out of the retry loop.
        return BuildStatus.OK;
    }

    /**
     * Searches the build results that started after the cutoff and carry an "autoDeliverTarget"
     * contribution naming the same target. It returns the first one whose delivered components
     * overlap this build's and whose snapshot is newer, or null when none qualifies. Results that
     * fail any check are skipped rather than ending the search.
     */
    private IBuildResultHandle findOtherBuildThatDelivered(final IBuildResult result,
        final IWorkspace deliverTarget, 
        final IBaselineSet acceptSnapshot,
        final boolean deliverAllComponents, 
        final Collection<IComponentHandle> componentsToDeliver, int hoursToGoBack, IProgressMonitor monitor) 
                        throws TeamRepositoryException {
        
        // The query takes two arguments, bound in order by ItemQueryIterator: a long for the
        // start-time floor, then the target workspace handle matched against the contribution's
        // extended item.
        BaseBuildResultQueryModel.BuildResultQueryModel modelSpecificAPI = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IItemQuery rawQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(modelSpecificAPI);
        IPredicate input = modelSpecificAPI.buildStartTime()._gt(rawQuery.newLongArg());
        IPredicate buildResultContributionAutoDeliverTargetID = modelSpecificAPI.buildResultContributions().contributions().extendedContributionTypeId()._eq("autoDeliverTarget"); //$NON-NLS-1$
        IPredicate buildResultContributionAutoDeliverTargetUUID = modelSpecificAPI.buildResultContributions().contributions().extendedContribution()._eq(rawQuery.newItemHandleArg());
        // Start time, contribution type and contribution item are all ANDed, so a result must
        // satisfy all three.
        rawQuery.filter(input._and(buildResultContributionAutoDeliverTargetID)._and(buildResultContributionAutoDeliverTargetUUID));

        // hoursToGoBack is converted to milliseconds in long arithmetic. For example, 24 hours
        // gives 24 × 3,600,000 = 86,400,000 ms subtracted from this build's start. Because the
        // filter uses _gt, a build starting exactly at the cutoff is excluded; with 0 hours only
        // builds starting after this one match.
        long buildStartTimeToGoBack = result.getBuildStartTime() - hoursToGoBack * 60L * 60L * 1000L;
        
        ItemQueryIterator<IBuildResultHandle> iter = new ItemQueryIterator<IBuildResultHandle>(getBuildClient(), rawQuery, new Object[]{buildStartTimeToGoBack, deliverTarget});
        while (iter.hasNext(monitor)) {
            // Results are fetched in pages of up to 512 handles until the iterator reports no
            // more.
            List<IBuildResultHandle> resultHandles = iter.next(512, monitor);

            for (IBuildResultHandle otherBuildResultHandle : resultHandles) {
		// Null entries in a page are skipped.
		if (otherBuildResultHandle == null)
		    continue;
                // The query matches any contribution of the result, but getAutoDeliverTargetHandle
                // reads only the first "autoDeliverTarget" contribution. That first one must name
                // this same target for the result to count.
                IWorkspaceHandle otherAutoDeliverTarget = getAutoDeliverTargetHandle(getTeamRepository(), otherBuildResultHandle, monitor);
                if (!deliverTarget.sameItemId(otherAutoDeliverTarget))
                    continue;

                // A result without a snapshot has nothing to compare against and is skipped.
                IBaselineSet otherSnapshot = getSnapshotContribution(getTeamRepository(), otherBuildResultHandle, monitor);
                if (null == otherSnapshot)
                    continue;
                 
                IBuildResult otherResult = (IBuildResult) (getTeamRepository()).itemManager().fetchCompleteItem(otherBuildResultHandle, 1, monitor);
                // The other build's settings come from its own originating request; a result
                // without a requestBuild request is skipped.
                IBuildRequest otherRequest = getBuildRequest(otherResult, monitor);
                if (otherRequest == null)
                    continue;

                IBuildDefinitionInstance otherBuildDefinitionInstance = otherRequest.getBuildDefinitionInstance();
                // The other build's deliver-all flag and component list are read with the same
                // defaults as this build's, so the two sides are compared on equal terms.
                boolean otherDeliverAllComponents = getDeliverAllComponentsBuildProperty(otherBuildDefinitionInstance);
                Collection<IComponentHandle> otherComponentsToDeliver = getComponentsToDeliverBuildProperty(otherBuildDefinitionInstance);
                
                if(hasOverlap(acceptSnapshot, deliverAllComponents, componentsToDeliver, otherSnapshot, otherDeliverAllComponents, otherComponentsToDeliver, monitor)) {
                    return otherBuildResultHandle;
                }
            }
        }

        return null;
    }

	/**
     * Get the build request from the result
     * @param buildResult The build result
     * @return The originating build request
     * @throws TeamRepositoryException
     */
    protected IBuildRequest getBuildRequest(IBuildResult buildResult, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IBuildRequestHandle> buildRequestHandles = buildResult.getBuildRequests();
        ITeamRepository teamRepository = (ITeamRepository) buildResult
                .getOrigin();
        List<IBuildRequest> buildRequests = teamRepository.itemManager()
                .fetchCompleteItems(buildRequestHandles, 1, monitor);
        IBuildRequest buildRequest = null;

        for (IBuildRequest request : buildRequests) {
            if (request != null && request.getBuildAction().getAction()
                .equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
                buildRequest = request;
            }
        }

        return buildRequest;
    }

	/**
	 * Maps each component's item id to its baseline in the snapshot, fetching every baseline in
	 * full. With deliverAllComponents all baselines are kept; otherwise only those whose component
	 * is in componentsToDeliver. If two baselines share a component, the later one replaces the
	 * earlier in the map.
	 */
	private Map<UUID, IBaseline> getDeliveredBaselines(IBaselineSet snapshot,
			final boolean deliverAllComponents,
			final Collection<IComponentHandle> componentsToDeliver,
			IProgressMonitor monitor) throws TeamRepositoryException {

		Map<UUID, IBaseline> result = new HashMap();
		List<IBaselineHandle> baselineHandles = snapshot.getBaselines();
		// Each baseline is given 100 units of work. Math.max keeps the total at 100 or more, so an
		// empty snapshot still gets a positive amount of work.
		SubMonitor subMonitor = SubMonitor.convert(monitor,
				100 * Math.max(1, baselineHandles.size()));
		for (IBaselineHandle baselineHandle : baselineHandles) {
			IBaseline baseline = (IBaseline) (getTeamRepository()).itemManager()
					.fetchCompleteItem(baselineHandle, 1,
							subMonitor.newChild(100));
			if (deliverAllComponents) {
				result.put(baseline.getComponent().getItemId(), baseline);
			} else {
				for (IComponentHandle component : componentsToDeliver) {
					if (component.sameItemId(baseline.getComponent())) {
						result.put(baseline.getComponent().getItemId(), baseline);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Compares two handle collections by item id, replacing any baseline with its component first,
	 * so baselines and component handles can be mixed. The cost is every pair, first size times
	 * second size. It returns false if either collection is empty.
	 */
	private boolean hasOverlap(Collection<? extends IItemHandle> first,
			Collection<? extends IItemHandle> second) {

		for (IItemHandle one : first) {
			if (one instanceof IBaseline)
				one = ((IBaseline) one).getComponent();

			for (IItemHandle two : second) {
				if (two instanceof IBaseline)
					two = ((IBaseline) two).getComponent();
				if (one.sameItemId(two))
					return true;
			}
		}

		return false;
	}

	/**
	 * Decides whether the other build supersedes this one. First it checks cheaply whether the
	 * delivered component sets share any component; then it confirms on baselines that a shared
	 * component exists and that the other snapshot was created later. Each baseline map is
	 * computed at most once, so at most two newChild(50) calls draw on the 100 units.
	 */
	private boolean hasOverlap(IBaselineSet acceptSnapshot,
			boolean deliverAllComponents,
			Collection<IComponentHandle> componentsToDeliver,
			IBaselineSet otherSnapshot, boolean otherDeliverAllComponents,
			Collection<IComponentHandle> otherComponentsToDeliver,
			IProgressMonitor monitor) throws TeamRepositoryException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		Map<UUID, IBaseline> deliveredBaselines = null, otherDeliveredBaselines = null;
		boolean overlap = false;

		// A side that delivers all components has its component set defined by its snapshot, so
		// only that side's baselines are fetched here. A side limited to a list is compared by its
		// component handles directly. When neither delivers all, no fetch happens until an overlap
		// is found.
		if (deliverAllComponents) {
			if (otherDeliverAllComponents) {
				deliveredBaselines = getDeliveredBaselines(acceptSnapshot,
						deliverAllComponents, componentsToDeliver, subMonitor
								.newChild(50));
				otherDeliveredBaselines = getDeliveredBaselines(otherSnapshot,
						otherDeliverAllComponents, otherComponentsToDeliver,
						subMonitor.newChild(50));
				overlap = hasOverlap(deliveredBaselines.values(),
						otherDeliveredBaselines.values());

			} else {
				deliveredBaselines = getDeliveredBaselines(acceptSnapshot,
						deliverAllComponents, componentsToDeliver, subMonitor
								.newChild(50));
				overlap = hasOverlap(deliveredBaselines.values(),
						otherComponentsToDeliver);
			}

		} else {
			if (otherDeliverAllComponents) {
				otherDeliveredBaselines = getDeliveredBaselines(otherSnapshot,
						otherDeliverAllComponents, otherComponentsToDeliver,
						subMonitor.newChild(50));
				overlap = hasOverlap(componentsToDeliver,
						otherDeliveredBaselines.values());

			} else {
				overlap = hasOverlap(componentsToDeliver, otherComponentsToDeliver);
			}

		}

		if (!overlap)
			return false;

		// The maps left null by the cheap check are filled now. A listed component that is absent
		// from its snapshot drops out here, so a match in the cheap check can still end in false.
		if (deliveredBaselines == null)
			deliveredBaselines = getDeliveredBaselines(acceptSnapshot,
					deliverAllComponents, componentsToDeliver, subMonitor
							.newChild(50));
		if (otherDeliveredBaselines == null)
			otherDeliveredBaselines = getDeliveredBaselines(otherSnapshot,
					otherDeliverAllComponents, otherComponentsToDeliver,
					subMonitor.newChild(50));

		/*
		 * Look for one overlapping component baseline that was delivered more
		 * recently in the other build than in the build being considered.
		 */
		for (UUID itemId : deliveredBaselines.keySet()) {
			// A component present in both maps counts only when the other snapshot's creation time
			// is strictly later. For example, with a shared component and snapshots created at
			// 1000 and 2000 ms, this returns true when the other is the 2000 one and false when it
			// is the 1000 one. Equal times return false.
			IBaseline otherBaseline = otherDeliveredBaselines.get(itemId);
			if (otherBaseline != null) {
				if (otherSnapshot.getCreationDate().getTime() > acceptSnapshot
						.getCreationDate().getTime())
					return true;
			}
		}

		return false;
	}
    
    
    /**
     * Get a build client
     * @return a build client reference
     */
    private ITeamBuildClient getBuildClient() {
        // Each call builds the client from the current team repository through ClientFactory.
        return (ITeamBuildClient)ClientFactory.getTeamBuildClient((getTeamRepository()));
    }

    /**
     * Helper method which returns the build label for a particular build result
     * 
     * @param teamRepository
     *            the team repository
     * @param buildResultHandle
     *            handle to the build result
     * @return build label
     * @throws TeamRepositoryException
     */
    protected String getBuildLabel(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        // The label is formed from the definition's id and the result's label. If either item can
        // no longer be found, a not-available message is returned in place of the label, so the
        // caller's log line still prints.
        String label = null;
        try {
            IBuildResult buildResult = (IBuildResult) (teamRepository).itemManager().fetchCompleteItem(buildResultHandle, 1, monitor);
            IBuildDefinition buildDefinition = (IBuildDefinition) (teamRepository)
                    .itemManager().fetchCompleteItem(buildResult.getBuildDefinition(), 1, monitor);
            label = NLS.bind(Messages.BuildLoop_BUILD_LABEL, buildDefinition.getId(), buildResult.getLabel());
        } catch (ItemNotFoundException e) {
            label = Messages.AutoDeliverPostBuildParticipant_BUILD_NOT_AVAILABLE; 
        }
        return label;
    }
    
    /**
     * Helper method which returns the first baseline set contribution for a particular build result
     * found by the build client.
     * 
     * @param teamRepository
     *            the team repository
     * @param buildResultHandle
     *            handle to the build result
     * @return baseline set or null
     * @throws TeamRepositoryException
     */
    protected IBaselineSet getSnapshotContribution(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle, IProgressMonitor monitor) 
        throws IllegalArgumentException, TeamRepositoryException {
        
        // Only the first "buildSnapshot" contribution is used; its handle is fetched in full, and
        // null is returned when the result has none. The lookup and fetch use getTeamRepository()
        // rather than the passed repository.
        IBaselineSet baselineSet = null;
        
        ITeamBuildClient client = (ITeamBuildClient)(getTeamRepository()).getClientLibrary(ITeamBuildClient.class);
        
        IBuildResultContribution[] snapshotContribution = client.getBuildResultContributions(buildResultHandle, 
                        new String[]{"buildSnapshot"}, monitor); //$NON-NLS-1$
        
        if (snapshotContribution.length > 0 ) {
            IBaselineSetHandle baselineSetHandle = (IBaselineSetHandle) snapshotContribution[0].getExtendedContribution(); 
            baselineSet = (IBaselineSet) ((getTeamRepository()).itemManager().fetchCompleteItem(baselineSetHandle, 1, monitor));
        }
        
        return baselineSet;
    }

    /**
     * Helper method which returns the first auto-delivery target contribution for a particular build
     * result found by the build client
     * 
     * @param teamRepository
     *            the team repository
     * @param buildResultHandle
     *            handle to the build result
     * @return IWorkspaceHandle handle of the auto-deliver target
     * @throws TeamRepositoryException
     */
    private IWorkspaceHandle getAutoDeliverTargetHandle(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle, IProgressMonitor monitor)
            throws IllegalArgumentException, TeamRepositoryException {

        // Returns the item of the first "autoDeliverTarget" contribution cast to a workspace
        // handle, or null when the result has none.
        ITeamBuildClient client = (ITeamBuildClient)(getTeamRepository()).getClientLibrary(ITeamBuildClient.class);
        
        IBuildResultContribution[] autoDeliverTargetContribution = client.getBuildResultContributions(buildResultHandle,
                new String[] {"autoDeliverTarget"}, monitor); //$NON-NLS-1$

        if (autoDeliverTargetContribution.length > 0) {
            return (IWorkspaceHandle) autoDeliverTargetContribution[0].getExtendedContribution();
        }
        return null;
    }

    /**
     * Helper method which adds a new auto-delivery target contribution to the specified build result
     * 
     * @param teamRepository
     *            the team repository
     * @param deliverTarget
     *            the auto-deliver target
     * @param resultHandle
     *            handle to the build result
     * @throws TeamRepositoryException
     */
    private void addAutoDeliverTargetContribution(ITeamRepository teamRepository, IWorkspace deliverTarget, IBuildResultHandle resultHandle, IProgressMonitor monitor)
        throws IllegalArgumentException, TeamRepositoryException {

        // The contribution has type "autoDeliverTarget" and the target workspace as its item, the
        // two fields findOtherBuildThatDelivered filters on. Since it does not impact the primary
        // result, it leaves the build's outcome unchanged, and it is labelled with the target's
        // name.
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("autoDeliverTarget"); //$NON-NLS-1$
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(deliverTarget.getName());
        contribution.setExtendedContribution(deliverTarget);
        
        ITeamBuildClient client = (ITeamBuildClient)(getTeamRepository()).getClientLibrary(ITeamBuildClient.class);

        client.addBuildResultContribution(resultHandle, contribution, monitor);
    }

    /**
     * Adds the snapshot to the target through its connection, then logs the snapshot name, whether
     * the target is a stream or a workspace, and the target's name.
     */
    private void changeSnapshotOwner(IBaselineSet snapshot, IWorkspaceConnection deliverTarget, IProgressMonitor monitor) throws TeamRepositoryException {
        deliverTarget.addBaselineSet(snapshot, monitor);
        String processAreaType = deliverTarget.isStream() ? Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_SNAPSHOT_OWNER_STREAM : Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_SNAPSHOT_OWNER_WORKSPACE;
        log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_SNAPSHOT_OWNER_CHANGED_MESSAGE, new Object[]{
        		snapshot.getName(), 
        		processAreaType, 
        		deliverTarget.getName()
        }));
    }

    protected AutoDeliverReport getAutoDeliverReport() {
        return this.autoDeliverReport;
    }

    protected void setAutoDeliverReport(AutoDeliverReport autoDeliverReport) {
        this.autoDeliverReport = autoDeliverReport;
    }

    /**
     * Writes the stored report to the build log and does nothing when no report was stored. The
     * order is: the build workspace, the target and the snapshot, each with name and UUID, then
     * four component sections. The unchanged section uses the unchanged format.
     */
    private void logAutoDeliverReportDetails() {
        AutoDeliverReport report = getAutoDeliverReport();
        if (null != report) {
            PrintWriter buildLog = getBuildLog();
            
            buildLog.println(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_SUMMARY_HEADER); 
            buildLog.println(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_BUILD_WORKSPACE); 
            
            buildLog.println(NLS.bind(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM, 
                                      report.getWorkspaceName(), 
                                      report.getWorkspaceUUID().getUuidValue()));
            
            buildLog.println(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_DELIVER_TARGET); 
            buildLog.println(NLS.bind(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM, 
                                      report.getDeliverTargetName(), report.getDeliverTargetUUID().getUuidValue()));
            
            buildLog.println(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_AUTO_DELIVER_SNAPSHOT); 
            buildLog.println(NLS.bind(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM,
                                      report.getSnapshotName(), report.getSnapshotUUID().getUuidValue()));
            
            logComponentOperations(buildLog, Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ADDED_COMPONENTS, report.getComponentAdds(), report, true); 
            logComponentOperations(buildLog, Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_REPLACED_COMPONENTS, report.getComponentReplaces(), report, true); 
            logComponentOperations(buildLog, Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_REMOVED_COMPONENTS, report.getComponentRemovals(), report, true); 
            logComponentOperations(buildLog, Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_UNCHANGED_COMPONENTS, report.getTargetComponentsAlreadyAtBaseline(), report, false); 
        }
    }

    /**
     * Helper method for logging component operations
     * 
     * @param operationHeader
     *            header describing the component operaation
     * @param components
     *            Map containing component UUIDs and names
     * @param isChanged Whether the baseline was changed or unchanged
     */
    private void logComponentOperations(PrintWriter buildLog, String operationHeader, Map<UUID, String> components, AutoDeliverReport report, boolean isChanged) {
        
        // The header is always printed. A null or empty map then prints a single "none" line and
        // returns.
        buildLog.println(operationHeader);
        
        if (null == components || components.size() <= 0) {
            buildLog.println(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_NONE_ITEM);
            return;
        }
        
        // Entries are ordered by component name using a Collator for the default locale, so the
        // order follows locale collation rather than raw character codes.
        Comparator<Map.Entry<UUID, String>> componentComparator = new Comparator<Map.Entry<UUID, String>>() {
            Collator collator = Collator.getInstance();
        
            @Override
            public int compare(Map.Entry<UUID, String> e1, Map.Entry<UUID, String> e2) {
                return collator.compare(e1.getValue(), e2.getValue());
            }
        };
        
        List<Map.Entry<UUID, String>> sortedComponents = new ArrayList(components.entrySet());
        Collections.sort(sortedComponents, componentComparator);
        
        for (Map.Entry<UUID, String> entrySet : sortedComponents) {
            String componentName = entrySet.getValue();
            String componentUUID = entrySet.getKey().getUuidValue();
            
            // The baseline format is used only when the report knows both a baseline id and a name
            // for the component; otherwise only the component's name and UUID are printed.
            // isChanged selects between the changed and the unchanged wording.
            UUID baselineID = report.getComponentToBaseline(entrySet.getKey());
            String baselineName = (baselineID == null) ? null : report.getBaselineName(baselineID);
            
            if (baselineID != null && baselineName != null) {
                if (isChanged) {
                    buildLog.println(NLS.bind(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM_COMPONENT_AND_BASELINE, 
                                              new String[]{
                                            		  componentName, 
                                            		  componentUUID, 
                                            		  baselineName, 
                                            		  baselineID.getUuidValue()
                                              }));
                } else {
                    buildLog.println(NLS.bind(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM_UNCHANGED_COMPONENT_AND_BASELINE, 
            				              new String[]{
                    		  				   componentName, 
                    		  				   componentUUID, 
                    		  				   baselineName, 
                    		  				   baselineID.getUuidValue()
            				                  }));
                }
            } else {
                buildLog.println(NLS.bind(Messages.AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM_COMPONENT, 
            				              componentName, componentUUID));
            }
        }
    }

    /**
     * Helper method for logging incomplete build activities that are stopping the auto-deliver
     * 
     * @param activities
     *            List containing the incomplete activities that are stopping the auto-deliver
     */
    private void logIncompleteActivites(List<IBuildActivity> activities) {
        // Logs the abort message followed by one line per activity label; an empty list logs
        // nothing.
        if (activities.size() > 0) {
            
            log(Messages.AutoDeliverPostBuildParticipant_ABORT_DELIVER_INCOMPLETE_ACTIVITY);
            
            PrintWriter buildLog = getBuildLog();
            for (IBuildActivity activity : activities) {
                buildLog.println(NLS.bind(Messages.AutoDeliverPostBuildParticipant_INCOMPLETE_ACTIVITY, activity.getLabel()));
            }
            
        } else {
            return;
        }
    }

    /**
     * Every boolean property getter follows this pattern: a missing or empty value gives the
     * getter's default. Otherwise Boolean.valueOf returns true only for "true" in any letter case,
     * so a value such as "yes" reads as false. Here the default is true.
     */
    private boolean getAutoDeliverEnabledBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.enabled"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return Boolean.valueOf(buildProperty.getValue()).booleanValue();
        }
        return true;
    }

    /**
     * The value is trimmed and upper-cased with Locale.ROOT before matching a constant name, so "
     * no_errors " selects NO_ERRORS. Unknown names, like missing or empty values, leave
     * NO_WARNINGS.
     */
    private AutoDeliverTriggerPolicy getAutoDeliverTriggerPolicy(IBuildDefinitionInstance buildDefInstance) {
    	AutoDeliverTriggerPolicy policy = AutoDeliverTriggerPolicy.NO_WARNINGS;
        
    	IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.triggerPolicy"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            String autoDeliverTriggerPolicyValue = buildProperty.getValue();
            try {
                policy = AutoDeliverTriggerPolicy.valueOf(autoDeliverTriggerPolicyValue.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // unknown values keep the default policy
            }         
        }
        return policy;
    }

    /**
     * A missing or empty value aborts on incomplete activities by default.
     */
    protected boolean getAbortOnIncompleteActivityBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.abortOnIncompleteActivity"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return Boolean.valueOf(buildProperty.getValue()).booleanValue();
        }
        return true;
    }

    /**
     * An empty value is treated like a missing one and yields null, which postBuild reports as
     * having no deliver target.
     */
    private String getDeliverTargetUUIDBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.targetUUID"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return buildProperty.getValue();
        }
        return null;
    }
    
    /**
     * Defaults to true, so postBuild and the overlap check treat a build without this property as
     * delivering every component.
     */
    private boolean getDeliverAllComponentsBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.deliverAllComponents"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return Boolean.valueOf(buildProperty.getValue()).booleanValue();
        }
        return true;
    }
    
    /**
     * The property value is handed to LoadComponents to produce the component handles. A missing
     * or empty value gives an empty immutable list.
     */
    private Collection<IComponentHandle> getComponentsToDeliverBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.componentsToDeliver"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() != 0) {
            return new LoadComponents(getTeamRepository(), buildProperty.getValue()).getComponentHandles();
        }
        return Collections.<IComponentHandle>emptyList();
    }
    
    /**
     * Defaults to false, so components missing from the target are not added unless the property
     * is "true".
     */
    private boolean getAddNewComponentsBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.addNewComponentsToTarget"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return Boolean.valueOf(buildProperty.getValue()).booleanValue();
        }
        return false;
    }
    
    /**
     * Defaults to false, so components only present in the target are kept unless the property is
     * "true".
     */
    protected boolean getRemoveComponentsInTargetBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.removeComponentsInTarget"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return Boolean.valueOf(buildProperty.getValue()).booleanValue();
        }
        return false;
    }
    
    /**
     * An empty value yields null, which postBuild reports as having no build workspace.
     */
    private String getBuildWorkspaceUUIDBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return buildProperty.getValue();
        }
        return null;
    }
    
    /**
     * Defaults to 24. A negative value such as "-5" or a non-integer such as "abc" is logged with
     * the property name and falls back to 24. "0" is accepted and limits the search to builds
     * starting after this one.
     */
    private int getHoursToGoBackBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.hoursToGoBack"); //$NON-NLS-1$
        int num = 24;
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            String propertyValue = buildProperty.getValue();
            try {
                int value = Integer.parseInt(propertyValue);
                if (value < 0) {
                    log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_BUILD_PROPERTY_NEGATIVE_INT, new String[]{
                    		propertyValue, 
                            "team.scm.deliver.hoursToGoBack", //$NON-NLS-1$
                            String.valueOf(num)}));
                    return num;
                }
                else {
                    num = value;
                }
            } catch (NumberFormatException e) {
                log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_BUILD_PROPERTY_INVALID_INT, new String[]{
                		propertyValue, 
                		"team.scm.deliver.hoursToGoBack", //$NON-NLS-1$
                		String.valueOf(num)}));
                return num;
            }
        }
        return num;
    }
    
    /**
     * Defaults to 3. Negative or non-integer values are logged and fall back to 3, while "0" is
     * accepted and makes the first stale-data failure return ERROR.
     */
    private int getRetryAttemptsBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.retryAttempts"); //$NON-NLS-1$
        int num = 3;
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            String propertyValue = buildProperty.getValue();
            try {
                int value = Integer.parseInt(propertyValue);
                if (value < 0) {
                    log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_BUILD_PROPERTY_NEGATIVE_INT, new String[]{
                    		propertyValue, 
                    		"team.scm.deliver.retryAttempts", //$NON-NLS-1$
                    		String.valueOf(num)}));
                    return num;
                }
                else {
                    num = value;
                }
            } catch (NumberFormatException e) {
                log(NLS.bind(Messages.AutoDeliverPostBuildParticipant_BUILD_PROPERTY_INVALID_INT, new String[]{
                		propertyValue, 
                		"team.scm.deliver.retryAttempts", //$NON-NLS-1$
                		String.valueOf(num)}));
                return num;
            }
        }
        return num;
    }
    
    /**
     * Defaults to false; even when true, postBuild changes the owner only if all components were
     * delivered.
     */
    private boolean getChangeSnapshotOwnerBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.changeSnapshotOwner"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return Boolean.valueOf(buildProperty.getValue()).booleanValue();
        }
        return false;
    }    
    
    /**
     * Defaults to false; read on each retry pass and passed unchanged to the delivery call.
     */
    private boolean getForceReplaceBuildProperty(IBuildDefinitionInstance buildDefInstance) {
        IBuildProperty buildProperty = buildDefInstance.getProperty("team.scm.deliver.forceReplace"); //$NON-NLS-1$
        if (null != buildProperty && buildProperty.getValue().length() > 0) {
            return Boolean.valueOf(buildProperty.getValue()).booleanValue();
        }
        return false;
    }

}
