/*
 * Each request the daemon offers is one method here. The get methods come first and the post
 * methods second, each group in alphabetical order. Every method takes at most one parameter
 * object plus a progress monitor, and returns the request's DTO, an array of DTOs, a String or
 * nothing. Most methods declare TeamRepositoryException. getRegisteredSandboxes declares
 * FileSystemException instead, and getTeamRepositories and getTeamRepository declare no checked
 * exception, so callers need no catch around those two. The interface keeps no state and imposes
 * no call order, so any ordering between requests is up to the daemon.
 */
package com.ibm.team.filesystem.client.rest;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAbortCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAutoMerge;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompareCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeallocateCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDiscardChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetComponentsCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetStructuralChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoad;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOpenCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsProcessAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveFromAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsReorderAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveAsMerged;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShare;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSuspendChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnload;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceTarget;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdate;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CompleteChangeSetsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.SuspendResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.UnLoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AbortCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ProcessAcceptQueueResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.UpdateCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The filesystem daemon's service: the sandboxes it has registered, the repositories it is logged in
 * to, and the source control operations it runs on them (change sets, patches, baselines, loads,
 * the pending changes' sync view ...). A client reaches it through the daemon's discovery, which
 * hands out a proxy of this interface. Each request's parameter is a class of the parameters
 * package, and its result a DTO of the filesystem's REST model. The monitor may be null.
 */
public interface IFilesystemRestClient {

	/**
	 * postRemoveFromAcceptQueue and postReorderAcceptQueue return nothing, so this request is the
	 * one shown here that reads the queue back after them.
	 */
	public AcceptQueueDTO getAcceptQueue(ParmsGetAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The baselines come wrapped in one GetBaselinesDTO, while getChangeSets returns a bare array.
	 */
	public GetBaselinesDTO getBaselines(ParmsGetBaselines parms, IProgressMonitor progress) throws TeamRepositoryException;

	/**
	 * The result is a bare array of ChangeSetSyncDTO with no wrapper, so there are no fields
	 * beyond the elements; getStructuralChangesCE returns a single ChangeSetSyncDTO instead.
	 */
	public ChangeSetSyncDTO[] getChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * ParmsChangeSetsBaseline names both an active and a target workspace, besides the baseline
	 * and the component item id, and the answer is a single BaselineSyncDTO.
	 */
	public BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Of the requests with the CE suffix, this one and getStructuralChangesCE return DTOs,
	 * postCompareCE and postOpenCE return a bare String, and postDeallocateCE returns nothing.
	 */
	public CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public FindShareablesDTO getFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The guess comes back as a plain String, not a DTO.
	 */
	public String getGuessRepositoryURI(ParmsGuessRepositoryURI parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * getJoinSyncView, getRefreshSyncView and getSyncView all take only a monitor and return a
	 * SyncViewDTO, so the caller cannot narrow any of them to a chosen sandbox or workspace.
	 */
	public SyncViewDTO getJoinSyncView(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Despite its get prefix this returns nothing, so its outcome shows only through later reads
	 * or a thrown exception.
	 */
	public void getRecomputeLocalChanges(ParmsRecomputeLocalChanges parms, IProgressMonitor progress) throws TeamRepositoryException;

	public SyncViewDTO getRefreshSyncView(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * This is the one request here declaring FileSystemException rather than
	 * TeamRepositoryException, so a shared error handler must account for that type as well.
	 */
	public SandboxDTO[] getRegisteredSandboxes(ParmsRegisteredSandboxes parms, IProgressMonitor progress) throws FileSystemException;

	/**
	 * This takes the same ParmsResourceProperties and returns the same ResourcesDTO as
	 * postFetchResourceProperties.
	 */
	public ResourcesDTO getResourceProperties(ParmsResourceProperties target, IProgressMonitor monitor) throws TeamRepositoryException;

	public SandboxPathsResultDTO getSandboxPaths(ParmsSandboxPaths target, IProgressMonitor monitor) throws TeamRepositoryException;

	public ChangeSetSyncDTO getStructuralChangesCE(ParmsGetStructuralChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public SyncViewDTO getSyncView(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * No checked exception is declared, here or on getTeamRepository.
	 */
	public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor progress);

	/**
	 * postLogin returns the same TeamRepositoryDTO type as this query.
	 */
	public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor progress);

	public AbortCurrentPatchResultDTO postAbortCurrentPatch(ParmsAbortCurrentPatch parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * ParmsActivate holds an array of workspaces, so one call covers several; nothing is returned.
	 */
	public void postActivate(ParmsActivate parms, IProgressMonitor progress) throws TeamRepositoryException;

	/**
	 * Named AutoResolve, but it takes ParmsAutoMerge and returns ResolveAutoMergeResultDTO, so
	 * trace it by those class names.
	 */
	public ResolveAutoMergeResultDTO postAutoResolve(ParmsAutoMerge parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * ParmsCheckInChanges can name resources either at its top level or per sandbox through its
	 * paths array.
	 */
	public CheckInResultDTO postCheckInChanges(ParmsCheckInChanges parms, IProgressMonitor progress) throws TeamRepositoryException;

	public String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public CompleteChangeSetsResultDTO postCompleteChangeSets(ParmsCompleteChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public CreateBaselineResultDTO postCreateBaselines(ParmsCreateBaselines parms, IProgressMonitor progress) throws TeamRepositoryException;

	/**
	 * This returns the same UpdateCurrentPatchResultDTO type as postUpdateCurrentPatch.
	 */
	public UpdateCurrentPatchResultDTO postCreateCurrentPatch(ParmsCreateCurrentPatch parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public DeliverResultDTO postDeliver(ParmsDeliver parms, IProgressMonitor progress) throws TeamRepositoryException;

	/**
	 * Though named in the singular, this takes the same ParmsSandboxes as postRegisterSandboxes,
	 * and unlike it returns nothing.
	 */
	public void postDeregisterSandbox(ParmsSandboxes parms, IProgressMonitor progress) throws TeamRepositoryException;

	public DiscardResultDTO postDiscardChangeSets(ParmsDiscardChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException;

	public ResourcesDTO postFetchResourceProperties(ParmsResourceProperties target, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Pairs with postUnloadCFA: loads take ParmsLoad and return LoadResultDTO, while unloads take
	 * ParmsUnload and return UnLoadResultDTO.
	 */
	public LoadResultDTO postLoadCFA(ParmsLoad target, IProgressMonitor monitor) throws TeamRepositoryException;

	public TeamRepositoryDTO postLogin(ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public void postLogout(ParmsLogout parms, IProgressMonitor progress) throws TeamRepositoryException;

	public String postOpenCE(ParmsOpenCE parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public ProcessAcceptQueueResultDTO postProcessAcceptQueue(ParmsProcessAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The declared TeamRepositoryException admits its subclass SandboxRegistrationException, whose
	 * data is the path of the sandbox that failed.
	 */
	public SandboxDTO[] postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor progress) throws TeamRepositoryException;

	/**
	 * Returns nothing; read the queue again with getAcceptQueue to see the result.
	 */
	public void postRemoveFromAcceptQueue(ParmsRemoveFromAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public void postReorderAcceptQueue(ParmsReorderAcceptQueue parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public ResolveAsMergedResultDTO postResolveAsMerged(ParmsResolveAsMerged parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public ResumeResultDTO postResumeChangeSets(ParmsResumeChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException;

	/**
	 * Returns nothing, so the new target is seen only by a later read.
	 */
	public void postSetWorkspaceTarget(ParmsWorkspaceTarget target, IProgressMonitor monitor) throws TeamRepositoryException;

	public ShareResultDTO postShare(ParmsShare target, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Pairs with postResumeChangeSets, and each returns its own result DTO.
	 */
	public SuspendResultDTO postSuspendChangeSets(ParmsSuspendChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException;

	public UnLoadResultDTO postUnloadCFA(ParmsUnload target, IProgressMonitor monitor) throws TeamRepositoryException;

	public UpdateCurrentPatchResultDTO postUpdateCurrentPatch(ParmsUpdateCurrentPatch parms, IProgressMonitor monitor) throws TeamRepositoryException;

	public WorkspaceUpdateResultDTO postWorkspaceUpdate(ParmsWorkspaceUpdate parms, IProgressMonitor progress) throws TeamRepositoryException;
}
