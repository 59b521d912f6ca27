/*
 * Answers REST requests about sandbox resources in a local file system client. It converts request
 * parameters (local paths, sandbox-relative paths, change-set and item ids) into shareables and
 * repository items, then packs the results into DTOs from the resource DTO factory.
 * getResourceProperties works in two passes: first a local pass over each path, then, when full
 * computation is asked for, one ancestor lookup per configuration to fill in remote paths.
 * postResourceProperties builds a change-properties operation and wires a dilemma handler so that
 * line-delimiter errors, out-of-sync shares and backups land in the returned DTO's lists. Errors
 * from the file system client are rethrown as TeamRepositoryException with the client's message.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.magic.LocalContentExaminer;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.client.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILineDelimiterUploadFailure;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSummary;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLineDelimiterDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLineDelimiterErrorInstructions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOutOfSyncInstructions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourcePropertyChange;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourcePropertyUpdates;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IChangeSetSummary;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.IgnoreReasonDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Holds only static helpers plus a nested line-delimiter handler. None of its helpers keep state
 * between calls.
 */
@SuppressWarnings("restriction")
public class ResourceUtil {

	/**
	 * Returns one ResourcePropertiesDTO per requested path, in request order, even for paths that
	 * resolve to no shareable. When computeFully is set, it also adds ignore reasons and
	 * repository paths for shared items that have a state.
	 */
	public static ResourcesDTO getResourceProperties(ParmsResourceProperties parms, IProgressMonitor progress) throws TeamRepositoryException {
		
		// One tick per path resolves the type, one tick flushes ignore state, and one tick per
		// path builds properties. Four paths give 4*2+1 = 9 ticks.
		SubMonitor monitor = SubMonitor.convert(progress, parms.fullResourcePaths.length * 2 + 1);
		boolean computeFully = parms.computeFully != null && parms.computeFully;
		
		// first convert all the string paths into shareable objects

		if (computeFully) {
			// No work has been reported yet, so this resizes the budget to 3n. Four paths then get
			// 12 ticks, which leaves room for the remote-path pass that later resizes the budget
			// again.
			monitor.setWorkRemaining(parms.fullResourcePaths.length * 3);
		}
		
		// Groups the DTOs that need a remote path by repository, connection and component. Each
		// group then costs one locateAncestors call. It is only filled when computeFully is true.
		HashMap<ConfigurationDescriptor, List<ResourcePropertiesDTO>> sharePaths = new HashMap<ConfigurationDescriptor, List<ResourcePropertiesDTO>>();
		// Keeps the same order as fullResourcePaths, so the second loop can pair each shareable
		// with its input string through pathIndex.
		ArrayList<IShareable> shareables = new ArrayList<IShareable>(parms.fullResourcePaths.length);
		
		for (String fullResourceStringPath : parms.fullResourcePaths) {
			IPath path = new Path(fullResourceStringPath);
			try {
				// A path that has no type on disk is treated as a file, so a shareable can still
				// be looked up for it.
				ResourceType resourceType = PathUtils.getResourceType(path, monitor.newChild(1));
				if (resourceType == null) {
					// default to a file when the path doesn't exist
					resourceType = ResourceType.FILE;
				}
				// May yield null for a path outside any share. The entry is still kept so that
				// positions stay aligned with the input paths.
				IShareable shareable = SharingManager.getInstance().findShareable(path, resourceType);
				shareables.add(shareable);
			} catch (FileSystemClientException e) {
				throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
			}
		}
		
		// flush the ignore state of the shareables
		SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(shareables, monitor.newChild(1));
		
		// convert all the shareables into resource properties.
		
		ResourcesDTO resources = FilesystemRestClientDTOresourceFactory.eINSTANCE.createResourcesDTO();
		// Indexes parms.fullResourcePaths in step with the shareables list. This works only
		// because both have the same length and order.
		int pathIndex = 0;
		for (IShareable shareable : shareables) {
			SubMonitor resourceMonitor = monitor.newChild(1);
			// Splits each resource's unit into 100 sub-ticks: 5 type, 10 share, 15 ignored, 10
			// ignore reasons, 15 versionable, 15 pending change, 15 file info and 15 executable,
			// which add up to 100.
			resourceMonitor.setWorkRemaining(100);
			ResourcePropertiesDTO resourceProperties = FilesystemRestClientDTOresourceFactory.eINSTANCE.createResourcePropertiesDTO();
			// The DTO is added before any checks, so a failing or unshared path still appears in
			// the result with at least its full path.
			resources.getResourceProperties().add(resourceProperties);
			resourceProperties.setFullPath(parms.fullResourcePaths[pathIndex++]);
			
			if (shareable == null) {
				resourceMonitor.done();
				continue;
			}
			
			// Only reached for a non-null shareable.
			resourceProperties.setPath(CoreUtil.translateShareable(shareable));
			try {
				ResourceType type = shareable.getResourceType(resourceMonitor.newChild(5));
				// A null resource type means nothing exists locally at this path.
				resourceProperties.setLocal(type != null);
				
				IShare share = shareable.getShare(resourceMonitor.newChild(10));
				resourceProperties.setShared(share != null);
				
				// Unshared resources stop here with remote=false. Their ignored, dirty and file
				// properties are left unset.
				if (!resourceProperties.isShared()) {
					resourceProperties.setRemote(false);
					resourceMonitor.done();
					continue;
				}
				
				assert share != null;
				// The descriptor is read here because the grouping key below is built from its
				// repository, connection and component.
				ISharingDescriptor descriptor = share.getSharingDescriptor();
				resourceProperties.setShare(CoreUtil.translateShare(share));
				
				resourceProperties.setIgnored(shareable.shouldBeIgnored(resourceMonitor.newChild(15)));
				// Ignore reasons are looked up only for ignored resources and only in full mode.
				// Otherwise those 10 sub-ticks are never consumed.
				if (computeFully && resourceProperties.isIgnored()) {
					getResourceIgnoreProperties(shareable, resourceProperties, resourceMonitor.newChild(10));
				}
				
				// A null versionable means the repository has no item for this local resource, so
				// it is not remote.
				IVersionableHandle versionable = shareable.getVersionable(resourceMonitor.newChild(15));
				if (versionable == null) {
					resourceProperties.setRemote(false);
				} else {
					// The item type set here is later replaced by the local resource type when the
					// local resource is a file, folder or symbolic link.
					resourceProperties.setItemId(versionable.getItemId().getUuidValue());
					resourceProperties.setVersionableItemType(CoreUtil.getVersionableItemType(versionable));
					// An item with no state id is treated as not remote. Only items with a state
					// take part in the remote-path pass.
					if (versionable.hasStateId()) {
						resourceProperties.setStateId(versionable.getStateId().getUuidValue());
						resourceProperties.setRemote(true);
						
						if (computeFully) {
							// Resources whose descriptors are equal end up in the same list, so
							// they are resolved together.
							ConfigurationDescriptor configDescriptor = new ConfigurationDescriptor(descriptor.getRepositoryId(), descriptor.getRepositoryUri(),
									descriptor.getConnectionHandle(), descriptor.getComponent());
							List<ResourcePropertiesDTO> properties = sharePaths.get(configDescriptor);
							
							if (properties == null) {
								properties = new ArrayList<ResourcePropertiesDTO>();
								sharePaths.put(configDescriptor, properties);
							}
							
							properties.add(resourceProperties);
						}
					} else {
						resourceProperties.setRemote(false);
					}
				}
				
				
				// Any nonzero change type marks the resource dirty. This relies on
				// getPendingChange returning a non-null change.
				ILocalChange pendingChange = LocalChangeManager.getInstance().getPendingChange(shareable, resourceMonitor.newChild(15));
				resourceProperties.setDirty(pendingChange.getType() != 0);
				
				// get out the file information
				
				if (type == ResourceType.FILE) {
					// Overwrites the remote item type with the local kind. The remote-path pass
					// below keys on these three strings when it rebuilds item handles.
					resourceProperties.setVersionableItemType("file");
					// The cast assumes the shareable's concrete class is Shareable, the internal
					// class that exposes the stored file item info.
					FileItemInfo info = ((Shareable)shareable).getFileItemInfo(resourceMonitor.newChild(15));
					if (info != null) {
						FilePropertiesDTO fileProperties = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFilePropertiesDTO();
						fileProperties.setContentType(info.getContentType());
						// Delimiters and original delimiters are stringified only when present.
						// Absent ones stay unset in the DTO.
						if (info.getLineDelimiter() != null) {fileProperties.setLineDelimiter(info.getLineDelimiter().toString());}
						fileProperties.setOriginalContentType(info.getOriginalContentType());
						if (info.getOriginalLineDelimiter() != null) {fileProperties.setOriginalLineDelimiter(info.getOriginalLineDelimiter().toString());}
						fileProperties.setExecutable(shareable.isExecutable(resourceMonitor.newChild(15)));
						fileProperties.setOriginalExecutable(info.isOriginalExecutable());
						fileProperties.setOriginalEncoding(info.getStoredEncoding());
						resourceProperties.setFileProperties(fileProperties);
					}
				} else if (type == ResourceType.FOLDER) {
					resourceProperties.setVersionableItemType("folder");
				} else if (type == ResourceType.SYMBOLIC_LINK){
					resourceProperties.setVersionableItemType("symbolic_link");
				}

			} catch (FileSystemClientException e) {
				throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
			}
			resourceMonitor.done();
		}
		
		// compute the full remote paths
		
		if (computeFully) {
			// Re-budgets the pass at 30 ticks per configuration: 10 to fetch the configuration and
			// 20 to locate ancestors.
			monitor = monitor.setWorkRemaining(sharePaths.size() * 30);
			
			for (Map.Entry<ConfigurationDescriptor, List<ResourcePropertiesDTO>> entry : sharePaths.entrySet()) {
				// first determine the remote paths
				
				IConfiguration configuration = entry.getKey().getConfiguration(monitor.newChild(10));

				List<ResourcePropertiesDTO> properties = entry.getValue();
				// Handles are built from the DTO's item id and item type, with no state, so the
				// lookup works on items rather than on specific states.
				List<IVersionableHandle> versionables = new ArrayList<IVersionableHandle>(properties.size());
				for (ResourcePropertiesDTO resourceProperties : properties) {
					// A DTO whose type matches none of these three strings adds no handle. In that
					// case the reports below would no longer line up with the DTOs by position.
					if ("folder".equals(resourceProperties.getVersionableItemType())) {
						versionables.add((IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(configuration.teamRepository(),
								UUID.valueOf(resourceProperties.getItemId()), null));
					} else if ("file".equals(resourceProperties.getVersionableItemType())) {
						versionables.add((IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(configuration.teamRepository(),
								UUID.valueOf(resourceProperties.getItemId()), null));
					} else if ("symbolic_link".equals(resourceProperties.getVersionableItemType())) {
						versionables.add((ISymbolicLinkHandle) ISymbolicLink.ITEM_TYPE.createItemHandle(configuration.teamRepository(),
								UUID.valueOf(resourceProperties.getItemId()), null));
					}
				}
				
				// Ancestor reports are paired with the DTOs by position, so this relies on the
				// result keeping the order of the versionables passed in.
				List<IAncestorReport> ancestors = configuration.locateAncestors(versionables, monitor.newChild(20));
				Iterator<ResourcePropertiesDTO> propertyIterator = properties.iterator();
				for (IAncestorReport report : ancestors) {
					ResourcePropertiesDTO resourceProperties = propertyIterator.next();
					// An empty name-item chain leaves remotePath unset instead of setting an empty
					// path.
					if (!report.getNameItemPairs().isEmpty()) {
						resourceProperties.setRemotePath(CoreUtil.translatePath(report));
					}
				}
				
			}
		}
		
		return resources;
	}

	/**
	 * Fills resourceProperties with the ignore reason for an ignored shareable. A lookup failure
	 * is swallowed and leaves the reason unset, so one failure does not abort the whole properties
	 * request.
	 */
	private static void getResourceIgnoreProperties(IShareable shareable, ResourcePropertiesDTO resourceProperties, SubMonitor monitor) {
		IIgnoreManager.IIgnoreReason reasons;
		try {
			reasons = IgnoreManager.getInstance().findIgnoreReasons(shareable, monitor);
		} catch (FileSystemClientException e) {
			return;
		}
		if (reasons == null) {
			//not ignored
			return;
		}

		
		IgnoreReasonDTO reasonDTO = FilesystemRestClientDTOresourceFactory.eINSTANCE.createIgnoreReasonDTO();
		PathDTO inheritPath = null;
		// inheritsFrom stays null unless the reason is inherited. In that case it points at the
		// local path of the shareable the rule comes from.
		if (reasons.inherited()) {
			inheritPath = CoreUtil.translatePath(reasons.inheritsFrom().getLocalPath());
		}
		reasonDTO.setInheritsFrom(inheritPath);
		
		// Copies every ignore rule, translated one by one, in the order getRules returns them.
		for (IIgnoreProvider.IIgnoreRule rule : reasons.getRules()) {
			reasonDTO.getRules().add(IgnoresUtil.translateRule(rule));
		}
		
		resourceProperties.setIgnoreReason(reasonDTO);
	}

	/**
	 * Decides what a change-properties run does about line-delimiter problems. A per-file
	 * instruction, keyed by full path, takes precedence over the general direction. When a report
	 * list is given, each reported problem is also recorded as a DTO in that list.
	 */
	@SuppressWarnings("unchecked")
	public static class LineDelimiterErrorHandler {
		/**
		 * Maps a full path string to whether consistent delimiters should be forced for that file.
		 * The map is empty when no dilemma parameters were supplied.
		 */
		private final Map<String, Boolean> lineDelimiterInstructions;
		/**
		 * One of 0, 1 or 2 as returned by getDirection. The constructor uses 2 when no parameters
		 * are given.
		 */
		private final int generalLineDelimiterDirection;
		/**
		 * May be null, in which case problems are decided but not reported. The list is shared
		 * with the caller and appended to in place.
		 */
		private final List<LineDelimiterErrorDTO> lineDelimiterErrorsReported;

		public LineDelimiterErrorHandler(ParmsLineDelimiterDilemmaHandler parmsLineDelimiterDilemmaHandler, List<LineDelimiterErrorDTO> lineDelimiterErrorsReported) {
			// unpack the instructions
			if (parmsLineDelimiterDilemmaHandler == null) {
				generalLineDelimiterDirection = 2;
				lineDelimiterInstructions = Collections.EMPTY_MAP;
			} else {
				// Any value other than "cancel" or "continue", null included, becomes 2.
				generalLineDelimiterDirection = getDirection(parmsLineDelimiterDilemmaHandler.generalLineDelimiterErrorInstruction);
				lineDelimiterInstructions = initializeLineDelimiterInstructions(parmsLineDelimiterDilemmaHandler.lineDelimiterErrorInstructions);
			}
			this.lineDelimiterErrorsReported = lineDelimiterErrorsReported;
		}

		private HashMap<String, Boolean> initializeLineDelimiterInstructions(ParmsLineDelimiterErrorInstructions[] lineDelimiterErrorInstructions) {
			HashMap<String, Boolean> instructions = new HashMap<String, Boolean>();
			if (lineDelimiterErrorInstructions != null) {
				for (int i = 0; i < lineDelimiterErrorInstructions.length; i++) {
					ParmsLineDelimiterErrorInstructions instruction = lineDelimiterErrorInstructions[i];
					// Keys are sandbox path plus file path. For example, sandbox "/ws" and file
					// "proj/a.txt" give "/ws/proj/a.txt", which must match the string form of the
					// shareable's full path at lookup time.
					IPath path = new Path(instruction.sandboxPath).append(instruction.filePath);
					path.removeTrailingSeparator();
					// If two instructions name the same file, the later one replaces the earlier.
					instructions.put(path.toString(), instruction.forceConsistentDelimiters);
				}
				return instructions;
			}
			return instructions;
		}
		
		// 1 = cancel, 0 = continue, 2 = ask
		private int getDirection(String direction) {
			 if ("cancel".equals(direction)) {
				 return 1;
			 }
			 if ("continue".equals(direction)) {
				 return 0;
			 }
			 return 2;
		}
		
		/**
		 * Returns 0 when every request was settled by a per-file instruction or by a "continue"
		 * general direction. Otherwise it returns the general direction. For example, with general
		 * "cancel" and two requests, one with a true instruction and one without, the first is set
		 * to force and the method returns 1.
		 */
		public int inconsistentLineDelimiters(List<IChangePropertiesRequest> inconsistentDelimiters, IProgressMonitor monitor) throws FileSystemClientException {
			
			if (lineDelimiterErrorsReported != null) {
				SubMonitor progress = SubMonitor.convert(monitor, inconsistentDelimiters.size());
				for (IChangePropertiesRequest request : inconsistentDelimiters) {
					// Each request gets 100 sub-ticks: 30 to read its delimiter and 70 to build
					// the error DTO.
					SubMonitor subProgress = progress.newChild(1).setWorkRemaining(100);
					FileLineDelimiter d = request.getLineDelimiter(subProgress.newChild(30));
					lineDelimiterErrorsReported.add(translateLineDelimiterError(request.getShareableToChange(), d, subProgress.newChild(70)));
				}
			}
			
			// decide if any of the change properties requests need to know what to do and what to do for each of the COP requests.
			boolean followGeneralInstruction = false;
			// All requests are visited with no early exit, so every request that has an
			// instruction gets its flag set, even when the general direction ends up deciding the
			// result.
			for (IChangePropertiesRequest request : inconsistentDelimiters) {
				IPath path = request.getShareableToChange().getFullPath();
				path.removeTrailingSeparator();
				Boolean instruction = lineDelimiterInstructions.get(path.toString());
				if (instruction == null) {
					// no instruction on file for the resource
					if (generalLineDelimiterDirection == 0) {
						request.setForceLineDelimiterConversion(false);
					} else {
						followGeneralInstruction = true;
					}
				} else {
					request.setForceLineDelimiterConversion(instruction);
				}
			}
			if (followGeneralInstruction) {
				return generalLineDelimiterDirection;
			}
			return 0;
		}

		/**
		 * Unlike inconsistentLineDelimiters, this stops at the first failure that has no
		 * instruction while the general direction is not 0. Failures after it are left unset, and
		 * the general direction is returned.
		 */
		public int lineDelimiterErrors(Collection<? extends ILineDelimiterUploadFailure> failedFiles, IProgressMonitor monitor) throws FileSystemClientException {
			
			if (lineDelimiterErrorsReported != null) {
				SubMonitor progress = SubMonitor.convert(monitor, failedFiles.size() * 10);
				// The report entries are added while holding the list's monitor.
				synchronized(lineDelimiterErrorsReported) {
					for (ILineDelimiterUploadFailure failedFile : failedFiles) {
						// 10 ticks per failure: 5 to read the delimiter and 5 to build the DTO.
						FileLineDelimiter ld = failedFile.getShareable().getLineDelimiter(progress.newChild(5));
						lineDelimiterErrorsReported.add(translateLineDelimiterError(failedFile.getShareable(), ld, progress.newChild(5)));
					}
				}
			}
			
			int result = 0;
			for (ILineDelimiterUploadFailure failedFile : failedFiles) {
				IPath path = failedFile.getShareable().getFullPath();
				path.removeTrailingSeparator();
				Boolean instruction = lineDelimiterInstructions.get(path.toString());
				if (instruction != null) {
					failedFile.setForceConsistentDelimiters(instruction);
				} else {
					if (generalLineDelimiterDirection != 0) {
						result = generalLineDelimiterDirection;
						break;
					} else {
						// Under a general "continue", a failure with no per-file instruction is
						// told not to force consistent delimiters.
						failedFile.setForceConsistentDelimiters(false);
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Combines a LineDelimiterErrorHandler with the out-of-sync handler built by
	 * VerifyOutOfSyncUtil. The two report lists passed in are filled as a side effect while the
	 * operation runs. The backup handler is returned as given, and it is also passed into the
	 * out-of-sync handler.
	 */
	@SuppressWarnings("unchecked")
	public static ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler(
					ParmsLineDelimiterDilemmaHandler lineDelimiterDilemmaHandler, List<LineDelimiterErrorDTO> lineDelimiterErrorsReported,
					ParmsOutOfSyncInstructions outOfSyncDilemmaHandler, List<ShareDTO> sharesOutOfSync, final BackupDilemmaHandler backupDilemmaHandler) {
		
		final LineDelimiterErrorHandler lineDelimiterErrorHandler = new LineDelimiterErrorHandler(lineDelimiterDilemmaHandler, lineDelimiterErrorsReported);
		final OutOfSyncDilemmaHandler oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(outOfSyncDilemmaHandler, sharesOutOfSync, backupDilemmaHandler);
		
		// Line-delimiter callbacks go to lineDelimiterErrorHandler. Out-of-sync, collision and
		// load callbacks go unchanged to oosDilemmaHandler.
		ChangePropertiesDilemmaHandler dilemmaHandler = new ChangePropertiesDilemmaHandler() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public int inconsistentLineDelimiters(List<IChangePropertiesRequest> inconsistentDelimiters, IProgressMonitor monitor)
					throws FileSystemClientException {
				return lineDelimiterErrorHandler.inconsistentLineDelimiters(inconsistentDelimiters, monitor);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
				return oosDilemmaHandler.outOfSync(sharesOutOfSync);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public boolean willIgnoreAllSharesOutOfSync() {
				return oosDilemmaHandler.willIgnoreAllSharesOutOfSync();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public int collision(Collection<ICollision> collisions,
					Collection<IRemovedShare> removedShares,
					Collection<IShareOutOfSync> sharesOutOfSync) {
				return oosDilemmaHandler.collision(collisions, removedShares, sharesOutOfSync);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public int invalidLoadRequest(Collection<IInvalidLoadRequest> requests) {
				return oosDilemmaHandler.invalidLoadRequest(requests);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public int newItemsToLoad(Collection<IShareableToLoad> sharesToLoad) {
				return oosDilemmaHandler.newItemsToLoad(sharesToLoad);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public int overlappingLoadRequests(
					Collection<ILoadOverlap> foldersOverlapping) {
				return oosDilemmaHandler.overlappingLoadRequests(foldersOverlapping);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};
		return dilemmaHandler;
	}
	
	/**
	 * Builds a report entry from the shareable's local path and share. The delimiter field is set
	 * only when a delimiter is known. The monitor is used only for the share lookup.
	 */
	public static LineDelimiterErrorDTO translateLineDelimiterError(IShareable shareable, FileLineDelimiter incompatibleLineDelimiterSetting, IProgressMonitor monitor) throws FileSystemClientException {
		LineDelimiterErrorDTO failedUpload = FilesystemRestClientDTOresourceFactory.eINSTANCE.createLineDelimiterErrorDTO();
		failedUpload.setFileName(CoreUtil.translatePath(shareable.getLocalPath()));
		failedUpload.setShare(CoreUtil.translateShare(shareable.getShare(monitor)));
		if (incompatibleLineDelimiterSetting != null) {
			failedUpload.setLineDelimiter(getLineDelimiter(incompatibleLineDelimiterSetting));
		}
		return failedUpload;
	}

	/**
	 * Progress is split 10 for building the operation and 90 for running it. A cancel returns the
	 * partly filled result marked cancelled instead of throwing.
	 */
	public static ResourcePropertyChangeResultDTO postResourceProperties(ParmsResourcePropertyUpdates parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		ResourcePropertyChangeResultDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createResourcePropertyChangeResultDTO();
		// The backup handler writes into the result's backed-up list, so backups show up in the
		// returned DTO.
		BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());
		// The line-delimiter and out-of-sync lists handed over here belong to the result, so
		// whatever the handlers report comes back to the caller.
		ChangePropertiesDilemmaHandler dilemmaHandler = getChangePropertiesDilemmaHandler(parms.lineDelimiterDilemmaHandler, result.getLineDelimiterFailures(), 
				parms.outOfSyncInstructions, result.getOutOfSyncShares(), backupDilemmaHandler);
		
		try {
			IChangeFilePropertiesOperation op = prepareChangePropertyOperation(parms, dilemmaHandler, monitor.newChild(10));
			
			op.run(monitor.newChild(90));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			result.setCancelled(true);
		}
		return result;
	}
	
	/**
	 * Queues a line-delimiter and/or content-type change for each requested resource. A null or
	 * empty string skips that setting. A resource that cannot be resolved aborts the whole
	 * preparation with an exception.
	 */
	private static IChangeFilePropertiesOperation prepareChangePropertyOperation(ParmsResourcePropertyUpdates parms,
			ChangePropertiesDilemmaHandler dilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		IChangeFilePropertiesOperation op = IOperationFactory.instance.getChangeFilePropertiesOperation(dilemmaHandler);

		for (ParmsResourcePropertyChange propertyChangeRequest : parms.resourcePropertyChanges) {
			// The same progress monitor is handed to every lookup, one lookup per change request.
			IShareable shareable = findShareableFor(propertyChangeRequest.sandboxPath, propertyChangeRequest.filePath, progress);
			
			// change line delimiters
			if (propertyChangeRequest.lineDelimiter != null && propertyChangeRequest.lineDelimiter.length() > 0) {
				FileLineDelimiter lineDelimiter = getLineDelimiter(propertyChangeRequest.lineDelimiter);
				op.setLineDelimiter(shareable, lineDelimiter);
			}

			if (propertyChangeRequest.mimeType != null && propertyChangeRequest.mimeType.length() > 0) {
				op.setContentType(shareable, propertyChangeRequest.mimeType);
			}
		}
		return op;
	}

	/**
	 * Overload that parses a delimiter setting string into a FileLineDelimiter, using
	 * LocalContentExaminer.
	 */
	private static FileLineDelimiter getLineDelimiter(String lineDelimiterSetting) {
		return LocalContentExaminer.getLineDelimiter(lineDelimiterSetting);
	}
	
	/**
	 * Overload that renders a FileLineDelimiter as its setting string, using LocalContentExaminer.
	 */
	private static String getLineDelimiter(FileLineDelimiter lineDelimiterSetting) {
		return LocalContentExaminer.getLineDelimiter(lineDelimiterSetting);
	}	

	/**
	 * Resolves a path relative to a sandbox root. It throws when the sandbox is unknown or when
	 * nothing of any type exists at root plus path.
	 */
	public static IShareable findShareableFor(String sandboxPath, String path, IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		
		ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(sandboxPath), true);
		if (sandbox == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.ResourceUtil_0, sandboxPath));
		}
		
		IPath resourcePath = new Path(path);
		// The type is read from the absolute location on disk. The shareable itself is then looked
		// up with the relative resourcePath.
		ResourceType resourceType = PathUtils.getResourceType(sandbox.getRoot().append(path), progress);
		if (resourceType == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.ResourceUtil_1, path));
		}
		
		return sandbox.findShareable(resourcePath, resourceType);
	}

	/**
	 * Maps each absolute path to a shareable in three steps: first a registered share, then a copy
	 * file area rooted exactly at the path (taken as a folder with an empty relative path), and
	 * finally, if requested, the nearest enclosing copy file area found by walking up. A path with
	 * no match contributes the translation of null.
	 */
	public static SandboxPathsResultDTO getSandboxPaths(ParmsSandboxPaths parms, IProgressMonitor progress) {

		SubMonitor monitor = SubMonitor.convert(progress, parms.pathsToResolve.length);
		SandboxPathsResultDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createSandboxPathsResultDTO();
		final ICopyFileAreaManager cfaMgr = ICopyFileAreaManager.instance;
		final ISharingManager sm = SharingManager.getInstance();

		for (String completePath : parms.pathsToResolve) {
			IPath path = new Path(completePath);
			path.toFile();

			// Where an error occurs, we fall back to treating the path as a file.
			ResourceType resourceType;
			try {
				// A failed or null type lookup does not fail the request, so every input path
				// still yields an entry.
				resourceType = PathUtils.getResourceType(path, monitor.newChild(1));
				if (resourceType == null) {
					resourceType = ResourceType.FILE;
				}
			} catch (FileSystemClientException e) {
				resourceType = ResourceType.FILE;
			}
			
			IShareable shareable = sm.findShareable(path, resourceType);
			if ((shareable == null) && (cfaMgr.copyFileAreaExists(path, 0))) {
				shareable = new Shareable(path, Path.EMPTY, ResourceType.FOLDER);
			}
			
			if ((shareable == null) && parms.includeNonRegisteredSandboxes) {
				IPath sandboxPath = path;
				IPath relativePath = Path.EMPTY;
				
				// Walk up until we find the sandbox root, then build the shareable relative to it.
				while ((sandboxPath.segmentCount() > 0) && (shareable == null)) {
					if (cfaMgr.copyFileAreaExists(sandboxPath, 2)) {  
						// The device is cleared and the path made relative, so a drive-letter or
						// leading-slash form does not leak into the relative path.
						relativePath = path.removeFirstSegments(sandboxPath.segmentCount()).setDevice(null).makeRelative();
						shareable = new Shareable(sandboxPath, relativePath, resourceType);
					} else {
						sandboxPath = sandboxPath.removeLastSegments(1);
					}
				}
			}

			result.getPaths().add(CoreUtil.translateShareable(shareable));
			monitor.worked(1);
			// Cancellation is checked only after each path is finished. The exception propagates,
			// and the paths translated so far are discarded.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}

		return result;
	}
	
	/**
	 * Finds one versionable's change inside a change set. It reports the before and after state
	 * ids, the last merge state and the path hints. Progress is split 10/10/80 for the connection,
	 * the change-set fetch and the change interpretation.
	 */
	public static ChangeSummaryDTO getChangeSummary(ParmsChangeSummary parms, IProgressMonitor progress) throws TeamRepositoryException {
		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		ChangeSummaryDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createChangeSummaryDTO();
		
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
		ITeamRepository repo = wc.teamRepository();
		IChangeSetHandle handle = CommonUtil.createChangeSetHandle(repo, parms.changeSetItemId);
		IChangeSet changeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(handle, 0, monitor.newChild(10));
		IFileSystemView fsv = FileSystemCore.getFileSystemManager(repo).getFileSystemView(wc);
		List<IChangeSetSummary> summaries = fsv.interpretChanges(Collections.singletonList(changeSet), monitor.newChild(80));
		
		// Only one change set was passed in, so the first summary is the one for it.
		IChangeSetSummary summary = summaries.get(0);
		IChangeSummary changeSummary = null;
		for (IChangeSummary cs : summary.changes()) {
			if (cs.item().getItemId().getUuidValue().equals(parms.versionableItemId)) {
				changeSummary = cs;
				break;
			}
		}
		
		// Thrown when the interpreted change set has no change for the requested item id.
		if (changeSummary == null) {
			throw new TeamRepositoryException("Resource not found in given change set");
		}
		
		// Before and after states are set independently. A state that is absent leaves its field
		// unset.
		if (changeSummary.afterState() != null)
			result.setAfterStateId(changeSummary.afterState().getStateId().getUuidValue());
		
		if (changeSummary.beforeState() != null)
			result.setBeforeStateId(changeSummary.beforeState().getStateId().getUuidValue());
		
		// Only the first change whose item matches is examined. The final break ends the loop
		// whether or not a merge state id was found.
		for (IChange change : changeSet.changes()) {
			if (!change.item().getItemId().getUuidValue().equals(parms.versionableItemId)) {
				continue;
			}
			if (change.mergeStates().size() > 0) {
				// The last entry in mergeStates is used. An entry that is null or has no state id
				// leaves lastMergeState unset.
				IVersionableHandle lastMergeState = (IVersionableHandle) change.mergeStates().get(change.mergeStates().size() - 1);
				if (lastMergeState != null && lastMergeState.getStateId() != null) {
					result.setLastMergeState(lastMergeState.getStateId().getUuidValue());
					break;
				}
			}
			break;
		}
		
		result.setPathHint(ComponentSyncUtil.toString(changeSummary.getPathHint(), false));
		String[] newPathHint = changeSummary.getNewPathHint();
		// The new path hint is optional, while the old path hint is always converted.
		if (newPathHint != null) {
			result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
		}
		
		return result;
	}
	
}
