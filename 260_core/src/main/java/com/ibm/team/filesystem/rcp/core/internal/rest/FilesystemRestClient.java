/*
 * Serves the local filesystem daemon's requests for listing repositories, logging in and out,
 * loading file states into sandboxes and activating or deactivating workspaces. Most request data
 * goes through a Parms object, and results come back as DTOs built from the core and load
 * factories. installationNotification must run before the notification-driven views work, because
 * it stores the handler and channel and starts their listeners. shutdownNotification undoes only
 * the new-change-set listener. postLoadFiles fetches full states, queues restores, registers the
 * affected sandboxes and then runs the restore, gathering failures and dilemmas into one result.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.daemon.IServerController;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.CoreUtil;
import com.ibm.team.filesystem.client.internal.rest.util.LoginUtil;
import com.ibm.team.filesystem.client.internal.rest.util.RestoreFileDilemmaUtil;
import com.ibm.team.filesystem.client.internal.rest.util.SandboxUpdateDilemmaUtil;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeactivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadFileRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadFiles;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadFactory;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileOperationResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadFileResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.operations.LoadFileRequest;
import com.ibm.team.filesystem.rcp.core.internal.operations.RestoreFileOperation;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.IgnoredResourcesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.LockedResourcesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.OutOfSyncWorkspacesDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.PortUpdateDTOUtil;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {

	/**
	 * Notification channel taken from the handler in installationNotification; it stays null until
	 * the daemon installs this receiver.
	 */
	IServerNotificationChannel notifier;
	/**
	 * Concurrent map, so threads can add or read listeners by key without external locking.
	 */
	Map<String, ICorruptCopyFileAreaListener> corruptionListeners = new ConcurrentHashMap<String, ICorruptCopyFileAreaListener>();
	private JSONHandler handler = null;
	/**
	 * Listener returned when the new-change-set notification starts; shutdownNotification passes
	 * it back so that exact listener is stopped.
	 */
	private IListener newCsListener;

	private static final Log log = LoggingHelper.getLog(FilesystemRestClient.class); 
	
	/**
	 * Emits the message only when a logger exists and trace level is on; callers still build the
	 * string first.
	 */
	private static void trace(String msg) {
		if (log != null && log.isTraceEnabled()) {
			log.trace(msg);
		}
	}


	/**
	 * Copies the stored auto-commit preference into the local synchronization manager's autosave
	 * flag at construction, using false when the preference is absent.
	 */
	public FilesystemRestClient() {

		boolean autoCheckin = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getBoolean("auto commit", false); //$NON-NLS-1$ //$NON-NLS-2$
		ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(autoCheckin);

	}
	
	@Override
	public void installationNotification(IServerController controller, JSONHandler handler) {
		super.installationNotification(controller, handler);
		this.handler = handler;
		notifier = handler.getNotificationChannel();
		SyncViewDTOUtil.startSyncViewRefreshNotification(notifier);
		newCsListener = SyncViewDTOUtil.startNewChangesetNotification(notifier);
		
		IgnoredResourcesDTOUtil.startIgnoredResourcesNotification(notifier);
		LockedResourcesDTOUtil.startLockedResourcesRefreshNotification(notifier);
		OutOfSyncWorkspacesDTOUtil.startOutOfSyncWorkspacesRefreshNotification(notifier);
		PortUpdateDTOUtil.startPortUpdateRefreshNotification(notifier);
	}

	@Override
	public void shutdownNotification() {
		super.shutdownNotification();
		SyncViewDTOUtil.stopNewChangesetNotification(newCsListener);
	}

	/**
	 * Converts each known repository into a DTO, advancing the monitor one unit per repository.
	 * With no repositories the monitor has zero work and the DTO has an empty list.
	 */
	public TeamRepositoriesDTO getTeamRepositories(IProgressMonitor progress)  {
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		TeamRepositoriesDTO result = FilesystemRestClientDTOcoreFactory.eINSTANCE.createTeamRepositoriesDTO();
		
        SubMonitor monitor= SubMonitor.convert(progress, Messages.FilesystemRestClient_GETTING_REPO_LIST, repos.length);
		for (ITeamRepository repo : repos) {
			TeamRepositoryDTO repoDTO = convertToRepoDTO(repo);
			result.getRepositories().add(repoDTO);
			monitor.worked(1);
		}
		monitor.done();
		return result;
	}

	/**
	 * Returns null instead of throwing when the service has no repository for the URL, so callers
	 * must check the result.
	 */
	public TeamRepositoryDTO getTeamRepository(ParmsTeamRepository parms, IProgressMonitor progress)  {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl, 4);
		if (repo == null) {
			return null;
		}
		TeamRepositoryDTO repoDTO = convertToRepoDTO(repo);
		return repoDTO;
	}
	
	/**
	 * Copies the repository's connection, error and login state into a DTO. Each boolean flag is
	 * set by comparing the state or error code to a fixed value. The last error, repository item
	 * id and logged-in contributor are optional; when any of them is null, that field stays unset.
	 */
	private TeamRepositoryDTO convertToRepoDTO(ITeamRepository repo) {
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
		repoDTO.setRepositoryId(CoreUtil.translateRepositoryId(repo));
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
	 * Total work is 110 units: the state fetch gets 30, sandbox registration 10 and the restore
	 * run 40.
	 */
	public LoadFileOperationResultDTO postLoadFiles(ParmsLoadFiles parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 110);
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		// The snapshot context is resolved once and shared by the whole restore operation.
		SnapshotId context = SyncViewDTOUtil.getSnapshotId(repo, parms.pathResolver);
		List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(parms.toLoad.length);
		for (int i = 0; i < parms.toLoad.length; i++) {
			ParmsLoadFileRequest next = parms.toLoad[i];
			// Each request becomes a file handle that carries both item id and state id, so the
			// fetch returns that exact state and not the latest one.
			IFileItemHandle itemToFetch = getStateIdForLoadRequest(next);
			toFetch.add(itemToFetch);
		}
		final LoadFileOperationResultDTO result = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileOperationResultDTO(); 
		final List fileResults = result.getFileResults();
		
		List<IVersionable> fetchedItems = SCMPlatform.getWorkspaceManager(repo)
				.versionableManager().fetchCompleteStates(toFetch, progress.newChild(30));
		
		// Both dilemma helpers are given lists owned by the result DTO, so backups, deleted
		// content and local changes they record end up in the returned result.
		final SandboxUpdateDilemmaUtil sandboxUpdateDilemmaUtil = new SandboxUpdateDilemmaUtil(parms.sandboxUpdateDilemmaHandler, result.getBackedUpToShed(), result.getDeletedContentLocations());
		final RestoreFileDilemmaUtil restoreFileDilemmaUtil = new RestoreFileDilemmaUtil(parms.localChangeDilemmaHandler, result.getLocalChangeLocations());
		RestoreFileOperation op = new RestoreFileOperation(context, new RestoreFileOperation.RestoreFileDilemmaHandler() {
			
			public int localChangesFound(List<ILocation> localChanges) {
				return restoreFileDilemmaUtil.localChangesFoundLocation(localChanges);
			}
						
			// Runs after the restore and adds a failure entry for every request whose status is
			// not OK. The state id is copied only when the request's file has one. These entries
			// use the same message as versionables that are not files.
			public void loadCompleted(Map<LoadFileRequest, IStatus> actualResults) {
				for (Map.Entry<LoadFileRequest, IStatus> entry : actualResults.entrySet()) {
					if (! entry.getValue().isOK()) {
						LoadFileResultDTO failedLoadResult = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileResultDTO();
						failedLoadResult.setFileItemId(entry.getKey().getFile().getItemId().getUuidValue());
						UUID stateId = entry.getKey().getFile().getStateId();
						if (stateId != null) {
							failedLoadResult.setFileItemStateId(stateId.getUuidValue());
						}
						failedLoadResult.setFailureStatus(CoreUtil.translateStatus(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.FilesystemRestClient_3)));
						fileResults.add(failedLoadResult);
					}
				}
			}

			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return sandboxUpdateDilemmaUtil.getBackupDilemmaHandler();
			}

			// Delegates to the sandbox-update helper, which records the deleted locations in the
			// result before returning its decision code.
			public int deletedContent(Collection<ILocation> contentDeleted) {
				return sandboxUpdateDilemmaUtil.deletedContentLocation(contentDeleted);
			}

			public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler() {
				return new ChangePropertiesDilemmaHandler() {
					
					// Always answers 0 for requests with invalid content types; no decision is
					// taken from the client.
					public int invalidContentTypes(List<? extends IChangePropertiesRequest> invalidContentTypeChangeRequests, IProgressMonitor monitor)
							throws FileSystemException {
						return 0;
					}
				};
			}
		});
		
		// fetched items are matched to the load requests by position
		Iterator<IVersionable> fetchedIterator = fetchedItems.iterator();
		for (int i = 0; i < parms.toLoad.length; i++) {
			ParmsLoadFileRequest next = parms.toLoad[i];
			// Relies on the fetch returning exactly one entry per request, in request order; a
			// shorter list would make next() throw, and a misordered one would pair a request with
			// the wrong state.
			IVersionable itemToLoad = fetchedIterator.next();
			if (itemToLoad instanceof IFileItem) {
				// Example: sandboxPath "/sb" and filePath "src/A.java" restore to the location
				// /sb/src/A.java.
				if (hasTargetPath(next)) {
					// have a sandbox path and repo path
					op.requestRestore(new PathLocation(new Path(next.sandboxPath).append(next.filePath)), (IFileItem)itemToLoad, repo);
				} else {
					// have no sandbox and repo path, need to find the sandbox(es) to apply the change
					UUID componentUuid = UUID.valueOf(next.componentItemId);
					ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE,componentUuid);
					op.requestRestore((IFileItem)itemToLoad, componentId, repo);
				}
			} else if (itemToLoad == null) {
				LoadFileResultDTO failedLoadResult = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileResultDTO();
				failedLoadResult.setFileItemId(next.versionableItemId);
				failedLoadResult.setFileItemStateId(next.versionableItemStateId);
				failedLoadResult.setFailureStatus(CoreUtil.translateStatus(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.FilesystemRestClient_2)));
				fileResults.add(failedLoadResult);
			} else {
				LoadFileResultDTO failedLoadResult = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadFileResultDTO();
				failedLoadResult.setFileItemId(next.versionableItemId);
				failedLoadResult.setFileItemStateId(next.versionableItemStateId);
				failedLoadResult.setFailureStatus(CoreUtil.translateStatus(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.FilesystemRestClient_3)));
				fileResults.add(failedLoadResult);
			}
		}
		// register the sandboxes of the load requests before running the load
		HashSet<String> sandboxPaths = new HashSet<String>();
		for (int i = 0; i < parms.toLoad.length; i++) {
			if (parms.toLoad[i].sandboxPath != null) {
				sandboxPaths.add(parms.toLoad[i].sandboxPath);
			}
		}
		ParmsSandboxes sandboxes = new ParmsSandboxes();
		sandboxes.sandboxPaths = (String[]) sandboxPaths.toArray(new String[sandboxPaths.size()]);
		// Registration runs before op.run so the sandboxes are known when the restore applies
		// changes; requests without a path rely on component lookup instead.
		postRegisterSandboxes(sandboxes, progress.newChild(10));

		// Cancellation is not rethrown: the result is marked cancelled and returned with whatever
		// failures and dilemmas were already recorded. Other exceptions from the run propagate.
		try {
			op.run(progress.newChild(40));
		} catch (OperationCanceledException ex) {
			result.setCancelled(true);
		}
		return result;
	}

	/**
	 * filePath must be non-blank after trimming, while sandboxPath is only checked for null and
	 * empty; a filePath of "  " therefore falls back to component lookup.
	 */
	private boolean hasTargetPath(ParmsLoadFileRequest next) {
		return next.filePath != null && next.filePath.trim().length() != 0 && next.sandboxPath != null && next.sandboxPath.length() != 0;
	}

	/**
	 * Both ids must parse as UUIDs; the item type is fixed to file, so the handle is cast without
	 * a check.
	 */
	private IFileItemHandle getStateIdForLoadRequest(ParmsLoadFileRequest next) {
		final UUID nextItemId = UUID.valueOf(next.versionableItemId);
		final UUID nextStateId = UUID.valueOf(next.versionableItemStateId);
		return (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(nextItemId, nextStateId);
	}

	/**
	 * Proxy data is stored with FileSystemCore before the repository is looked up, and set on the
	 * repository again further down; both happen only when host and port are given. Exactly one
	 * login handler is registered, chosen in this order: smart card, certificate file, Kerberos,
	 * integrated Windows, then user id and password. The repository is added to the service only
	 * after login succeeds.
	 */
	public TeamRepositoryDTO postLogin(ParmsLogin parms, IProgressMonitor monitor) throws TeamRepositoryException {
		TeamRepositoryDTO repoDTO = null;
			
		try {
			if (parms.proxyHost != null) {
				trace("Param Proxy Parameters are repository Url: "  + parms.repositoryUrl);  //$NON-NLS-1$
				trace("Param Proxy Parameters are proxy Host: "  + parms.proxyHost);  //$NON-NLS-1$
				trace("Param Proxy Parameters are ProxyPort: "  + parms.proxyPort);  //$NON-NLS-1$
				trace("Param Proxy Parameters are ProxyUserName: "  + parms.proxyUserName);  //$NON-NLS-1$
				if (parms.proxyPort != null) {
					FileSystemCore.addProxyData(parms.repositoryUrl, parms.proxyHost, parms.proxyPort, parms.proxyUserName, parms.proxyPassword);
				}
			}	

			// Looked up with an override of null; the handler, timeout, proxy and name below are
			// all applied to this instance before login.
			ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepositoryWithOverride(parms.repositoryUrl, null);
			if (parms.smartCard == true) {
				// SmartCard (CAC) login flow
				trace("Param smartCard: "  + parms.smartCard + "UserId: " + parms.userId + "smartCardPublicKey: " + parms.smartCardPublicKey);  //$NON-NLS-1$  //$NON-NLS-2$
				repo.registerLoginHandler(new LoginUtil.SmartCardLoginHandler(parms.userId, parms.smartCardPublicKey));
			} else if (parms.certificateFile != null) {
				// Certificate login flow
				trace("Param certificateFile: "  + parms.certificateFile);  //$NON-NLS-1$
				repo.registerLoginHandler(new LoginUtil.CertificateLoginHandler(parms.certificateFile, parms.password));
			} else if (parms.kerberos == true ) {
				// Kerberos login flow
				trace("Param kerberos: "  + parms.kerberos + "kerberosConfigPath" +  parms.kerberosConfigPath + "kerberosKdc" + parms.kerberosKdc + "kerberosRealm" + parms.kerberosRealm);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  
				repo.registerLoginHandler(LoginUtil.KerberosLoginHandler.create(parms.kerberosConfigPath, parms.kerberosKdc, parms.kerberosRealm));
			} else if (parms.integratedWindows == true) {
				// IntegratedWindows login flow				
				trace("Param integratedWindows: "  + parms.integratedWindows);  //$NON-NLS-1$
				repo.registerLoginHandler(new LoginUtil.IntegratedWindowsLoginHandler());
			} else {
				// UserId/password login flow
				trace("Param userId: "  + parms.userId);   //$NON-NLS-1$
				repo.registerLoginHandler(new LoginUtil.LoginHandler(parms.userId, parms.password));
			}	
			// Timeout is changed only when given, so a reused repository keeps its earlier value
			// otherwise.
			if (parms.connectionTimeoutInSeconds != null) {
				trace("Param connectionTimeoutInSeconds: "  + parms.connectionTimeoutInSeconds);  //$NON-NLS-1$
				int connextionTimeoutValue = parms.connectionTimeoutInSeconds.intValue();
				repo.setConnectionTimeout(connextionTimeoutValue);
			}
			
			if (parms.proxyHost != null) {
				trace("Param Proxy Parameters are proxyHost: "  + parms.proxyHost);  //$NON-NLS-1$
				if (parms.proxyPort != null) {
					repo.setProxy(parms.proxyHost, null, parms.proxyPort, parms.proxyUserName, parms.proxyPassword);
				}
			}
			
			// An explicit name always wins; otherwise an existing name is kept and only a missing
			// one is defaulted.
			if (parms.name != null) {
				trace("Param repo Name: "  + parms.name);  //$NON-NLS-1$
				repo.setName(parms.name);
			} else {
				if (repo.getName() == null) {
					// default the name to the host of the repository URL
					try {
						// For a URL whose host part is h, the name becomes h; a URL without a
						// host, or one that does not parse, leaves the name unset.
						URI uri = new URI(parms.repositoryUrl.trim());
						String hostnamePart = uri.getHost();
						if (hostnamePart != null) {
							trace("Param hostnamePart: "  + hostnamePart);  //$NON-NLS-1$
							repo.setName(hostnamePart);
						}
					} catch (URISyntaxException e1) {
						// leave the name unset
					}
				}
			}
			// Login happens before addTeamRepository, so a failed login throws before the
			// repository is registered.
			repo.login(monitor);
			TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
			repoDTO = convertToRepoDTO(repo);
		} catch (TeamRepositoryException e) {

			LoggingHelper.log(parms.toString(), e);

			throw e;
		}

		return repoDTO;
	}

	/**
	 * Looks the repository up by URL and logs it out; the repository stays known to the platform
	 * service.
	 */
	public void postLogout(ParmsLogout parms, IProgressMonitor progress) throws TeamRepositoryException {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.repositoryUrl);
		repo.logout();
	}

	/**
	 * Activates each listed workspace in turn through the shared ActiveWorkspaceManager; an empty
	 * list does nothing.
	 */
	public void postActivate(ParmsActivate parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		for (ParmsWorkspace workspace : parms.workspaces) {
			ActiveWorkspaceManager.getInstance().activate(workspace.getWorkspaceHandle());
		}
		
	}

	/**
	 * Mirror of postActivate: deactivates each listed workspace in array order through the same
	 * manager.
	 */
	public void postDeactivate(ParmsDeactivate parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		for (ParmsWorkspace workspace : parms.workspaces) {
			ActiveWorkspaceManager.getInstance().deactivate(workspace.getWorkspaceHandle());
		}
		
	}
	
}
