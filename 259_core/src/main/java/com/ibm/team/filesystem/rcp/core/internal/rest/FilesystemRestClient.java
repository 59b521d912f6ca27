/*
 * Serves the file-system daemon's REST requests by implementing IFilesystemRestClient on top of
 * the local sandbox, change-model and repository client layers. Each public method validates its
 * parameter object, resolves the repository, workspace, sandbox or shareable it names, then either
 * hands the work to a matching *Util helper or does it inline, and returns results as DTOs built
 * from the generated factory singletons. installationNotification has to run first: it captures
 * the notification channel used by the refresh notifiers and by corruption listeners, and
 * registers the SandboxClaimer that shutdownNotification later removes. State also lives in
 * process-wide singletons such as ComponentSyncModel, PatchModel and ChangeExplorerRestState.
 * ChangeExplorerRestState holds the change-explorer inputs that postCompareCE and postOpenCE
 * create, the *CE getters read by ID, and postDeallocateCE frees.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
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
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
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
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadFileRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadFiles;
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
import com.ibm.team.filesystem.rcp.core.internal.rest.ChangeExplorerRestState.ChangeExplorerState;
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
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;

/**
 * Extends JSONReceiver so the daemon can call the installation and shutdown hooks, and implements
 * every REST operation of IFilesystemRestClient; one instance holds the notification channel, the
 * corruption listeners and the sandbox claimer for the life of the daemon.
 */
public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {

  /**
   * Set only in installationNotification and null before then; the corruption listeners built in
   * postCorruptionListener read it each time an event fires, not when they are registered.
   */
  IServerNotificationChannel notifier;
  /**
   * Maps each client-supplied listener key to the listener registered with the SharingManager, so
   * a later remove request with the same key can find and unregister the same object; the
   * concurrent map lets requests on different threads add and remove without extra locking.
   */
  ConcurrentHashMap<String, ICorruptCopyFileAreaListener> corruptionListeners = new ConcurrentHashMap<String, ICorruptCopyFileAreaListener>();
  /**
   * Created in installationNotification from the daemon's FS daemon object and registered as a
   * SharingManager listener until shutdownNotification removes it.
   */
  private SandboxClaimer sandboxClaimer;

  /**
   * Reads the persisted "auto commit" flag (default false) from the instance-scope preference node
   * and pushes it into the local synchronization manager, so auto-save matches the stored check-in
   * policy before any request arrives; getCheckinPolicy and postCheckinPolicy use the same node
   * and key.
   */
  public FilesystemRestClient() {
    IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui"); //$NON-NLS-1$
    boolean autoCheckin = prefs.getBoolean("auto commit", false);
    ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(autoCheckin);
  }

  /**
   * Order matters: the superclass hook runs first, and the notification channel is stored before
   * the four refresh notifiers start, because each of them is handed that channel.
   */
  @Override
  public void installationNotification(IServerController controller, JSONHandler jsonHandler) {
    super.installationNotification(controller, jsonHandler);
    notifier = jsonHandler.getNotificationChannel();
    SyncViewDTOUtil.startSyncViewRefreshNotification(notifier);
    IgnoredResourcesDTOUtil.startIgnoredResourcesNotification(notifier);
    LockedResourcesDTOUtil.startLockedResourcesRefreshNotification(notifier);
    OutOfSyncWorkspacesDTOUtil.startOutOfSyncWorkspacesRefreshNotification(notifier);
    FSD_IgnoreManagerEventConnector.getInstance().start();
    
    // The claimer is registered as a SharingManager listener and then records the sandboxes that
    // are already registered at installation time.
    sandboxClaimer = new SandboxClaimer(jsonHandler.getFSDaemon());
    SharingManager.getInstance().addListener(sandboxClaimer);
    sandboxClaimer.storeKnownSandboxes();
  }

  @Override
  public void shutdownNotification() {
    super.shutdownNotification();
    SharingManager.getInstance().removeListener(sandboxClaimer);
  } 

  // READ
  @Override
  public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor monitor) {
    ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
    TeamRepositoriesDTO result = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoriesDTO();

    SubMonitor progress = SubMonitor.convert(monitor, Messages.FilesystemRestClient_GETTING_REPO_LIST, repos.length);
    for (ITeamRepository repo : repos) {
      TeamRepositoryDTO repoDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoryDTO();
      repoDTO.setConnectionTimeout(repo.getConnectionTimeout());
      // The three error flags come from one integer state: 0 sets the none flag, 1 the IO flag and
      // 2 the auth flag, and any other value leaves all three false.
      repoDTO.setErrorStateAuth(repo.getErrorState() == 2);
      repoDTO.setErrorStateIO(repo.getErrorState() == 1);
      repoDTO.setErrorStateNone(repo.getErrorState() == 0);
      // The last error is optional and is sent as its toString text; when there is none the DTO
      // field stays unset.
      if (repo.getLastError() != null) {
        repoDTO.setLastError(repo.getLastError().toString());
      }
      repoDTO.setName(repo.getName());
      if (repo.getId() != null) {
        repoDTO.setRepositoryItemIdId(repo.getId().getUuidValue());
      }
      repoDTO.setRepositoryURI(repo.getRepositoryURI());
      // The login state integer is spread the same way: 0 is logging in, 1 logged in, 2 logging
      // out and 3 logged out, so for those four values exactly one flag is true.
      repoDTO.setStateLoggedIn(repo.getState() == 1);
      repoDTO.setStateLoggedOut(repo.getState() == 3);
      repoDTO.setStateLoggingIn(repo.getState() == 0);
      repoDTO.setStateLoggingOut(repo.getState() == 2);
      repoDTO.setUserId(repo.getUserId());
      // There is no logged-in contributor before a successful login; the contributor ID is then
      // simply left out of the DTO.
      IContributor contributor =  repo.loggedInContributor();
      if (contributor != null) {
        repoDTO.setContributorItemIdLoggedInContributor(contributor.getItemId().getUuidValue());
      }
      result.getRepositories().add(repoDTO);
      progress.worked(1);
    }
    progress.done();
    return result;
  }

  @Override
  public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor monitor) {
    parms.validate("getTeamRepository"); //$NON-NLS-1$

    // Returns null instead of throwing when the service has no repository for the URL, so callers
    // must handle an empty result.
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
    IContributor contributor =  repo.loggedInContributor();
    if (contributor != null) {
      repoDTO.setContributorItemIdLoggedInContributor(contributor.getItemId().getUuidValue());
    }
    return repoDTO;
  }
  
  // CREATE
  @Override
  public LoadFileOperationResultDTO postLoadFiles(final ParmsLoadFiles parms, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    // toLoad is checked before validate, so a missing array gives this specific message rather
    // than a generic validation failure.
    if (parms.toLoad == null) {
      throw new IllegalArgumentException("'toLoad' is missing"); //$NON-NLS-1$
    }
    parms.validate("postLoadFiles"); //$NON-NLS-1$
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);

    // The snapshot built from the request's path resolver is the context in which the restore
    // operation resolves where each file belongs.
    SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.pathResolver);
    // A set is used so that two requests for the same item state fetch it only once.
    Collection<StateId<IFileItem>> toFetch = new HashSet<StateId<IFileItem>>();
    for (int i = 0; i < parms.toLoad.length; i++) {
      ParmsLoadFileRequest next = parms.toLoad[i];
      StateId<IFileItem> stateId = getStateIdForLoadRequest(next);
      toFetch.add(stateId);
    }
    Map<StateId<IFileItem>, IFileItem> fetchedItems = RepoFetcher.fetchItems(repo, toFetch, progress.newChild(30));
    // Shared with the restore callback: every queued request is first recorded with OK, and the
    // callback later overwrites entries with the statuses the operation actually produced.
    final Map<LoadFileRequest, IStatus> results = new HashMap<LoadFileRequest, IStatus>();
    RestoreFileOperation op = new RestoreFileOperation(context, new RestoreFileOperation.RestoreFileDilemmaHandler() {

      @Override
      public void loadCompleted(Map<LoadFileRequest, IStatus> actualResults) {
        for (Map.Entry<LoadFileRequest, IStatus> entry : actualResults.entrySet()) {
          results.put(entry.getKey(), entry.getValue());
        }
      }
    });

    // Second pass over the requests, in the same order. A request whose state was not returned by
    // the fetch is skipped and gets no entry in the result; for example, three requests with one
    // missing item give two file results.
    for (int i = 0; i < parms.toLoad.length; i++) {
      ParmsLoadFileRequest next = parms.toLoad[i];
      StateId<IFileItem> stateId = getStateIdForLoadRequest(next);
      IFileItem nextItem = fetchedItems.get(stateId);
      if (nextItem != null) {
        LoadFileRequest request;
        // With both a sandbox path and a file path the file is restored to that exact location;
        // otherwise only the component is given and the operation decides where the file goes.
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
    // The restore's own exception type is wrapped so that every failure reaches the REST layer as
    // a TeamRepositoryException with the original as cause.
    try {
      op.run(progress.newChild(40));
    } catch (FileSystemClientException e) {
      throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
    }
    LoadFileOperationResultDTO result = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileOperationResultDTO();
    List fileResults = result.getFileResults();
    // Results come out in hash-map order, not request order, and carry only a message and
    // severity, so callers cannot match a result to its request by position.
    for (LoadFileRequest next : results.keySet()) {
      IStatus nextStatus = results.get(next);
      LoadFileResultDTO nextResult = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileResultDTO();
      // A request mapped to a null status is reported as OK.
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
   * Both paths must be present and non-empty; only the file path is trimmed, so a file path of "
   * " counts as missing while a sandbox path of spaces still counts as present.
   */
  private boolean hasTargetPath(ParmsLoadFileRequest next) {
    return next.filePath != null && next.filePath.trim().length() != 0 && next.sandboxPath != null && next.sandboxPath.length() != 0;
  }

  /**
   * Called in both passes of postLoadFiles so that the key used to look up the fetched item is
   * built exactly like the key that was fetched.
   */
  private StateId<IFileItem> getStateIdForLoadRequest(ParmsLoadFileRequest next) {
    UUID nextItemId = UUID.valueOf(next.fileItemId);
    UUID nextStateId = UUID.valueOf(next.fileItemStateId);
    StateId<IFileItem> stateId = new StateId<IFileItem>(IFileItem.ITEM_TYPE, nextItemId, nextStateId);
    return stateId;
  }

  @Override
  public void postLogin(final ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("postLogin"); //$NON-NLS-1$
    ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
    repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
      @Override
      public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
        return new ITeamRepository.ILoginHandler.ILoginInfo() {
          @Override
          public String getUserId() {
            return parms.userId;
          }

          @Override
          public String getPassword() {
            return parms.password;
          }
        };
      }
    });

    // The timeout and proxy are only changed when the request supplies them; otherwise the
    // repository keeps its current settings.
    if (parms.connectionTimeoutInSeconds != null) {
      repo.setConnectionTimeout(parms.connectionTimeoutInSeconds);
    }
    if (parms.proxyHost != null) {
      repo.setProxy(parms.proxyHost, parms.proxyPort, parms.proxyUserName, parms.password);
    }
    // login throws on failure, so the repository is only added to the service after a successful
    // login.
    repo.login(monitor);
    TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
  }

  @Override
  public void postLogout(final ParmsLogout parms, IProgressMonitor progress) throws TeamRepositoryException {
    parms.validate("postLogout"); //$NON-NLS-1$
    ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
    repo.logout();
    TeamPlatform.getTeamRepositoryService().removeTeamRepository(repo);
  }

  @Override
  public void postActivate(ParmsActivate parms, IProgressMonitor progress) throws TeamRepositoryException {
    parms.validate("postActivate"); //$NON-NLS-1$
    for (ParmsWorkspace workspace : parms.workspaces) {
      ActiveWorkspaceManager.getInstance().activate(workspace.getWorkspaceHandle());
    }
  }

  @Override
  public void postDeactivate(ParmsDeactivate parms, IProgressMonitor progress) throws TeamRepositoryException {
    parms.validate("postDeactivate"); //$NON-NLS-1$
    for (ParmsWorkspace workspace : parms.workspaces) {
      ActiveWorkspaceManager.getInstance().deactivate(workspace.getWorkspaceHandle());
    }
  }

  @Override
  public void postSetWorkspaceTarget(ParmsWorkspaceTarget parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate("postSetWorkspaceTarget"); //$NON-NLS-1$
    IWorkspaceHandle workspace = parms.activeWorkspace.getWorkspaceHandle();
    IWorkspaceHandle target = parms.targetWorkspace.getWorkspaceHandle();
    ActiveWorkspaceManager.getInstance().setWorkspaceCollaboration(workspace, target, true, monitor.newChild(90));
  }

  @Override
  public void postSetComponentTarget(ParmsComponentTarget parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate("postSetComponentTarget"); //$NON-NLS-1$
    IWorkspaceHandle workspace = parms.activeWorkspace.getWorkspaceHandle();
    List<IComponentHandle> components = parms.getComponents();
    IWorkspaceHandle target = parms.targetWorkspace.getWorkspaceHandle();
    ActiveWorkspaceManager.getInstance().setComponentCollaboration(workspace, components, target, true, monitor.newChild(90));
  }

  @Override
  public SyncViewDTO getRefreshSyncView(IProgressMonitor progress) throws TeamRepositoryException {
    try {
      ComponentSyncModel.getInstance().refresh(true, progress);
    } catch (FileSystemClientException e) {
      throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
    }
    return getSyncView(null);
  }

  @Override
  public SyncViewDTO getSyncView(IProgressMonitor progress) {
    return SyncViewDTOUtil.getSyncView(ComponentSyncModel.getInstance());
  }

  @Override
  public SyncViewDTO getJoinSyncView(IProgressMonitor progress) throws TeamRepositoryException {
    EventManager eventManager = ((ComponentSyncModel)ComponentSyncModel.getInstance()).getEventManager();
    while (eventManager.internalIsBusy()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
    }
    return getSyncView(null);
  }

  @Override
  public LockedResourcesDTO getLockedResources(IProgressMonitor progress) {
    return LockedResourcesDTOUtil.getLockedResources(progress);
  }

  @Override
  public void postLockResources(ParmsLockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
    LockedResourcesDTOUtil.postLockResources(parms, monitor);
  }

  @Override
  public UnlockResourcesResultDTO postUnlockResources(ParmsUnlockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
    return LockedResourcesDTOUtil.postUnlockResources(parms, monitor);
  }

  @Override
  public OutOfSyncWorkspacesDTO getOutOfSyncWorkspaces(IProgressMonitor progress) {
    return OutOfSyncWorkspacesDTOUtil.getOutOfSyncWorkspaces(progress);
  }

  @Override
  public BaselineSyncDTO getChangeSetsBaseline(final ParmsChangeSetsBaseline parms, IProgressMonitor progress) throws TeamRepositoryException {
    parms.validate("getChangeSetsBaseline"); //$NON-NLS-1$
    try {
      return SyncViewDTOUtil.getChangeSetsBaseline(ComponentSyncModel.getInstance(), parms, progress);
    } catch (FileSystemClientException e) {
      throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
    }
  }

  @Override
  public DescriptionSyncDTO getSyncDescription(final ParmsSyncDescription parms) {
    parms.validate("getSyncDescription"); //$NON-NLS-1$
    return SyncDescriptionUtil.getDescription(parms);
  }

  @Override
  public SameOccurrencesSyncDTO getSyncSameOccurrences(final ParmsSyncSameOccurrences parms) {
    parms.validate("getSameOccurrences"); //$NON-NLS-1$
    return SearchChangesUtil.getSyncSameOccurrences(parms);
  }

  @Override
  public ContributorListSyncDTO getContributorList(ParmsContributorList parms, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    parms.validate("getContributorList"); //$NON-NLS-1$

    ITeamRepository repo = parms.getTeamRepository();
    List itemHandles = parms.getContributorHandles();
    List contributors = repo.itemManager().fetchCompleteItems(itemHandles, 0, progress.newChild(90));
    ContributorListSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createContributorListSyncDTO();
    for (Object c : contributors) {
      IContributor contributor = (IContributor)c;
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
  
  @Override
  public SandboxPathsResultDTO getSandboxPaths(final ParmsSandboxPaths parms, IProgressMonitor progress) throws TeamRepositoryException {
    return ResourceUtil.getSandboxPaths(parms, progress);
  }

  @Override
  public ResourcesDTO getResourceProperties(final ParmsResourceProperties parms, IProgressMonitor progress) throws TeamRepositoryException {
    return ResourceUtil.getResourceProperties(parms, progress);
  }

  @Override
  public ResourcePropertyChangeResultDTO postResourceProperties(final ParmsResourcePropertyUpdates parms, IProgressMonitor progress) throws TeamRepositoryException {
    return ResourceUtil.postResourceProperties(parms, progress);
  }

  @Override
  public LoadEvaluationDTO getLoadCFA(final ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
    return LoadUtil.evaluateLoad(parms, progress);
  }

  @Override
  public LoadResultDTO postLoadCFA(final ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
    return LoadUtil.load(parms, progress);
  }

  @Override
  public void postUnloadCFA(final ParmsUnload parms, IProgressMonitor progress) throws TeamRepositoryException {
    LoadUtil.unload(parms, progress);
  }

  @Override
  public ShareResultDTO postShare(ParmsShare parms, IProgressMonitor progress) throws TeamRepositoryException {
    return ShareUtil.share(parms, progress);
  }
  
  @Override
  public CreateResultDTO postCreateChangeSet(ParmsCreateChangeSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress);
    parms.validate("postCreateChangeSet"); //$NON-NLS-1$
    IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
    IComponentHandle componentHandle = parms.getComponentHandle();
    IChangeSetHandle changeSet = wc.createChangeSet(componentHandle, parms.comment, parms.current, monitor.newChild(80));
    CreateResultDTO crDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createCreateResultDTO();
    crDTO.setChangeSetItemId(changeSet.getItemId().getUuidValue());
    return crDTO;
  }
  
  @Override
  public void postSetCurrentChangeSet(ParmsSetCurrentChangeSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress);
    parms.validate("postSetCurrentChangeSet"); //$NON-NLS-1$
    IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
    IChangeSetHandle current = parms.getChangeSetHandle();
    wc.setCurrentChangeSet(current, monitor.newChild(80));
  }

  @Override
  public void postSetChangeSetComment(ParmsSetChangeSetComment parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate("postSetChangeSetComment"); //$NON-NLS-1$
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.changeSet.repositoryUrl);
    IChangeSetHandle changeSetHandle = parms.changeSet.getChangeSetHandle();
    SCMPlatform.getWorkspaceManager(repo).setComment(changeSetHandle, parms.comment, monitor.newChild(90));
  }

  @Override
  public void postCompleteChangeSets(ParmsCompleteChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate("postCompleteChangeSets"); //$NON-NLS-1$
    IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(20));
    List<IChangeSetHandle> changeSets = parms.getChangeSetHandles();
    wc.closeChangeSets(changeSets, monitor.newChild(70));
  }
  
  @Override
  public WorkspaceDetailsDTO postWorkspace(ParmsPostWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
    return WorkspaceUtil.postWorkspace(parms, progress);
  }

  @Override
  public CheckInResultDTO postCheckInChanges(final ParmsCheckInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
    return CommitUtil.checkInChanges(parms, progress);
  }

  @Override
  public UndoCheckedInChangesResultDTO postUndoCheckedInChanges(final ParmsUndoCheckedInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
    return UndoChangesUtil.undo(parms, progress);
  }

  @Override
  public UndoLocalChangesResultDTO postUndoLocalChanges(final ParmsUndoLocalChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
    return UndoChangesUtil.undo(parms, progress);
  }

  @Override
  public WorkspaceUpdateResultDTO postWorkspaceUpdate(final ParmsWorkspaceUpdate parms, IProgressMonitor progress) throws TeamRepositoryException {
    return WorkspaceUpdateUtil.workspaceUpdate(parms, progress);
  }

  @Override
  public DeliverResultDTO postDeliver(final ParmsDeliver parms, IProgressMonitor progress) throws TeamRepositoryException {
    return DeliverUtil.deliver(parms, progress);
  }

  @Override
  public ResolveAutoMergeResultDTO postAutoResolve(final ParmsAutoMerge parms, IProgressMonitor monitor) throws TeamRepositoryException {
    return ConflictResolutionUtil.autoResolve(parms, monitor);
  }

  @Override
  public ResolveAsMergedResultDTO postResolveAsMerged(final ParmsResolveAsMerged parms, IProgressMonitor monitor) throws TeamRepositoryException {
    return ConflictResolutionUtil.resolveAsMerged(parms, monitor);
  }

  @Override
  public ResolveWithProposedResultDTO postResolveWithProposed(final ParmsResolveWithProposed parms, IProgressMonitor monitor) throws TeamRepositoryException {
    return ConflictResolutionUtil.resolveWithProposed(parms, monitor);
  }
  
  @Override
  public ResolveWithProposedEvaluationDTO getResolveWithProposed(ParmsResolveWithProposed parms, IProgressMonitor monitor) throws TeamRepositoryException {
    return ConflictResolutionUtil.evaluateResolveWithProposed(parms, monitor);
  }

  @Override
  public SuspendResultDTO postSuspendChangeSets(ParmsSuspendChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
    return SuspendResumeDiscardChangeSetUtil.suspend(parms, progress);
  }

  @Override
  public ResumeResultDTO postResumeChangeSets(ParmsResumeChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
    return SuspendResumeDiscardChangeSetUtil.resume(parms, progress);
  }

  @Override
  public DiscardResultDTO postDiscardChangeSets(ParmsDiscardChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
    return SuspendResumeDiscardChangeSetUtil.discard(parms, progress);
  }

  @Override
  public void postRemoveSuspendedChangeSets(ParmsRemoveSuspendedChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
    SuspendResumeDiscardChangeSetUtil.removeSuspended(parms, progress);
  }

  @Override
  public String postCompareCE(final ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("postCompareCE"); //$NON-NLS-1$
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    ITeamRepository repo1 = CommonUtil.getTeamRepository(parms.context1.repositoryUrl);
    ITeamRepository repo2 = CommonUtil.getTeamRepository(parms.context2.repositoryUrl);

    SnapshotId snapshotId1 = SyncViewDTOUtil.getSnapshotId(repo1, parms.context1);
    SnapshotId snapshotId2 = SyncViewDTOUtil.getSnapshotId(repo2, parms.context2);

    ISnapshot snapshot1 = snapshotId1.getSnapshot(progress.newChild(10));
    ISnapshot snapshot2 = snapshotId2.getSnapshot(progress.newChild(10));

    SnapshotSyncReport comparison = snapshot1.compareTo(snapshot2, progress.newChild(70));
    String comparisonName = SyncViewDTOUtil.computeComparisonName(snapshot1, snapshot2);
    ChangeExplorerState state = ChangeExplorerRestState.createState(repo1, comparisonName, comparison, snapshotId2);
    return state.getId().getUuidValue();
  }

  @Override
  public ChangeLogEntryDTO getChangeLogCE(final ParmsChangeLogCE parms, IProgressMonitor progress) throws TeamRepositoryException {
    parms.validate("getChangeLogCE"); //$NON-NLS-1$
    UUID inputId = UUID.valueOf(parms.inputID);
    ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);

    GenerateChangeLogOperation clOp = new GenerateChangeLogOperation();
    ChangeLogCustomizer customizer = new ChangeLogCustomizer();

    customizer
        .setIncludeComponents(parms.includeComponents).setIncludePaths(parms.includePaths)
        .setIncludeChangeSets(parms.includeChangeSets).setIncludeWorkItems(parms.includeWorkItems)
        .setIncludeBaselines(parms.includeBaselines).setIncludeDirection(parms.includeDirection)
        .setPruneEmptyDirections(parms.pruneEmptyDirections).setPruneUnchangedComponents(parms.pruneUnchangedComponents)
        .setWorkItemRerootDepth(parms.workitemRerootDepth)
        .setFlowsToInclude(getFlowType(parms.flowDirection));

    clOp.setChangeLogRequest(state.getRepository(), state.getSyncReport(), SnapshotPathResolver.create(state.getSnapshotId()), customizer);
    ChangeLogEntryDTO dto = clOp.run(progress);
    return dto;
  }

  /**
   * Only the exact lowercase strings "incoming" and "outgoing" choose one direction; anything
   * else, null included, selects both flows.
   */
  private FlowType getFlowType(String flowDirection) {
    if ("incoming".equals(flowDirection))
      return FlowType.Incoming;
    if ("outgoing".equals(flowDirection))
      return FlowType.Outgoing;
    return FlowType.Both;
  }

  @Override
  public String postOpenCE(final ParmsOpenCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    parms.validate("postOpenCE"); //$NON-NLS-1$
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
    List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
    String comparisonName = SyncViewDTOUtil.computeChangeSetInputDescription(itemIds, repo, progress.newChild(30));
    SnapshotSyncReport comparison = SnapshotSyncReport.generateSyncReport(repo, Collections.<ItemId<IChangeSet>> emptyList(), itemIds, progress.newChild(40));
    ChangeExplorerState state = ChangeExplorerRestState.createState(repo, comparisonName, comparison, null);
    return state.getId().getUuidValue();
  }

  
  @Override
  public void postDeallocateCE(final ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("postDeallocateCE"); //$NON-NLS-1$
    UUID uuid = UUID.valueOf(parms.inputID);
    ChangeExplorerRestState.deallocateState(uuid);    
  }

  @Override
  public WorkspaceDetailsDTO getWorkspaceDetails(ParmsGetWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
    return WorkspaceUtil.getWorkspaceDetails(parms, progress);
  }
  
  @Override
  public PutWorkspaceResultDTO postPutWorkspace(ParmsPutWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
    return WorkspaceUtil.putWorkspace(parms, progress);
  }

  @Override
  public void postDeleteWorkspace(ParmsWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, 100);
    parms.validate("", "postDeleteWorkspace"); //$NON-NLS-1$ //$NON-NLS-2$
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
    IWorkspaceHandle workspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.workspaceItemId), null);
    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
    wm.deleteWorkspace(workspaceHandle, monitor.newChild(100));
  }

  @Override
  public void postPutComponent(ParmsPutComponent parms, IProgressMonitor progress) throws TeamRepositoryException {
    WorkspaceUtil.putComponent(parms, progress);
  }

  @Override
  public void getRecomputeLocalChanges(ParmsRecomputeLocalChanges parm, IProgressMonitor progress) throws TeamRepositoryException {
    RefreshUtil.recomputeLocalChanges(parm, progress);
 }
  
  @Override
  public IgnoreRulesDTO getIgnorePatterns(ParmsIgnoreLocationList parms, IProgressMonitor progress) throws TeamRepositoryException {
    parms.validate("getIgnorePatterns"); //$NON-NLS-1$
    IgnoreRulesDTO toReturn = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoreRulesDTO();
    populateIgnoreRulesDTO(toReturn, parms.sandboxRoot, parms.paths, parms.recurseIntoSubdirectories, progress);
    return toReturn;
  }

  /**
   * Adds to toReturn, in visiting order, the rules of the ignore file of each path and, when
   * recursing, of every non-ignored child folder. The monitor has one unit per path plus one for
   * loading the default ignore provider; rules are appended as found, so duplicates across folders
   * are kept.
   */
  private void populateIgnoreRulesDTO(IgnoreRulesDTO toReturn, String sandboxRoot, String[] paths, boolean recurse, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, Messages.FilesystemRestClient_GET_IGNORE_RULES_TASKNAME, paths.length + 1);
    DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault(monitor.newChild(1));
    // The sandbox is looked up from the root path on every call, including recursive calls, which
    // reuse the same root.
    ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(sandboxRoot), false);
    for (String path : paths) {
      SubMonitor pathMonitor = monitor.newChild(1);
      pathMonitor.beginTask(NLS.bind(Messages.FilesystemRestClient_GET_IGNORE_RULES_RUNNING_ON_DIRECTORY, path), recurse ? 2 : 1);
      // Each path is resolved as a folder, since only folders hold ignore files.
      IShareable shareable = sandbox.findShareable(new Path(path), true);
      JazzIgnoreFile ignoreFile;
      try {
        ignoreFile = dip.getIgnoreFileForFolder(shareable, shareable.getLocalPath(), false, pathMonitor.newChild(1));
      } catch (FileSystemClientException e) {
        // The message names the path whose ignore file could not be read, which is kept in the
        // REST error for the client.
        throw translate("Cannot find ignore file for " + path, e); //$NON-NLS-1$
      }
      // A folder without an ignore file adds no rules and, with this branch, is not descended into
      // either.
      if (ignoreFile != null) {
        for (IgnoreRule rule : ignoreFile.getRules()) {
          toReturn.getRules().add(IgnoresUtil.translateRule(rule));
        }
        if (recurse) {
          // The cast to the concrete Shareable is needed to reach the file storage that lists the
          // folder's children.
          IFileStorage storage = ((Shareable)shareable).getFileStorage();
          if (shareable.isFolder()) {
            Collection<IFileStorage> children;
            try {
              children = storage.getChildren();
            } catch (CoreException e) {
              throw translate("Recurse failed. Cannot find listing of " + shareable.getFullPath().toPortableString(), e); //$NON-NLS-1$
            }
            ArrayList<String> childPaths = new ArrayList<String>(children.size());
            // Once recursion starts, the path's work is reset to 100: 95 are spread over the child
            // checks and 5 go to the recursive call for all children together.
            pathMonitor.setWorkRemaining(100);
            SubMonitor iterMonitor = pathMonitor.newChild(95).setWorkRemaining(children.size());
            for (IFileStorage child : children) {
              if (shareable.isFolder()) {
                IShareable childAsShareable = child.getShareable();
                // Children the shareable reports as ignored are skipped, so ignored subtrees are
                // never visited for more rules.
                if(childAsShareable.shouldBeIgnored(iterMonitor.newChild(1))) {
                  continue;
                }
                childPaths.add(childAsShareable.getLocalPath().toOSString());
              }
            }
            // Recurses with recursion still on; for a folder a with children b and c, rules are
            // gathered for a, then for b and c and their own subfolders.
            populateIgnoreRulesDTO(toReturn, sandboxRoot, childPaths.toArray(new String[childPaths.size()]), true, pathMonitor.newChild(5));
          }
        }
        pathMonitor.done();
      }
    }
    monitor.done();
  }

  @Override
  public void postAddIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 2);
    IgnoresUtil.ValidatedIgnoreRuleList val;
    try {
      val = IgnoresUtil.validateIgnoreRuleList(parms, "postAddIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$
    } catch (FileSystemClientException e1) {
      throw new TeamRepositoryException("Could not validate ignore rule list: " + CommonUtil.getErrorMessage(e1), e1); //$NON-NLS-1$
    }
    IgnoreOperation op = new IgnoreOperation();
    try {
      op.setIgnoreRules(val.wc, val.compHandle, val.rules, monitor.newChild(1));
    } catch (FileSystemClientException e2) {
      throw new TeamRepositoryException("Could not set ignore rules: " + CommonUtil.getErrorMessage(e2), e2); //$NON-NLS-1$
    }
    try {
      op.execute(monitor);
    } catch (FileSystemClientException e3) {
      throw new TeamRepositoryException("Failure running ignore operation: " + CommonUtil.getErrorMessage(e3), e3); //$NON-NLS-1$
    }
  } 
  
  @Override
  public void postRemoveIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {
    SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 2);
    IgnoresUtil.ValidatedIgnoreRuleList val;
    try {
      val = IgnoresUtil.validateIgnoreRuleList(parms, "postRemoveIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$
    } catch (FileSystemClientException e) {
      throw new TeamRepositoryException("Could not validate ignore rule list: " + CommonUtil.getErrorMessage(e), e); //$NON-NLS-1$
    }
    try {
      DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault(monitor.newChild(1));
      dip.removeIgnoreRules(val.rules, monitor.newChild(parms.rules.length));
    } catch (FileSystemClientException e) {
      throw new TeamRepositoryException("Failed to remove all ignore rules " + CommonUtil.getErrorMessage(e), e); //$NON-NLS-1$
    }
  }

  @Override
  public void postMoveResources(ParmsMoveResources parms, IProgressMonitor progress) throws TeamRepositoryException {
    if (parms.moves == null || parms.moves.length == 0) {
      return;
    }
    parms.validate("postMoveResource"); //$NON-NLS-1$
    IShareable[] sources = new IShareable[parms.moves.length];
    IShareable[] dests = new IShareable[parms.moves.length];
    for (int i = 0; i < parms.moves.length; i++) {
      sources[i] = ResourceUtil.findShareableFor(parms.moves[i].sandboxPath, parms.moves[i].source);
      IPath dest = new Path(parms.moves[i].dest);
      dests[i] = SharingManager.getInstance().findShareable(sources[i].getSandbox(), dest, sources[i].isFolder());
    }

    LocalChangeManager lcm = LocalChangeManager.getInstance();

    // Each move costs 20 units: 2 to read the shares, 13 for the move, 2 for refreshing changes,
    // and 1 each for syncing, reading the addition and combining. Two moves therefore need 41
    // units including the one spent on acquiring the rule.
    SubMonitor monitor = SubMonitor.convert(progress, (20 * parms.moves.length) + 1);

    // The rule covers deletion of every source and creation of every destination, so no other job
    // touches those resources during the moves; endRule in the finally block releases it on every
    // exit path.
    ISchedulingRule rule = createMoveRuleFor(sources, dests);
    try {
      Job.getJobManager().beginRule(rule, monitor.newChild(1));
      // All destinations are checked before anything moves, so a clash at any index aborts the
      // whole request with no files moved; the message gives the index, for example "Destination
      // exists at index 1: ...".
      for (int i = 0; i < sources.length; i++) {
        if (dests[i].exists())
          throw new TeamRepositoryException("Destination exists at index " + i + ": " + parms.moves[i].dest);
        IShareable parent = ((Shareable)dests[i]).getParent();
        if (parent == null || !parent.exists()) {
          throw new TeamRepositoryException("Destination parent does not exist at index " + i + ": " + parms.moves[i].dest);
        }
      }
      for (int i = 0; i < sources.length; i++) {
        IShare sourceShare = sources[i].getShare(monitor.newChild(1));
        IShare destShare = dests[i].getShare(monitor.newChild(1));
        IFileStorage sourceFileStorage = ((Shareable)sources[i]).getFileStorage();
        sourceFileStorage.move(dests[i].getSandbox(), dests[i].getLocalPath(), monitor.newChild(13));
        // The local changes of each side are refreshed only when that side belongs to a share; an
        // unshared side has no change state to update.
        if (sourceShare != null) {
          lcm.refreshChanges(sourceShare, sources[i], monitor.newChild(1));
        }
        if (destShare != null) {
          lcm.refreshChanges(destShare, dests[i], monitor.newChild(1));
        }
        // When both sides are shared, pending changes are synced and the addition at the
        // destination is paired with the deletion left at the source path; types 2 and 4 are the
        // same addition and deletion codes that postCombineDeleteAdd checks.
        if (sourceShare != null && destShare != null) {
          lcm.syncPendingChanges(sourceShare.getSharingDescriptor().getConnectionHandle(), sourceShare.getSharingDescriptor().getComponent(), sourceShare.getSandbox(), monitor.newChild(1));
          ILocalChange add = dests[i].getChange(monitor.newChild(1));
          ILocalChange del = null;
          IPath delPath = sources[i].getLocalPath();
          boolean isCaseSensitive = dests[i].getSandbox().isCaseSensitive();
          // find the deletion left behind at the source path
          for (ILocalChange change : LocalChangeManager.getInstance().getPendingChanges(new IShare[] {
              destShare
          })) {
            // The deletion is matched by its original path against the source location, using the
            // destination sandbox's case sensitivity for both sides; the first match wins.
            if (change.isType(4) && PathUtils.sameRelativePath(delPath, isCaseSensitive, change.getOriginalPath(), isCaseSensitive)) {
              del = change;
              break;
            }
          }
          // Combining only happens when both an addition and a deletion were found; otherwise the
          // move stays as separate changes without any error.
          if (add != null && add.isType(2) && del != null && del.isType(4)) {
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

  @Override
  public ChangeSetSyncDTO[] getChangeSets(final ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    parms.validate("getChangeSets"); //$NON-NLS-1$
    List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
    List<ChangeSetSyncDTO> result = SyncViewDTOUtil.createChangeSetDTOsFromChangeSets(repo, itemIds, parms.settings, progress.newChild(100));
    return result.toArray(new ChangeSetSyncDTO[result.size()]);
  }

  @Override
  public String getInputNameCE(ParmsInputNameCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("getInputCE"); //$NON-NLS-1$
    UUID inputId = UUID.valueOf(parms.inputID);
    ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
    return state.getInputName();
  }

  @Override
  public CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("getComponentsCE"); //$NON-NLS-1$
    UUID inputId = UUID.valueOf(parms.inputId);
    ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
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

  @Override
  public CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    if (parms == null) {
      throw new IllegalArgumentException("missing 'parms' argument");
    }
    parms.validate("getChangedComponentCE"); //$NON-NLS-1$
    CEComponentSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCEComponentSyncDTO();
    boolean incoming = parms.incoming;

    ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
    SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(incoming));
    ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.valueOf(parms.componentItemId));
    ComponentSyncReportFragment componentReport = syncReport.getComponentModifications().get(componentId);
    if (componentReport != null) {
      result.getChangeSets().addAll(ScmRestServiceUtil.getItemIdsAsStrings(componentReport.getChangeSets().getChangeSets()));
      result.getBaselines().addAll(ScmRestServiceUtil.getItemIdsAsStrings(componentReport.getBaselines()));
    }

    return result;
  }

  @Override
  public CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    if (parms == null) {
      throw new IllegalArgumentException("missing 'parms' argument");
    }
    parms.validate("getBaselineChangesCE"); //$NON-NLS-1$
    CEBaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCEBaselineSyncDTO();
    boolean incoming = parms.incoming;

    ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
    if (state == null) {
      throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId);
    }
    SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(incoming));
    ItemId<IBaseline> baselineId = new ItemId<IBaseline>(IBaseline.ITEM_TYPE, UUID.valueOf(parms.baselineItemId));
    ITeamRepository repo = state.getRepository();
    IBaseline fetchedBaseline = RepoFetcher.<IBaseline>fetchCurrent(repo, baselineId, progress.newChild(50));
    ItemId<IComponent> component = ItemUtil.getComponent(fetchedBaseline);
    ComponentSyncReportFragment mods = syncReport.getComponentModifications().get(component);
    if (mods != null) {
      // The baseline before the requested one is the next entry in the component's baseline list,
      // or the common ancestor when the requested baseline is the last entry; for a list [B3, B2,
      // B1], B2 pairs with B1 and B1 pairs with the common ancestor.
      int index = mods.getBaselines().indexOf(baselineId);
      ItemId<IBaseline> previousBaseline = mods.commonAncestor();
      if (index < mods.getBaselines().size() - 1) {
        previousBaseline = mods.getBaselines().get(index + 1);
      }
      Set<ItemId<IChangeSet>> allChangeSets = new HashSet<ItemId<IChangeSet>>();
      // The component's net change sets form the candidate set that fetchDifferentChangeSets
      // narrows down to those between the two baselines.
      allChangeSets.addAll(mods.computeNetChange(repo, progress.newChild(10)).getChangeSets());
      List<ItemId<IChangeSet>> differentChangeSets = SyncViewDTOUtil.fetchDifferentChangeSets(repo, baselineId, previousBaseline, allChangeSets, progress.newChild(40));
      result.getChangeSets().addAll(ScmRestServiceUtil.getItemIdsAsStrings(differentChangeSets));
    }
    return result;
  }
  
  @Override
  public ChangeSetSyncDTO getStructuralChangesCE(ParmsGetStructuralChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    if (parms == null) {
      throw new IllegalArgumentException("missing 'parms' argument");
    }
    parms.validate("getStructuralChangesCE"); //$NON-NLS-1$

    ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
    if (state == null) {
      throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId);
    }
    ITeamRepository repo = state.getRepository();
    SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(parms.incoming));
    ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.valueOf(parms.componentItemId));
    ComponentSyncReportFragment componentSyncReport = syncReport.getComponentModifications().get(componentId);
    ConfigurationChange change;
    ChangeDescription description;
    if (componentSyncReport == null) {
      change = new ConfigurationChange();
      description = new ChangeDescription();
    } else {
      List<IChangeSet> orderedChangeSets = SyncViewDTOUtil.getChangeSets(repo, componentSyncReport, false, progress.newChild(20));
      change = ClientConfigurationChangeFactory.createChange(repo, orderedChangeSets, progress.newChild(20));
      description = ConfigurationChangeFactory.getDescription(repo, orderedChangeSets, progress.newChild(20));
    }
    // Both branches end with the same 40 units left for DTO creation, whether or not the 60 units
    // for building the change were used.
    progress.setWorkRemaining(40);
    List<ChangeSetSyncDTO> dtos = SyncViewDTOUtil.createChangeSetDTOs(repo, Collections.singletonList(Pair.create(change, description)), parms.settings, progress.newChild(40));
    // Exactly one change/description pair is passed in, so the first DTO is the one to return; an
    // empty result is treated as a broken invariant.
    if (dtos.size() < 1) {
      throw new IllegalStateException("SyncViewDTOUtil.createChangeSetDTOs didn't return anything in its result");
    }
    return dtos.iterator().next();
  }

  @Override
  public MergePatchDTO postMergePatch(final ParmsMergePatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
    final Set<UUID> uuids = new HashSet<UUID>();
    parms.validate("postMergePatch"); //$NON-NLS-1$

    for (String next : parms.pendingPatchIds) {
      uuids.add(UUID.valueOf(next));
    }

    final PatchModel model = PatchModel.getDefault();
    final Realm realm = model.getRealm();

    final List<PendingContentChange> toDiscard = new ArrayList<PendingContentChange>();
    final List<LocalFileOp> toAccept = new ArrayList<LocalFileOp>();
    RealmUtil.syncExec(realm, new Runnable() {
      @Override
      public void run() {
        // Every file operation of a selected patch is queued for acceptance; a selected patch with
        // no operations at all is queued for removal from the model instead.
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
      accepted = AcceptHunksOperation.acceptHunks(toAccept, monitor);
    } catch (FileSystemClientException e) {
      throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
    }
    RealmUtil.syncExec(realm, new Runnable() {
      @Override
      public void run() {
        model.removeAll(toDiscard);
      }
    });

    MergePatchDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createMergePatchDTO();
    // With 5 queued operations of which 3 apply, both flags are true; with none queued, both are
    // false.
    result.setSomeHunksFailed(accepted < toAccept.size());
    result.setSomeHunksMatched(accepted > 0);
    return result;
  }

  @Override
  public PendingPatchesDTO getPendingPatches(final ParmsPendingPatches parms, IProgressMonitor monitor) throws TeamRepositoryException {
    if (parms == null) {
      throw new IllegalArgumentException("missing 'parms'");
    }
    parms.validate("getPendingPatches"); //$NON-NLS-1$

    // The realm runnable cannot throw checked exceptions, so it records the failure in this
    // one-element array and the caller rethrows it, wrapped, after syncExec returns.
    final TeamRepositoryException[] exception = new TeamRepositoryException[1];
    final ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
    final PendingPatchesDTO[] result = new PendingPatchesDTO[1];
    final PatchModel model = PatchModel.getDefault();
    final Realm realm = model.getRealm();
    RealmUtil.syncExec(realm, new Runnable() {
      @Override
      public void run() {
        PendingPatchesDTO nextDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createPendingPatchesDTO();
        result[0] = nextDTO;

        Collection<PendingContentChange> contentChanges = model.getPatches();
        Map<UUID, ParsedPatch> patchMap = new HashMap<UUID, ParsedPatch>();
        // Each pending change is flattened into one parsed patch keyed by its ID; these are the
        // IDs that postMergePatch accepts.
        for (PendingContentChange next : contentChanges) {
          ParsedPatch pp = LocalFileOp.computePatch(getAllOps(next));
          patchMap.put(next.getId(), pp);
        }
        List patches = nextDTO.getPatches();

        try {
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
    if (exception[0] != null) {
      throw new TeamRepositoryException(exception[0]);
    }
    return result[0];
  }

  /**
   * Flattens a pending change into its file operations, directory by directory and file by file,
   * in the order the model returns them.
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
   * Boolean form used by the change-explorer getters: true picks incoming, false outgoing; unlike
   * the string form it never selects both.
   */
  private FlowType getFlowType(boolean incoming) {
    return incoming ? FlowType.Incoming : FlowType.Outgoing;
  }

  /**
   * Builds the scheduling rule postMoveResources holds for the whole batch: a delete rule over
   * every source combined with a create rule over every destination; the arrays must be the same
   * length and pair up by index.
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
   * Wraps a CoreException from the ignore-rule walk so it surfaces as a TeamRepositoryException
   * with the given message.
   */
  private static TeamRepositoryException translate(String message, CoreException e) {
    return new TeamRepositoryException(message, e);
  }

  @Override
  public CreateBaselineResultDTO postCreateBaselines(ParmsCreateBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
    return BaselineUtil.createBaselines(parms, progress);
  }

  @Override
  public void postUpdateBaseline(ParmsUpdateBaseline parms, IProgressMonitor progress) throws TeamRepositoryException {
    BaselineUtil.updateBaseline(parms, progress);
  }

  @Override
  public CreateBaselineSetResultDTO postCreateBaselineSet(ParmsCreateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    return BaselineUtil.createBaselineSet(parms, progress);
  }

  @Override
  public DeleteFoldersInWorkspaceResultDTO postDeleteFoldersInWorkspace(ParmsDeleteFoldersInWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
    return FolderManipulationUtil.deleteFoldersInWorkspace(parms, progress);
  }

  @Override
  public void postRemoveBaselineSet(ParmsRemoveBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    BaselineUtil.removeBaselineSet(parms, progress);
  }

  @Override
  public void postUpdateBaselineSet(ParmsUpdateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
    BaselineUtil.updateBaselineSet(parms, progress);
  }

  @Override
  public MoveFoldersInWorkspaceResultDTO postMoveFoldersInWorkspace(ParmsMoveFoldersInWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
    return FolderManipulationUtil.moveFoldersInWorkspace(parms, progress);
  }

  @Override
  public void postCorruptionListener(ParmsCorruptionListener parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("postCorruptionListener"); //$NON-NLS-1$
    final String key = parms.listenerKey;
    if (parms.addListener) {
      ICorruptCopyFileAreaListener listener = new ICorruptCopyFileAreaListener() {
        @Override
        public void corrupt(ICorruptCopyFileAreaEvent event) {
          notifier.queueNotification(key, RestCorruptCopyFileAreaEvent.TYPE, new RestCorruptCopyFileAreaEvent(event.getRoot().toPortableString(), event.isCorrupt(), 
              CopyFileAreaManager.instance.requiresMigration(event.getRoot())));
        }
      };
      ((SharingManager)FileSystemCore.getSharingManager()).addListener(listener);
      corruptionListeners.put(key, listener);
    } else {
      ICorruptCopyFileAreaListener listener = corruptionListeners.remove(key);
      if (listener == null) {
        throw new IllegalStateException("No corruption listener with key " + key);
      }
      ((SharingManager)FileSystemCore.getSharingManager()).removeListener(listener);
    }
  }

  @Override
  public RebuildCopyFileAreaDTO postRebuildCopyFileArea(ParmsRebuildSandbox parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("postRebuildCopyFileArea"); //$NON-NLS-1$
    final RebuildCopyFileAreaDTO dto = FilesystemRestClientDTOcorruptionFactory.eINSTANCE.createRebuildCopyFileAreaDTO();
    dto.setNoDescriptorsFound(false);
    dto.setIgnoredErrors(false);
    RebuildCFAOperation.RebuildOperationParticipant rop = new RebuildCFAOperation.RebuildOperationParticipant() {
      @Override
      public void noDescriptorsFound() {
        dto.setNoDescriptorsFound(true);
      }

      @Override
      public void ignoredErrors(IStatus status) throws FileSystemClientException {
        dto.setIgnoredErrors(true);
      }
    };
    try {
      RebuildCFAOperation.rebuildCFA(new Path(parms.sandboxPath), null, rop, monitor);
    } catch (FileSystemClientException e) {
      throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
    }
    return dto;
  }
  
  @Override
  public CheckinPolicyDTO getCheckinPolicy() {
    CheckinPolicyDTO dto = FilesystemRestClientDTOresourceFactory.eINSTANCE.createCheckinPolicyDTO();
    IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui"); //$NON-NLS-1$
    dto.setAutoCheckin(prefs.getBoolean("auto commit", false));
    dto.setAutoCheckinDefault(false);
    return dto;
  }

  @Override
  public void postCheckinPolicy(ParmsCheckinPolicy parms) {
    parms.validate("postCheckInPolicy");
    ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(parms.autoCheckin);
    IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui");
    prefs.putBoolean("auto commit", parms.autoCheckin);
  }

  @Override
  public SyncViewFiltersDTO getSyncViewFilters() {
    SyncViewFiltersDTO dto = FilesystemRestClientDTOsyncFactory.eINSTANCE.createSyncViewFiltersDTO();
    Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences(); 
    dto.setAllFlowTargets(preferences.getBoolean("show_all_flow_targets"));
    dto.setAllFlowTargetsDefault(false);
    dto.setHideEmptyBaselines(preferences.getBoolean("hide_empty_baselines"));
    dto.setHideEmptyBaselinesDefault(false);
    dto.setMaxNumberChangesShownInChangeSet(preferences.getInt("max_changes_per_change_set"));
    dto.setMaxNumberChangesShownInChangeSetDefault(1000);
    return dto;
  }

  @Override
  public void postSyncViewFilters(ParmsSyncViewFilters parms) {
    parms.validate("postSyncViewFilters");
    Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences(); 
    preferences.setValue("show_all_flow_targets", parms.allFlowTargets);
    preferences.setValue("hide_empty_baselines", parms.hideEmptyBaselines);
    preferences.setValue("max_changes_per_change_set", parms.maxNumberChangesShownInChangeSet);
  }
  
  @Override
  public ChangeSummaryDTO getChangeSummary(ParmsChangeSummary parms, IProgressMonitor monitor) throws TeamRepositoryException {
    return ResourceUtil.getChangeSummary(parms, monitor);
  }

  @Override
  public AcceptAsPatchDTO postAcceptAsPatch(ParmsAcceptAsPatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
    SubMonitor progress = SubMonitor.convert(monitor, 100);
    parms.validate("postAcceptAsPatch"); //$NON-NLS-1$
    ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
    boolean reverse = parms.reverse == null ? false : parms.reverse;
    boolean merge = parms.merge == null ? false : parms.merge;
    SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.context);
    IPathResolver pathResolver = context == null ? null : SnapshotPathResolver.create(context);
    List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
    Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, itemIds, progress.newChild(20));
    Map<ItemId<IChangeSet>, ConfigurationChange> changes = ClientConfigurationChangeFactory.createChanges(repo, changeSets.values(), progress.newChild(20));
    Map<ItemId<IChangeSet>, ChangeDescription> descriptions = ConfigurationChangeFactory.getDescriptions(repo, changeSets.values(), progress.newChild(20));

    List<ParsedPatch> toConvert = new ArrayList<ParsedPatch>();
    try {
      // Without merge, one patch is made per change set in request order, each reversed first when
      // asked; with merge, all changes are combined into one net patch whose description keeps the
      // request order.
      if (!merge) {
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
        // Reversal is applied after merging, so the net change is reversed as a whole rather than
        // change set by change set.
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
    // The model creates one pending change per parsed patch; their UUID strings are what the
    // client gets back.
    List<PendingContentChange> contentChanges = model.syncAddPatch(toConvert, progress.newChild(10));
    List<String> ids = new ArrayList<String>();
    for (PendingContentChange next : contentChanges) {
      ids.add(next.getId().getUuidValue());
    }
    AcceptAsPatchDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createAcceptAsPatchDTO();
    result.getPendingPatchIds().addAll(ids);
    return result;
  }

  @Override
  public ContentTransferDTO getContentTransfer() {
    ContentTransferDTO dto = FilesystemRestClientDTOresourceFactory.eINSTANCE.createContentTransferDTO();
    int maxThreadsDefault = SCMPlatform.getMaxContentThreads();
    IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui");
    dto.setMaxThreads(prefs.getInt("content_threads", maxThreadsDefault));
    dto.setMaxThreadsDefault(maxThreadsDefault);
    dto.setMaxThreadsLimit(50);
    return dto;
  }

  @Override
  public void postContentTransfer(ParmsContentTransfer parms) {
    parms.validate("postContentTransfer");
    SCMPlatform.setMaxContentThreads(parms.maxThreads);
    IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui");
    prefs.putInt("content_threads", parms.maxThreads);
  }

  @Override
  public void postRelocateChanges(ParmsRelocateChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
    UndoChangesUtil.relocateChanges(parms, progress);
  }

  @Override
  public GetBaselinesDTO getBaselines(ParmsGetBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
    return BaselineUtil.getBaselines(parms, progress);
  }

  @Override
  public GetBaselineSetsDTO getBaselineSets(ParmsWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
    return BaselineUtil.getBaselineSets(parms, progress);
  }

  @Override
  public IgnoredResourcesDTO getIgnoredResources(ParmsGetIgnoredResourcesPaths parms, IProgressMonitor progress) throws TeamRepositoryException {
    return IgnoresUtil.getIgnoredResources(parms, progress);
  }

  @Override
  public void postCombineDeleteAdd(ParmsCombineDeleteAdd parms, IProgressMonitor progress) throws TeamRepositoryException {
    if (parms == null)
      throw new IllegalArgumentException("Must specify parameters");
    parms.validate("postCombineDeleteAdd");
    SubMonitor mon = SubMonitor.convert(progress, Messages.FilesystemRestClient_COMBINE_STATUS, 100);

    try {
      ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(parms.sandboxPath), true);

      if (sandbox == null)
        throw new IllegalArgumentException("Sandbox is not registered");
      File additionFile = new Path(parms.sandboxPath).append(parms.addition).toFile();
      if (!additionFile.exists())
        throw new IllegalArgumentException("Addition file does not exist");

      IShareable addShareable = sandbox.findShareable(new Path(parms.addition), additionFile.isFile() ? false : true);
      Share addShare = (Share)addShareable.getShare(mon.newChild(5));
      if (addShare == null)
        throw new IllegalStateException("Add target is not shared.");
      // Both shares sync their changes before any change is read, so the addition and deletion
      // looked up below reflect the disk.
      addShare.syncChanges(mon.newChild(10));

      IPath delPath = new Path(parms.deletion);
      IShareable delShareable = SharingManager.getInstance().findShareable(addShare.getSandbox(), delPath, additionFile.isFile() ? false : true);
      Share delShare = (Share)delShareable.getShare(mon.newChild(5));
      if (delShare == null)
        throw new IllegalStateException("del target is not shared.");
      delShare.syncChanges(mon.newChild(10));

      ILocalChange add = addShareable.getChange(mon.newChild(5));
      ILocalChange del = null;

      boolean isCaseSensitive = delShareable.getSandbox().isCaseSensitive();
      // The deletion is found among the deletion side's pending changes by its original path,
      // using that sandbox's case sensitivity.
      for (ILocalChange change : LocalChangeManager.getInstance().getPendingChanges(new IShare[] {
          delShare
      })) {
        if (change.isType(4) && PathUtils.sameRelativePath(delPath, isCaseSensitive, change.getOriginalPath(), isCaseSensitive)) {
          del = change;
          break;
        }
      }

      // Each precondition fails with its own message before anything is combined, so a rejected
      // request leaves the changes untouched.
      if (del == null)
        throw new IllegalArgumentException("Could not find deletion at " + delShareable.getFullPath());
      if (!add.isType(2))
        throw new IllegalArgumentException("Not an addition: " + addShareable + " is a " + add);
      if (!del.isType(4))
        throw new IllegalArgumentException("Not a deletion: " + delShareable + " is a " + del);
      SharingManager.getInstance().getLocalChangeManager().combineDeleteAdd(del, add, mon.newChild(20));
    } catch (FileSystemClientException e1) {
      throw new TeamRepositoryException("Exception during combine", e1);
    }
  }

  @Override
  public SandboxDTO[] getRegisteredSandboxes(ParmsRegisteredSandboxes parms, IProgressMonitor monitor) throws FileSystemClientException {
    boolean computeFully = false;
    if (!(parms == null || !parms.computeFully)) {
      computeFully = true;
    }

    Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
    int size = sandboxes.size();
    SubMonitor progress = SubMonitor.convert(monitor, size);
    SandboxDTO[] toReturn = new SandboxDTO[sandboxes.size()];
    int i = 0;
    for (ISandbox sandbox : sandboxes) {
      // The task name counts from 1, so the third of five sandboxes reads as item 3 of 5 together
      // with its root path.
      progress.setTaskName(NLS.bind(Messages.FilesystemRestClient_CONVERTING_SANDBOX_STATUS, new Object[] {
          i + 1, size, sandbox.getRoot().toOSString()
      }));
      toReturn[i++] = CoreUtil.translateSandbox(sandbox, computeFully, progress.newChild(1));
    }
    return toReturn;
  }

  @Override
  public void postDeregisterSandbox(ParmsSandboxes parms, IProgressMonitor progress) throws TeamRepositoryException {
    if (parms == null) {
      return;
    }
    parms.validate("postDeregisterSandbox"); //$NON-NLS-1$
    SubMonitor monitor = SubMonitor.convert(progress, parms.sandboxPaths.length * 2);
    boolean problems = false;
    int taskNumber = 1;
    for (String parmsSandbox : parms.sandboxPaths) {
      monitor.setTaskName(NLS.bind(Messages.FilesystemRestClient_DEREGISTERING_SANDBOX, new Object[] {
          taskNumber++, parms.sandboxPaths.length, parmsSandbox
      }));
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

  @Override
  public void postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor progress) throws TeamRepositoryException {
    if (parms == null) {
      return;
    }
    parms.validate("postRegisterSandboxes"); //$NON-NLS-1$
    SubMonitor monitor = SubMonitor.convert(progress, parms.sandboxPaths.length * 2);

    Comparator<String> comp = new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return o1.compareTo(o2);
      }
    };
    SortedSet<String> sortedParms = new TreeSet<String>(comp);
    Collections.addAll(sortedParms, parms.sandboxPaths);

    boolean completed = false;
    try {
      int taskNumber = 1;
      for (String path : sortedParms) {
        monitor.setTaskName(NLS.bind(Messages.FilesystemRestClient_REGISTER_STATUS, taskNumber++, parms.sandboxPaths.length));
        ISandbox sandbox = new Sandbox(new Path(path));
        try {
          SharingManager.getInstance().register(sandbox, false, monitor.newChild(1));
        } catch (FileSystemClientException e) {
          throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_COULD_NOT_LOCK_DIRECTORY, path));
        }
      }
      completed = true;
    } finally {
      // on failure, deregister every requested sandbox again
      if (!completed) {
        for (String path : sortedParms) {
          try {
            ISandbox sandbox = new Sandbox(new Path(path));
            SharingManager.getInstance().deregister(sandbox, monitor.newChild(1));
          } catch (FileSystemClientException e) {
            LoggingHelper.log(e.getStatus());
          }
        }
      }
    }
  }

  @Override
  public MagicDTO[] getMagic(IProgressMonitor monitor) throws TeamRepositoryException {
    return MagicUtil.getMagic(monitor);
  }

  @Override
  public void postMagic(ParmsMagicList parms, IProgressMonitor monitor) throws TeamRepositoryException {
    MagicUtil.postMagic(parms, monitor);
  }
  
  @Override
  public String getDefaultFileEncoding() {
    return System.getProperty("file.encoding");
  }

  @Override
  public FindShareablesDTO getFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
    parms.validate("getFindShareables");
    final SubMonitor progress = SubMonitor.convert(monitor, parms.entries.length);
    
    FindShareablesDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFindShareablesDTO();
    for (ParmsFindShareablesList.ParmsFindShareable pfs : parms.entries) {
      FindShareableDTO fsDTO = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFindShareableDTO();
      result.getResults().add(fsDTO);
      IWorkspaceHandle workspace = pfs.workspace.getWorkspaceHandle();
      // The repository is taken from the workspace handle's origin, and the component handle is
      // built against it.
      ITeamRepository repo = (ITeamRepository)workspace.getOrigin();
      IComponentHandle component = CommonUtil.createComponentHandle(repo, pfs.componentItemId);
      // The isFile flag chooses file or folder item type for the handle made from the
      // versionable's item ID.
      IItemType itemType = pfs.isFile ? IFileItem.ITEM_TYPE : IFolder.ITEM_TYPE;
      IVersionableHandle item = (IVersionableHandle)CommonUtil.createHandles(itemType, pfs.workspace.repositoryUrl, new String[] {pfs.versionableItemId}).get(0);
      try {
        Collection<IShareable> shareables = ComponentSyncUtil.findShareables(workspace, component, item, progress.newChild(1));
        for (IShareable shareable : shareables) {
          fsDTO.getShareables().add(CoreUtil.translateShareable(shareable));
        }
      } catch (FileSystemClientException e) {
        LoggingHelper.log(e.getStatus());
      }
    }
    
    return result;
  }

}
