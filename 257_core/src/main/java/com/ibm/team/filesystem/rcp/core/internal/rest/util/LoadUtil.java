/*
 * Converts load and unload parameter objects into file system client operations, and converts
 * their outcomes into DTOs. evaluateLoad and load both get an ILoadOperation from
 * prepareLoadRequest, which gives it requests from up to three kinds of parameters. evaluateLoad
 * only evaluates the requests, then copies each kind of problem found (collisions, invalid
 * requests, overlaps, new shares, out-of-sync shares, removed shares, multi-sandbox loads) into a
 * LoadEvaluationDTO. load runs the operation with a dilemma handler that answers each question
 * with a fixed code, while unload builds and runs an unshare operation. Client exceptions are
 * rewrapped as TeamRepositoryException.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILoadRule;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadLocation;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UnshareDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoad;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadComponentVersionables;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadRule;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLoadVersionable;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPath;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnload;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceComponent;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.CollisionDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadFactory;
import com.ibm.team.filesystem.common.internal.rest.client.load.InvalidLoadRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadOverlapDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.MultipleSandboxLoadDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.OverlappedItemDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.RemovedShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.ShareToLoadDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Holds only static helpers and constants, so calls share nothing but their parameters and the
 * platform singletons they look up.
 */
public class LoadUtil {
	
	private final static String LOAD_REQUEST = "putLoadCFA";//$NON-NLS-1$
	private final static String UNLOAD_REQUEST = "postUnloadCFA";//$NON-NLS-1$
	private final static String EVALUATE_LOAD_REQUEST = "getLoadCFA";//$NON-NLS-1$
	
	public static LoadEvaluationDTO evaluateLoad(final ParmsLoad parms, final IProgressMonitor progress) throws TeamRepositoryException {
		// The 100 units are split into 10 for preparing requests, 84 for evaluation, 5 for
		// collisions and 1 for the multi-sandbox lookup, which adds up to exactly 100.
		final SubMonitor monitor = SubMonitor.convert(progress, 100);
		// The default dilemma handler is passed here, while load supplies its own handler with
		// fixed answers.
		final ILoadOperation loadOperation = prepareLoadRequest(EVALUATE_LOAD_REQUEST, parms, LoadDilemmaHandler.getDefault(), monitor.newChild(10));
		try {
			// The problem getters below are read only after this call, so they report what this
			// evaluation found.
			loadOperation.evaluateLoadRequests(monitor.newChild(84));
			
			LoadEvaluationDTO result =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadEvaluationDTO();
			
			// Collisions get their own child monitor because checking whether a shareable has a
			// share takes progress.
			translateCollisions(result, loadOperation.getCollisions(), monitor.newChild(5));
			translateInvalidLoadRequests(result, loadOperation.getInvalidLoadRequests());
			translateOverlaps(result, loadOperation.getLoadOverlaps());
			translateNewShares(result, loadOperation.getNewSharesToLoad());
			translateSharesOutOfSync(result, loadOperation.getSharesOutOfSync());
			translateSharesToBeRemoved(result, loadOperation.getSharesToBeRemoved());
			translateMultipleSandboxLoads(result, loadOperation.getMultipleSandboxLoads(monitor.newChild(1)));
			return result;
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}
	
	private static void translateCollisions(LoadEvaluationDTO translation, Collection<ICollision> collisions, IProgressMonitor monitor) throws FileSystemClientException {
		// Reserves one unit per collision; the share lookup in the condition below uses that unit.
		SubMonitor progress = SubMonitor.convert(monitor, collisions.size());
		for (ICollision collision : collisions) {
			CollisionDTO loadCollision =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createCollisionDTO();
			loadCollision.setPath(CoreUtil.translatePath(collision.getShareable().getLocalPath()));
			loadCollision.setDetail(collision.getStatus().getMessage());
			loadCollision.setCollidedWithExistingContent(collision.collidedWithExistingContent());
			
			// Because of short-circuiting, the share lookup and its unit of work run only when the
			// collision hit existing content. Example: a collision with existing content whose
			// shareable has no share is reported as not colliding with a share.
			if( !collision.collidedWithExistingContent() || collision.getShareable().getShare(progress.newChild(1)) == null) {
				loadCollision.setCollidedWithExistingShare(false);
			} else {
				// collision is to a shared file 
				loadCollision.setCollidedWithExistingShare(true);
			}
			
			// All candidate locations are listed. The handler in load refuses to go on when a
			// collision has more than one location.
			for (ILoadLocation location : collision.getLocations()) {
				LoadLocationDTO loadLocation = translateLoadLocation(location);
				loadCollision.getLoadLocations().add(loadLocation);
			}
			translation.getCollisions().add(loadCollision);
		}
	}
	
	private static void translateInvalidLoadRequests(LoadEvaluationDTO translation, Collection<IInvalidLoadRequest> invalidLoadRequests) {
		for (IInvalidLoadRequest invalid : invalidLoadRequests) {
			InvalidLoadRequestDTO invalidRequest = 
					FilesystemRestClientDTOloadFactory.eINSTANCE.createInvalidLoadRequestDTO();
			LoadLocationDTO location =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
			// An invalid request carries its own connection, component and versionable instead of
			// an ILoadLocation, so translateLoadLocation cannot be reused and each field is filled
			// here.
			location.setRepositoryURL(invalid.getInvalidRequest().getConnection().teamRepository().getRepositoryURI());
			location.setContextItemId(invalid.getInvalidRequest().getConnection().getContextHandle().getItemId().getUuidValue());
			// Whether the context is a workspace is decided from the type of the context handle.
			location.setIsWorkspaceContext(invalid.getInvalidRequest().getConnection().getContextHandle() instanceof IWorkspaceHandle);
			location.setComponentItemId(invalid.getInvalidRequest().getComponent().getItemId().getUuidValue());
			location.setVersionableItemId(invalid.getInvalidRequest().getVersionableToLoad().getItemId().getUuidValue());
			location.setVersionableItemType(CoreUtil.getVersionableItemType(invalid.getInvalidRequest().getVersionableToLoad()));
			invalidRequest.setLoadLocation(location);
			invalidRequest.setReason(invalid.getStatus().getMessage());
			translation.getInvalidLoadRequests().add(invalidRequest);
		}
	}
	
	private static void translateOverlaps(LoadEvaluationDTO translation, Collection<ILoadOverlap> overlaps) {
		for (ILoadOverlap overlap : overlaps) {
			LoadOverlapDTO loadOverlap =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadOverlapDTO();
			
			LoadLocationDTO loadLocation =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
			
			// Overlaps also lack an ILoadLocation, so the location is built from the overlap's
			// connection, component and item.
			loadLocation.setContextItemId(overlap.getConnection().getContextHandle().getItemId().getUuidValue());
			loadLocation.setIsWorkspaceContext(overlap.getConnection().getContextHandle() instanceof IWorkspaceHandle);
			loadLocation.setRepositoryURL(overlap.getConnection().teamRepository().getRepositoryURI());
			loadLocation.setComponentItemId(overlap.getComponent().getItemId().getUuidValue());
			loadLocation.setVersionableItemId(overlap.getItem().getItemId().getUuidValue());
			loadLocation.setVersionableItemType(CoreUtil.getVersionableItemType(overlap.getItem()));
			loadOverlap.setLoadLocation(loadLocation);

			// The overlap's own path is stored beside the shares and items it overlaps.
			loadOverlap.setPath(CoreUtil.translatePath(overlap.getPath()));
			
			for (IShare share : overlap.getOverlappingShares()) {
				ShareDTO overlappedShare = CoreUtil.translateShare(share);
				loadOverlap.getOverlappingShares().add(overlappedShare);
			}
			
			// Each overlapping item is keyed by its versionable handle, and its value is a segment
			// array that CoreUtil turns into a path DTO.
			Map<IVersionableHandle, String[]> overlappingItems = overlap.getOverlappingItems();
			for (Map.Entry<IVersionableHandle, String[]> item : overlappingItems.entrySet()) {
				OverlappedItemDTO overlappedItem =
						FilesystemRestClientDTOloadFactory.eINSTANCE.createOverlappedItemDTO();
				overlappedItem.setVersionableHandle(item.getKey());
				overlappedItem.setPath(CoreUtil.translatePath(item.getValue()));
				loadOverlap.getOverlappingItems().add(overlappedItem);
			}
			
			translation.getOverlappingLoadRequests().add(loadOverlap);
		}
	}
	
	private static void translateNewShares(LoadEvaluationDTO translation, Collection<IShareableToLoad> newSharesToLoad) {
		for (IShareableToLoad newShare : newSharesToLoad) {
			ShareToLoadDTO newShareToLoad =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createShareToLoadDTO();
			newShareToLoad.setPath(CoreUtil.translatePath(newShare.getShareable().getLocalPath()));
			LoadLocationDTO loadLocation =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
			
			loadLocation.setRepositoryURL(newShare.getLoadLocation().getConnection().teamRepository().getRepositoryURI());
			loadLocation.setContextItemId(newShare.getLoadLocation().getConnection().getContextHandle().getItemId().getUuidValue());
			// Here the workspace flag comes from the type of the connection, as in
			// translateLoadLocation, not from the context handle.
			loadLocation.setIsWorkspaceContext(newShare.getLoadLocation().getConnection() instanceof IWorkspaceConnection );
			loadLocation.setComponentItemId(newShare.getLoadLocation().getComponent().getItemId().getUuidValue());
			// The root to load is used as the versionable, so the DTO points at the top of the new
			// share.
			loadLocation.setVersionableItemId(newShare.getLoadLocation().getRootToLoad().getItemId().getUuidValue());
			loadLocation.setVersionableItemType(CoreUtil.getVersionableItemType(newShare.getLoadLocation().getRootToLoad()));
			
			newShareToLoad.setLoadLocation(loadLocation);

			translation.getNewSharesToLoad().add(newShareToLoad);
		}
	}
	
	private static void translateSharesOutOfSync(LoadEvaluationDTO translation, Collection<IShareOutOfSync> sharesOutOfSync) {
		for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
			// Only the share itself is reported. No other detail of the out-of-sync entry reaches
			// the DTO.
			ShareDTO share = CoreUtil.translateShare(shareOutOfSync.getShare());
			translation.getSharesOutOfSync().add(share);
		}
	}
	
	private static void translateSharesToBeRemoved(LoadEvaluationDTO translation, Collection<IRemovedShare> sharesToBeRemoved) {
		for (IRemovedShare shareToBeRemoved : sharesToBeRemoved) {
			// The share is wrapped in a RemovedShareDTO so that its uncommitted change count can
			// go with it.
			ShareDTO share = CoreUtil.translateShare(shareToBeRemoved.getShare());
			
			RemovedShareDTO shareRemoved =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createRemovedShareDTO();
			shareRemoved.setShare(share);
			shareRemoved.setUncommittedChangeCount(shareToBeRemoved.getUncommittedChangeCount());
			
			translation.getSharesToBeRemoved().add(shareRemoved);
		}
	}
	
	private static void translateMultipleSandboxLoads(LoadEvaluationDTO translation, Collection<IMultipleSandboxLoad> multipleSandboxLoads) {
		for (IMultipleSandboxLoad multipleSandboxLoad : multipleSandboxLoads) {
			MultipleSandboxLoadDTO multiSandbox =
					FilesystemRestClientDTOloadFactory.eINSTANCE.createMultipleSandboxLoadDTO();
			// The configuration says which workspace and component are loaded into more than one
			// sandbox.
			multiSandbox.setConfiguration(CoreUtil.translateConfigurationDescriptor(multipleSandboxLoad.getConfiguration()));
			for (ISandbox sandbox : multipleSandboxLoad.getSandboxes()) {
				// Each sandbox is reported as its root path in the operating system's format.
				multiSandbox.getSandboxes().add(sandbox.getRoot().toOSString());
			}
			
			// Every load location involved is listed, in the same form used for collisions.
			for (ILoadLocation loadLocation : multipleSandboxLoad.getLoadLocations()) {
				multiSandbox.getLoadLocations().add(translateLoadLocation(loadLocation));
			}
			translation.getMultipleSandboxLoads().add(multiSandbox);
		}
	}
	
	/**
	 * Shared by collisions and multi-sandbox loads. It reads the context ID from the context
	 * handle but decides the workspace flag from the connection type.
	 */
	private static LoadLocationDTO translateLoadLocation(ILoadLocation location) {
		LoadLocationDTO loadLocation = 
				FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
		loadLocation.setRepositoryURL(location.getConnection().teamRepository().getRepositoryURI());
		loadLocation.setContextItemId(location.getConnection().getContextHandle().getItemId().getUuidValue());
		loadLocation.setIsWorkspaceContext(location.getConnection() instanceof IWorkspaceConnection );
		loadLocation.setComponentItemId(location.getComponent().getItemId().getUuidValue());
		loadLocation.setVersionableItemId(location.getRootToLoad().getItemId().getUuidValue());
		loadLocation.setVersionableItemType(CoreUtil.getVersionableItemType(location.getRootToLoad()));

		return loadLocation;
	}
	
	@SuppressWarnings("nls")
	public static void unload(final ParmsUnload parms, final IProgressMonitor progress) throws TeamRepositoryException {
		// Progress goes first to resolving share paths, then to connecting to workspaces, then to
		// running the operation.
		final SubMonitor monitor = SubMonitor.convert(progress, 100);
		try {
			UnshareDilemmaHandler dilemmaHandler = getUnshareDilemmaHandler(parms);
			IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(dilemmaHandler);
			// The delete-content flag is set on the operation before any unshare request is given
			// to it.
			op.setDeleteContent(parms.deleteContent);
			if (parms.fullSharePaths != null) {
				SharingManager sharingManager = SharingManager.getInstance();
				List<IShare> projects = new ArrayList<IShare>();
				// Two units per path: one for finding the resource type and one for looking up the
				// share.
				SubMonitor loopProgress = monitor.newChild(5).setWorkRemaining(parms.fullSharePaths.length * 2);
				for (ParmsPath shareName : parms.fullSharePaths) {
					ISandbox sandbox = sharingManager.getSandbox(new Path(shareName.sandboxPath), false);
					// The relative path is appended to the sandbox root to get the absolute path
					// that is looked up.
					IPath path = sandbox.getRoot().append(shareName.relativePath);
					ResourceType resourceType = PathUtils.getResourceType(path, loopProgress.newChild(1));
					// A path whose resource type, shareable or share is not found is skipped
					// without an error.
					if (resourceType != null) {
						IShareable shareable = sharingManager.findShareable(path, resourceType);
						if (shareable != null) {
							IShare share = shareable.getShare(loopProgress.newChild(1));
							if (share != null) {
								// A share is added only when the shareable path and the share path
								// have the same number of segments. Example: a share path with 2
								// segments and a shareable path with 2 segments is unloaded, but a
								// file 3 segments deep inside it is skipped.
								if (shareable.getLocalPath().segmentCount() == share.getPath().segmentCount()) {
									projects.add(share);
								}
							}
						}
					}
				}
				op.requestUnshareShares(projects);
			}
			if (parms.unloadRequests != null) {
				// Each workspace and component pair becomes a configuration descriptor. The whole
				// component is unshared, not single paths.
				List<ConfigurationDescriptor> descriptors = new ArrayList<ConfigurationDescriptor>();
				SubMonitor loopProgress = monitor.newChild(10).setWorkRemaining(parms.unloadRequests.length);
				for (ParmsWorkspaceComponent component : parms.unloadRequests) {
					// Opening each workspace connection uses one unit of the loop's work.
					IWorkspaceConnection workspaceConnection = component.workspace.getWorkspaceConnection(loopProgress.newChild(1));
					IComponentHandle componentHandle = component.getComponentHandle();
					ConfigurationDescriptor descriptor = new ConfigurationDescriptor(workspaceConnection, componentHandle);
					descriptors.add(descriptor);
				}
				op.requestUnshare(descriptors);
			}
			// The unshare runs here, after both kinds of requests have been given to the
			// operation. If both arrays are null, the operation runs with no requests.
			op.run(monitor.newChild(100));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}
	
	/**
	 * Answers the empty-sandbox question from parms.deleteEmptySandboxes: it returns 0 when the
	 * flag is true and 3 when it is false, for every set of sandboxes.
	 */
	private static UnshareDilemmaHandler getUnshareDilemmaHandler(final ParmsUnload parms) {
		return new UnshareDilemmaHandler() {
			
			@Override
			public int emptySandbox(Collection<ISandbox> emptySandboxes) {
				if (parms.deleteEmptySandboxes) {
					return 0;
				}
				return 3;
			}
		};
	}
	
	/**
	 * The returned DTO holds only what the backup handler adds to its backed-up list during the
	 * run.
	 */
	public static LoadResultDTO load(final ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

		LoadResultDTO result =
				FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadResultDTO();
		
		// The result's backed-up list is handed to the backup handler before the run, so backups
		// made during the load end up in the returned DTO.
		BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());
		
		LoadDilemmaHandler loadDilemmaHandler = new LoadDilemmaHandler() {
			@Override
			public int collision(Collection<ICollision> collisions,	Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
				// Returns 2 as soon as any collision has more than one candidate location.
				// Otherwise each collision is bound to its only location. Example: if the first
				// collision has one location, it is bound; if the second has two, 2 is returned
				// and no removed share gets marked.
				for (ICollision collision : collisions) {
					if (collision.getLocations().size() > 1) {
						return 2;
					}
					collision.setLoadLocation(collision.getLocations().iterator().next());
				}
				for (IRemovedShare removedShare : removedShares) {
					// A null deleteRemovedShares counts as false, so removed shares are kept
					// unless the caller asked for deletion.
					removedShare.isToBeDeleted(parms.deleteRemovedShares == null ? false : parms.deleteRemovedShares);
				}
				return 0;
			}
			
			@Override
			public int invalidLoadRequest(Collection<IInvalidLoadRequest> requests) {
				// Invalid requests, overlaps and invalid locations all get the same code 2 as an
				// ambiguous collision.
				return 2;
			}
			
			@Override
			public int newItemsToLoad(Collection<IShareableToLoad> sharesToLoad) {
				// New items to load are left to the base handler's answer.
				return super.newItemsToLoad(sharesToLoad);
			}
			
			@Override
			public int overlappingLoadRequests(Collection<ILoadOverlap> foldersOverlapping) {
				return 2;
			}
			
			@Override
			public int invalidLoadLocations(Collection<IInvalidLoadLocation> invalidLoadLocations) {
				return 2;
			}
			
			@Override
			public int multipleSandboxLoad(Collection<IMultipleSandboxLoad> locations) {
				// Loading into several sandboxes is always answered with 0, the same code
				// collision returns when every collision is resolved.
				return 0;
			}
			
			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				// Gives the operation the backup handler built above, which writes into the
				// result.
				return backupDilemmaHandler;
			}
		};
		
		// Preparing the requests gets 5 of the 100 units and the run gets the other 95.
		ILoadOperation loadOperation = prepareLoadRequest(LOAD_REQUEST, parms,
				loadDilemmaHandler, monitor.newChild(5));
		try {
			loadOperation.run(monitor.newChild(95));
			return result;
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}
	
	@SuppressWarnings("nls")
	private static ILoadOperation prepareLoadRequest(String request, final ParmsLoad parms, LoadDilemmaHandler loadDilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException {
		// Each kind of request below takes its own child of 100 units out of this budget of 400.
		final SubMonitor monitor = SubMonitor.convert(progress, 400);
		ILoadOperation loadOperation = IOperationFactory.instance.getLoadOperation(loadDilemmaHandler);
		ISharingManager sharingManager = FileSystemCore.getSharingManager();

		// The three kinds of parameters are independent. Any of them may be present, and they all
		// add requests to the same operation.
		if( parms.componentVersionablesToLoad != null) {
			// Ten units per entry go to the workspace connection; the child-entries lookup below
			// takes one more unit.
			SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.componentVersionablesToLoad.length*10);
			for (ParmsLoadComponentVersionables componentFolders : parms.componentVersionablesToLoad) {
				IPath cfaPath = new Path(componentFolders.sandboxPath);
				ISandbox sandbox = sharingManager.getSandbox(cfaPath, false);
				
				IPath relativePath;
				// A null relative load path becomes an empty path, so the load goes directly under
				// the sandbox root.
				if (componentFolders.relativeLoadPath == null) {
					relativePath = new Path(""); //$NON-NLS-1$
				} else {
					relativePath = new Path(componentFolders.relativeLoadPath);
				}
				IWorkspaceConnection workspaceConnection = componentFolders.workspace.getWorkspaceConnection(subMonitor.newChild(10));
				IComponentHandle component = componentFolders.getComponentHandle();
				// Folders, files and symbolic links are combined into one list and given to the
				// operation in a single request.
				List<IVersionableHandle> versionablesToLoad = new ArrayList<IVersionableHandle>(componentFolders.getFolderHandles());
				versionablesToLoad.addAll(componentFolders.getFileItemHandles());
				versionablesToLoad.addAll(componentFolders.getSymbolicLinkHandles());
				// When no versionable was named, the children of the component's root are loaded
				// instead. If the lookup returns null, the list stays empty.
				if (versionablesToLoad.isEmpty()) {
					Map<String, IVersionableHandle> exp = workspaceConnection.configuration(component).childEntriesForRoot(subMonitor.newChild(1));
					if (exp != null) {
						versionablesToLoad.addAll(exp.values());
					}
				}
				loadOperation.requestLoad(sandbox, relativePath, workspaceConnection, component, versionablesToLoad);
			}
		}
		
		if( parms.versionablesToLoad != null) {
			SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.versionablesToLoad.length*10);
			for (ParmsLoadVersionable componentFolders : parms.versionablesToLoad) {
				IPath cfaPath = new Path(componentFolders.sandboxPath);
				ISandbox sandbox = sharingManager.getSandbox(cfaPath, false);
				
				IPath relativePath;
				if (componentFolders.relativeLoadPath == null) {
					relativePath = new Path(""); //$NON-NLS-1$
				} else {
					relativePath = new Path(componentFolders.relativeLoadPath);
				}
				IWorkspaceConnection workspaceConnection = componentFolders.workspace.getWorkspaceConnection(subMonitor.newChild(10));
				IComponentHandle component = componentFolders.getComponentHandle();
				// Exactly one versionable is loaded per entry, under the alternative name given
				// with it.
				IVersionableHandle versionableToLoad = componentFolders.getVersionableHandle();
				loadOperation.requestLoadAs(sandbox, relativePath, componentFolders.alternativeName, workspaceConnection, component, versionableToLoad);
			}
		}
		
		// Unlike the other two kinds, an empty array of load rules is skipped as well as a null
		// one.
		if (parms.loadRules != null && parms.loadRules.length > 0) {
			// The work is split between connecting, reading the rules and requesting the load for
			// each rule.
			SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(10 + parms.loadRules.length * 20);
			for (ParmsLoadRule parmsLoadRule : parms.loadRules) {
				IPath cfaPath = new Path(parmsLoadRule.sandboxPath);
				ISandbox sandbox = sharingManager.getSandbox(cfaPath, false);
				IPath relativePath;
				if (parmsLoadRule.relativeLoadPath == null) {
					relativePath = new Path(""); //$NON-NLS-1$
				} else {
					relativePath = new Path(parmsLoadRule.relativeLoadPath);
				}
				IWorkspaceConnection workspaceConnection = parmsLoadRule.workspace.getWorkspaceConnection(subMonitor.newChild(10));
				IComponentHandle component = parmsLoadRule.getComponentHandle();
				// A fresh load rule is created for each workspace and component pair before its
				// rules are added.
				ILoadRule loadRule = ILoadRule.loadRuleFactory.createLoadRule(workspaceConnection, component);
				IFileItemHandle loadRuleFileItem = parmsLoadRule.getLoadRuleFileItemHandle();
				// Rules are read from a repository file item when one is given. Otherwise they
				// come from the inline contents, encoded as UTF-8 and declared as "UTF-8" so the
				// bytes and the named charset match.
				if (loadRuleFileItem != null) {
					loadRule.addLoadRules(loadRuleFileItem, subMonitor.newChild(10));
				} else {
					loadRule.addLoadRules(new ByteArrayInputStream(parmsLoadRule.loadRuleFileContents.getBytes(StandardCharsets.UTF_8)), "UTF-8", subMonitor.newChild(10));
				}
				// Each rule is requested on its own as a singleton collection, so rules from
				// different entries are never merged.
				loadOperation.requestLoad(sandbox, relativePath, Collections.singleton(loadRule), subMonitor.newChild(10));
			}
		}
		
		// The operation is returned without being run, so evaluateLoad can only evaluate it and
		// load can run it.
		return loadOperation;
	}
}
