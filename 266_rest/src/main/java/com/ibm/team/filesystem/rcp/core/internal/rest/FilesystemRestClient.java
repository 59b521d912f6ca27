/*
 * Exposes the local filesystem client as a set of REST-style operations. Each public method takes
 * a parameters object, usually validates it, and then either hands off to a static utility or
 * works directly with team repositories, workspace connections, the shared ComponentSyncModel, the
 * default PatchModel and Eclipse resources, returning a DTO built from the generated factories.
 * Shared state is limited to the notification channel installed by setController and a keyed map
 * of corruption listeners. The Change Explorer calls follow a fixed order: postCompareCE or
 * postOpenCE stores a comparison and returns its UUID, the get...CE methods look the comparison up
 * by that UUID, and postDeallocateCE releases it. The pending-patch methods read and change the
 * PatchModel only inside its Realm.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.daemon.IJSONReceiver;
import com.ibm.team.filesystem.client.daemon.IServerController;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.ignore.JazzIgnoreFile;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.operations.RebuildCFAOperation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAcceptAsPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAutoMerge;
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
import com.ibm.team.filesystem.client.rest.parameters.ParmsEclipseWorkspacePaths;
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
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMergePatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveFoldersInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOSPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOpenCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingPatches;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutComponent;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRefreshEclipseWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRelocateChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveSuspendedChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveAsMerged;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveWithProposed;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourcePropertyUpdates;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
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
import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CheckinPolicyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ContentTransferDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EclipseWorkspacePathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.OSPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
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
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.operations.AcceptHunksOperation;
import com.ibm.team.filesystem.rcp.core.internal.operations.LoadFileRequest;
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
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ScmRestServiceUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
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
 * Implements both the REST client interface and IJSONReceiver. The receiver role is what supplies
 * the JSONHandler in setController, and the notification channel is taken from that handler.
 */
public class FilesystemRestClient implements IFilesystemRestClient, IJSONReceiver {

	/**
	 * Stays null until setController runs. The corruption listeners created in
	 * postCorruptionListener queue their events through this field, so setController must be
	 * called before any of those listeners fires.
	 */
	IServerNotificationChannel notifier;

	/**
	 * Maps each client-supplied listener key to the listener registered with the sharing manager,
	 * so that a later remove request with the same key can unregister exactly that instance. A
	 * ConcurrentHashMap lets put and remove from separate calls proceed without extra locking.
	 */
	ConcurrentHashMap<String, ICorruptCopyFileAreaListener> corruptionListeners = new ConcurrentHashMap<String, ICorruptCopyFileAreaListener>();

	/**
	 * Reads the "auto commit" flag from the instance-scope preferences of the UI node, defaulting
	 * to false, and pushes it into the local synchronization manager. This makes auto-save match
	 * the stored policy as soon as the client exists. postCheckinPolicy keeps the live setting and
	 * the stored preference in step after that.
	 */
	public FilesystemRestClient() {
		boolean autoCheckin = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getBoolean("auto commit", false);
		ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(autoCheckin);
	}

	public void setController(IServerController controller, JSONHandler handler) {
		// The notifier must be assigned first, because both notification starters below receive it
		// and the corruption listeners read it later.
		this.notifier = handler.getNotificationChannel();
		SyncViewDTOUtil.startSyncViewRefreshNotification(this.notifier);
		IgnoredResourcesDTOUtil.startIgnoredResourcesNotification(this.notifier);
		// Starts the singleton connector that forwards ignore-manager events. It runs after the
		// two notification starters so that they are already running when the connector starts.
		FSD_IgnoreManagerEventConnector.getInstance().start();
	}

	/**
	 * Builds one TeamRepositoryDTO for each repository the service knows, advancing the monitor by
	 * one unit per repository. Integer codes are spread over mutually exclusive booleans. For
	 * example, getState() == 1 sets StateLoggedIn true and leaves the other three state flags
	 * false. A code outside the values tested here leaves every flag in its group false.
	 */
	public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor progress) {
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();

		TeamRepositoriesDTO result = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoriesDTO();
		SubMonitor monitor = SubMonitor.convert(progress, Messages.FilesystemRestClient_GETTING_REPO_LIST, repos.length);
		for (ITeamRepository repo : repos) {
			TeamRepositoryDTO repoDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoryDTO();
			repoDTO.setConnectionTimeout(repo.getConnectionTimeout());
			// The error-state code is tested three times against 2, 1 and 0, so exactly one of the
			// three flags is true when the code is one of those values.
			repoDTO.setErrorStateAuth(repo.getErrorState() == 2);
			repoDTO.setErrorStateIO(repo.getErrorState() == 1);
			repoDTO.setErrorStateNone(repo.getErrorState() == 0);
			// The last error and the repository id are copied only when present, so the
			// corresponding DTO fields stay unset instead of holding the string "null" or causing
			// a NullPointerException.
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
			// With no logged-in contributor the contributor id field is simply left unset.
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
	 * Applies the same field mapping as getTeamRepositories, but to the single repository found
	 * for parms.repositoryUrl. It returns null rather than throwing when the service returns no
	 * repository for that URL. Any change to the mapping has to be made in both methods.
	 */
	public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor progress) {
		parms.validate("getTeamRepository"); //$NON-NLS-1$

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
	 * Loads specific file-item states in three weighted phases: the batch fetch takes 30 units,
	 * optional path resolution takes 30, and the actual load takes 40. The toLoad null check comes
	 * before validate so that a missing array produces its own message.
	 */
	public LoadFileOperationResultDTO postLoadFiles(ParmsLoadFiles parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (parms.toLoad == null) {
			throw new IllegalArgumentException("'toLoad' is missing");
		}

		parms.validate("postLoadFiles"); //$NON-NLS-1$

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);

		SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.pathResolver);

		// The HashSet removes duplicates, so two requests naming the same item and state cause
		// only one fetch. Both requests are still built in the second loop, because each one looks
		// up the shared fetched map.
		Collection<StateId<IFileItem>> toFetch = new HashSet<StateId<IFileItem>>();
		for (int i = 0; i < parms.toLoad.length; ++i) {
			ParmsLoadFileRequest next = parms.toLoad[i];
			// getStateIdForLoadRequest is called again in the second loop to build the lookup key.
			// That fresh StateId finds its item only if StateId equality compares the type, item
			// id and state id by value.
			StateId<IFileItem> stateId = getStateIdForLoadRequest(next);
			toFetch.add(stateId);
		}
		Map<StateId<IFileItem>, IFileItem> fetchedItems = RepoFetcher.fetchItems(repo, toFetch, progress.newChild(30));

		List<LoadFileRequest> toLoad = new ArrayList<LoadFileRequest>();
		for (int i = 0; i < parms.toLoad.length; ++i) {
			ParmsLoadFileRequest next = parms.toLoad[i];
			StateId<IFileItem> stateId = getStateIdForLoadRequest(next);
			IFileItem nextItem = fetchedItems.get(stateId);
			// A request whose item the fetch did not return is skipped without error. It gets no
			// LoadFileRequest and therefore no entry in the result, so the result list can be
			// shorter than parms.toLoad and is not index-aligned with it.
			if (nextItem != null) {
				// Without a targetPath the request is placed by component. With one, the path is
				// made absolute first, so "proj/a.txt" becomes "/proj/a.txt".
				if (next.targetPath == null) {
					UUID componentUuid = UUID.valueOf(next.componentItemId);
					ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, componentUuid);
					toLoad.add(LoadFileRequest.create(nextItem, componentId, repo));
				} else {
					toLoad.add(LoadFileRequest.create(new Path(next.targetPath).makeAbsolute(), nextItem, repo));
				}
			}
		}
		// Paths are resolved against a snapshot only when getSnapshotId produced one. Otherwise
		// the 30-unit slot is never claimed, and the requests keep the paths they were created
		// with.
		if (context != null) {
			IPathResolver pathResolver = SnapshotPathResolver.create(context);
			toLoad = LoadFileRequest.resolvePaths(toLoad, pathResolver, progress.newChild(30));
		}
		// load returns a status per request. A request missing from this map is reported as OK in
		// the loop below.
		Map<LoadFileRequest, IStatus> results = LoadFileRequest.load(toLoad, progress.newChild(40));

		LoadFileOperationResultDTO result = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileOperationResultDTO();
		List fileResults = result.getFileResults();
		// Iterates the possibly replaced toLoad list, so each result entry corresponds to a
		// request that was actually submitted. Only the status message and severity are carried
		// over to the DTO.
		for (LoadFileRequest next : toLoad) {
			IStatus nextStatus = results.get(next);
			LoadFileResultDTO nextResult = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileResultDTO();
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
	 * Builds a file-item StateId from the request's item and state UUID strings.
	 */
	private StateId<IFileItem> getStateIdForLoadRequest(ParmsLoadFileRequest next) {
		UUID nextItemId = UUID.valueOf(next.fileItemId);
		UUID nextStateId = UUID.valueOf(next.fileItemStateId);
		StateId<IFileItem> stateId = new StateId<IFileItem>(IFileItem.ITEM_TYPE, nextItemId, nextStateId);
		return stateId;
	}

	/**
	 * Registers a login handler that answers any credential challenge with the userId and password
	 * from the captured parms. It then applies the optional timeout and proxy settings, logs in,
	 * and finally adds the repository to the service so that later lookups by URL find it. The
	 * handler is installed before login() so it is already in place when credentials are
	 * requested.
	 */
	public void postLogin(final ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("postLogin"); //$NON-NLS-1$

		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);

		repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {

			public ILoginInfo challenge(@SuppressWarnings("hiding") ITeamRepository repository) {
				return new ILoginInfo() {

					public String getUserId() {
						return parms.userId;
					}

					public String getPassword() {
						return parms.password;
					}
				};
			}
		});

		// The timeout is only changed when the caller supplied one. Otherwise the repository keeps
		// its current value.
		if (parms.connectionTimeoutInSeconds != null) {
			repo.setConnectionTimeout(parms.connectionTimeoutInSeconds);
		}

		// Proxy settings are applied only when a proxy host is given. Port and user name are taken
		// from the same parms.
		if (parms.proxyHost != null) {
			repo.setProxy(parms.proxyHost, parms.proxyPort, parms.proxyUserName, parms.password);
		}

		repo.login(monitor);
		TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
	}

	/**
	 * Logs the repository out first and then removes it from the service, the reverse of the order
	 * used in postLogin.
	 */
	public void postLogout(ParmsLogout parms, IProgressMonitor progress) throws TeamRepositoryException {
		parms.validate("postLogout"); //$NON-NLS-1$

		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);

		repo.logout();
		TeamPlatform.getTeamRepositoryService().removeTeamRepository(repo);
	}

	/**
	 * Activates the workspaces one by one in the order given. If a later activation throws, the
	 * earlier ones stay active.
	 */
	public void postActivate(ParmsActivate parms, IProgressMonitor progress) throws TeamRepositoryException {
		parms.validate("postActivate"); //$NON-NLS-1$
		for (ParmsWorkspace workspace : parms.workspaces) {
			ActiveWorkspaceManager.getInstance().activate(workspace.getWorkspaceHandle());
		}
	}

	/**
	 * Deactivates the workspaces one by one in the order given. Earlier deactivations are not
	 * undone if a later one fails.
	 */
	public void postDeactivate(ParmsDeactivate parms, IProgressMonitor progress) throws TeamRepositoryException {
		parms.validate("postDeactivate"); //$NON-NLS-1$

		for (ParmsWorkspace workspace : parms.workspaces) {
			ActiveWorkspaceManager.getInstance().deactivate(workspace.getWorkspaceHandle());
		}
	}

	/**
	 * Sets the flow target for the whole active workspace, as opposed to postSetComponentTarget,
	 * which limits the target to chosen components. The collaboration call gets 90 of the 100 work
	 * units.
	 */
	public void postSetWorkspaceTarget(ParmsWorkspaceTarget parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("postSetWorkspaceTarget"); //$NON-NLS-1$

		IWorkspaceHandle workspace = parms.activeWorkspace.getWorkspaceHandle();
		IWorkspaceHandle target = parms.targetWorkspace.getWorkspaceHandle();

		ActiveWorkspaceManager.getInstance().setWorkspaceCollaboration(workspace, target, true, monitor.newChild(90));
	}

	/**
	 * Sets the flow target only for the listed components of the active workspace, using the same
	 * manager call pattern as postSetWorkspaceTarget.
	 */
	public void postSetComponentTarget(ParmsComponentTarget parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("postSetComponentTarget"); //$NON-NLS-1$
		IWorkspaceHandle workspace = parms.activeWorkspace.getWorkspaceHandle();
		List<IComponentHandle> components = parms.getComponents();
		IWorkspaceHandle target = parms.targetWorkspace.getWorkspaceHandle();
		ActiveWorkspaceManager.getInstance().setComponentCollaboration(workspace, components, target, true, monitor.newChild(90));
	}

	/**
	 * Forces a refresh of the shared ComponentSyncModel before building the view, so the DTO
	 * reflects freshly computed state. A FileSystemClientException from the refresh is rewrapped
	 * as TeamRepositoryException, keeping its message and cause.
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
	 * Converts the model as it currently stands, without any refresh. The progress monitor is not
	 * used.
	 */
	public SyncViewDTO getSyncView(IProgressMonitor progress) {
		return SyncViewDTOUtil.getSyncView(ComponentSyncModel.getInstance());
	}

	/**
	 * Waits for the sync model's event manager to drain before building the view, so the returned
	 * DTO includes the effect of events already queued. It polls every 100 ms and has no upper
	 * bound: it returns only once internalIsBusy reports false. An InterruptedException does not
	 * end the wait.
	 */
	public SyncViewDTO getJoinSyncView(IProgressMonitor progress) throws TeamRepositoryException {
		EventManager eventManager = ((ComponentSyncModel) ComponentSyncModel.getInstance()).getEventManager();
		while (eventManager.internalIsBusy()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// ignore
			}
		}

		return getSyncView(null);
	}

	/**
	 * Delegates to SyncViewDTOUtil and rewraps a FileSystemClientException as a
	 * TeamRepositoryException with the same message and cause.
	 */
	public BaselineSyncDTO getChangeSetsBaseline(ParmsChangeSetsBaseline parms, IProgressMonitor progress) throws TeamRepositoryException {
		parms.validate("getChangeSetsBaseline"); //$NON-NLS-1$
		try {
			return SyncViewDTOUtil.getChangeSetsBaseline(ComponentSyncModel.getInstance(), parms, progress);
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}

	public DescriptionSyncDTO getSyncDescription(ParmsSyncDescription parms) {
		parms.validate("getSyncDescription"); //$NON-NLS-1$
		// Validation happens here. Building the description is left to SyncDescriptionUtil.
		return SyncDescriptionUtil.getDescription(parms);
	}

	public SameOccurrencesSyncDTO getSyncSameOccurrences(ParmsSyncSameOccurrences parms) {

		parms.validate("getSameOccurrences"); //$NON-NLS-1$

		return SearchChangesUtil.getSyncSameOccurrences(parms);

	}

	/**
	 * Fetches complete contributor items for all requested handles in a single call using 90 of
	 * the 100 units, then converts each one to a DTO. The DTOs follow the order of the list that
	 * fetchCompleteItems returns.
	 */
	public ContributorListSyncDTO getContributorList(ParmsContributorList parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("getContributorList"); //$NON-NLS-1$

		ITeamRepository repo = parms.getTeamRepository();
		List itemHandles = parms.getContributorHandles();

		// fetchCompleteItems returns a raw List, hence the unchecked cast. Every element is
		// expected to be an IContributor.
		@SuppressWarnings("unchecked")
		List<IContributor> contributors = (List<IContributor>) repo.itemManager()
				.fetchCompleteItems(itemHandles, 0, monitor.newChild(90));

		ContributorListSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createContributorListSyncDTO();
		for (IContributor contributor : contributors) {
			ContributorSyncDTO csDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createContributorSyncDTO();

			// The repository URL is copied from the request and not read from the contributor, so
			// every DTO in one response carries the same URL.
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
	 * This and the following resource, load and share operations are pure delegates. Any parameter
	 * validation for them takes place inside the utility classes, not in this class.
	 */
	public EclipseWorkspacePathsResultDTO getEclipseWorkspacePaths(ParmsEclipseWorkspacePaths parms, IProgressMonitor progress) throws TeamRepositoryException {
		return ResourceUtil.getEclipseWorkspacePaths(parms, progress);
	}

	public OSPathsResultDTO getOSPaths(ParmsOSPaths parms, IProgressMonitor monitor) {
		return ResourceUtil.getOSPaths(parms, monitor);
	}

	public ResourcesDTO getResourceProperties(ParmsResourceProperties parms, IProgressMonitor progress) throws TeamRepositoryException {
		return ResourceUtil.getResourceProperties(parms, progress);
	}

	public ResourcePropertyChangeResultDTO postResourceProperties(ParmsResourcePropertyUpdates parms, IProgressMonitor progress) throws TeamRepositoryException {
		return ResourceUtil.postResourceProperties(parms, progress);
	}

	public LoadEvaluationDTO getLoadCFA(ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
		return LoadUtil.evaluateLoad(parms, progress);
	}

	public void postLoadCFA(ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
		LoadUtil.load(parms, progress);
	}

	public void postUnloadCFA(ParmsUnload parms, IProgressMonitor progress) throws TeamRepositoryException {
		LoadUtil.unload(parms, progress);
	}

	public ShareResultDTO postShare(ParmsShare parms, IProgressMonitor progress) throws TeamRepositoryException {
		return ShareUtil.share(parms, progress);
	}

	/**
	 * Opens the workspace connection (10 units), creates a change set in the given component with
	 * the supplied comment, and marks it current if requested (80 units). Only the new change
	 * set's item UUID is returned. parms.current is unboxed, so it must not be null.
	 */
	public CreateResultDTO postCreateChangeSet(ParmsCreateChangeSet parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress);
		parms.validate("postCreateChangeSet"); //$NON-NLS-1$
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
		IComponentHandle componentHandle = parms.getComponentHandle();
		IChangeSetHandle changeSet = wc.createChangeSet(componentHandle, parms.comment, parms.current.booleanValue(), monitor.newChild(80));
		CreateResultDTO crDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createCreateResultDTO();
		crDTO.setChangeSetItemId(changeSet.getItemId().getUuidValue());
		return crDTO;
	}

	/**
	 * Makes the given change set the current one in the workspace, using a workspace connection
	 * opened with 10 units and the update taking 80.
	 */
	public void postSetCurrentChangeSet(ParmsSetCurrentChangeSet parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress);
		parms.validate("postSetCurrentChangeSet"); //$NON-NLS-1$
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
		IChangeSetHandle current = parms.getChangeSetHandle();
		wc.setCurrentChangeSet(current, monitor.newChild(80));
	}

	/**
	 * The comment is set through the workspace manager of the change set's own repository, so no
	 * workspace connection is needed. The repository is resolved from the change set's URL rather
	 * than from any workspace.
	 */
	public void postSetChangeSetComment(ParmsSetChangeSetComment parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("postSetChangeSetComment"); //$NON-NLS-1$
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.changeSet.repositoryUrl);
		IChangeSetHandle changeSetHandle = parms.changeSet.getChangeSetHandle();
		com.ibm.team.scm.client.IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
		wm.setComment(changeSetHandle, parms.comment, monitor.newChild(90));
	}

	/**
	 * Closes the listed change sets through the workspace connection, which takes 20 units to
	 * open. Closing takes 70.
	 */
	public void postCompleteChangeSets(ParmsCompleteChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("postCompleteChangeSets"); //$NON-NLS-1$
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(20));
		List<IChangeSetHandle> changeSets = parms.getChangeSetHandles();
		wc.closeChangeSets(changeSets, monitor.newChild(70));
	}

	public WorkspaceDetailsDTO postWorkspace(ParmsPostWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		return WorkspaceUtil.postWorkspace(parms, progress);
	}

	/**
	 * This and the following commit, undo, update, deliver, conflict-resolution and
	 * suspend/resume/discard operations are delegates. Their result DTOs come straight from the
	 * utilities.
	 */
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
	 * Resolves the two contexts into snapshots, which may live in different repositories, and
	 * computes a sync report with snapshot1.compareTo(snapshot2). The incoming and outgoing
	 * fragments read by the get...CE methods follow the direction of that call. The report is
	 * stored as a new Change Explorer state, and the state's UUID string is what the client passes
	 * to every later CE call.
	 */
	public String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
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
		// The state keeps only repo1. getBaselineChangesCE and getStructuralChangesCE later fetch
		// items through state.getRepository(), so they use the first context's repository.
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.createState(repo1, comparisonName, comparison);
		return state.getId().getUuidValue();
	}

	/**
	 * Builds a report from change set ids alone, passing an empty list as the other input, and
	 * names it after those change sets. Naming takes 30 units and report generation takes 40.
	 */
	public String postOpenCE(ParmsOpenCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		parms.validate("postOpenCE"); //$NON-NLS-1$

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
		String comparisonName = SyncViewDTOUtil.computeChangeSetInputDescription(itemIds, repo, progress.newChild(30));
		SnapshotSyncReport comparison = SnapshotSyncReport.generateSyncReport(repo, Collections.EMPTY_LIST, itemIds, progress.newChild(40));
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.createState(repo, comparisonName, comparison);
		return state.getId().getUuidValue();
	}

	/**
	 * Releases the stored comparison. After this call the same inputID no longer resolves to that
	 * state.
	 */
	public void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("postDeallocateCE"); //$NON-NLS-1$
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
	 * Builds a workspace handle from the item id with no state id and deletes the workspace
	 * through the workspace manager, which is given the whole 100 units.
	 */
	public void postDeleteWorkspace(ParmsWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("", new Object[] { "postDeleteWorkspace" }); //$NON-NLS-1$ //$NON-NLS-2$

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.workspaceItemId), null);

		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
		wm.deleteWorkspace(workspaceHandle, monitor.newChild(100));
	}

	public void postPutComponent(ParmsPutComponent parms, IProgressMonitor progress) throws TeamRepositoryException {
		WorkspaceUtil.putComponent(parms, progress);
	}

	/**
	 * Both refresh-related operations here delegate entirely to RefreshUtil.
	 */
	public String getCopyFileAreaRoot(IProgressMonitor progress) {
		return RefreshUtil.getCopyFileAreaRoot(progress);
	}

	public void getRefreshEclipseWorkspace(ParmsRefreshEclipseWorkspace parm, IProgressMonitor progress) throws TeamRepositoryException {
		RefreshUtil.refreshEclipseWorkspace(parm, progress);
	}

	/**
	 * Collects the ignore rules for all requested paths into a single flat list on one DTO,
	 * recursing into subfolders when asked.
	 */
	public IgnoreRulesDTO getIgnorePatterns(ParmsIgnoreLocationList parms, IProgressMonitor progress) throws TeamRepositoryException {
		parms.validate("getIgnorePatterns"); //$NON-NLS-1$
		IgnoreRulesDTO toReturn = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoreRulesDTO();
		populateIgnoreRulesDTO(toReturn, parms.paths, parms.recurseIntoSubdirectories, progress);
		return toReturn;
	}

	@SuppressWarnings("nls")
	private void populateIgnoreRulesDTO(IgnoreRulesDTO toReturn, String[] paths, boolean recurse, IProgressMonitor progress) throws TeamRepositoryException {
		DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault();
		SubMonitor monitor = SubMonitor.convert(progress, Messages.FilesystemRestClient_GET_IGNORE_RULES_TASKNAME, paths.length * (recurse ? 2 : 1));
		for (String path : paths) {
			SubMonitor pathMonitor = monitor.newChild(1);
			pathMonitor.beginTask(NLS.bind(Messages.FilesystemRestClient_GET_IGNORE_RULES_RUNNING_ON_DIRECTORY, path), 1);
			// A missing ignore file is reported as null and handled below, while a lookup failure
			// is rethrown with the offending path in the message.
			IShareable shareable = ResourceUtil.findShareableFor(path);
			JazzIgnoreFile ignoreFile;
			try {
				ignoreFile = dip.getIgnoreFileForFolder(shareable, shareable.getLocalFullPath(), false);
			} catch (FileSystemClientException e) {
				throw translate("Cannot find ignore file for " + path, e);
			}
			if (ignoreFile != null) {
				for (IgnoreRule rule : ignoreFile.getRules()) {
					toReturn.getRules().add(IgnoresUtil.translateRule(rule));
				}
			} else {
				// This continue also skips pathMonitor.done(), so the path's child monitor is left
				// unfinished.
				continue;
			}
			if (recurse) {
				IResource r = ResourceUtil.findResourceFor(path);
				// Only container resources are listed. A file path requested with recursion
				// contributes just its own rules.
				if (r instanceof IContainer) {
					IContainer c = (IContainer) r;
					IResource[] members;
					try {
						members = c.members();
					} catch (CoreException e) {
						throw translate("Recurse failed. Cannot find listing of " + r.getFullPath().toPortableString(), e);
					}
					ArrayList<String> childPaths = new ArrayList<String>(members.length);
					for (IResource member : members) {
						// Descends only into folders whose shareable is absent or not marked as
						// ignored. This means the ignore files inside ignored folders are never
						// read.
						if (member instanceof IContainer) {
							IShareable memberAsShareable = (IShareable) member.getAdapter(IShareable.class);
							if (memberAsShareable == null || !memberAsShareable.shouldBeIgnored()) {
								childPaths.add(member.getFullPath().toPortableString());
							}
						}
					}
					// Child paths are passed as full portable paths, recursion stays enabled at
					// every level, and the recursive call gets one unit of the current path's
					// monitor.
					populateIgnoreRulesDTO(toReturn, childPaths.toArray(new String[0]), true, pathMonitor.newChild(1));
				}
			}
			pathMonitor.done();
		}
		monitor.done();
	}

	/**
	 * The work total is one unit per rule plus two. Validation and setting the rules take one unit
	 * each, and execute gets the parent monitor with the rest. The two stages are wrapped with
	 * different messages so that the caller can tell which one failed.
	 */
	public void postAddIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 2);
		IgnoresUtil.ValidatedIgnoreRuleList val = IgnoresUtil.validateIgnoreRuleList(parms, "postAddIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$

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
	 * Removes the validated rules directly through the default ignore provider instead of through
	 * an IgnoreOperation. Of the validation result, only val.rules is used here.
	 */
	public void postRemoveIgnorePatterns(ParmsIgnoreRuleList parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, parms.rules.length + 1);
		IgnoresUtil.ValidatedIgnoreRuleList val = IgnoresUtil.validateIgnoreRuleList(parms, "postRemoveIgnorePatterns", monitor.newChild(1)); //$NON-NLS-1$
		try {
			DefaultIgnoreProvider.getDefault().removeIgnoreRules(val.rules, monitor);
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException("Failed to remove all ignore rules " + CommonUtil.getErrorMessage(e), e); //$NON-NLS-1$
		}
	}

	/**
	 * Moves files and folders in two phases. The first phase resolves each source and builds a
	 * destination handle of the same kind. The second phase runs under one combined scheduling
	 * rule: it checks every move before doing any of them, then performs the moves in order. A
	 * problem at index 3 therefore aborts before index 0 moves, but a failure while moving index 2
	 * leaves moves 0 and 1 in place.
	 */
	public void postMoveResources(ParmsMoveResources parms, IProgressMonitor progress) throws TeamRepositoryException {
		// A null or empty moves array returns before validation, so it is a no-op and not an
		// error.
		if (parms.moves == null || parms.moves.length == 0) {
			return;
		}

		parms.validate("postMoveResource"); //$NON-NLS-1$

		IResource[] sources = new IResource[parms.moves.length];
		IResource[] dests = new IResource[parms.moves.length];

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (int i = 0; i < parms.moves.length; ++i) {
			sources[i] = ResourceUtil.findResourceFor(parms.moves[i].source);
			if (sources[i] == null) {
				throw new IllegalArgumentException("Source does not exist at index " + i + ": " + parms.moves[i].source);
			}
			IPath dest = new Path(parms.moves[i].dest);
			// The destination handle is created with the same type as the source, so a folder is
			// moved to a folder path. Projects, the workspace root and unknown types are rejected
			// here, before any rule is acquired.
			switch (sources[i].getType()) {
				case IResource.FILE:
					dests[i] = root.getFile(dest);
					break;
				case IResource.FOLDER:
					dests[i] = root.getFolder(dest);
					break;
				case IResource.PROJECT:
					throw new IllegalArgumentException("Path refers to project at index " + i + ": " + parms.moves[i].source);
				case IResource.ROOT:
					throw new IllegalArgumentException("Path refers to root at index " + i + ": " + parms.moves[i].source);
				default:
					throw new IllegalArgumentException("Unknown resource type: " + sources[i].getType());
			}
		}
		// One unit goes to acquiring the rule and one unit to each move.
		final SubMonitor monitor = SubMonitor.convert(progress, parms.moves.length + 1);
		// beginRule blocks until conflicting rules held by other jobs are released. endRule in the
		// finally block releases the combined rule whether the moves succeed or throw.
		ISchedulingRule rule = createMoveRuleFor(sources, dests);
		try {
			Job.getJobManager().beginRule(rule, monitor.newChild(1));
			for (int i = 0; i < sources.length; ++i) {
				// These checks are repeated under the rule because the tree may have changed
				// between the resolution loop and rule acquisition. The destination's parent must
				// already exist, since no folders are created here.
				if (!sources[i].exists()) {
					throw new IllegalArgumentException("Source does not exist at index " + i + ": " + parms.moves[i].source);
				}
				if (dests[i].exists()) {
					throw new IllegalArgumentException("Destination exists at index " + i + ": " + parms.moves[i].dest);
				}
				if (!dests[i].getParent().exists()) {
					throw new IllegalArgumentException("Destination parent does not exist at index " + i + ": " + parms.moves[i].dest);
				}
			}
			for (int i = 0; i < sources.length; ++i) {
				try {
					// force=true lets the move go ahead even if the resource is out of sync with
					// the file system. The exception message identifies the failing move by index
					// and by both paths.
					sources[i].move(dests[i].getFullPath(), true, monitor.newChild(1));
				} catch (CoreException e) {
					throw new TeamRepositoryException("Failure running move " + i + ": " + sources[i].getFullPath() + " to " + dests[i].getFullPath());
				}
			}
		} finally {
			Job.getJobManager().endRule(rule);
		}
	}

	/**
	 * Converts the id strings, builds the DTOs with the caller's display settings, and returns
	 * them as an array sized to the list.
	 */
	public ChangeSetSyncDTO[] getChangeSets(ParmsGetChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		parms.validate("getChangeSets"); //$NON-NLS-1$

		List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		List<ChangeSetSyncDTO> result = SyncViewDTOUtil.createChangeSetDTOsFromChangeSets(repo, itemIds, parms.settings, progress.newChild(100));
		return result.toArray(new ChangeSetSyncDTO[result.size()]);
	}

	public String getInputNameCE(ParmsInputNameCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("getInputCE"); //$NON-NLS-1$

		UUID inputId = UUID.valueOf(parms.inputID);
		// Returns the name given to the state when postCompareCE or postOpenCE created it.
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
		return state.getInputName();
	}

	/**
	 * Picks the incoming or outgoing fragment of the stored report and lists the ids of added,
	 * removed and modified components as strings.
	 */
	public CESyncDTO getComponentsCE(ParmsGetComponentsCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("getComponentsCE"); //$NON-NLS-1$

		UUID inputId = UUID.valueOf(parms.inputId);
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);
		CESyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createCESyncDTO();

		boolean incoming = parms.incoming;
		SnapshotSyncReport syncReport = state.getSyncReport();
		// getFlowType maps incoming=true to FlowType.Incoming and false to FlowType.Outgoing.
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
	 * component with no modifications in the report yields an empty DTO rather than an error.
	 */
	public CEComponentSyncDTO getChangedComponentCE(ParmsGetChangedComponentCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		if (parms == null) {
			throw new IllegalArgumentException("missing 'parms' argument");
		}
		parms.validate("getChangedComponentCE"); //$NON-NLS-1$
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
	 * Finds the change sets that a baseline adds relative to the baseline before it. The
	 * baseline's component is read from the fetched baseline because the request does not carry
	 * it. The work is split into 50 units for the fetch, 10 for the net change and 40 for the
	 * comparison.
	 */
	public CEBaselineSyncDTO getBaselineChangesCE(ParmsGetBaselineChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (parms == null) {
			throw new IllegalArgumentException("missing 'parms' argument");
		}
		parms.validate("getBaselineChangesCE"); //$NON-NLS-1$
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
			// The predecessor is the next entry in the component's baseline list, or the common
			// ancestor for the last entry. For a list [B3, B2, B1], asking for B2 (index 1) gives
			// B1, while asking for B1 (index 2 = size - 1) gives the common ancestor.
			int index = mods.getBaselines().indexOf(baselineId);
			ItemId<IBaseline> previousBaseline = mods.commonAncestor();
			if (index < mods.getBaselines().size() - 1) {
				previousBaseline = mods.getBaselines().get(index + 1);
			}
			// The candidate change sets are the component's whole net change.
			// fetchDifferentChangeSets then narrows them down to those that differ between the
			// baseline and its predecessor.
			HashSet<ItemId<IChangeSet>> allChangeSets = new HashSet<ItemId<IChangeSet>>();
			allChangeSets.addAll(mods.computeNetChange(repo, progress.newChild(10)).getChangeSets());
			List<ItemId<IChangeSet>> differentChangeSets = SyncViewDTOUtil.fetchDifferentChangeSets(repo, baselineId, previousBaseline, allChangeSets, progress.newChild(40));
			result.getChangeSets().addAll(ScmRestServiceUtil.getItemIdsAsStrings(differentChangeSets));
		}
		return result;
	}

	/**
	 * Builds one ChangeSetSyncDTO describing the combined structural change of all change sets a
	 * component has in the chosen direction. A component missing from the report gets an empty
	 * change and description, but it still produces a DTO.
	 */
	public ChangeSetSyncDTO getStructuralChangesCE(ParmsGetStructuralChangesCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (parms == null) {
			throw new IllegalArgumentException("missing 'parms' argument");
		}
		parms.validate("getStructuralChangesCE"); //$NON-NLS-1$

		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
		if (state == null) {
			throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId); //$NON-NLS-1$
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
			// In the populated branch, ordering, change creation and description each use 20
			// units, so 60 are spent before the DTO is built.
			List<IChangeSet> orderedChangeSets = SyncViewDTOUtil.getChangeSets(repo, componentSyncReport, false, progress.newChild(20));

			change = ClientConfigurationChangeFactory.createChange(repo, orderedChangeSets, progress.newChild(20));
			description = ConfigurationChangeFactory.getDescription(repo, orderedChangeSets, progress.newChild(20));
		}
		// This resets the remaining work to 40 in both branches. After the populated branch 40
		// were already left, and in the empty branch the 100 unused units are cut down to 40.
		progress.setWorkRemaining(40);
		List<ChangeSetSyncDTO> dtos = SyncViewDTOUtil.createChangeSetDTOs(repo, Collections.singletonList(Pair.create(change, description)), parms.settings, progress
				.newChild(40));
		// Exactly one change/description pair is passed in, so at least one DTO is expected back,
		// and only the first one is returned.
		if (dtos.size() < 1) {
			throw new IllegalStateException("SyncViewDTOUtil.createChangeSetDTOs didn't return anything in its result");
		}
		return dtos.iterator().next();
	}

	/**
	 * Applies the pending patches whose ids are given. Their operations are collected inside the
	 * model's Realm, the hunks are applied outside it, and the Realm is re-entered to remove the
	 * patches that had no operations. Ids that match no patch are ignored, and patches that did
	 * have operations are not removed here.
	 */
	public MergePatchDTO postMergePatch(ParmsMergePatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		final Set<UUID> uuids = new HashSet<UUID>();
		parms.validate("postMergePatch"); //$NON-NLS-1$
		for (String next : parms.pendingPatchIds) {
			uuids.add(UUID.valueOf(next));
		}
		final PatchModel model = PatchModel.getDefault();
		Realm realm = model.getRealm();
		final List<PendingContentChange> toDiscard = new ArrayList<PendingContentChange>();
		final List<LocalFileOp> toAccept = new ArrayList<LocalFileOp>();
		RealmUtil.syncExec(realm, new Runnable() {
			public void run() {
				for (PendingContentChange next : model.getPatches()) {
					if (uuids.contains(next.getId())) {
						Collection<LocalFileOp> fileOp = next.getAllOps();
						toAccept.addAll(fileOp);
						// A patch with no file operations has nothing to apply, so it is queued
						// for removal instead of for acceptance.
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
			public void run() {
				model.removeAll(toDiscard);
			}
		});
		MergePatchDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createMergePatchDTO();
		// The flags come from comparing the accepted count with the number of submitted
		// operations. With 5 operations and 3 accepted, both flags are true. With 0 accepted, only
		// someHunksFailed is true.
		result.setSomeHunksFailed(accepted < toAccept.size());
		result.setSomeHunksMatched(accepted > 0);
		return result;
	}

	/**
	 * Builds the whole DTO inside the PatchModel's Realm. Because a Runnable cannot throw checked
	 * exceptions, results and failures are passed out through one-element arrays and examined
	 * after syncExec returns.
	 */
	public PendingPatchesDTO getPendingPatches(final ParmsPendingPatches parms, IProgressMonitor monitor) throws TeamRepositoryException {
		if (parms == null) {
			throw new IllegalArgumentException("missing 'parms'");
		}
		parms.validate("getPendingPatches"); //$NON-NLS-1$

		final TeamRepositoryException[] exception = new TeamRepositoryException[1];
		final ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		final PendingPatchesDTO[] result = new PendingPatchesDTO[1];

		final PatchModel model = PatchModel.getDefault();
		Realm realm = model.getRealm();
		RealmUtil.syncExec(realm, new Runnable() {
			public void run() {
				PendingPatchesDTO nextDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createPendingPatchesDTO();
				result[0] = nextDTO;
				Collection<PendingContentChange> contentChanges = model.getPatches();
				Map<UUID, ParsedPatch> patchMap = new HashMap<UUID, ParsedPatch>();
				for (PendingContentChange next : contentChanges) {
					// Each pending change becomes one ParsedPatch built from all its file
					// operations, keyed by the change's id so that the DTOs can be matched back to
					// the ids used in postMergePatch.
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
	 * Flattens directories to files to operations in iteration order, giving every LocalFileOp of
	 * one pending change.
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

	private FlowType getFlowType(boolean incoming) {
		return incoming ? FlowType.Incoming : FlowType.Outgoing;
	}

	/**
	 * Combines one move rule per source/destination pair into a single rule, each obtained from
	 * the workspace's rule factory, so that all moves can run under one beginRule. The assert only
	 * runs when assertions are enabled, and the loop relies on dests being at least as long as
	 * sources.
	 */
	private static ISchedulingRule createMoveRuleFor(IResource[] sources, IResource[] dests) {
		assert sources.length == dests.length;
		ISchedulingRule[] rules = new ISchedulingRule[sources.length];
		for (int i = 0; i < rules.length; ++i) {
			rules[i] = sources[i].getWorkspace().getRuleFactory().moveRule(sources[i], dests[i]);
		}
		return MultiRule.combine(rules);
	}

	/**
	 * Wraps a CoreException in a TeamRepositoryException with the given message, keeping the
	 * original as the cause.
	 */
	private static TeamRepositoryException translate(String message, CoreException e) {
		return new TeamRepositoryException(message, e);
	}

	/**
	 * The baseline and folder-manipulation operations below delegate directly to their utilities.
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

	public DeleteFoldersInWorkspaceResultDTO postDeleteFoldersInWorkspace(ParmsDeleteFoldersInWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		return FolderManipulationUtil.deleteFoldersInWorkspace(parms, progress);
	}

	public void postRemoveBaselineSet(ParmsRemoveBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
		BaselineUtil.removeBaselineSet(parms, progress);
	}

	public void postUpdateBaselineSet(ParmsUpdateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
		BaselineUtil.updateBaselineSet(parms, progress);
	}

	public MoveFoldersInWorkspaceResultDTO postMoveFoldersInWorkspace(ParmsMoveFoldersInWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		return FolderManipulationUtil.moveFoldersInWorkspace(parms, progress);
	}

	/**
	 * Adds or removes a corruption listener identified by a client-chosen key. An added listener
	 * forwards every copy-file-area event as a notification queued under that same key, carrying
	 * the root path in portable form and the corrupt flag. Removing an unknown key throws
	 * IllegalStateException and leaves the sharing manager untouched.
	 */
	public void postCorruptionListener(ParmsCorruptionListener parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("postCorruptionListener"); //$NON-NLS-1$
		final String key = parms.listenerKey;
		if (parms.addListener) {
			ICorruptCopyFileAreaListener listener = new ICorruptCopyFileAreaListener() {
				public void corrupt(ICorruptCopyFileAreaEvent event) {
					FilesystemRestClient.this.notifier.queueNotification(key, RestCorruptCopyFileAreaEvent.TYPE, new RestCorruptCopyFileAreaEvent(event.getRoot().toPortableString(),
							event.isCorrupt()));
				}
			};
			((SharingManager) FileSystemCore.getSharingManager()).addListener(listener);
			this.corruptionListeners.put(key, listener);
		} else {
			ICorruptCopyFileAreaListener listener = this.corruptionListeners.remove(key);
			if (listener == null) {
				throw new IllegalStateException("No corruption listener with key " + key);
			}
			((SharingManager) FileSystemCore.getSharingManager()).removeListener(listener);
		}
	}

	/**
	 * Rebuilds the default copy-file-area root. Both flags start at false and the participant
	 * callbacks only ever set them to true, so a flag in the result means the callback fired at
	 * least once during the rebuild.
	 */
	public RebuildCopyFileAreaDTO postRebuildCopyFileArea(IProgressMonitor monitor) throws TeamRepositoryException {
		final IPath path = ((SharingManager) SharingManager.getInstance()).getDefaultCFARoot();
		final RebuildCopyFileAreaDTO dto = FilesystemRestClientDTOcorruptionFactory.eINSTANCE.createRebuildCopyFileAreaDTO();
		dto.setNoDescriptorsFound(false);
		dto.setIgnoredErrors(false);
		RebuildCFAOperation.RebuildOperationParticipant rop = new RebuildCFAOperation.RebuildOperationParticipant() {
			public void noDescriptorsFound() {
				dto.setNoDescriptorsFound(true);
			}

			public void ignoredErrors(IStatus status) throws FileSystemClientException {
				dto.setIgnoredErrors(true);
			}
		};
		try {
			RebuildCFAOperation.rebuildCFA(path, null, rop, monitor);
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
		return dto;
	}

	/**
	 * Reads the same preference key and default as the constructor. The reported default is false,
	 * matching the fallback passed to getBoolean.
	 */
	public CheckinPolicyDTO getCheckinPolicy() {
		CheckinPolicyDTO dto = FilesystemRestClientDTOresourceFactory.eINSTANCE.createCheckinPolicyDTO();
		dto.setAutoCheckin(new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getBoolean("auto commit", false));
		dto.setAutoCheckinDefault(false);
		return dto;
	}

	/**
	 * Updates the live synchronization manager before writing the preference, so the new policy
	 * applies to the running session even before the preference is stored.
	 */
	public void postCheckinPolicy(ParmsCheckinPolicy parms) {
		parms.validate("postCheckInPolicy"); //$NON-NLS-1$
		ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(parms.autoCheckin);
		new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").putBoolean("auto commit", parms.autoCheckin);
	}

	/**
	 * Reads three plugin preferences and reports fixed defaults next to them: false, false and
	 * 1000 changes per change set. The keys must match the ones written in postSyncViewFilters.
	 */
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

	/**
	 * Writes the same three keys that getSyncViewFilters reads. No running model is updated here.
	 */
	public void postSyncViewFilters(ParmsSyncViewFilters parms) {
		parms.validate("postSyncViewFilters"); //$NON-NLS-1$
		Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
		preferences.setValue("show_all_flow_targets", parms.allFlowTargets);
		preferences.setValue("hide_empty_baselines", parms.hideEmptyBaselines);
		preferences.setValue("max_changes_per_change_set", parms.maxNumberChangesShownInChangeSet);
	}

	public ChangeSummaryDTO getChangeSummary(ParmsChangeSummary parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getChangeSummary(parms, monitor);
	}

	/**
	 * Turns repository change sets into pending local patches. The change sets are fetched (20
	 * units), then their configuration changes (20) and descriptions (20) are built. Either one
	 * patch per change set is created in request order, or one merged patch; this takes 20 units.
	 * The patches are added to the PatchModel (10 units). With three change sets, merge=false
	 * gives three patch ids and merge=true gives one.
	 */
	public AcceptAsPatchDTO postAcceptAsPatch(ParmsAcceptAsPatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		parms.validate("postAcceptAsPatch"); //$NON-NLS-1$

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		// The nullable Booleans reverse and merge both default to false.
		boolean reverse = parms.reverse == null ? false : parms.reverse.booleanValue();
		boolean merge = parms.merge == null ? false : parms.merge.booleanValue();
		SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.context);
		IPathResolver pathResolver = context == null ? null : SnapshotPathResolver.create(context);
		List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);
		Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, itemIds, progress.newChild(20));
		Map<ItemId<IChangeSet>, ConfigurationChange> changes = ClientConfigurationChangeFactory.createChanges(repo, changeSets.values(), progress.newChild(20));
		Map<ItemId<IChangeSet>, ChangeDescription> descriptions = ConfigurationChangeFactory.getDescriptions(repo, changeSets.values(), progress.newChild(20));
		List<ParsedPatch> toConvert = new ArrayList<ParsedPatch>();
		try {
			if (!merge) {
				// The 20-unit slot is split evenly across the change sets, with each child scaled
				// to 100 for patch creation.
				SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(itemIds.size());
				for (ItemId<IChangeSet> next : itemIds) {
					SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
					ConfigurationChange change = changes.get(next);
					// Reversal is applied to both the change and its description so that the patch
					// and its text describe the same direction.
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
				// The changes are merged from the map's values as they come, while reorderValues
				// puts the descriptions into itemIds order before they are merged.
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
		// The ids of the new pending content changes are returned so that the client can later
		// pass them to postMergePatch.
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
	 * The current thread count is read from the UI node preference, with the platform's current
	 * maximum as the fallback. That same maximum is reported as the default, and 50 is reported as
	 * the upper limit.
	 */
	public ContentTransferDTO getContentTransfer() {
		ContentTransferDTO dto = FilesystemRestClientDTOresourceFactory.eINSTANCE.createContentTransferDTO();
		int maxThreadsDefault = TeamPlatform.getMaxContentThreads();
		dto.setMaxThreads(new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getInt("content_threads", maxThreadsDefault));
		dto.setMaxThreadsDefault(maxThreadsDefault);
		dto.setMaxThreadsLimit(50);
		return dto;
	}

	/**
	 * Applies the thread count to the platform immediately and then stores it, so the running
	 * session and later sessions use the same value.
	 */
	public void postContentTransfer(ParmsContentTransfer parms) {
		parms.validate("postContentTransfer"); //$NON-NLS-1$
		TeamPlatform.setMaxContentThreads(parms.maxThreads);
		new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").putInt("content_threads", parms.maxThreads);
	}

	public void postRelocateChanges(ParmsRelocateChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		UndoChangesUtil.relocateChanges(parms, progress);
	}

	public GetBaselinesDTO getBaselines(ParmsGetBaselines parms, IProgressMonitor progress) throws TeamRepositoryException {
		return BaselineUtil.getBaselines(parms, progress);
	}

	public GetBaselineSetsDTO getBaselineSets(ParmsWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		return BaselineUtil.getBaselineSets(parms, progress);
	}

	public IgnoredResourcesDTO getIgnoredResources(ParmsGetIgnoredResourcesPaths parms, IProgressMonitor progress) throws TeamRepositoryException {
		return IgnoresUtil.getIgnoredResources(parms, progress);
	}

	/**
	 * Pairs a pending deletion at parms.deletion with a pending addition at parms.addition and
	 * merges them into one change. Both shares are synced first, and the deletion's parent is
	 * refreshed, so that the local-change manager reflects current disk state before the matching
	 * deletion is searched for. The 4 work units are split 1 to find the addition, 1 to find the
	 * deletion's parent and 2 to combine; the refresh gets the monitor directly.
	 */
	public void postCombineDeleteAdd(ParmsCombineDeleteAdd parms, IProgressMonitor progress) throws TeamRepositoryException {
		if (parms == null) {
			throw new IllegalArgumentException("Must specify parameters");
		}
		parms.validate("postCombineDeleteAdd"); //$NON-NLS-1$
		SubMonitor mon = SubMonitor.convert(progress, Messages.FilesystemRestClient_COMBINE_STATUS, 4);
		IResource addResource = CoreUtil.findRoot(parms.addition, mon.newChild(1));
		IShareable addShareable = (IShareable) addResource.getAdapter(IShareable.class);
		IShare addShare = addShareable.getShare();
		if (addShare == null) {
			throw new IllegalStateException("Add target is not shared.");
		}
		addShare.syncChanges();
		IPath delPath = new Path(parms.deletion);
		// The deleted resource no longer exists, so its parent is resolved instead. For example,
		// "/p/a/old.txt" resolves to "/p/a".
		IResource delParent = CoreUtil.findRoot(delPath.removeLastSegments(1), mon.newChild(1));
		if (delParent == null) {
			throw new IllegalArgumentException("Missing parent for deletion path: " + delPath.toPortableString());
		}
		try {
			delParent.refreshLocal(IResource.DEPTH_INFINITE, mon);
		} catch (CoreException e) {
			throw new TeamRepositoryException("Error refreshing deletion parent " + delParent.getFullPath().toPortableString());
		}
		// The last argument treats the deletion path as a folder exactly when the addition is not
		// a file, because the deleted resource itself cannot be inspected.
		IShareable delShareable = ((SharingManager) SharingManager.getInstance()).findShareable(SharingManager.getInstance().getDefaultCFARoot(), delPath,
				addResource.getType() != IResource.FILE);
		IShare delShare = delShareable.getShare();
		if (delShare == null) {
			throw new IllegalStateException("del target is not shared.");
		}
		delShare.syncChanges();
		ILocalChange add = addShareable.getChange();
		ILocalChange del = null;
		ILocalChange[] changes = LocalChangeManager.getInstance().getPendingChanges(new IShare[] { delShare });
		// change type 4 is a deletion, 2 an addition
		for (ILocalChange change : changes) {
			if (change.isType(4)) {
				// The match is made on the original path, so another deletion in the same share is
				// not picked up. The loop stops at the first match.
				if (delPath.equals(change.getOriginalPath())) {
					del = change;
					break;
				}
			}
		}
		if (del == null) {
			throw new IllegalArgumentException("Could not find deletion at " + delShareable.getLocalFullPath());
		}
		// The addition must be a pending addition as well. Otherwise the combine is refused before
		// anything changes.
		if (!add.isType(2)) {
			throw new IllegalArgumentException("Not an addition: " + addShareable + " is a " + add);
		}
		if (!del.isType(4)) {
			throw new IllegalArgumentException("Not a deletion: " + delShareable + " is a " + del);
		}
		try {
			// Any failure during the combine is rewrapped as TeamRepositoryException with the
			// original exception as its cause.
			SharingManager.getInstance().getLocalChangeManager().combineDeleteAdd(del, add, mon.newChild(2));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException("Exception during combine", e);
		}
	}
}
