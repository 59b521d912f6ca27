/*
 * Answers the filesystem daemon's JSON REST requests by turning each request's parameter object
 * into calls on the local sharing, sync, patch, ignore and repository layers, and returning DTOs.
 * Most methods hand straight off to a static helper; the rest wrap FileSystemClientException or
 * IOException into TeamRepositoryException. installationNotification must run first, because it
 * stores the handler and notification channel that sandbox registration and corruption listeners
 * use later. postLoadFiles, postLoadCFA and postShare each register their target sandboxes through
 * postRegisterSandboxes before doing any work. postCompareCE and postOpenCE create change-explorer
 * states and return their ids, which the CE getters look up and postDeallocateCE releases.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.daemon.IServerController;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.ignore.JazzIgnoreFile;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.operations.RebuildCFAOperation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.MagicUtil;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.exceptions.SandboxRegistrationException;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAcceptAsPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAutoMerge;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeLogCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSummary;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckinPolicy;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCombineDeleteAdd;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompareCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentTarget;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContentTransfer;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContributorList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCorruptionListener;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeactivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeallocateCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeleteFoldersInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDiscardChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselineChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangedComponentCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetComponentsCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetIgnoredResourcesPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetStructuralChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIgnoreLocationList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIgnoreRuleList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsInputNameCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoad;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadComponentVersionables;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadFileRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadFiles;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadRule;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadVersionable;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMagicList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMergePatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveFoldersInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOpenCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingPatches;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutComponent;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRebuildSandbox;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRelocateChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveSuspendedChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveAsMerged;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveWithProposed;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourcePropertyUpdates;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSetChangeSetComment;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSetCurrentChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShare;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShareRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSuspendChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncDescription;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncSameOccurrences;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncViewFilters;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoCheckedInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnload;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnlockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceTarget;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdate;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CreateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.SuspendResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoCheckedInChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoLocalChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionFactory;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.RebuildCopyFileAreaDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresFactory;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRulesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoredResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadFactory;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileOperationResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.UnlockResourcesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CheckinPolicyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ContentTransferDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.MagicDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.AcceptAsPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEBaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CEComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.CESyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ContributorListSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ContributorSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselineSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.MergePatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspacesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.PendingPatchesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrencesSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewFiltersDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineSetResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.DeleteFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.MoveFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.PutWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogCustomizer;
import com.ibm.team.filesystem.rcp.core.internal.changelog.GenerateChangeLogOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.operations.AcceptHunksOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.LoadFileRequest;
import com.ibm.team.filesystem.rcp.core.internal.operations.RestoreFileOperation;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.BaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.CommitUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.ConflictResolutionUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.CoreUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.DeliverUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.FSD_IgnoreManagerEventConnector;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.FolderManipulationUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.IgnoredResourcesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.IgnoresUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LoadUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LockedResourcesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.OutOfSyncWorkspacesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.Pair;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.RefreshUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SearchChangesUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.ShareUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SuspendResumeDiscardChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncDescriptionUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.UndoChangesUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.WorkspaceUpdateUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.WorkspaceUtil;
import com.ibm.team.filesystem.rcp.core.operations.IgnoreOperation;
import com.ibm.team.filesystem.rcp.core.patches.LocalFileOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchedDirectory;
import com.ibm.team.filesystem.rcp.core.patches.PatchedFile;
import com.ibm.team.filesystem.rcp.core.patches.PendingContentChange;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.utils.RealmUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ScmRestServiceUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;

/**
 * Each public method serves one request of IFilesystemRestClient. Failures from the file system
 * client are usually rethrown as TeamRepositoryException, with the text taken from
 * CommonUtil.getErrorMessage and the original kept as the cause. Instance state is limited to the
 * handler, the notifier and the table of corruption listeners.
 */
public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {

    /**
     * Taken from the handler in installationNotification. Listeners built by
     * postCorruptionListener read this field when an event fires, not when they are created, so
     * events go to whatever channel is current at that moment.
     */
    IServerNotificationChannel notifier;

    /**
     * Maps the caller-chosen listenerKey to the listener registered with the SharingManager for
     * that key. A remove request looks the key up here, and an unknown key is an error. It is a
     * ConcurrentHashMap, so puts and removes from requests on different threads need no extra
     * locking.
     */
    ConcurrentHashMap<String, ICorruptCopyFileAreaListener> corruptionListeners = new ConcurrentHashMap<String, ICorruptCopyFileAreaListener>();

    /**
     * Stays null until installationNotification runs. countMySandboxes goes through it to reach
     * the daemon registry and this daemon's port and key, so every path that registers sandboxes
     * depends on installation having happened.
     */
    private JSONHandler handler = null;

    /**
     * Applies the stored auto check-in preference to the local synchronization manager.
     */
    public FilesystemRestClient() {
        // Reads the same instance-scope "auto commit" flag, defaulting to false, that
        // postCheckinPolicy writes and getCheckinPolicy reports. The sync manager's auto-save
        // therefore starts out matching the policy that was last saved.
        boolean autoCheckin = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getBoolean("auto commit", false); //$NON-NLS-1$ //$NON-NLS-2$
        ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(autoCheckin);
    }

    @Override
    public void installationNotification(IServerController controller, JSONHandler handler) {
        // The base receiver is set up before the handler and channel are captured. Each of the
        // four start calls below gets the same channel, so sync view, ignored-resource,
        // locked-resource and out-of-sync workspace refreshes are all pushed through it.
        super.installationNotification(controller, handler);
        this.handler = handler;
        this.notifier = handler.getNotificationChannel();
        SyncViewDTOUtil.startSyncViewRefreshNotification(this.notifier);
        IgnoredResourcesDTOUtil.startIgnoredResourcesNotification(notifier);
        LockedResourcesDTOUtil.startLockedResourcesRefreshNotification(notifier);
        OutOfSyncWorkspacesDTOUtil.startOutOfSyncWorkspacesRefreshNotification(notifier);
        // Starts the connector that forwards ignore-manager events. Its wiring is not visible
        // here.
        FSD_IgnoreManagerEventConnector.getInstance().start();
    }

    /**
     * Builds one TeamRepositoryDTO for each repository the platform's repository service knows,
     * whether or not it is logged in. Progress has one unit per repository. If there are no
     * repositories, the result holds an empty list.
     */
    public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor progress) {
        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        TeamRepositoriesDTO result = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoriesDTO();
        SubMonitor monitor = SubMonitor.convert(progress, Messages.FilesystemRestClient_GETTING_REPO_LIST, repos.length);
        for (ITeamRepository repo : repos) {
            TeamRepositoryDTO repoDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoryDTO();
            repoDTO.setConnectionTimeout(repo.getConnectionTimeout());
            // Each integer error state sets at most one of the three flags: 0 sets ErrorStateNone,
            // 1 sets ErrorStateIO and 2 sets ErrorStateAuth. Any other value leaves all three
            // false.
            repoDTO.setErrorStateAuth(repo.getErrorState() == 2);
            repoDTO.setErrorStateIO(repo.getErrorState() == 1);
            repoDTO.setErrorStateNone(repo.getErrorState() == 0);
            // The last error is sent as its toString text, and only when one exists. Otherwise the
            // DTO field is left at its default.
            if (repo.getLastError() != null) {
                repoDTO.setLastError(repo.getLastError().toString());
            }
            repoDTO.setName(repo.getName());
            // A repository with no id yet leaves RepositoryItemIdId unset and does not fail.
            if (repo.getId() != null) {
                repoDTO.setRepositoryItemIdId(repo.getId().getUuidValue());
            }
            repoDTO.setRepositoryURI(repo.getRepositoryURI());
            // The login state works the same way as the error state. 0 sets LoggingIn, 1 sets
            // LoggedIn, 2 sets LoggingOut and 3 sets LoggedOut; any other value leaves all four
            // false.
            repoDTO.setStateLoggedIn(repo.getState() == 1);
            repoDTO.setStateLoggedOut(repo.getState() == 3);
            repoDTO.setStateLoggingIn(repo.getState() == 0);
            repoDTO.setStateLoggingOut(repo.getState() == 2);
            repoDTO.setUserId(repo.getUserId());
            // There may be no logged-in contributor, for example before login. In that case the
            // contributor id stays unset.
            IContributor contributor = repo.loggedInContributor();
            if (contributor != null) {
                repoDTO.setContributorItemIdLoggedInContributor(contributor.getItemId().getUuidValue());
            }
            result.getRepositories().add(repoDTO);
            monitor.worked(1);
        }
        monitor.done();
        return result;
    }

    /**
     * Looks up a single repository by URL and fills the DTO with the same field mapping as the
     * loop body in getTeamRepositories. A change to one mapping should be made in both places.
     * Returns null, not an empty DTO, when the service has no repository for the URL.
     */
    public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor progress) {
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl, 4);
        if (repo == null) {
            return null;
        }
        TeamRepositoryDTO repoDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoryDTO();
        repoDTO.setConnectionTimeout(repo.getConnectionTimeout());
        repoDTO.setErrorStateAuth(repo.getErrorState() == 2);
        repoDTO.setErrorStateIO(repo.getErrorState() == 1);
        repoDTO.setErrorStateNone(repo.getErrorState() == 0);
        if (repo.getLastError() != null) {
            repoDTO.setLastError(repo.getLastError().toString());
        }
        repoDTO.setName(repo.getName());
        if (repo.getId() != null) {
            repoDTO.setRepositoryItemIdId(repo.getId().getUuidValue());
        }
        repoDTO.setRepositoryURI(repo.getRepositoryURI());
        repoDTO.setStateLoggedIn(repo.getState() == 1);
        repoDTO.setStateLoggedOut(repo.getState() == 3);
        repoDTO.setStateLoggingIn(repo.getState() == 0);
        repoDTO.setStateLoggingOut(repo.getState() == 2);
        repoDTO.setUserId(repo.getUserId());
        IContributor contributor = repo.loggedInContributor();
        if (contributor != null) {
            repoDTO.setContributorItemIdLoggedInContributor(contributor.getItemId().getUuidValue());
        }
        return repoDTO;
    }

    /**
     * Restores specific file states from the repository onto disk. The steps are: collect the
     * requested item states, fetch them in one batch, queue one restore request per fetched item,
     * register the sandboxes involved, run the restore, then report one status per queued request.
     */
    public LoadFileOperationResultDTO postLoadFiles(ParmsLoadFiles parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // The 110 units are split into 30 for fetching, 10 for registering sandboxes and 40 for
        // the restore run.
        final SubMonitor progress = SubMonitor.convert(monitor, 110);
        // A null toLoad is rejected before any repository lookup. An empty array passes, registers
        // nothing, runs an empty restore and returns no file results.
        if (parms.toLoad == null) {
            throw new IllegalArgumentException("'toLoad' is missing"); //$NON-NLS-1$
        }
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        // The snapshot derived from pathResolver is the context that RestoreFileOperation resolves
        // paths against.
        SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.pathResolver);
        // Using a set means two requests for the same item and state are fetched only once.
        Collection<StateId<IFileItem>> toFetch = new HashSet<StateId<IFileItem>>();
        for (int i = 0; i < parms.toLoad.length; i++) {
            ParmsLoadFileRequest next = parms.toLoad[i];
            StateId<IFileItem> stateId = getStateIdForLoadRequest(next);
            toFetch.add(stateId);
        }
        // The fetched map is keyed by StateId. A request whose state is not in the map is skipped
        // in the loop below, so it gets no entry in results and no DTO in the response.
        Map<StateId<IFileItem>, IFileItem> fetchedItems = RepoFetcher.fetchItems(repo, toFetch, progress.newChild(30));
        // Shared between the request loop and the callback. Every queued request is first given OK
        // as a placeholder, and loadCompleted overwrites it with the real status for the same
        // request key.
        final Map<LoadFileRequest, IStatus> results = new HashMap<LoadFileRequest, IStatus>();
        RestoreFileOperation op = new RestoreFileOperation(context, new RestoreFileOperation.RestoreFileDilemmaHandler() {
            @Override
            public void loadCompleted(Map<LoadFileRequest, IStatus> actualResults) {
                for (Map.Entry<LoadFileRequest, IStatus> entry : actualResults.entrySet()) {
                    results.put(entry.getKey(), entry.getValue());
                }
            }
        });
        // Builds the StateId a second time rather than keeping the first one, so the lookup
        // depends on StateId keys matching by value.
        for (int j = 0; j < parms.toLoad.length; j++) {
            ParmsLoadFileRequest next = parms.toLoad[j];
            StateId<IFileItem> stateId = getStateIdForLoadRequest(next);
            IFileItem nextItem = fetchedItems.get(stateId);
            if (nextItem != null) {
                LoadFileRequest request;
                // With both a sandbox path and a file path, the file is written to that exact
                // location. For example, sandboxPath "/ws" and filePath "proj/a.txt" give
                // "/ws/proj/a.txt". Otherwise the request is restored by component, and
                // componentItemId must parse as a UUID.
                if (hasTargetPath(next)) {
                    request = op.requestRestore(new Path(next.sandboxPath).append(next.filePath), nextItem, repo);
                } else {
                    UUID componentUuid = UUID.valueOf(next.componentItemId);
                    ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, componentUuid);
                    request = op.requestRestore(nextItem, componentId, repo);
                }
                results.put(request, Status.OK_STATUS);
            }
        }
        // Only non-null sandbox paths are collected, and the set drops duplicates. Registration
        // happens before op.run, so if postRegisterSandboxes throws, no file is restored.
        HashSet<String> sandboxPaths = new HashSet<String>();
        for (int i = 0; i < parms.toLoad.length; i++) {
            if (parms.toLoad[i].sandboxPath != null) {
                sandboxPaths.add(parms.toLoad[i].sandboxPath);
            }
        }
        ParmsSandboxes sandboxes = new ParmsSandboxes();
        sandboxes.sandboxPaths = sandboxPaths.toArray(new String[sandboxPaths.size()]);
        postRegisterSandboxes(sandboxes, progress.newChild(10));
        try {
            op.run(progress.newChild(40));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        LoadFileOperationResultDTO result = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileOperationResultDTO();
        List fileResults = result.getFileResults();
        // Iterates a HashMap, so the order of fileResults follows hash order, not the order of
        // toLoad. Each DTO carries only a message and a severity.
        for (LoadFileRequest next : results.keySet()) {
            IStatus nextStatus = results.get(next);
            LoadFileResultDTO nextResult = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileResultDTO();
            // A missing status is reported as OK, the same as a request that completed without
            // problems.
            if (nextStatus == null) {
                nextStatus = Status.OK_STATUS;
            }
            nextResult.setMessage(nextStatus.getMessage());
            nextResult.setSeverity(nextStatus.getSeverity());
            fileResults.add(nextResult);
        }
        return result;
    }

    /**
     * True only when filePath has some non-blank text and sandboxPath is non-empty. filePath is
     * trimmed before the check and sandboxPath is not. For example, filePath "  " gives false,
     * while sandboxPath " " counts as present.
     */
    private boolean hasTargetPath(ParmsLoadFileRequest next) {
        return next.filePath != null && next.filePath.trim().length() != 0 && next.sandboxPath != null && next.sandboxPath.length() != 0;
    }

    /**
     * Parses the item id and state id as UUIDs and pairs them into a key for one stored state of
     * one file item. postLoadFiles uses this key both in the fetch set and for the map lookup.
     */
    private StateId<IFileItem> getStateIdForLoadRequest(ParmsLoadFileRequest next) {
        UUID nextItemId = UUID.valueOf(next.versionableItemId);
        UUID nextStateId = UUID.valueOf(next.versionableItemStateId);
        StateId<IFileItem> stateId = new StateId<IFileItem>(IFileItem.ITEM_TYPE, nextItemId, nextStateId);
        return stateId;
    }

    /**
     * Registers a login handler that answers the repository's challenge with the user id and
     * password from parms, applies the optional timeout and proxy, then logs in. The handler is
     * registered before login so that any challenge raised during login receives these
     * credentials.
     */
    public void postLogin(final ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
        repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
            public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
                return new ITeamRepository.ILoginHandler.ILoginInfo() {
                    public String getUserId() {
                        return parms.userId;
                    }

                    public String getPassword() {
                        return parms.password;
                    }
                };
            }
        });
        // A null timeout keeps the repository's current value, since the Integer is unboxed only
        // when present.
        if (parms.connectionTimeoutInSeconds != null) {
            repo.setConnectionTimeout(parms.connectionTimeoutInSeconds);
        }
        // The proxy is set only when a host is given. Port, user name and password are passed
        // exactly as they appear in parms.
        if (parms.proxyHost != null) {
            repo.setProxy(parms.proxyHost, parms.proxyPort, parms.proxyUserName, parms.password);
        }
        // login throws on failure, so the repository is added to the service only after a
        // successful login.
        repo.login(monitor);
        TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
    }

    /**
     * Logs out, then removes the repository from the service so that later lookups by URL no
     * longer find it.
     */
    public void postLogout(ParmsLogout parms, IProgressMonitor progress) throws TeamRepositoryException {
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
        repo.logout();
        TeamPlatform.getTeamRepositoryService().removeTeamRepository(repo);
    }

    /**
     * Activates each listed workspace one at a time, in array order. A failure partway through
     * leaves the earlier ones active.
     */
    public void postActivate(ParmsActivate parms, IProgressMonitor progress) throws TeamRepositoryException {
        for (ParmsWorkspace workspace : parms.workspaces) {
            ActiveWorkspaceManager.getInstance().activate(workspace.getWorkspaceHandle());
        }
    }

    /**
     * The mirror image of postActivate: it deactivates each listed workspace in array order.
     */
    public void postDeactivate(ParmsDeactivate parms, IProgressMonitor progress) throws TeamRepositoryException {
        for (ParmsWorkspace workspace : parms.workspaces) {
            ActiveWorkspaceManager.getInstance().deactivate(workspace.getWorkspaceHandle());
        }
    }

    /**
     * Sets the flow target of the active workspace to targetWorkspace, passing true through to
     * ActiveWorkspaceManager. Only 90 of the 100 units go to that call.
     */
    public void postSetWorkspaceTarget(ParmsWorkspaceTarget parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);

        IWorkspaceHandle workspace = parms.activeWorkspace.getWorkspaceHandle();
        IWorkspaceHandle target = parms.targetWorkspace.getWorkspaceHandle();

        ActiveWorkspaceManager.getInstance().setWorkspaceCollaboration(workspace, target, true, monitor.newChild(90));
    }

    /**
     * Like postSetWorkspaceTarget, but the target applies only to the listed components of the
     * active workspace.
     */
    public void postSetComponentTarget(ParmsComponentTarget parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);

        IWorkspaceHandle element = parms.activeWorkspace.getWorkspaceHandle();
        List<IComponentHandle> components = parms.getComponents();
        IWorkspaceHandle target = parms.targetWorkspace.getWorkspaceHandle();

        ActiveWorkspaceManager.getInstance().setComponentCollaboration(element, components, target, true, monitor.newChild(90));
    }

    /**
     * Forces a full model refresh first, then builds the view from the refreshed model.
     * getSyncView ignores its monitor, so passing null is fine.
     */
    public SyncViewDTO getRefreshSyncView(IProgressMonitor progress) throws TeamRepositoryException {
        try {
            ComponentSyncModel.getInstance().refresh(true, progress);
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        return getSyncView(null);
    }

    /**
     * Reads the current model state without refreshing it, so the result can lag behind the
     * repository until a refresh runs.
     */
    public SyncViewDTO getSyncView(IProgressMonitor progress) {
        return SyncViewDTOUtil.getSyncView(ComponentSyncModel.getInstance());
    }

    /**
     * Polls every 100 ms until the sync model's event manager reports it is not busy, then returns
     * the view. There is no upper bound on the wait, and an interrupt is swallowed, so the loop
     * keeps polling.
     */
    public SyncViewDTO getJoinSyncView(IProgressMonitor progress) throws TeamRepositoryException {
        EventManager eventManager = ((ComponentSyncModel) ComponentSyncModel.getInstance()).getEventManager();
        while (eventManager.internalIsBusy()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return getSyncView(null);
    }


    /**
     * This method and the two after it pass lock queries and lock and unlock requests straight to
     * LockedResourcesDTOUtil.
     */
    public LockedResourcesDTO getLockedResources(IProgressMonitor progress) {
        return LockedResourcesDTOUtil.getLockedResources(progress);
    }
    public void postLockResources(ParmsLockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
        LockedResourcesDTOUtil.postLockResources(parms, monitor);
    }
    public UnlockResourcesResultDTO postUnlockResources(ParmsUnlockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
        return LockedResourcesDTOUtil.postUnlockResources(parms, monitor);
    }

    /**
     * Hands off to the utility whose refresh notifications were started in
     * installationNotification.
     */
    public OutOfSyncWorkspacesDTO getOutOfSyncWorkspaces(IProgressMonitor progress) {
        return OutOfSyncWorkspacesDTOUtil.getOutOfSyncWorkspaces(progress);
    }
    
    /**
     * Works on the shared ComponentSyncModel instance and wraps its file system failures.
     */
    public BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms, IProgressMonitor progress) throws TeamRepositoryException {
        try {
            return SyncViewDTOUtil.getChangeSetsBaseline(ComponentSyncModel.getInstance(), parms, progress);
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
    }

    /**
     * Builds the description without a progress monitor or repository errors, so it returns
     * directly.
     */
    public DescriptionSyncDTO getSyncDescription(ParmsSyncDescription parms) {
        return SyncDescriptionUtil.getDescription(parms);
    }

    public SameOccurrencesSyncDTO getSyncSameOccurrences(ParmsSyncSameOccurrences parms) {
        return SearchChangesUtil.getSyncSameOccurrences(parms);
    }

    /**
     * Fetches the complete contributor items for the given handles in one call, using 90 of 100
     * units, and turns each one into a DTO. Every DTO is stamped with the repository URL from
     * parms, not one read from the item.
     */
    public ContributorListSyncDTO getContributorList(ParmsContributorList parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        ITeamRepository repo = parms.getTeamRepository();
        List itemHandles = parms.getContributorHandles();
        List contributors = (List) repo.itemManager().fetchCompleteItems(itemHandles, 0, monitor.newChild(90));
        ContributorListSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createContributorListSyncDTO();
        for (Iterator iterator = contributors.iterator(); iterator.hasNext();) {
            IContributor contributor = (IContributor) iterator.next();
            ContributorSyncDTO csDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createContributorSyncDTO();
            csDTO.setRepositoryUrl(parms.repositoryUrl);
            csDTO.setContributorItemId(contributor.getItemId().getUuidValue());
            csDTO.setEmailAddress(contributor.getEmailAddress());
            csDTO.setName(contributor.getName());
            csDTO.setUserId(contributor.getUserId());
            result.getContributors().add(csDTO);
        }
        return result;
    }

    /**
     * This method and the next two forward path and property queries and updates to ResourceUtil
     * without changing them.
     */
    public SandboxPathsResultDTO getSandboxPaths(ParmsSandboxPaths parms, IProgressMonitor progress) throws TeamRepositoryException {
        return ResourceUtil.getSandboxPaths(parms, progress);
    }

    public ResourcesDTO getResourceProperties(ParmsResourceProperties parms, IProgressMonitor progress) throws TeamRepositoryException {
        return ResourceUtil.getResourceProperties(parms, progress);
    }

    public ResourcePropertyChangeResultDTO postResourceProperties(ParmsResourcePropertyUpdates parms, IProgressMonitor progress) throws TeamRepositoryException {
        return ResourceUtil.postResourceProperties(parms, progress);
    }

    /**
     * Evaluates what a load would do, without registering any sandbox. Only postLoadCFA registers
     * sandboxes.
     */
    public LoadEvaluationDTO getLoadCFA(ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
        return LoadUtil.evaluateLoad(parms, progress);
    }

    /**
     * Collects every sandbox path named by component loads, load rules and single versionables,
     * then registers them. Registration gets 1 of 10 units and the load gets 9. Duplicate paths
     * across the three lists collapse in the set, so each sandbox is registered once.
     */
    public LoadResultDTO postLoadCFA(ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 10);
        HashSet<String> sandboxesToRegister = new HashSet<String>();
        for (ParmsLoadComponentVersionables compVersionables : parms.componentVersionablesToLoad) {
            sandboxesToRegister.add(compVersionables.sandboxPath);
        }
        for (ParmsLoadRule rule : parms.loadRules) {
            sandboxesToRegister.add(rule.sandboxPath);
        }
        for (ParmsLoadVersionable versionable : parms.versionablesToLoad) {
            sandboxesToRegister.add(versionable.sandboxPath);
        }

        String[] sandboxes = sandboxesToRegister.toArray(new String[sandboxesToRegister.size()]);
        ParmsSandboxes parmsRegister = new ParmsSandboxes(sandboxes);
        // If registration fails it throws, and LoadUtil.load is never reached.
        postRegisterSandboxes(parmsRegister, monitor.newChild(1));

        return LoadUtil.load(parms, monitor.newChild(9));
    }

    /**
     * Unloading registers no sandboxes and passes the request straight to LoadUtil.
     */
    public void postUnloadCFA(ParmsUnload parms, IProgressMonitor progress) throws TeamRepositoryException {
        LoadUtil.unload(parms, progress);
    }

    /**
     * Uses the same register-then-act pattern as postLoadCFA. The set is sized to the number of
     * share requests, and requests into the same sandbox register it only once.
     */
    public ShareResultDTO postShare(ParmsShare parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 10);
        HashSet<String> sandboxPaths = new HashSet<String>(parms.shareRequests.length);
        for (ParmsShareRequest req : parms.shareRequests) {
            sandboxPaths.add(req.sandboxPath);
        }
        String[] sandboxes = sandboxPaths.toArray(new String[sandboxPaths.size()]);
        ParmsSandboxes parmsRegister = new ParmsSandboxes(sandboxes);
        postRegisterSandboxes(parmsRegister, monitor.newChild(1));

        return ShareUtil.share(parms, monitor.newChild(9));
    }

    /**
     * Creates a change set in the given component of the workspace and returns the new change
     * set's UUID string. parms.current is unboxed, so a null value throws NullPointerException
     * before anything is created.
     */
    public CreateResultDTO postCreateChangeSet(ParmsCreateChangeSet parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress);
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
        IComponentHandle componentHandle = parms.getComponentHandle();
        IChangeSetHandle changeSet = wc.createChangeSet(componentHandle, parms.comment, parms.current.booleanValue(), monitor.newChild(80));
        CreateResultDTO crDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createCreateResultDTO();
        crDTO.setChangeSetItemId(changeSet.getItemId().getUuidValue());
        return crDTO;
    }

    /**
     * Makes the given change set current in the workspace connection. The connection is obtained
     * first, using 10 units.
     */
    public void postSetCurrentChangeSet(ParmsSetCurrentChangeSet parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress);
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
        IChangeSetHandle current = parms.getChangeSetHandle();
        wc.setCurrentChangeSet(current, monitor.newChild(80));
    }

    /**
     * Sets the comment through the repository's workspace manager, which needs no workspace
     * connection, only the change set's repository URL.
     */
    public void postSetChangeSetComment(ParmsSetChangeSetComment parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.changeSet.repositoryUrl);
        IChangeSetHandle changeSetHandle = parms.changeSet.getChangeSetHandle();
        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
        wm.setComment(changeSetHandle, parms.comment, monitor.newChild(90));
    }

    /**
     * Completes, or closes, the listed change sets through the workspace connection in one call.
     */
    public void postCompleteChangeSets(ParmsCompleteChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(20));
        List<IChangeSetHandle> changeSets = parms.getChangeSetHandles();
        wc.closeChangeSets(changeSets, monitor.newChild(70));
    }

    public WorkspaceDetailsDTO postWorkspace(ParmsPostWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
        return WorkspaceUtil.postWorkspace(parms, progress);
    }

    public CheckInResultDTO postCheckInChanges(ParmsCheckInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
        return CommitUtil.checkInChanges(parms, progress);
    }

    public UndoCheckedInChangesResultDTO postUndoCheckedInChanges(ParmsUndoCheckedInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
        return UndoChangesUtil.undo(parms, progress);
    }

    public UndoLocalChangesResultDTO postUndoLocalChanges(ParmsUndoLocalChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
        return UndoChangesUtil.undo(parms, progress);
    }

    public WorkspaceUpdateResultDTO postWorkspaceUpdate(ParmsWorkspaceUpdate parms, IProgressMonitor progress) throws TeamRepositoryException {
        return WorkspaceUpdateUtil.workspaceUpdate(parms, progress);
    }

    public DeliverResultDTO postDeliver(ParmsDeliver parms, IProgressMonitor progress) throws TeamRepositoryException {
        return DeliverUtil.deliver(parms, progress);
    }

    public ResolveAutoMergeResultDTO postAutoResolve(ParmsAutoMerge parms, IProgressMonitor monitor) throws TeamRepositoryException {
        return ConflictResolutionUtil.autoResolve(parms, monitor);
    }

    public ResolveAsMergedResultDTO postResolveAsMerged(ParmsResolveAsMerged parms, IProgressMonitor monitor) throws TeamRepositoryException {
        return ConflictResolutionUtil.resolveAsMerged(parms, monitor);
    }

    public ResolveWithProposedResultDTO postResolveWithProposed(ParmsResolveWithProposed parms, IProgressMonitor monitor) throws TeamRepositoryException {
        return ConflictResolutionUtil.resolveWithProposed(parms, monitor);
    }

    public ResolveWithProposedEvaluationDTO getResolveWithProposed(ParmsResolveWithProposed parms, IProgressMonitor monitor) throws TeamRepositoryException {
        return ConflictResolutionUtil.evaluateResolveWithProposed(parms, monitor);
    }

    public SuspendResultDTO postSuspendChangeSets(ParmsSuspendChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
        return SuspendResumeDiscardChangeSetUtil.suspend(parms, progress);
    }

    public ResumeResultDTO postResumeChangeSets(ParmsResumeChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
        return SuspendResumeDiscardChangeSetUtil.resume(parms, progress);
    }

    public DiscardResultDTO postDiscardChangeSets(ParmsDiscardChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
        return SuspendResumeDiscardChangeSetUtil.discard(parms, progress);
    }

    public void postRemoveSuspendedChangeSets(ParmsRemoveSuspendedChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
        SuspendResumeDiscardChangeSetUtil.removeSuspended(parms, progress);
    }

    /**
     * Compares two snapshots, each of which may come from a different repository, and stores the
     * report as a change-explorer state. It returns that state's id, which the CE getters later
     * take as inputId.
     */
    public String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo1 = CommonUtil.getTeamRepository(parms.context1.repositoryUrl);
        ITeamRepository repo2 = CommonUtil.getTeamRepository(parms.context2.repositoryUrl);
        SnapshotId snapshotId1 = SyncViewDTOUtil.getSnapshotId(repo1, parms.context1);
        SnapshotId snapshotId2 = SyncViewDTOUtil.getSnapshotId(repo2, parms.context2);
        ISnapshot snapshot1 = snapshotId1.getSnapshot(progress.newChild(10));
        ISnapshot snapshot2 = snapshotId2.getSnapshot(progress.newChild(10));
        List<IComponentHandle> componentHandles = null;
        // A component id narrows the comparison to that one component. Its handle is created
        // against the first context's repository. With no component, componentHandles stays null
        // and the comparison covers all components.
        if (parms.component != null) {
            UUID uuid = UUID.valueOf(parms.component);
            IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo1, uuid, null);
            componentHandles = Collections.singletonList(componentHandle);
        }
        SnapshotSyncReport comparison = SnapshotSyncReport.compare(snapshot1, snapshot2, componentHandles, progress.newChild(80));
        String comparisonName = SyncViewDTOUtil.computeComparisonName(snapshot1, snapshot2);
        // The second snapshot's id is kept with the state. getChangeLogCE later builds its path
        // resolver from it.
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.createState(repo1, comparisonName, comparison, snapshotId2);
        return state.getId().getUuidValue();
    }

    /**
     * Looks up a state created earlier, copies every include and prune option from parms into a
     * ChangeLogCustomizer, and runs the change-log operation over the stored sync report.
     */
    public ChangeLogEntryDTO getChangeLogCE(ParmsChangeLogCE parms, IProgressMonitor progress) throws TeamRepositoryException {
        UUID inputId = UUID.valueOf(parms.inputID);
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
        GenerateChangeLogOperation clOp = new GenerateChangeLogOperation();
        ChangeLogCustomizer customizer = new ChangeLogCustomizer();
        customizer.setIncludeComponents(parms.includeComponents).setIncludePaths(parms.includePaths).setIncludeChangeSets(parms.includeChangeSets)
                .setIncludeWorkItems(parms.includeWorkItems).setIncludeBaselines(parms.includeBaselines).setIncludeDirection(parms.includeDirection)
                .setPruneEmptyDirections(parms.pruneEmptyDirections).setPruneUnchangedComponents(parms.pruneUnchangedComponents)
                .setWorkItemRerootDepth(parms.workitemRerootDepth).setFlowsToInclude(getFlowType(parms.flowDirection));
        // Paths in the log are resolved against the snapshot id stored with the state.
        clOp.setChangeLogRequest(state.getRepository(), state.getSyncReport(), SnapshotPathResolver.create(state.getSnapshotId()), customizer);
        ChangeLogEntryDTO dto = clOp.run(progress);
        return dto;
    }

    /**
     * Matches strings exactly and case-sensitively. "incoming" gives Incoming and "outgoing" gives
     * Outgoing; anything else, including null or "Incoming", gives Both.
     */
    private FlowType getFlowType(String flowDirection) {
        if ("incoming".equals(flowDirection)) { //$NON-NLS-1$
            return FlowType.Incoming;
        } else if ("outgoing".equals(flowDirection)) { //$NON-NLS-1$
            return FlowType.Outgoing;
        } else {
            return FlowType.Both;
        }
    }

    /**
     * Builds a change-explorer state from a plain list of change sets, with no baselines and no
     * snapshot. The description takes 30 units and the report 40.
     */
    public String postOpenCE(ParmsOpenCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
        String comparisonName = SyncViewDTOUtil.computeChangeSetInputDescription(itemIds, repo, progress.newChild(30));
        SnapshotSyncReport comparison = SnapshotSyncReport.generateSyncReport(repo, Collections.<ItemId<IBaseline>> emptyList(), itemIds, progress.newChild(40));
        // A null snapshot id is stored, unlike postCompareCE, because no second snapshot exists
        // here.
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.createState(repo, comparisonName, comparison, null);
        return state.getId().getUuidValue();
    }

    /**
     * Releases the stored state. Later CE calls with this id will no longer find it.
     */
    public void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        UUID uuid = UUID.valueOf(parms.inputID);
        ChangeExplorerRestState.deallocateState(uuid);
    }

    public WorkspaceDetailsDTO getWorkspaceDetails(ParmsGetWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
        return WorkspaceUtil.getWorkspaceDetails(parms, progress);
    }

    public PutWorkspaceResultDTO postPutWorkspace(ParmsPutWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
        return WorkspaceUtil.putWorkspace(parms, progress);
    }

    /**
     * Builds a workspace handle from the item id alone and deletes it through the repository's
     * workspace manager.
     */
    public void postDeleteWorkspace(ParmsWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
        final SubMonitor monitor = SubMonitor.convert(progress, 100);
        final ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.workspaceItemId), null);
        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
        wm.deleteWorkspace(workspaceHandle, monitor.newChild(100));
    }

    public void postPutComponent(ParmsPutComponent parms, IProgressMonitor progress) throws TeamRepositoryException {
        WorkspaceUtil.putComponent(parms, progress);
    }

    /**
     * Although named as a get, it triggers a recomputation of local changes and returns nothing.
     */
    public void getRecomputeLocalChanges(ParmsRecomputeLocalChanges parm, IProgressMonitor progress) throws TeamRepositoryException {
        RefreshUtil.recomputeLocalChanges(parm, progress);
    }

    /**
     * Collects ignore rules for the given folders into one flat list, recursing into subfolders on
     * request.
     */
    public IgnoreRulesDTO getIgnorePatterns(ParmsIgnoreLocationList parms, IProgressMonitor progress) throws TeamRepositoryException {
        IgnoreRulesDTO toReturn = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoreRulesDTO();
        try {
            populateIgnoreRulesDTO(toReturn, parms.sandboxRoot, parms.paths, parms.recurseIntoSubdirectories, progress);
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        return toReturn;
    }

    /**
     * For each path it reads the folder's ignore file and appends its translated rules. When
     * recursion is on, it then calls itself on the child folders that are not ignored. Rules from
     * every depth land in the same list, with a folder's rules before its descendants'. For
     * example, a root with rule r1 and a child folder holding rule r2 gives [r1, r2].
     */
    private void populateIgnoreRulesDTO(IgnoreRulesDTO toReturn, String sandboxRoot, String[] paths, boolean recurse, IProgressMonitor progress)
            throws TeamRepositoryException, FileSystemClientException {
        // Progress has one unit per path plus one for loading the default ignore provider.
        SubMonitor monitor = SubMonitor.convert(progress, Messages.FilesystemRestClient_GET_IGNORE_RULES_TASKNAME, paths.length + 1);
        DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault(monitor.newChild(1));
        // The sandbox is looked up by its root, and every path is then resolved inside it as a
        // folder.
        ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(sandboxRoot), false);
        for (String path : paths) {
            SubMonitor pathMonitor = monitor.newChild(1);
            pathMonitor.beginTask(NLS.bind(Messages.FilesystemRestClient_GET_IGNORE_RULES_RUNNING_ON_DIRECTORY, path), recurse ? 2 : 1);
            IShareable shareable = sandbox.findShareable(new Path(path), ResourceType.FOLDER);
            JazzIgnoreFile ignoreFile;
            try {
                ignoreFile = dip.getIgnoreFileForFolder(shareable, shareable.getLocalPath(), false, pathMonitor.newChild(1));
            } catch (FileSystemClientException e) {
                // FileSystemClientException can be passed to translate because translate accepts a
                // CoreException. The path is added to the message.
                throw translate("Cannot find ignore file for " + path, e); //$NON-NLS-1$
            }

            // A folder with no ignore file is skipped entirely, including recursion. Subfolders
            // below it are not visited.
            if (ignoreFile == null) {
                continue;
            }
            for (IgnoreRule rule : ignoreFile.getRules()) {
                toReturn.getRules().add(IgnoresUtil.translateRule(rule));
            }

            // The work left on this path's monitor is reset to 100, covering the type check, the
            // child listing, the per-child checks and the recursive call.
            if (recurse) {
                pathMonitor.setWorkRemaining(100);
                IFileStorage storage = ((Shareable) shareable).getFileStorage();
                ResourceType type = shareable.getResourceType(pathMonitor.newChild(1));
                // Only folders are listed. A shareable of any other type adds its own rules and
                // stops there.
                if (type == ResourceType.FOLDER) {
                    Collection<IFileStorage> children;
                    try {
                        children = storage.getChildren(pathMonitor.newChild(1));
                    } catch (CoreException e) {
                        throw translate("Recurse failed. Cannot find listing of " + shareable.getFullPath().toPortableString(), e); //$NON-NLS-1$
                    }
                    ArrayList<String> childPaths = new ArrayList<String>(children.size());
                    SubMonitor iterMonitor = pathMonitor.newChild(95).setWorkRemaining(children.size() * 2);
                    for (IFileStorage child : children) {
                        if (child.getResourceType(progress) == ResourceType.FOLDER) {
                            IShareable childAsShareable = child.getShareable();
                            // Ignored child folders are left out, so ignore files inside them are
                            // never read.
                            if (childAsShareable.shouldBeIgnored(iterMonitor.newChild(1))) {
                                continue;
                            }
                            childPaths.add(childAsShareable.getLocalPath().toOSString());
                        }
                    }
                    // Recurses with the local OS paths of the surviving children. recurse is
                    // always true at this point, so descent continues until there are no more
                    // folders.
                    populateIgnoreRulesDTO(toReturn, sandboxRoot, childPaths.toArray(new String[childPaths.size()]), true, pathMonitor.newChild(5));
                }
            }
            pathMonitor.done();
        }
        monitor.done();
    }

    /**
     * Works in three stages: validate the requested rules against the workspace and component, set
     * them on an IgnoreOperation, then execute it. Each stage's failure is rethrown with a message
     * naming that stage.
     */
    public void postAddIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {

        SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 2);

        IgnoresUtil.ValidatedIgnoreRuleList val;
        try {
            val = IgnoresUtil.validateIgnoreRuleList(parms, "postAddIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException("Could not validate ignore rule list: " + CommonUtil.getErrorMessage(e), e);//$NON-NLS-1$
        }
        IgnoreOperation op = new IgnoreOperation();
        try {
            op.setIgnoreRules(val.wc, val.compHandle, val.rules, monitor.newChild(1));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException("Could not set ignore rules: " + CommonUtil.getErrorMessage(e), e); //$NON-NLS-1$
        }
        try {
            op.execute(monitor);
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException("Failure running ignore operation: " + CommonUtil.getErrorMessage(e), e); //$NON-NLS-1$
        }
    }

    /**
     * Validates the rules the same way as postAddIgnorePatterns, then removes them directly
     * through the default ignore provider instead of running an IgnoreOperation.
     */
    public void postRemoveIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {

        SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 2);
        IgnoresUtil.ValidatedIgnoreRuleList val;
        try {
            val = IgnoresUtil.validateIgnoreRuleList(parms, "postRemoveIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException("Could not validate ignore rule list: " + CommonUtil.getErrorMessage(e), e);//$NON-NLS-1$
        }
        try {
            DefaultIgnoreProvider.getDefault(monitor.newChild(1)).removeIgnoreRules(val.rules, monitor.newChild(parms.rules.length));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException("Failed to remove all ignore rules " + CommonUtil.getErrorMessage(e), e); //$NON-NLS-1$
        }
    }

    /**
     * Moves local files and folders inside their sandboxes. It resolves every source and
     * destination, checks all destinations under one combined scheduling rule, and only then moves
     * each item. Where source and destination are both shared, it merges the resulting delete and
     * add into a single change.
     */
    public void postMoveResources(ParmsMoveResources parms, IProgressMonitor progress) throws TeamRepositoryException {
        // A null or empty move list returns immediately, without taking any scheduling rule.
        if (parms.moves == null || parms.moves.length == 0) {
            return;
        }
        IShareable[] sources = new IShareable[parms.moves.length];
        IShareable[] dests = new IShareable[parms.moves.length];
        // Progress has 25 units per move plus 1 for acquiring the rule.
        SubMonitor monitor = SubMonitor.convert(progress, 25 * parms.moves.length + 1);
        try {
            for (int i = 0; i < parms.moves.length; i++) {
                sources[i] = ResourceUtil.findShareableFor(parms.moves[i].sandboxPath, parms.moves[i].source, monitor.newChild(5));
                IPath dest = new Path(parms.moves[i].dest);
                // The destination is resolved in the source's sandbox with the source's resource
                // type, so every move stays within one sandbox.
                dests[i] = SharingManager.getInstance().findShareable(sources[i].getSandbox(), dest, sources[i].getResourceType(progress));
            }
        } catch (FileSystemClientException e) {
            // Only the message is kept when this failure is rethrown; the cause is not attached.
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e));
        }
        LocalChangeManager lcm = LocalChangeManager.getInstance();
        // beginRule sits inside the try so that endRule runs in the finally whatever happens,
        // which is the pairing the job manager expects.
        ISchedulingRule rule = createMoveRuleFor(sources, dests);
        try {
            Job.getJobManager().beginRule(rule, monitor.newChild(1));
            for (int i = 0; i < sources.length; i++) {
                // All destinations are checked before anything moves. A bad destination at index 2
                // therefore throws with moves 0 and 1 not yet done.
                if (dests[i].exists(monitor.newChild(1))) {
                    throw new TeamRepositoryException("Destination exists at index " + i + ": " + parms.moves[i].dest);
                }
                // The parent must exist. A missing or null parent fails with the index and
                // destination path.
                IShareable parent = ((Shareable) dests[i]).getParent();
                if (parent == null || !parent.exists(monitor.newChild(1))) {
                    throw new TeamRepositoryException("Destination parent does not exist at index " + i + ": " + parms.moves[i].dest);
                }
            }
            for (int i = 0; i < sources.length; i++) {
                // Shares are read before the move. A null share means that side is not shared, and
                // its refresh and the combine step are skipped.
                IShare sourceShare = sources[i].getShare(monitor.newChild(1));
                IShare destShare = dests[i].getShare(monitor.newChild(1));

                ((Shareable) sources[i]).getFileStorage().move(dests[i].getSandbox(), dests[i].getLocalPath(), monitor.newChild(11));
                // Refreshes the tracked local changes of each share touched by the move, so that
                // the pending changes include the new delete and add.
                if (sourceShare != null) {
                    lcm.refreshChanges(sourceShare, sources[i], monitor.newChild(1));
                }
                if (destShare != null) {
                    lcm.refreshChanges(destShare, dests[i], monitor.newChild(1));
                }
                // The delete and add are merged only when both ends are shared. The source share's
                // pending changes are synced first so the deletion can be found.
                if (sourceShare != null && destShare != null) {
                    lcm.syncPendingChanges(sourceShare.getSharingDescriptor().getConnectionHandle(), sourceShare.getSharingDescriptor().getComponent(),
                            sourceShare.getSandbox(), monitor.newChild(1));
                    ILocalChange add = dests[i].getChange(monitor.newChild(1));
                    ILocalChange del = null;
                    IPath delPath = sources[i].getLocalPath();
                    boolean isCaseSensitive = dests[i].getSandbox().isCaseSensitive();
                    for (ILocalChange change : LocalChangeManager.getInstance().getPendingChanges(new IShare[] { destShare })) {
                        // Looks for a deletion, type 4 as in postCombineDeleteAdd, whose original
                        // path equals the source path, using the destination sandbox's case
                        // sensitivity. In a case-insensitive sandbox, a source of "src/A.java"
                        // matches an original path of "src/a.java".
                        if (change.isType(4)) {
                            if (PathUtils.sameRelativePath(delPath, isCaseSensitive, change.getOriginalPath(), isCaseSensitive)) {
                                del = change;
                                break;
                            }
                        }
                    }
                    // Combines only when the destination change is an addition (type 2) and a
                    // matching deletion was found. Otherwise the move stays as a separate delete
                    // and add.
                    if (null != add && add.isType(2) && null != del && del.isType(4)) {
                        SharingManager.getInstance().getLocalChangeManager().combineDeleteAdd(del, add, monitor.newChild(1));
                    }
                }
            }
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        } finally {
            Job.getJobManager().endRule(rule);
        }
    }

    /**
     * Builds sync DTOs for the listed change sets using the caller's display settings. The array
     * follows the order of the list returned by SyncViewDTOUtil.
     */
    public ChangeSetSyncDTO[] getChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        List<ChangeSetSyncDTO> result = SyncViewDTOUtil.createChangeSetDTOsFromChangeSets(repo, itemIds, parms.settings, progress.newChild(100));
        return result.toArray(new ChangeSetSyncDTO[result.size()]);
    }

    /**
     * Returns the display name stored when the state was created: the comparison name or the
     * change-set description.
     */
    public String getInputNameCE(ParmsInputNameCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        UUID inputId = UUID.valueOf(parms.inputID);
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
        return state.getInputName();
    }

    /**
     * Picks the incoming or outgoing half of the stored report and lists the ids of components
     * that were added, removed or modified in that direction.
     */
    public CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        UUID inputId = UUID.valueOf(parms.inputId);
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
        CESyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCESyncDTO();
        boolean incoming = parms.incoming;

        SnapshotSyncReport syncReport = state.getSyncReport();
        SnapshotSyncReportFragment incomingStuff = syncReport.get(getFlowType(incoming));
        Set<ItemId<IComponent>> additions = incomingStuff.getComponentChanges().getAdditions();
        Set<ItemId<IComponent>> removals = incomingStuff.getComponentChanges().getRemovals();

        result.getAddedComponents().addAll(ScmRestServiceUtil.getItemIdsAsStrings(additions));
        result.getRemovedComponents().addAll(ScmRestServiceUtil.getItemIdsAsStrings(removals));
        result.getChangedComponents().addAll(ScmRestServiceUtil.getItemIdsAsStrings(incomingStuff.getComponentModifications().keySet()));

        return result;
    }

    /**
     * Lists the change sets and baselines recorded for one component in the chosen direction. A
     * component with no modifications gives an empty DTO, not an error.
     */
    public CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        if (parms == null) {
            throw new IllegalArgumentException("missing 'parms' argument"); //$NON-NLS-1$
        }

        CEComponentSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCEComponentSyncDTO();

        boolean incoming = parms.incoming;
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
        SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(incoming));
        ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.valueOf(parms.componentItemId));
        ComponentSyncReportFragment componentReport = syncReport.getComponentModifications().get(componentId);
        if (componentReport != null) {
            result.getChangeSets().addAll(ScmRestServiceUtil.getItemIdsAsStrings(componentReport.getChangeSets().getChangeSets()));
            result.getBaselines().addAll(ScmRestServiceUtil.getItemIdsAsStrings(componentReport.getBaselines()));
        }
        return result;
    }

    /**
     * Finds the change sets that separate one baseline from the baseline before it in a
     * component's stored report. The baseline is fetched first to learn its component.
     */
    public CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (parms == null) {
            throw new IllegalArgumentException("missing 'parms' argument"); //$NON-NLS-1$
        }

        CEBaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCEBaselineSyncDTO();

        boolean incoming = parms.incoming;
        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
        if (state == null) {
            throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId); //$NON-NLS-1$
        }

        SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(incoming));
        ItemId<IBaseline> baselineId = new ItemId<IBaseline>(IBaseline.ITEM_TYPE, UUID.valueOf(parms.baselineItemId));
        ITeamRepository repo = state.getRepository();
        IBaseline fetchedBaseline = RepoFetcher.fetchCurrent(repo, baselineId, progress.newChild(50));
        ItemId<IComponent> component = ItemUtil.getComponent(fetchedBaseline);
        ComponentSyncReportFragment mods = syncReport.getComponentModifications().get(component);
        if (mods != null) {
            // The previous baseline is the next entry in the list, or the common ancestor when
            // this is the last one. With [B3, B2, B1], B2 pairs with B1 and B1 pairs with the
            // ancestor. If the baseline is not in a non-empty list, indexOf gives -1 and the first
            // entry is used.
            int index = mods.getBaselines().indexOf(baselineId);
            ItemId<IBaseline> previousBaseline = mods.commonAncestor();
            if (index < mods.getBaselines().size() - 1) {
                previousBaseline = mods.getBaselines().get(index + 1);
            }
            HashSet<ItemId<IChangeSet>> allChangeSets = new HashSet<ItemId<IChangeSet>>();
            // The component's net change sets are gathered into a set and passed to
            // fetchDifferentChangeSets together with the two baselines.
            allChangeSets.addAll(mods.computeNetChange(repo, progress.newChild(10)).getChangeSets());
            List<ItemId<IChangeSet>> differentChangeSets = SyncViewDTOUtil.fetchDifferentChangeSets(repo, baselineId, previousBaseline, allChangeSets,
                    progress.newChild(40));
            result.getChangeSets().addAll(ScmRestServiceUtil.getItemIdsAsStrings(differentChangeSets));
        }
        return result;
    }

    /**
     * Turns one component's changes in the chosen direction into a single change-set DTO, as if
     * they were one change set.
     */
    public ChangeSetSyncDTO getStructuralChangesCE(ParmsGetStructuralChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (parms == null) {
            throw new IllegalArgumentException("missing 'parms' argument"); //$NON-NLS-1$
        }

        ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
        if (state == null) {
            throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId); //$NON-NLS-1$
        }

        ITeamRepository repo = state.getRepository();

        // parms.incoming is a Boolean and is unboxed here, so it must not be null.
        SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(parms.incoming.booleanValue()));
        ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.valueOf(parms.componentItemId));
        ComponentSyncReportFragment componentSyncReport = syncReport.getComponentModifications().get(componentId);

        ConfigurationChange change;
        ChangeDescription description;
        if (componentSyncReport == null) {
            // No modifications for the component: use an empty change and description.
            change = new ConfigurationChange();
            description = new ChangeDescription();
        } else {
            // The change sets are fetched in order, and the net configuration change and its
            // description are built from that order.
            List<IChangeSet> orderedChangeSets = SyncViewDTOUtil.getChangeSets(repo, componentSyncReport, false, progress.newChild(20));
            change = ClientConfigurationChangeFactory.createChange(repo, orderedChangeSets, progress.newChild(20));
            description = ConfigurationChangeFactory.getDescription(repo, orderedChangeSets, progress.newChild(20));
        }
        // Both branches leave 40 units for building the DTO, whether or not the 60 units for
        // fetching were used.
        progress.setWorkRemaining(40);
        List<ChangeSetSyncDTO> dtos = SyncViewDTOUtil.createChangeSetDTOs(repo, Collections.singletonList(Pair.create(change, description)), parms.settings,
                progress.newChild(40));
        // createChangeSetDTOs gets exactly one change-and-description pair, so an empty result is
        // treated as an illegal state.
        if (dtos.size() < 1) {
            throw new IllegalStateException("SyncViewDTOUtil.createChangeSetDTOs didn't return anything in its result"); //$NON-NLS-1$
        }
        return dtos.iterator().next();
    }

    /**
     * Applies the file operations of the selected pending patches to the sandbox and reports
     * whether some or all hunks applied.
     */
    public MergePatchDTO postMergePatch(ParmsMergePatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
        final Set<UUID> uuids = new HashSet<UUID>();
        for (String next : parms.pendingPatchIds) {
            uuids.add(UUID.valueOf(next));
        }
        final PatchModel model = PatchModel.getDefault();
        Realm realm = model.getRealm();
        final List<PendingContentChange> toDiscard = new ArrayList<PendingContentChange>();
        final List<LocalFileOp> toAccept = new ArrayList<LocalFileOp>();
        // The patch model is read inside its realm. Every operation of each selected patch is
        // queued for acceptance, and selected patches with no operations are marked for removal.
        RealmUtil.syncExec(realm, new Runnable() {
            public void run() {
                for (PendingContentChange next : model.getPatches()) {
                    if (uuids.contains(next.getId())) {
                        Collection<LocalFileOp> fileOp = next.getAllOps();
                        toAccept.addAll(fileOp);
                        if (fileOp.isEmpty()) {
                            toDiscard.add(next);
                        }
                    }
                }
            }
        });
        int accepted;
        try {
            // Hunks are accepted outside the realm. The method returns how many operations
            // applied.
            accepted = AcceptHunksOperation.acceptHunks(toAccept, monitor);
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        // Back in the realm, only the patches that had no operations are removed. Selected patches
        // that had operations stay in the model.
        RealmUtil.syncExec(realm, new Runnable() {
            public void run() {
                model.removeAll(toDiscard);
            }
        });
        MergePatchDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createMergePatchDTO();
        // With 5 operations and 3 accepted, both flags are true. With 0 operations, both are
        // false.
        result.setSomeHunksFailed(accepted < toAccept.size());
        result.setSomeHunksMatched(accepted > 0);
        return result;
    }

    /**
     * Builds a change-set DTO for each patch pending in the model. The work runs inside the
     * model's realm, and results and errors are passed out through one-element arrays because a
     * Runnable cannot throw checked exceptions.
     */
    public PendingPatchesDTO getPendingPatches(final ParmsPendingPatches parms, IProgressMonitor monitor) throws TeamRepositoryException {
        if (parms == null) {
            throw new IllegalArgumentException("missing 'parms'"); //$NON-NLS-1$
        }
        final TeamRepositoryException[] exception = new TeamRepositoryException[1];
        final ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        final PendingPatchesDTO[] result = new PendingPatchesDTO[1];
        final PatchModel model = PatchModel.getDefault();
        Realm realm = model.getRealm();
        RealmUtil.syncExec(realm, new Runnable() {
            public void run() {
                PendingPatchesDTO nextDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createPendingPatchesDTO();
                result[0] = nextDTO; // ensure we have something to return.
                Collection<PendingContentChange> contentChanges = model.getPatches();
                Map<UUID, ParsedPatch> patchMap = new HashMap<UUID, ParsedPatch>();
                for (PendingContentChange next : contentChanges) {
                    // Turns all operations of each pending change into one parsed patch, keyed by
                    // the change's id.
                    ParsedPatch pp = LocalFileOp.computePatch(FilesystemRestClient.getAllOps(next));
                    patchMap.put(next.getId(), pp);
                }
                List patches = nextDTO.getPatches();
                try {
                    // The DTO conversion gets no progress monitor. A CoreException from it is
                    // wrapped into a TeamRepositoryException.
                    List<ChangeSetSyncDTO> dto = SyncViewDTOUtil.createChangeSetDTOsFromPatches(repo, patchMap, parms.settings, null);
                    patches.addAll(dto);
                    result[0] = nextDTO;
                } catch (TeamRepositoryException e) {
                    exception[0] = e;
                } catch (CoreException e) {
                    exception[0] = new TeamRepositoryException(e);
                }
            }
        });

        // A captured failure is wrapped once more before it is thrown, so the caller sees the
        // realm error as its cause.
        if (exception[0] != null) {
            throw new TeamRepositoryException(exception[0]);
        }

        return result[0];
    }

    /**
     * Flattens the change into one list, ordered by directory, then by file, then by operation, in
     * the order each collection iterates.
     */
    private static Collection<LocalFileOp> getAllOps(PendingContentChange nextChange) {
        List<LocalFileOp> result = new ArrayList<LocalFileOp>();
        for (PatchedDirectory nextDirectory : nextChange.getPatchedDirectories()) {
            for (PatchedFile nextFile : nextDirectory.getPatchedFiles()) {
                result.addAll(nextFile.getOps());
            }
        }
        return result;
    }

    /**
     * Maps a boolean direction to Incoming or Outgoing. It never returns Both, unlike the String
     * overload.
     */
    private FlowType getFlowType(boolean incoming) {
        return incoming ? FlowType.Incoming : FlowType.Outgoing;
    }

    /**
     * Locks sources for deletion and destinations for creation under one combined rule. The length
     * check is an assert, so it runs only when assertions are enabled.
     */
    private static ISchedulingRule createMoveRuleFor(IShareable[] sources, IShareable[] dests) {
        assert sources.length == dests.length;
        List<IShareable> shareables = Arrays.asList(sources);
        ISchedulingRule sourceRule = SharingManager.getInstance().makeSchedulingRuleForIDE(shareables, ISharingManager.RuleKind.DELETE);
        shareables = Arrays.asList(dests);
        ISchedulingRule destRule = SharingManager.getInstance().makeSchedulingRuleForIDE(shareables, ISharingManager.RuleKind.CREATE);
        return MultiRule.combine(sourceRule, destRule);
    }

    /**
     * Wraps a failure with a context message, keeping the original as the cause.
     */
    private static TeamRepositoryException translate(String message, CoreException e) {
        return new TeamRepositoryException(message, e);
    }

    /**
     * This method and the following baseline and folder methods pass their requests unchanged to
     * BaselineUtil or FolderManipulationUtil.
     */
    public CreateBaselineResultDTO postCreateBaselines(ParmsCreateBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
        return BaselineUtil.createBaselines(parms, progress);
    }

    public void postUpdateBaseline(ParmsUpdateBaseline parms, IProgressMonitor progress) throws TeamRepositoryException {
        BaselineUtil.updateBaseline(parms, progress);
    }

    public CreateBaselineSetResultDTO postCreateBaselineSet(ParmsCreateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
        return BaselineUtil.createBaselineSet(parms, progress);
    }

    public DeleteFoldersInWorkspaceResultDTO postDeleteFoldersInWorkspace(ParmsDeleteFoldersInWorkspace parms, IProgressMonitor progress)
            throws TeamRepositoryException {
        return FolderManipulationUtil.deleteFoldersInWorkspace(parms, progress);
    }

    public void postRemoveBaselineSet(ParmsRemoveBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
        BaselineUtil.removeBaselineSet(parms, progress);
    }

    public void postUpdateBaselineSet(ParmsUpdateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
        BaselineUtil.updateBaselineSet(parms, progress);
    }

    public MoveFoldersInWorkspaceResultDTO postMoveFoldersInWorkspace(ParmsMoveFoldersInWorkspace parms, IProgressMonitor progress)
            throws TeamRepositoryException {
        return FolderManipulationUtil.moveFoldersInWorkspace(parms, progress);
    }

    /**
     * Adding registers a listener that queues an event under the caller's key, carrying the
     * affected root as a portable path, its corrupt flag and whether it needs migration. Removing
     * unregisters the listener found under the key and fails if there is none.
     */
    public void postCorruptionListener(ParmsCorruptionListener parms, IProgressMonitor monitor) throws TeamRepositoryException {
        final String key = parms.listenerKey;
        if (parms.addListener) {
            ICorruptCopyFileAreaListener listener = new ICorruptCopyFileAreaListener() {
                public void corrupt(ICorruptCopyFileAreaEvent event) {
                    notifier.queueNotification(key, IFilesystemRestClient.RestCorruptCopyFileAreaEvent.TYPE,
                            new IFilesystemRestClient.RestCorruptCopyFileAreaEvent(event.getRoot().toPortableString(), event.isCorrupt(), CopyFileAreaManager.instance
                                    .requiresMigration(event.getRoot())));
                }
            };
            ((SharingManager) FileSystemCore.getSharingManager()).addListener(listener);
            // The listener is recorded only after registration with the SharingManager succeeds.
            corruptionListeners.put(key, listener);
        } else {
            ICorruptCopyFileAreaListener listener = corruptionListeners.remove(key);
            if (listener == null) {
                throw new IllegalStateException("No corruption listener with key " + key);
            }
            ((SharingManager) FileSystemCore.getSharingManager()).removeListener(listener);
        }
    }

    public RebuildCopyFileAreaDTO postRebuildCopyFileArea(ParmsRebuildSandbox parms, IProgressMonitor monitor) throws TeamRepositoryException {
        // Both flags start false, and the participant switches them to true when the rebuild
        // reports either condition.
        final RebuildCopyFileAreaDTO dto = FilesystemRestClientDTOcorruptionFactory.eINSTANCE.createRebuildCopyFileAreaDTO();
        dto.setNoDescriptorsFound(false);
        dto.setIgnoredErrors(false);
        // ignoredErrors only records that errors occurred. The status itself is not copied into
        // the DTO, and the callback does not throw.
        RebuildCFAOperation.RebuildOperationParticipant rop = new RebuildCFAOperation.RebuildOperationParticipant() {

            public void noDescriptorsFound() {
                dto.setNoDescriptorsFound(true);
            }

            public void ignoredErrors(IStatus status) throws FileSystemClientException {
                dto.setIgnoredErrors(true);
            }

        };
        try {
            // The sandbox path names the root to rebuild. The second argument is passed as null.
            RebuildCFAOperation.rebuildCFA(new Path(parms.sandboxPath), null, rop, monitor);
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        return dto;
    }

    /**
     * Reports the stored auto check-in flag, defaulting to false, and a fixed default of false.
     */
    public CheckinPolicyDTO getCheckinPolicy() {
        CheckinPolicyDTO dto = FilesystemRestClientDTOresourceFactory.eINSTANCE.createCheckinPolicyDTO();
        boolean autoCommit = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getBoolean("auto commit", false); //$NON-NLS-1$ //$NON-NLS-2$
        dto.setAutoCheckin(autoCommit);
        dto.setAutoCheckinDefault(false);
        return dto;
    }

    /**
     * Validates the request, applies the flag to the live sync manager, then saves it under the
     * same key the constructor reads, so later sessions start with it.
     */
    public void postCheckinPolicy(ParmsCheckinPolicy parms) {
        parms.validate("postCheckInPolicy"); //$NON-NLS-1$
        ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(parms.autoCheckin);
        new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").putBoolean("auto commit", parms.autoCheckin); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Values come from the plugin's preference store, while the Default fields are fixed constants
     * (false, false, 1000) and are not read from that store.
     */
    public SyncViewFiltersDTO getSyncViewFilters() {
        SyncViewFiltersDTO dto = FilesystemRestClientDTOsyncFactory.eINSTANCE.createSyncViewFiltersDTO();
        Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
        dto.setAllFlowTargets(preferences.getBoolean("show_all_flow_targets")); //$NON-NLS-1$
        dto.setAllFlowTargetsDefault(false);
        dto.setHideEmptyBaselines(preferences.getBoolean("hide_empty_baselines")); //$NON-NLS-1$
        dto.setHideEmptyBaselinesDefault(false);
        dto.setMaxNumberChangesShownInChangeSet(preferences.getInt("max_changes_per_change_set")); //$NON-NLS-1$
        dto.setMaxNumberChangesShownInChangeSetDefault(1000);
        return dto;
    }

    /**
     * Writes the three filters under the same keys getSyncViewFilters reads.
     */
    public void postSyncViewFilters(ParmsSyncViewFilters parms) {
        Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
        preferences.setValue("show_all_flow_targets", parms.allFlowTargets); //$NON-NLS-1$
        preferences.setValue("hide_empty_baselines", parms.hideEmptyBaselines); //$NON-NLS-1$
        preferences.setValue("max_changes_per_change_set", parms.maxNumberChangesShownInChangeSet); //$NON-NLS-1$
    }

    public ChangeSummaryDTO getChangeSummary(ParmsChangeSummary parms, IProgressMonitor monitor) throws TeamRepositoryException {
        return ResourceUtil.getChangeSummary(parms, monitor);
    }

    /**
     * Builds patches from repository change sets, optionally reversed and optionally merged into
     * one, adds them to the patch model and returns the ids of the new pending changes. A null
     * reverse or merge flag counts as false.
     */
    public AcceptAsPatchDTO postAcceptAsPatch(ParmsAcceptAsPatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
        boolean reverse = parms.reverse == null ? false : parms.reverse.booleanValue();
        boolean merge = parms.merge == null ? false : parms.merge.booleanValue();
        SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.context);
        // Without a context there is no path resolver, and a null resolver is passed when patches
        // are created.
        IPathResolver pathResolver = context == null ? null : SnapshotPathResolver.create(context);

        List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);

        // Fetching, change building and description building each use 20 of 100 units. The patch
        // step takes 20 and adding to the model takes 10.
        Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, itemIds, progress.newChild(20));
        Map<ItemId<IChangeSet>, ConfigurationChange> changes = ClientConfigurationChangeFactory.createChanges(repo, changeSets.values(), progress.newChild(20));
        Map<ItemId<IChangeSet>, ChangeDescription> descriptions = ConfigurationChangeFactory.getDescriptions(repo, changeSets.values(), progress.newChild(20));

        List<ParsedPatch> toConvert = new ArrayList<ParsedPatch>();
        try {
            if (!merge) {
                // Without merge, one patch is made per requested change set, in the order of
                // changeSetItemIds. Each change and description is reversed individually when
                // asked.
                SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(itemIds.size());
                for (ItemId<IChangeSet> next : itemIds) {
                    SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
                    ConfigurationChange change = changes.get(next);
                    if (reverse) {
                        change = change.reverse();
                    }
                    ChangeDescription description = descriptions.get(next);
                    if (reverse) {
                        description = description.reverse();
                    }
                    ParsedPatch nextPatch = ParsedPatch.createFromConfigurationChange(description, change, pathResolver, iterationProgress.newChild(100));
                    toConvert.add(nextPatch);
                }
            } else {
                // With merge, all changes fold into one net change. The descriptions are first put
                // back into itemIds order so the merged description follows the request order.
                ConfigurationChange netChange = ConfigurationChange.merge(changes.values());
                if (reverse) {
                    netChange = netChange.reverse();
                }
                ChangeDescription netDescription = ChangeDescription.merge(CollectionUtil.reorderValues(descriptions, itemIds));
                if (reverse) {
                    netDescription = netDescription.reverse();
                }
                ParsedPatch netPatch = ParsedPatch.createFromConfigurationChange(netDescription, netChange, pathResolver, progress.newChild(20));
                toConvert.add(netPatch);
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }

        PatchModel model = PatchModel.getDefault();
        // Each pending change produced by the model contributes its UUID string to the result.
        List<PendingContentChange> contentChanges = model.syncAddPatch(toConvert, progress.newChild(10));
        List<String> ids = new ArrayList<String>();
        for (PendingContentChange next : contentChanges) {
            ids.add(next.getId().getUuidValue());
        }

        AcceptAsPatchDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createAcceptAsPatchDTO();
        result.getPendingPatchIds().addAll(ids);
        return result;
    }

    /**
     * Reads the stored thread count, falling back to the platform's current maximum. It reports
     * that maximum as the default and 50 as a fixed limit.
     */
    public ContentTransferDTO getContentTransfer() {
        ContentTransferDTO dto = FilesystemRestClientDTOresourceFactory.eINSTANCE.createContentTransferDTO();
        int maxThreadsDefault = SCMPlatform.getMaxContentThreads();
        dto.setMaxThreads(new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getInt("content_threads", maxThreadsDefault)); //$NON-NLS-1$ //$NON-NLS-2$
        dto.setMaxThreadsDefault(maxThreadsDefault);
        dto.setMaxThreadsLimit(50);

        return dto;
    }

    /**
     * Applies the count to the platform at once, then saves it under the key getContentTransfer
     * reads.
     */
    public void postContentTransfer(ParmsContentTransfer parms) {
        SCMPlatform.setMaxContentThreads(parms.maxThreads);
        new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").putInt("content_threads", parms.maxThreads); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Passes the request to UndoChangesUtil, which also handles both undo requests.
     */
    public void postRelocateChanges(ParmsRelocateChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
        UndoChangesUtil.relocateChanges(parms, progress);
    }

    public GetBaselinesDTO getBaselines(ParmsGetBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
        return BaselineUtil.getBaselines(parms, progress);
    }

    public GetBaselineSetsDTO getBaselineSets(ParmsWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
        return BaselineUtil.getBaselineSets(parms, progress);
    }

    /**
     * Wraps file system failures from the lookup of ignored resources.
     */
    public IgnoredResourcesDTO getIgnoredResources(ParmsGetIgnoredResourcesPaths parms, IProgressMonitor progress) throws TeamRepositoryException {
        try {
            return IgnoresUtil.getIgnoredResources(parms, progress);
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
    }

    /**
     * Merges a pending deletion and a pending addition in a registered sandbox into one change,
     * checking each precondition in turn and failing with a specific message.
     */
    public void postCombineDeleteAdd(ParmsCombineDeleteAdd parms, IProgressMonitor progress) throws TeamRepositoryException {
        if (parms == null) {
            throw new IllegalArgumentException("Must specify parameters"); //$NON-NLS-1$
        }
        SubMonitor mon = SubMonitor.convert(progress, Messages.FilesystemRestClient_COMBINE_STATUS, 100);
        try {
            // The sandbox must already be registered. A null result means it is not, and the
            // request is rejected.
            ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(parms.sandboxPath), true);
            if (sandbox == null) {
                throw new IllegalArgumentException("Sandbox is not registered"); //$NON-NLS-1$
            }
            IPath additionPath = new Path(parms.sandboxPath).append(parms.addition);
            // The addition must exist on disk under the sandbox root. Its resource type is also
            // used to look up the deleted path.
            ResourceType resourceType = PathUtils.getResourceType(additionPath, mon.newChild(1));
            if (resourceType == null) {
                throw new IllegalArgumentException("Addition file does not exist"); //$NON-NLS-1$
            }

            IShareable addShareable = sandbox.findShareable(new Path(parms.addition), resourceType);
            Share addShare = (Share) addShareable.getShare(mon.newChild(5));
            if (addShare == null) {
                throw new IllegalStateException("Add target is not shared."); //$NON-NLS-1$
            }
            // Each share's changes are synced before the changes are read, so the add and delete
            // reflect the current disk state.
            addShare.syncChanges(mon.newChild(10));

            IPath delPath = new Path(parms.deletion);
            IShareable delShareable = SharingManager.getInstance().findShareable(addShare.getSandbox(), delPath, resourceType);
            Share delShare = (Share) delShareable.getShare(mon.newChild(5));
            if (delShare == null) {
                throw new IllegalStateException("del target is not shared."); //$NON-NLS-1$
            }
            delShare.syncChanges(mon.newChild(10));
            ILocalChange add = addShareable.getChange(mon.newChild(5));
            ILocalChange del = null;
            boolean isCaseSensitive = delShareable.getSandbox().isCaseSensitive();
            // Finds a pending deletion in the deletion's share whose original path equals
            // parms.deletion, honouring the sandbox's case sensitivity.
            for (ILocalChange change : LocalChangeManager.getInstance().getPendingChanges(new IShare[] { delShare })) {
                if (change.isType(4)) {
                    if (PathUtils.sameRelativePath(delPath, isCaseSensitive, change.getOriginalPath(), isCaseSensitive)) {
                        del = change;
                        break;
                    }
                }
            }
            if (null == del) {
                throw new IllegalArgumentException("Could not find deletion at " + delShareable.getFullPath()); //$NON-NLS-1$            
            }
            // Type 2 marks an addition and type 4 a deletion. Either mismatch is reported with
            // both objects in the message.
            if (!add.isType(2)) {
                throw new IllegalArgumentException("Not an addition: " + addShareable + " is a " + add); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
            }
            if (!del.isType(4)) {
                throw new IllegalArgumentException("Not a deletion: " + delShareable + " is a " + del); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            SharingManager.getInstance().getLocalChangeManager().combineDeleteAdd(del, add, mon.newChild(20));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException("Exception during combine", e); //$NON-NLS-1$
        }
    }

    /**
     * Converts every registered sandbox to a DTO, in the collection's iteration order, with one
     * progress unit each. A null parms gives computeFully false.
     */
    public SandboxDTO[] getRegisteredSandboxes(ParmsRegisteredSandboxes parms, IProgressMonitor progress) throws FileSystemClientException {
        boolean computeFully = parms != null && parms.computeFully;
        Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
        int size = sandboxes.size();
        SubMonitor monitor = SubMonitor.convert(progress, size);
        SandboxDTO[] toReturn = new SandboxDTO[sandboxes.size()];
        {
            int i = 0;
            for (ISandbox sandbox : sandboxes) {
                monitor.setTaskName(NLS.bind(Messages.FilesystemRestClient_CONVERTING_SANDBOX_STATUS, new Object[] { i + 1, size, sandbox.getRoot().toOSString() }));
                toReturn[i++] = CoreUtil.translateSandbox(sandbox, computeFully, monitor.newChild(1));
            }
        }
        return toReturn;
    }

    /**
     * Tries to deregister every given path, even after a failure. One exception is thrown at the
     * end if any path failed. A null parms does nothing.
     */
    public void postDeregisterSandbox(ParmsSandboxes parms, IProgressMonitor progress) throws TeamRepositoryException {
        if (parms == null) {
            return;
        }
        SubMonitor monitor = SubMonitor.convert(progress, parms.sandboxPaths.length * 2);
        boolean problems = false;
        int i = 1;
        for (String parmsSandbox : parms.sandboxPaths) {
            monitor.setTaskName(NLS.bind(Messages.FilesystemRestClient_DEREGISTERING_SANDBOX, new Object[] { i++, parms.sandboxPaths.length, parmsSandbox }));
            // A new Sandbox object is built from the path alone; no registered instance is looked
            // up.
            ISandbox sandbox = new Sandbox(new Path(parmsSandbox));
            try {
                SharingManager.getInstance().deregister(sandbox, monitor.newChild(1));
            } catch (FileSystemClientException e) {
                problems = true;
            }
        }
        if (problems) {
            throw new TeamRepositoryException(Messages.FilesystemRestClient_COULD_NOT_DEREGISTER_FOLDER);
        }
    }

    /**
     * Registers the given roots with this daemon and confirms through the daemon registry that
     * this daemon owns each one. If anything goes wrong, the finally block deregisters all the
     * given paths again. A null parms does nothing.
     */
    public void postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor progress) throws TeamRepositoryException {
        if (parms == null) {
            return;
        }
        SubMonitor monitor = SubMonitor.convert(progress, 4);
        // Plain String ordering, which is case-sensitive, so "B" sorts before "a". The TreeSet
        // also drops duplicate paths.
        Comparator comp = new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        };
        SortedSet<String> sortedParms = new TreeSet<String>(comp);
        Collections.addAll(sortedParms, parms.sandboxPaths);
        List<File> sandboxes = new ArrayList<File>(sortedParms.size());
        for (String sandboxPath : sortedParms) {
            sandboxes.add(new File(sandboxPath));
        }
        // This first count fails fast if another daemon already owns any path. It runs before the
        // try, so a conflict found here throws without triggering the deregistration cleanup.
        countMySandboxes(sandboxes, monitor.newChild(1));
        boolean completed = false;
        try {
            SubMonitor loopMonitor = SubMonitor.convert(monitor.newChild(1), sortedParms.size() * 2);
            int i = 1;
            for (String stringPath : sortedParms) {
                // The progress text counts against the original array length, which includes any
                // duplicates the set dropped.
                loopMonitor.setTaskName(NLS.bind(Messages.FilesystemRestClient_REGISTER_STATUS, i++, parms.sandboxPaths.length));
                IPath path = new Path(stringPath);
                ISandbox sandbox = new Sandbox(path);
                try {
                    SharingManager.getInstance().register(sandbox, false, loopMonitor.newChild(1));
                } catch (FileSystemClientException e1) {
                    SandboxRegistrationException tre;
                    // A failure to register any path aborts the loop. The OS path is attached as
                    // the exception's data so callers can tell which sandbox failed.
                    tre = new SandboxRegistrationException(NLS.bind(Messages.FilesystemRestClient_COULD_NOT_LOCK_DIRECTORY, stringPath));
                    tre.setData(path.toOSString());
                    throw tre;
                }
            }
            // 240 units match the polling plan: a 60 second limit divided by 250 ms per retry
            // gives 240 polls.
            loopMonitor.setWorkRemaining(240);
            long waitUntil = System.currentTimeMillis() + 60000;    // 60 seconds to register a sandbox
            while (true) {
                int mine = countMySandboxes(sandboxes, loopMonitor.newChild(1));
                // Done once the number of owner entries belonging to this daemon equals the number
                // of paths. With 3 paths and owners [[me], [me], []], the count is 2 and polling
                // continues.
                if (sandboxes.size() == mine) {
                    completed = true;
                    // Setting completed before returning makes the finally block skip the cleanup.
                    return;
                }
                if (waitUntil < System.currentTimeMillis()) {
                    // After 60 seconds without full ownership this throws, and the finally block
                    // then deregisters every path.
                    throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_LOCK_ON_SANDBOX_FAILED, 60000L));
                }
                try {
                    Thread.sleep(250);  // 250 milliseconds between retries
                } catch (InterruptedException e) {
                }
            }
        } finally {
            // Runs after any exception or timeout. It deregisters every path in the set, including
            // ones that never got registered, and logs each failure instead of throwing.
            if (!completed) {
                SubMonitor loopMonitor = SubMonitor.convert(monitor, sortedParms.size());
                for (String path : sortedParms) {
                    try {
                        ISandbox sandbox = new Sandbox(new Path(path));
                        SharingManager.getInstance().deregister(sandbox, loopMonitor.newChild(1));
                    } catch (FileSystemClientException e1) {
                        LoggingHelper.log(e1.getStatus());
                    }
                }
            }
            monitor.done();
        }
    }

    /**
     * Asks the daemon registry for the owners of each path and counts the owner entries that
     * belong to this daemon. The registry's result lines up with sandboxPaths by index, which is
     * how a conflict is traced back to its path.
     */
    private int countMySandboxes(List<File> sandboxPaths, IProgressMonitor progress) throws TeamRepositoryException {
        List<List<IDaemonRegistry.IRegistryEntry>> entries;
        int mine;
        try {
            entries = handler.getFSDaemon().getDaemonRegistry().findSandboxOwners(sandboxPaths, progress);
            mine = 0;
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(Messages.FilesystemRestClient_JUST_ONE_OWNER_VERIFICATION__FAILED, e);
        }
        for (int i = 0; i < entries.size(); i++) {
            List<IDaemonRegistry.IRegistryEntry> owners = entries.get(i);
            for (IDaemonRegistry.IRegistryEntry owner : owners) {
                // An owner counts as this daemon only if both the port and the key match. Any
                // other owner of any path throws at once, naming that path and the owner's port.
                if (owner.getPort() != handler.getFSDaemon().getPort() || !owner.getKey().equals(handler.getFSDaemon().getKey())) {
                    SandboxRegistrationException e = new SandboxRegistrationException(NLS.bind(Messages.FilesystemRestClient_SANDBOX_ALREADY_OWNED, sandboxPaths.get(i).getAbsolutePath(),
                            owner.getPort()));
                    e.setData(sandboxPaths.get(i).getAbsolutePath());
                    throw e;
                } else {
                    // The count covers owner entries, not distinct paths, so a path listed with
                    // two entries for this daemon adds 2.
                    mine++;
                }
            }
        }
        return mine;
    }

    /**
     * This method and postMagic forward to MagicUtil without adding anything.
     */
    public MagicDTO[] getMagic(IProgressMonitor monitor) throws TeamRepositoryException {
        return MagicUtil.getMagic(monitor);
    }

    public void postMagic(ParmsMagicList parms, IProgressMonitor monitor) throws TeamRepositoryException {
        MagicUtil.postMagic(parms, monitor);
    }

    /**
     * Returns the JVM's file.encoding system property. It is null if that property is unset.
     */
    public String getDefaultFileEncoding() {
        return System.getProperty("file.encoding"); //$NON-NLS-1$
    }

    /**
     * For each entry, finds the local shareables that hold a given versionable of a workspace
     * component. The results list has one DTO per entry, in the same order.
     */
    public FindShareablesDTO getFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
        parms.validate("getFindShareables"); //$NON-NLS-1$
        SubMonitor progress = SubMonitor.convert(monitor, parms.entries.length);
        FindShareablesDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFindShareablesDTO();

        for (ParmsFindShareablesList.ParmsFindShareable pfs : parms.entries) {
            FindShareableDTO fsDTO = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFindShareableDTO();
            // The DTO is added before the lookup, so an entry whose lookup fails still has a
            // result, with an empty shareable list.
            result.getResults().add(fsDTO);

            IWorkspaceHandle workspace = pfs.workspace.getWorkspaceHandle();
            // The repository is taken from the workspace handle's origin, not looked up by URL.
            ITeamRepository repo = (ITeamRepository) workspace.getOrigin();

            IComponentHandle component = CommonUtil.createComponentHandle(repo, pfs.componentItemId);
            IItemType itemType;
            // "file" maps to file items and "folder" to folders. Any other value, including null,
            // is treated as a symbolic link.
            if ("file".equals(pfs.versionableItemType)) { //$NON-NLS-1$
                itemType = IFileItem.ITEM_TYPE;
            } else if ("folder".equals(pfs.versionableItemType)) { //$NON-NLS-1$
                itemType = IFolder.ITEM_TYPE;
            } else {
                itemType = ISymbolicLink.ITEM_TYPE;
            }
            IVersionableHandle item = (IVersionableHandle) CommonUtil.createHandles(itemType, pfs.workspace.repositoryUrl, new String[] { pfs.versionableItemId }).get(0);

            try {
                Collection<IShareable> shareables = ComponentSyncUtil.findShareables(workspace, component, item, progress.newChild(1));
                for (IShareable shareable : shareables) {
                    fsDTO.getShareables().add(CoreUtil.translateShareable(shareable));
                }
            } catch (FileSystemClientException e) {
                // A lookup failure is logged and the loop moves on to the next entry rather than
                // failing the whole request.
                LoggingHelper.log(e.getStatus());
            }
        }
        return result;
    }
}
