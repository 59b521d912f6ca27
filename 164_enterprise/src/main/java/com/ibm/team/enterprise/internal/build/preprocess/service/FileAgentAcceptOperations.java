/*
 * Holds the repository services, build request, property map and log for one build agent step, and
 * in preBuild accepts incoming source-control changes into the build workspace named by the build
 * definition. preBuild reads the workspace UUID and acceptBeforeFetch settings from the definition
 * instance and fetches that workspace. Unless the build is a preview or personal build, it then
 * runs performAccept inside a build activity that it starts and completes. performAccept stores
 * the accept report for getAcceptReport, attaches any snapshot to the build result and publishes
 * work items for the accepted change sets. buildWorkpaceHasIncomingChanges only counts incoming
 * changes and accepts nothing.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.WorkItemPublisher;
import com.ibm.team.enterprise.services.common.utils.AcceptReport;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * This class captures the State and set of operations used during a Build Agent Participant.
 * 
 */
public class FileAgentAcceptOperations {

    /**
     * Key looked up in buildProperties; its absence is only logged and does not stop preBuild.
     */
    private static final String JAZZ_USER = "JAZZ_USER"; //$NON-NLS-1$
    /**
     * Default fetch destination, returned as this literal text with no expansion done here.
     */
    protected static final String ENV_HOME = "${HOME}"; //$NON-NLS-1$
    private IRepositoryItemService repositoryItemService;
    private IScmService scmService;
    private IContentService contentService;
    private IInternalTeamBuildService internalTeamBuildService;
    private ILinkService linkService;
    private IBuildRequest buildRequest;
    private String buildActivityId;
    private PrintWriter buildLog;
    private Map<String, String> buildProperties;
    private AcceptReport fAcceptReport;

    /**
     * Keeps references only; buildProperties is the caller's map, and preBuild writes the snapshot
     * name back into it.
     */
    public FileAgentAcceptOperations(IRepositoryItemService repositoryItemService, IScmService scmService,
            IContentService contentService, IInternalTeamBuildService internalTeamBuildService, ILinkService linkService,
            IBuildRequest buildRequest, String buildActivityId, Map<String, String> buildProperties, PrintWriter buildLog) {
        super();
        this.repositoryItemService = repositoryItemService;
        this.scmService = scmService;
        this.contentService = contentService;
        this.internalTeamBuildService = internalTeamBuildService;
        this.linkService = linkService;
        this.buildRequest = buildRequest;
        this.buildActivityId = buildActivityId;
        this.buildProperties = buildProperties;
        this.buildLog = buildLog;
    }

    /**
     * Accept incoming changes into the build workspace, if configured to do so.
     * @return - always true
     * @throws Exception
     */
    public boolean preBuild() throws Exception {
        String jazzUser = buildProperties.get(JAZZ_USER);
        if (jazzUser == null) {
            buildLog.println(Messages.FileAgentJazzScmPreBuildAgentParticipant_JAZZ_USER_NOT_SPECIFIED);
        }
        IBuildResultHandle resultHandle = buildRequest.getBuildResult();
        // Only the personal-build and build-requests properties are fetched; the isPersonalBuild
        // check below depends on the first of these.
        IBuildResult buildResult = (IBuildResult) repositoryItemService.fetchItem(resultHandle, new String[] { IBuildResult.PROPERTY_PERSONAL_BUILD,
                IBuildResult.PROPERTY_BUILD_REQUESTS });

        // When the definition has no such configuration element, nothing is accepted and the
        // method still returns true.
        IBuildConfigurationElement buildConfElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement(
                "com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement"); //$NON-NLS-1$
        if (buildConfElement != null) {
            String workspaceUuid = getWorkspaceUuid(buildRequest.getBuildDefinitionInstance());
            // A missing or empty workspace UUID property means there is nothing to accept.
            if (workspaceUuid == null) {
                return true;
            }
            IWorkspace sandbox = getWorkspace(workspaceUuid, repositoryItemService);
            // Boolean.parseBoolean yields false for null or any text other than a case-insensitive
            // "true", so a missing property means a normal build.
            boolean isPreviewBuild = Boolean.parseBoolean((String)buildRequest.getBuildDefinitionProperties().get(
                    "team.enterprise.build.dependency.previewBuild")); //$NON-NLS-1$
            if (isPreviewBuild) {
                // Preview builds switch to the workspace's stream and skip the accept branch
                // entirely.
                sandbox = Utils.getWorkspaceStream(sandbox, repositoryItemService);
            } else {
                boolean acceptBeforeFetch = getAcceptBeforeFetch(buildRequest.getBuildDefinitionInstance());
                // Accepting happens only for non-personal builds whose definition sets
                // acceptBeforeFetch to true.
                if (!buildResult.isPersonalBuild() && acceptBeforeFetch) {
                    buildLog.println(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_ACCEPTING, sandbox.getName()));
                    // The returned id is null when there is no build service, and completeActivity
                    // then does nothing.
                    String innerActivityId = startActivity(Messages.ACTIVITY_LABEL_AcceptingChanges, buildActivityId);
                    // Joins the definition id and buildLabel with an underscore: id "nightly" and
                    // label "L42" give "nightly_L42"; a missing buildLabel is appended as "null".
                    String buildSnapshotName = new StringBuilder(String.valueOf(buildRequest.getBuildDefinitionInstance().getBuildDefinitionId())).append("_").append(buildProperties.get("buildLabel")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
                    performAccept(sandbox, buildSnapshotName, resultHandle, repositoryItemService, scmService,
                            contentService, internalTeamBuildService, linkService);
                    completeActivity(innerActivityId);
                    // Stored under this key even when the accept produced no snapshot, so later
                    // steps can read the name.
                    buildProperties.put("team.enterprise.scm.snapshotId", buildSnapshotName); //$NON-NLS-1$
                }
            }
        }
        // Every path that does not throw returns true.
        return true;
    }

    /**
     * Determine if there are incoming changes in this accept
     * @return true if there are changes, false if there are no changes
     * @throws Exception
     */
    public boolean buildWorkpaceHasIncomingChanges() throws Exception {
        IBuildProperty workspaceUuidProp = buildRequest.getBuildDefinitionInstance().getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
        if ((workspaceUuidProp == null) || (workspaceUuidProp.getValue().length() <= 0)) {
            return true; // assume there are changes if no workspace property is set
        }
        IWorkspace sandbox = getWorkspace(workspaceUuidProp.getValue(), repositoryItemService);
        // The null last argument matches the call in performAccept; this call only reports and
        // changes nothing in the workspace.
        AcceptReport acceptReport = SourceControlUtility.checkForIncoming(repositoryItemService, scmService, sandbox, null);
        // Sums accepts, discards, component adds and removals: 0 accepts, 1 discard, 0 adds, 0
        // removals gives size 1, so the result is true.
        int size = acceptReport.getAcceptChangeSets().length;
        size += acceptReport.getDiscardChangeSets().length;
        size += acceptReport.getComponentAdds().length;
        size += acceptReport.getComponentRemovals().length;
        
        if(size > 0 ) return true;
        return false;
    }

    private void performAccept(IWorkspace sandbox, String buildSnapShotName, IBuildResultHandle buildResultHandle,
            IRepositoryItemService repositoryItemService, IScmService scmService, IContentService contentService,
            IInternalTeamBuildService internalTeamBuildService, ILinkService linkService) throws TeamRepositoryException,
            IOException {
        // Replaces any earlier report, so getAcceptReport reflects the most recent accept.
        fAcceptReport = SourceControlUtility.acceptAllIncoming(repositoryItemService, scmService, sandbox, buildSnapShotName, null);
        IChangeSetHandle[] changeSetHandles = fAcceptReport.getAcceptChangeSets();
        IBaselineSet snapshot = fAcceptReport.getSnapshot();
        // With no snapshot, nothing is attached to the result, but work items are still published
        // for the accepted change sets.
        if (snapshot != null) {
            addSnapshotContribution(snapshot, buildResultHandle, internalTeamBuildService);
        }
        String buildDefinitionId = buildRequest.getBuildDefinitionInstance().getBuildDefinitionId();
        WorkItemPublisher workItemPublisher = new WorkItemPublisher();
        workItemPublisher.publish(buildResultHandle, buildDefinitionId, changeSetHandles,
                repositoryItemService, contentService, internalTeamBuildService, linkService);
    }

    /**
     * @return fAcceptReport may be null
     */
    public AcceptReport getAcceptReport() {
        // Stays null until performAccept has run, which happens only on preBuild's accept path.
        return fAcceptReport;
    }

    /**
     * Fetches the complete workspace item; not-found and permission errors become
     * TeamBuildException messages naming the definition id and UUID, and only the not-found case
     * keeps the original exception as cause.
     */
    private IWorkspace getWorkspace(String workspaceUUid, IRepositoryItemService itemManager) throws TeamRepositoryException {
        IItem item = null;
        try {
            item = itemManager.fetchItem((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUid), null), IRepositoryItemService.COMPLETE);
        } catch (ItemNotFoundException ex) {
            throw new TeamBuildException(NLS.bind(
                    Messages.FileAgentAcceptOperations_NO_WORKSPACE_FOUND,
                    new String[] { buildRequest.getBuildDefinitionInstance().getBuildDefinitionId(), workspaceUUid }), ex);
        } catch (PermissionDeniedException e) {
            throw new TeamBuildException(NLS.bind(
                    Messages.FileAgentAcceptOperations_USER_LACKS_READ_ACCESS,
                    new String[] { workspaceUUid, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId() }));
        }
        // Rejects a fetched item that is not a workspace, naming its item type in the message.
        if (!(item instanceof IWorkspaceHandle)) {
            throw new TeamBuildException(NLS.bind(
                    Messages.FileAgentAcceptOperations_ITEM_NOT_A_WORKSPACE,
                    new String[] { buildRequest.getBuildDefinitionInstance().getBuildDefinitionId(), workspaceUUid,
                            item.getItemType().getName() }));
        }
        return (IWorkspace) item;
    }

    /**
     * A missing or empty property gives false; otherwise Boolean.valueOf applies, so "TRUE" gives
     * true and "yes" gives false.
     */
    private boolean getAcceptBeforeFetch(IBuildDefinitionInstance instance) {
        IBuildProperty acceptBeforeFetchProp = instance.getProperty("team.enterprise.scm.acceptBeforeFetch"); //$NON-NLS-1$
        if ((acceptBeforeFetchProp != null) && (acceptBeforeFetchProp.getValue().length() > 0)) {
            return Boolean.valueOf(acceptBeforeFetchProp.getValue());
        }
        return false;
    }

    /**
     * Adds one "buildSnapshot" contribution carrying the snapshot itself, labelled with its name,
     * so the build result links to the accepted configuration.
     */
    private void addSnapshotContribution(IBaselineSet snapshot, IBuildResultHandle buildResultHandle,
            IInternalTeamBuildService internalTeamBuildService) throws IllegalArgumentException, TeamRepositoryException {
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
        // Marks the contribution as not affecting the build's primary result status.
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_SNAPSHOT_LABEL,
                snapshot.getName()));
        contribution.setExtendedContribution(snapshot);
        internalTeamBuildService.addBuildResultContributionsWithoutProcess(buildResultHandle, new IBuildResultContribution[] { contribution },
                IBuildResult.PROPERTIES_REQUIRED);
    }

	/**
	 * Returns null for a missing or empty property, which preBuild takes as the signal to skip
	 * accepting.
	 */
	private String getWorkspaceUuid(IBuildDefinitionInstance instance) {
		String workspaceUuid = null;
		IBuildProperty workspaceUuidProp = instance
				.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		if ((workspaceUuidProp != null)
				&& (workspaceUuidProp.getValue().length() > 0)) {
			workspaceUuid = workspaceUuidProp.getValue();
		}
		return workspaceUuid;
	}

    /**
     * Returns the configured destination when non-empty, otherwise the ENV_HOME placeholder text.
     */
    protected String getFetchDestination(IBuildDefinitionInstance instance) throws IOException {
        IBuildProperty fetchDestProp = instance.getProperty("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$
        if ((fetchDestProp != null) && (fetchDestProp.getValue().length() > 0)) {
            return convertToPlatformSeparator(fetchDestProp.getValue());
        }
        return ENV_HOME;
    }

    /**
     * Returns the path unchanged; being final, subclasses cannot alter this conversion.
     */
    protected final String convertToPlatformSeparator(String path) {
        return path;
    }

    /**
     * Starts a child activity under parentLabel on the request's build result and returns its id,
     * or null when no build service was supplied.
     */
    private final String startActivity(String name, String parentLabel) throws IllegalArgumentException, TeamRepositoryException {
        String activityId = null;
        if (this.internalTeamBuildService != null) {
            IBuildActivityId result = this.internalTeamBuildService.startBuildActivityWithoutProcess(buildRequest.getBuildResult(), name, parentLabel, false);
            activityId = result.getId();
        }
        return activityId;
    }

    /**
     * Skips completion when either the service or the activity id is null, matching the null id
     * startActivity can return.
     */
    private void completeActivity(String activityId) throws IllegalArgumentException, TeamRepositoryException {
        if ((this.internalTeamBuildService != null) && (activityId != null)) {
            this.internalTeamBuildService.completeBuildActivityWithoutProcess(buildRequest.getBuildResult(), activityId);
        }
    }
}
