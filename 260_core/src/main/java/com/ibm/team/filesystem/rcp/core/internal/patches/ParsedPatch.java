/*
 * Collects one ParsedFilePatch per VersionablePath, together with a ChangeDescription, and turns
 * them into workspace changes. A patch comes from three sources: parsed patch text (handed to
 * PatchParser), ConfigurationChange reports, or repository change sets; each builder produces
 * PatchOp lists keyed by the path they act on. downloadStates and mergeHunks each build a new
 * ParsedPatch and leave this one untouched, and resolveHunks chains them. The method notes ask for
 * resolveHunks before apply or resolveWithProposed, which run the ops against MovableResources and
 * collect per-op statuses. When local autosave is on, those two methods also check in the touched
 * shareables and link the new change sets to the description's work items.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.internal.rest.util.Pair;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.operations.FilesystemUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.client.internal.StateLocator;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemProviderUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.common.links.GenericLinkCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Represents the contents of a patch directory/file after
 * parsing. This object provides a means of both handling
 * the patch contents and the changeDescription information
 * from the patch.
 */
public class ParsedPatch {

	/**
	 * Each marker is built with new String, so it is a distinct object rather than the interned
	 * literal, and an identity comparison matches only these exact instances.
	 */
	public static final Object PATCH_TYPE_JAZZ = new String("jazz"); //$NON-NLS-1$
	public static final Object PATCH_TYPE_NORMAL = new String("normal"); //$NON-NLS-1$
	public static final Object PATCH_TYPE_ECLIPSE = new String("eclipse"); //$NON-NLS-1$
	
	/**
	 * One file patch per path; when two entries share a path, the later put replaces the earlier
	 * one.
	 */
	private Map<VersionablePath, ParsedFilePatch> filePatches = NewCollection.hashMap();
	private ChangeDescription description;
	/**
	 * Stays NORMAL unless setPatchType is called; patches built by downloadStates, mergeHunks or
	 * copy start again at NORMAL.
	 */
	private Object patchType = PATCH_TYPE_NORMAL;
	
	/**
	 * Uses the filtering constructor with the flag off, so any file patch named like the
	 * subcomponent info file is dropped.
	 */
	private ParsedPatch(ChangeDescription description, Collection<ParsedFilePatch> patches) {
		this(description, patches, false);
	}

	/**
	 * Unless includeSubcomponentInfo is true, a file patch is skipped when its file name equals
	 * SubcomponentCommonUtils.infoFileName(); the description is stored as given, not copied.
	 */
	private ParsedPatch(ChangeDescription description, Collection<ParsedFilePatch> patches, boolean includeSubcomponentInfo) {
		this.description = description;
		
		for (ParsedFilePatch next : patches) {
			if (!includeSubcomponentInfo && SubcomponentCommonUtils.infoFileName().equals(next.getVersionablePath().getFileName())) {
				continue; // don't include subcomponent info file in patches
			}
			filePatches.put(next.getVersionablePath(), next);
		}
		
	}
	
	/**
	 * Creates a parsed patch from the given description and collection of patches
	 * @param description
	 * @param patches
	 * @return a parsed patch containing the provided data
	 */
	public static ParsedPatch create(ChangeDescription description, Collection<ParsedFilePatch> patches) {
		// Delegates with includeSubComponentInfo false, so the subcomponent info file never
		// appears in the result.
		return create(description, patches, false);
	}
	
	public static ParsedPatch create(ChangeDescription description, Collection<ParsedFilePatch> patches, boolean includeSubComponentInfo) {
		return new ParsedPatch(description, patches, includeSubComponentInfo);
	}
	
	/**
	 * Creates an empty parsed patch
	 * @return an empty parsed patch
	 */
	public static ParsedPatch create() {
		// Has an empty description and no file patches, so isEmpty returns true until
		// createPatchFor adds one.
		return new ParsedPatch(new ChangeDescription(), Collections.<ParsedFilePatch>emptySet());
	}

	public Object getPatchType() {
		return patchType;
	}

	public ChangeDescription getDescription() {
		return description;
	}

	/**
	 * Returns a fresh HashSet, so adding or removing elements does not change this patch's map,
	 * though the ParsedFilePatch objects themselves are shared.
	 */
	public Set<ParsedFilePatch> getFilePatchSet() {
		HashSet<ParsedFilePatch> filePatches = new HashSet<ParsedFilePatch>();
		filePatches.addAll(this.filePatches.values());
		return filePatches;
	}

	/**
	 * Get-or-create keyed by path; the new entry is stored in this patch's map. Returns null for
	 * the subcomponent info file, so callers must be ready for null.
	 */
	public ParsedFilePatch createPatchFor(VersionablePath thePath) {
		if (SubcomponentCommonUtils.infoFileName().equals(thePath.getFileName())) {
			return null; /// don't create patches for subcomponent info file
		}
		ParsedFilePatch result = filePatches.get(thePath);
		if (result == null) {
			result = new ParsedFilePatch(thePath);
			filePatches.put(thePath, result);
		}
		return result;
	}
	
	public void setPatchType(Object type) {
		this.patchType = type;
	}
	
	public void setDescription(ChangeDescription description) {
		this.description = description;
	}
	
	/**
	 * Gets a set of all versionable path affected by this patch
	 */
	public Set<VersionablePath> getAffectedVersionablePaths(IPath root, IProgressMonitor monitor) {
		// root and monitor are not used; the map's live key view is returned, so later
		// createPatchFor or dispose calls change what the caller sees.
		return this.filePatches.keySet();
	}
	
	/**
	 * Gets a map of version paths to shareables
	 * @param paths
	 * @param monitor
	 * @return paths without a shareable are left out
	 * @throws FileSystemException 
	 */
	public static Map<VersionablePath, IShareable> getAffectedShareables(Set<VersionablePath> paths, IProgressMonitor monitor) throws FileSystemException {
		// 90 of the 100 ticks go to the lookup loop, one per path; the remaining 10 are never
		// claimed.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<VersionablePath, IShareable> shareable = new HashMap<VersionablePath, IShareable>();
		
		SubMonitor loopProgress = progress.newChild(90).setWorkRemaining(paths.size());
		
		for (VersionablePath next : paths) {
			
			IShareable nextShareable;
			try {
				nextShareable = CoreShareablesUtil.getShareableFor(next, loopProgress.newChild(1));
			} catch (TeamRepositoryException e) {
				// A lookup failure is only logged, and that path is left out just like a path
				// whose shareable is null.
				StatusUtil.log(ParsedPatch.class, e);
				continue;
			}
			
			if (nextShareable != null) {
				shareable.put(next, nextShareable);
			}
		}
		
		return shareable;
	}
	
	public static ParsedPatch parse(IInputStreamProvider patchData, String encoding, int segmentsToRemove, IPath prefixToAdd, IProgressMonitor monitor) throws FileSystemException {
		// Parsing is handed to PatchParser; segmentsToRemove and prefixToAdd are passed through
		// unchanged.
		return PatchParser.parse(patchData, encoding, segmentsToRemove, prefixToAdd, monitor);
	}
	
	public boolean isEmpty() {
		return this.filePatches.isEmpty();
	}
	
	/**
	 * Disposes every file patch and empties the map, so afterwards isEmpty is true and the key
	 * view from getAffectedVersionablePaths is empty.
	 */
	public void dispose() {
		for (ParsedFilePatch next : this.filePatches.values()) {
			next.dispose();
		}
		this.filePatches.clear();
	}
	
	/**
	 * Builds a new patch in which each file patch with hunks and known, non-deleted before and
	 * after file states gets an ApplyFileStateChangeOp built from locally buffered contents. Every
	 * other file patch is copied. Progress is split 30/30/40 between collecting states, the
	 * batched fetch and the per-file loop.
	 */
	public ParsedPatch downloadStates(IProgressMonitor monitor) throws TeamRepositoryException, IOException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		List<ParsedFilePatch> resultingFilePatches = new ArrayList<ParsedFilePatch>();
		
		// get the items associated with each before and after state
		
		Set<StateLocator<IVersionable>> toFetch = getTouchedStates(progress.newChild(30));
		
		// All before and after states are fetched in one batch, and the loop below only looks
		// items up in this map.
		Map<StateLocator<IVersionable>, IVersionable> fetchedItems = RepoFetcher.fetchItems(toFetch, progress.newChild(30));
		
		SubMonitor loopProgress2 = progress.newChild(40).setWorkRemaining(this.filePatches.size());
		
		// iterate all file patches and replace ops only as necessary
		
		for (ParsedFilePatch next : this.filePatches.values()) {
			
			ParsedFilePatch nextResult = null;
			
			SubMonitor iterationProgress = loopProgress2.newChild(1).setWorkRemaining(100);
			VersionablePath path = next.getVersionablePath();
			
			// file patches which come from creations will always have a before state of UNKNOWN_STATE
			// so we won't need to download anything here
			// also file patches which did not contain hunks do not need to be fetched
			if (next.containsHunks()) {
				
				// The resource is resolved for every file patch that has hunks, even when the
				// state checks below then skip the download.
				MovableResource resource = MovableResource.create(path, iterationProgress.newChild(95));
				
				// if either state is unknown, don't load the contents to display a diff
				// if after state is UUID_DELETED we don't need to get its contents
				if ( ! next.getBeforeState().equals(ParsedFilePatch.UNKNOWN_STATE) && 
					 ! next.getAfterState().equals(ParsedFilePatch.UNKNOWN_STATE) &&
					 ! next.getAfterState().isDeleted()
				   ) {

					ITeamRepository repo;
					try {
						// Any FileSystemException is rethrown through TempHelper.throwEx.
						repo = resource.getRepository(iterationProgress.newChild(5));
					} catch (FileSystemException e) {
						throw TempHelper.throwEx(e);
					}
					// With no repository no locator can be built, so nextResult stays null and the
					// file patch is copied unchanged.
					if (repo != null) {
						
						StateLocator<IVersionable> beforeState = StateLocator.create(repo, next.getBeforeState());
						StateLocator<IVersionable> afterState = StateLocator.create(repo, next.getAfterState());
						
						// The lookup only hits when this repository matches the one used for the
						// same path in getTouchedStates; a miss gives null, fails the file check
						// below and leads to a plain copy.
						IVersionable beforeItem = fetchedItems.get(beforeState);
						IVersionable afterItem = fetchedItems.get(afterState);
						
						// Only file-to-file changes get downloaded content; folders, links and
						// missing items fall through to the copy.
						if (beforeItem instanceof IFileItem && afterItem instanceof IFileItem) {
							
							IFileItem f1 = (IFileItem) fetchedItems.get(beforeState);
							IFileItem f2 = (IFileItem) fetchedItems.get(afterState);
							
							// The handler records whether reading the content failed because the
							// remote content was deleted, which decides below whether an
							// IOException is tolerated.
							PatchFileContentDilemmaHandler dilemmaHandler = new PatchFileContentDilemmaHandler();
							DisposableInputStreamProvider tempBefore;
							try {
								FileContentInputStreamProvider provider = new FileContentInputStreamProvider(repo, f1, f1.getContent(), dilemmaHandler);
								// Copies the repository content into a local buffer so the op can
								// read it after this method returns.
								tempBefore = TemporaryOutputStream.createLocalBuffer(provider, null);
							} catch (IOException e) {
								// When the remote content was deleted, the before state is marked
								// unknown and an empty stream is used. A fresh handler is created
								// so the recorded deletion does not carry over to the after fetch.
								// Any other IOException propagates.
								if (dilemmaHandler.isRemoteContentDeleted()) {
									// set before state to unknown
									next.setBeforeState(ParsedFilePatch.UNKNOWN_STATE);
									dilemmaHandler = new PatchFileContentDilemmaHandler();
									tempBefore = EmptyInputStreamProvider.getDefault();
								} else {
									throw e;
								}
							}
							
							DisposableInputStreamProvider tempAfter;
							try {
								FileContentInputStreamProvider provider = new FileContentInputStreamProvider(repo, f2, f2.getContent(), dilemmaHandler);
								tempAfter = TemporaryOutputStream.createLocalBuffer(provider, null);
							} catch (IOException e) {
								// Same rule for the after content: a remote deletion turns the
								// after state to unknown, while any other failure is rethrown.
								if (dilemmaHandler.isRemoteContentDeleted()) {
									// set after state to unknown
									next.setAfterState(ParsedFilePatch.UNKNOWN_STATE);
									tempAfter = EmptyInputStreamProvider.getDefault();
								} else {
									throw e;
								}
							}
							
							// Checked again because either catch block may have set a state to
							// unknown; in that case no op is built and the file patch is copied.
							if ( ! next.getBeforeState().equals(ParsedFilePatch.UNKNOWN_STATE) && ! next.getAfterState().equals(ParsedFilePatch.UNKNOWN_STATE)) {
								
								// The references wrap the local buffers and are disposed in the
								// finally block even when building the op throws.
								StreamReference beforeStream = StreamReference.create(tempBefore);
								StreamReference afterStream = StreamReference.create(tempAfter);
								
								try {
									PatchOp patchOp = new ApplyFileStateChangeOp(
											beforeState.getStateId(),
											afterState.getStateId(),
											beforeStream,
											f1.getContent().getCharacterEncoding(), 
											f1.getContent().getLineDelimiter(),
											afterStream,
											f2.getContent().getCharacterEncoding(), 
											f2.getContent().getLineDelimiter(),
											path
											);
									
									// The file patch returned by withAlternateMods, carrying this
									// op, takes the original's place in the new patch.
									nextResult = next.withAlternateMods(patchOp);
								} finally {
									beforeStream.dispose();
									afterStream.dispose();
								}
							}
						}
					}
				}
			}

			// Every file patch appears in the result, either as the downloaded variant or as a
			// copy.
			if (nextResult == null)  {
				nextResult = next.copy();
			}
			
			resultingFilePatches.add(nextResult);
			
		}
		
		// Built with the two-argument constructor, so the subcomponent info file is dropped, the
		// description is shared with this patch and the patch type resets to NORMAL.
		return new ParsedPatch(this.description, resultingFilePatches);
	}

	/**
	 * Applies the same filter as downloadStates (hunks present, both states known, after state not
	 * deleted) and collects a locator for each side. The repository comes from the resource's
	 * contributor place; a path with no place is skipped. Each file patch gets 100 ticks: 95 to
	 * resolve the resource and 5 for the place.
	 */
	private Set<StateLocator<IVersionable>> getTouchedStates(SubMonitor loopProgress) throws TeamRepositoryException, FileSystemException {
		loopProgress.setWorkRemaining(this.filePatches.size());
		Set<StateLocator<IVersionable>> toFetch = new HashSet<StateLocator<IVersionable>>();
		for (ParsedFilePatch next : this.filePatches.values()) {
			
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			VersionablePath path = next.getVersionablePath();
			
			// file patches which come from creations will always have a before state of UNKNOWN_STATE
			// so we won't need to download anything here
			// also file patches which did not contain hunks do not need to be fetched
			if ( ! next.containsHunks() ) continue;
			
			MovableResource resource = MovableResource.create(path, iterationProgress.newChild(95));
			
			// if either state is unknown, don't load the contents to display a diff
			// if after state is UUID_DELETED we don't need to get its contents
			if ( ! next.getBeforeState().equals(ParsedFilePatch.UNKNOWN_STATE) && 
				 ! next.getAfterState().equals(ParsedFilePatch.UNKNOWN_STATE) &&
				 ! next.getAfterState().isDeleted()
			   ) {

				ItemNamespace namespace;
				try {
					namespace = resource.getContributorPlace(iterationProgress.newChild(5));
				} catch (FileSystemException e) {
					// Any FileSystemException is rethrown through TempHelper.throwEx.
					throw TempHelper.throwEx(e);
				}
				if (namespace == null) continue;
				
				ITeamRepository repo = namespace.getRepository();
				
				toFetch.add(StateLocator.create(repo, next.getBeforeState()));
				toFetch.add(StateLocator.create(repo, next.getAfterState()));
			}
		}
		
		return toFetch;
	}

	/**
	 * Merges all hunks contained in all ParsedFilePatch objects in this ParsedPatch
	 * @param monitor
	 */
	public ParsedPatch mergeHunks(IProgressMonitor monitor) {
		// Asks each file patch to merge its own hunks and collects the returned file patches into
		// a new patch. Only 30 of the 100 ticks are used.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<ParsedFilePatch> resultingFilePatches = new ArrayList<ParsedFilePatch>();
		
		SubMonitor loopProgress = progress.newChild(30).setWorkRemaining(this.filePatches.size());
		for (ParsedFilePatch next : this.filePatches.values()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			ParsedFilePatch nextResult = next.mergeHunks(iterationProgress);
			resultingFilePatches.add(nextResult);
		}
		
		// As in downloadStates, the result shares the description, drops the subcomponent info
		// file and has patch type NORMAL.
		return new ParsedPatch(this.description, resultingFilePatches);
	}

	/**
	 * Downloads files from workspace and applies patch hunks
	 * @param monitor
	 * @throws TeamRepositoryException
	 * @throws IOException
	 * @throws FileSystemException 
	 */
	public ParsedPatch resolveHunks(IProgressMonitor monitor) throws TeamRepositoryException, IOException, FileSystemException {
		// Uses 90 ticks to download states and 10 to merge. The intermediate patch is disposed in
		// the finally block whether or not the merge succeeds; this patch itself is not changed.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// downloadStates may throw before the try block, in which case there is no intermediate
		// patch to dispose.
		ParsedPatch withDownloadedStates = downloadStates(progress.newChild(90));
		
		try {
			ParsedPatch withAppliedHunks = withDownloadedStates.mergeHunks(progress.newChild(10));
			
			return withAppliedHunks;
		} finally {
			withDownloadedStates.dispose();
		}
		
	}
	
	/**
	 * This method will actually apply each PatchOp and return a result holding, for each op,
	 * its original VersionablePath and the corresponding Status. It assumes hunk mods have
	 * already been resolved/merged via a call to the resolveHunks method.
	 *
	 * @param monitor
	 * @throws FileSystemException 
	 */
	public PatchResult apply(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// Each op is paired with the resolved resource of its file patch, so ops for one path
		// share the same MovableResource.
		Set<TargettedPatchOp> patchOps = NewCollection.hashSet();
		// maps each resolved resource back to its original path
		Map<MovableResource, VersionablePath> mapToOriginalPaths = new HashMap<MovableResource, VersionablePath>();
		
		SubMonitor resolvePathsProgress = progress.newChild(10).setWorkRemaining(this.filePatches.size());
		for (ParsedFilePatch nextFile : this.filePatches.values()) {
			SubMonitor iterationProgress = resolvePathsProgress.newChild(1).setWorkRemaining(100);
			// The first 50 ticks resolve where the path currently lives; the map lets results be
			// reported under the path named in the patch.
			MovableResource moveResource = MovableResource.create(nextFile.getVersionablePath(), iterationProgress.newChild(50));
			mapToOriginalPaths.put(moveResource, nextFile.getVersionablePath());
			List<PatchOp> allOps = nextFile.getAllOps(iterationProgress.newChild(50));
			for (PatchOp nextOp : allOps) {
				TargettedPatchOp patchOp = new TargettedPatchOp(moveResource, nextOp);
				patchOps.add(patchOp);
			}
		}
		
		// Only failed ops get an entry; an op missing from this map succeeded.
		Map<TargettedPatchOp, IStatus> failures = TargettedPatchOp.applyPatchOps(patchOps, progress.newChild(70));

		List<IShareable> shareableList = new ArrayList<IShareable>();
		SubMonitor iterProgress = progress.newChild(10).setWorkRemaining(patchOps.size());
		// Collects a shareable for each successful op. A resource with several successful ops is
		// added once per op, so the list can hold duplicates.
		for (TargettedPatchOp patchOp : patchOps) {
			MovableResource moveResource = patchOp.getPath();
			IStatus status = failures.get(patchOp);
			if (status == null) {
				IShareable shareable = moveResource.getShareable(iterProgress.newChild(1));
				if (shareable != null) {
					shareableList.add(shareable);
				}
			}
		}
		
		// Checks in only when local autosave is on; otherwise the applied changes are left
		// uncommitted.
		boolean isAutosaveOn = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoSave();
		if (isAutosaveOn) {
			commitChanges(shareableList, progress.newChild(10));
		}

		// Every op is reported, with OK_STATUS when it has no failure entry, under its original
		// path and as a copy of the op.
		PatchResult result = new PatchResult();
		for (TargettedPatchOp next : patchOps) {
			IStatus resultStatus = failures.get(next);
			if (resultStatus == null) {
				resultStatus = Status.OK_STATUS;
			}
			VersionablePath path = mapToOriginalPaths.get( next.getPath() );
			result.addResult(
					path,
					next.getPatchOp().copy(),
					resultStatus
			);
		}
		
		return result;
	}
	
	
	/**
	 * Works like apply, but only for state-change ops whose relevant line delimiter is
	 * LINE_DELIMITER_NONE, each wrapped in a ResolveWithProposedOp. When no op qualifies, an empty
	 * PatchResult is returned before anything is applied or committed.
	 */
	public PatchResult resolveWithProposed(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		Set<TargettedPatchOp> patchOps = NewCollection.hashSet();
		// maps each resolved resource back to its original path
		Map<MovableResource, VersionablePath> mapToOriginalPaths = new HashMap<MovableResource, VersionablePath>();
		
		SubMonitor resolvePathsProgress = progress.newChild(10).setWorkRemaining(this.filePatches.size());
		for (ParsedFilePatch nextFile : this.filePatches.values()) {
			SubMonitor iterationProgress = resolvePathsProgress.newChild(1).setWorkRemaining(100);
			MovableResource moveResource = MovableResource.create(nextFile.getVersionablePath(), iterationProgress.newChild(50));
			mapToOriginalPaths.put(moveResource, nextFile.getVersionablePath());
			List<PatchOp> allOps = nextFile.getAllOps(iterationProgress.newChild(50));
			for (PatchOp nextOp : allOps) {
				// The check draws one tick from the top-level monitor for each op.
				if (canResolveWithProposed(nextOp, progress.newChild(1))) {
					// The cast cannot fail because canResolveWithProposed returns true only for
					// AbstractStateChangeOp instances.
					TargettedPatchOp patchOp = new TargettedPatchOp(moveResource, new ResolveWithProposedOp((AbstractStateChangeOp)nextOp));
					patchOps.add(patchOp);
				}
			}
		}
		if (patchOps.isEmpty()) {
			return new PatchResult();
		}
		
		Map<TargettedPatchOp, IStatus> failures = TargettedPatchOp.applyPatchOps(patchOps, progress.newChild(70));

		List<IShareable> shareableList = new ArrayList<IShareable>();
		SubMonitor iterProgress = progress.newChild(10).setWorkRemaining(patchOps.size());
		for (TargettedPatchOp patchOp : patchOps) {
			MovableResource moveResource = patchOp.getPath();
			IStatus status = failures.get(patchOp);
			if (status == null) {
				IShareable shareable = moveResource.getShareable(iterProgress.newChild(1));
				if (shareable != null) {
					shareableList.add(shareable);
				}
			}
		}
		
		// Autosave decides whether the resolved files are checked in, as in apply.
		boolean isAutosaveOn = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoSave();
		if (isAutosaveOn) {
			commitChanges(shareableList, progress.newChild(10));
		}

		PatchResult result = new PatchResult();
		for (TargettedPatchOp next : patchOps) {
			IStatus resultStatus = failures.get(next);
			if (resultStatus == null) {
				resultStatus = Status.OK_STATUS;
			}
			VersionablePath path = mapToOriginalPaths.get( next.getPath() );
			PatchOp patchOp = next.getPatchOp();
			// Results report the wrapped file op rather than the wrapper, so callers see the same
			// op types that apply reports.
			if (patchOp instanceof ResolveWithProposedOp) {
				patchOp = ((ResolveWithProposedOp)patchOp).getFileOp();
			}
			result.addResult(
					path,
					patchOp.copy(),
					resultStatus
			);
		}
		
		return result;
	}
	
	/**
	 * For a pure deletion (delete and not create) there is no after content, so the before
	 * delimiter is checked; otherwise the after delimiter. For example, deleting a file whose
	 * before delimiter is NONE returns true, and so does creating a file whose after delimiter is
	 * NONE. Any other op type returns false.
	 */
	private boolean canResolveWithProposed(PatchOp nextOp, SubMonitor subMonitor) throws TeamRepositoryException {
		if (nextOp instanceof AbstractStateChangeOp) {
			AbstractStateChangeOp op = (AbstractStateChangeOp) nextOp;
			FileLineDelimiter ld;
			if (!op.isCreate() && op.isDelete()) {
				ld = op.getBeforeLineDelimiter(subMonitor.newChild(1));
			} else {
				ld = op.getAfterLineDelimiter(subMonitor.newChild(1));
			}
			if (ld == FileLineDelimiter.LINE_DELIMITER_NONE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Groups shareables by contributor place, dropping those without one. For each namespace whose
	 * repository is logged in and whose context is a WorkspaceContext, it runs one check-in
	 * carrying the description's comment. Each committed change set is then linked to every work
	 * item in the description.
	 */
	private void commitChanges(List<IShareable> shareableList, SubMonitor progress) throws TeamRepositoryException, FileSystemException {
		progress.setWorkRemaining(100);
		Map<ItemNamespace, List<IShareable>> toCommit = NewCollection.hashMap();
		SubMonitor subProgress = progress.newChild(5).setWorkRemaining(shareableList.size());
		for (IShareable shareable : shareableList) {
			ItemNamespace contributorPlace = CoreShareablesUtil.getContributorPlace(shareable, subProgress.newChild(1));
			if (contributorPlace != null) {
				CollectionUtil.addToMapOfLists(toCommit, contributorPlace, shareable);
			}
		}
		
		// Resets the remaining work so each namespace gets one equal share of what is left after
		// grouping.
		progress.setWorkRemaining(toCommit.size());
		
		String comment = getDescription().getComment();
		Collection<ItemId<IAuditable>> workItems = getDescription().getWorkItems();
		
		for (ItemNamespace next : toCommit.keySet()) {
			
			// Namespaces whose repository is not logged in are skipped silently and their
			// shareables stay uncommitted.
			if ( ! next.getRepository().loggedIn() ) continue; // don't try to check in if we're not logged in
			
			SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
			List<IShareable> shareables = toCommit.get(next);
			
			IItemContext context = next.getContext(iterationProgress.newChild(10));
			if (context instanceof WorkspaceContext) {
				
				ICheckinOperation op = IOperationFactory.instance.getCheckinOperation( CommitDilemmaHandler.getDefault() , IRepositoryResolver.EXISTING_SHARED );
				
				op.requestCheckin( shareables.toArray( new IShareable[ shareables.size()] ) , null, comment , iterationProgress.newChild(10));
				op.run( iterationProgress.newChild(60) );
				
				
				GenericLinkCreator links = new GenericLinkCreator();
				// One tick per link: for example, 2 work items and 3 committed change sets give 6
				// createLinks calls.
				SubMonitor linkProgress = iterationProgress.newChild( 20 ).setWorkRemaining( workItems.size() * op.getCommittedChangeSets().size() );
				for(IChangeSetHandle csh : op.getCommittedChangeSets() )
				{
					for( ItemId< IAuditable > nextWorkItem : workItems )
					{
						links.createLinks( csh.getItemType(), csh, nextWorkItem.getItemType(), nextWorkItem.toHandle(), linkProgress.newChild( 1 ) );
					}
				}
			}
		}
	}

	/**
	 * Wraps each map entry in a ParsedFilePatch, then disposes the ops in that entry's list, so
	 * the map's op lists must not be used after this call.
	 */
	static Collection<ParsedFilePatch> convertMapToFilePatches(Map<VersionablePath, List<PatchOp>> patchOps) {
		List<ParsedFilePatch> result = new ArrayList<ParsedFilePatch>();
		
		for (Map.Entry<VersionablePath, List<PatchOp>> next : patchOps.entrySet()) {
			result.add(new ParsedFilePatch(next.getKey(), next.getValue()));
			
			// dispose patch ops
			PatchOp.disposeOps(next.getValue());
			
		}
		
		return result;
	}
	
	/**
	 * Builds a one-segment path from the side of the change that is not deleted (getNonDeleted),
	 * tagged with the change's siloed item id; these serve as keys for the batch resolve.
	 */
	private static VersionablePath getUnresolvedPath(FileChange change, boolean beforeState) {
		FileState state = change.getNonDeleted(beforeState);
		return VersionablePath.create(Collections.<IPath>singletonList(state.getPath()), change.getSiloedItemId(), false, false);
	}
	
	public static ParsedPatch createFromConfigurationChange(final ChangeDescription description, final ConfigurationChange change, final IPathResolver optionalBackupPathResolver,
			final IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		// Defaults: content is downloaded, unchanged files are left out and the subcomponent info
		// file is excluded.
		return createFromConfigurationChange(description, change, optionalBackupPathResolver, true, false, monitor);
	}

	public static ParsedPatch createFromConfigurationChange(final ChangeDescription description, final ConfigurationChange change, final IPathResolver optionalBackupPathResolver,
			boolean getContent, boolean includeUnchangedFiles, boolean includeSubComponentInfo, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		// With a single pair the result map gets exactly one entry, so the first value is the
		// patch for this change.
		final List<Pair<ConfigurationChange, ChangeDescription>> pairs = Collections.singletonList(Pair.create(change, description));
		final Map<UUID, ParsedPatch> results = createFromConfigurationChange(pairs, optionalBackupPathResolver, getContent, includeUnchangedFiles, includeSubComponentInfo, monitor);
		return results.values().iterator().next();
	}
	
	/**
	 * Works in two phases. First it collects the unresolved before and after paths of every
	 * FileChange and resolves them in batches. Then, for each pair, it builds PatchOps keyed by
	 * resolved path and wraps them in a ParsedPatch. The result keeps the input order.
	 */
	public static Map<UUID, ParsedPatch> createFromConfigurationChange(final List<Pair<ConfigurationChange, ChangeDescription>> changes, final IPathResolver optionalBackupPathResolver,
			boolean getContent, boolean includeUnchangedFiles, boolean includeSubComponentInfo, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IPathResolver pathResolver = getPathResolver(optionalBackupPathResolver);
		
		// batch resolve the paths of all changes
		
		final Map<VersionablePath, VersionablePath> resolvedPaths = new HashMap<VersionablePath, VersionablePath>();
		// A set, so a path shared by several changes is resolved only once per batch; the
		// containsKey check only sees paths from batches already resolved.
		Collection<VersionablePath> toResolve = new HashSet<VersionablePath>();
		for (final Pair<ConfigurationChange, ChangeDescription> changePair : changes) {
			final ConfigurationChange change = changePair.getFirst();
			if (change == null) continue;
			for (final FileChange nextChange : change.getChanges()) {
				VersionablePath beforePath = getUnresolvedPath(nextChange, true);
				VersionablePath afterPath = getUnresolvedPath(nextChange, false);
				if (!resolvedPaths.containsKey(beforePath)) {
					toResolve.add(beforePath);
				}
				if (!resolvedPaths.containsKey(afterPath)) {
					toResolve.add(afterPath);
				}
				// resolve in batches of at most 2047 paths
				if(toResolve.size() >= 2047)
				{
					resolvedPaths.putAll(FilesystemUtil.resolvePaths(pathResolver, toResolve, progress.newChild(20)));
					toResolve.clear();
				}
			}
		}
		// Resolves whatever is left after the last full batch.
		if (!toResolve.isEmpty()) 
		{	
			resolvedPaths.putAll(FilesystemUtil.resolvePaths(pathResolver, toResolve, progress.newChild(20)));
			toResolve = null;
		}
		
		// The remaining 80 ticks are split evenly, one share per change pair.
		progress  = SubMonitor.convert(progress.newChild(80), changes.size());
		final Map<UUID, ParsedPatch> results = new LinkedHashMap<UUID, ParsedPatch>();
		
		for (final Pair<ConfigurationChange, ChangeDescription> changePair : changes) {
			final ConfigurationChange change = changePair.getFirst();
			ChangeDescription description = changePair.getSecond();
			// A null change still yields an entry: a patch with the description and no file
			// patches.
			Collection<ParsedFilePatch> filePatches = Collections.<ParsedFilePatch>emptySet();
			if (change != null) {
				Map<VersionablePath, List<PatchOp>> patchOps = new HashMap<VersionablePath, List<PatchOp>>();
				SubMonitor loopProgress  = progress.newChild(1).setWorkRemaining(change.getChanges().size());
				for (FileChange nextChange : change.getChanges()) {
					SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
					
					FileState before = nextChange.getInitial();
					FileState after = nextChange.getFinal();
					
					ItemId itemId = nextChange.getItemId();
					
					// Each state id pairs the change's item id with the state UUID of that side.
					StateId beforeState = new StateId(itemId, nextChange.getInitial().getStateId().getStateUUID());
					StateId afterState = new StateId(itemId, nextChange.getFinal().getStateId().getStateUUID());

					VersionablePath beforePath = resolvedPaths.get(getUnresolvedPath(nextChange, true));
					VersionablePath afterPath = resolvedPaths.get(getUnresolvedPath(nextChange, false));
					
					// The property difference between the two states; an empty delta means no
					// property change.
					PropertyDelta delta = PropertyDelta.createDelta(before.getProperties(), after.getProperties());
					
					// Folders: a deleted after state gives a delete keyed by the before path, and
					// a deleted before state gives a create keyed by the after path. Otherwise a
					// property op is added only when properties changed. For example, a newly
					// added folder gets just a CreateFolderOp at its new path.
					if (nextChange.getSiloedItemId().getItemType().equals(IFolder.ITEM_TYPE)) {
						if (after.getStateId().isDeleted()) {
							PatchOp contentOp = new DeleteFolderOp();
							CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						}
						
						if (before.getStateId().isDeleted()) {
							PatchOp contentOp = new CreateFolderOp(afterPath);
							CollectionUtil.addToMapOfLists(patchOps, afterPath, contentOp);
						}
						
						if (!after.getStateId().isDeleted() && !delta.isEmpty()) {
							ApplyPropertyChangeOp op = new ApplyPropertyChangeOp(beforeState, afterState, afterPath); 
							op.setDelta(delta);
							CollectionUtil.addToMapOfLists(patchOps, beforePath, op);
						}
					} else if (nextChange.getSiloedItemId().getItemType().equals(IFileItem.ITEM_TYPE)) {
						
						// When getContent is false both streams stay null and no content is read;
						// otherwise each side uses half of this iteration's ticks.
						StreamReference beforeStream = getContent ? copyStream(before.getContents(), iterationProgress.newChild(50)) : null;
						StreamReference afterStream = getContent ? copyStream(after.getContents(), iterationProgress.newChild(50)) : null;
						
						// generate an item id for change reports with an empty id
						
						if (itemId.isNull()) {
							itemId = new ItemId(itemId.getItemType(), UUID.generate());
						}
						
						// A file with no op needs known identical content, includeUnchangedFiles
						// false and an empty delta; every other case gets an op, whose last
						// argument records whether the content differs.
						boolean same = isKnownToBeSameContent(before, after);
						if ((same && includeUnchangedFiles) || !same || !delta.isEmpty()) {
							ApplyFileStateChangeOp contentOp = new ApplyFileStateChangeOp(
									beforeState,
									afterState,
									beforeStream,
									before.getCharacterEncoding(),
									before.getLineDelimiter(),
									afterStream,
									after.getCharacterEncoding(),
									after.getLineDelimiter(),
									afterPath,
									!same
									);
							contentOp.setDelta(delta);
							CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						}
					} else if (nextChange.getSiloedItemId().getItemType().equals(ISymbolicLink.ITEM_TYPE)) {
						// A deleted link gets a delete op; any other link change carries the final
						// target, its directory flag and whether the link is new.
						if (after.getStateId().isDeleted()) {
							PatchOp contentOp = new DeleteLinkOp();
							CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						} else {
							ApplyLinkStateChangeOp linkOp = new ApplyLinkStateChangeOp(
									nextChange.getFinal().getTarget(),
									nextChange.getFinal().isDirectoryLink(),
									before.getStateId().isDeleted(),
									beforeState,
									afterState,
									afterPath);
							linkOp.setDelta(delta);
							CollectionUtil.addToMapOfLists(patchOps, beforePath, linkOp);
						}
					}
					
					// A path change adds a MoveFileOp under the before path, so a renamed and
					// edited file holds both its content op and its move op in one list.
					if (!beforePath.equals(afterPath)) {
						PatchOp contentOp = new MoveFileOp(
								afterPath,
								0, // force local
								beforeState,
								afterState
								);
						CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
					}
					
				}
				
				filePatches = ParsedPatch.convertMapToFilePatches(patchOps);
			}
			// Keyed by the single change set's UUID when the description names exactly one;
			// otherwise a generated UUID.
			final UUID id = description.getChangeSets().size() == 1 ? description.getChangeSets().iterator().next().getItemUUID() : UUID.generate();
			results.put(id, create(description, filePatches, includeSubComponentInfo));
		}
		
		return results;
	}
	
	
	public static ParsedPatch createFromConfigurationChange(final ChangeDescription description, final ConfigurationChange change, final IPathResolver optionalBackupPathResolver,
			boolean getContent, boolean includeUnchangedFiles, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		return createFromConfigurationChange(description, change, optionalBackupPathResolver, getContent, includeUnchangedFiles, false, monitor);
	}
	
	/**
	 * Content counts as the same only when both sides expose repository content that reports
	 * sameContent; any other provider pair is treated as changed.
	 */
	private static boolean isKnownToBeSameContent(FileState before, FileState after) {
		if (before.getContents() instanceof FileContentInputStreamProvider && after.getContents() instanceof FileContentInputStreamProvider) {
			return ((FileContentInputStreamProvider) before.getContents()).getContent()
				.sameContent(((FileContentInputStreamProvider) after.getContents()).getContent());
		}
		return false;
	}

	/**
	 * Buffers the provider's bytes locally so the returned reference can be read independently of
	 * the source.
	 */
	private static StreamReference copyStream(IInputStreamProvider beforeProvider, IProgressMonitor monitor) throws IOException {
		return StreamReference.create(TemporaryOutputStream.createLocalBuffer(beforeProvider, monitor));
	}

	
	/**
	 * Fetches the current change set and uses a snapshot resolver for the workspace's namespace
	 * set as the backup path resolver.
	 */
	public static ParsedPatch createFromChangeSet(ItemNamespace workspace, ItemId<IChangeSet> changeSet, boolean reverse, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IChangeSet changeSetItem = RepoFetcher.fetchCurrent(workspace.getRepository(), changeSet, progress.newChild(10));
		IPathResolver pathResolver = SnapshotPathResolver.create(NamespaceSetId.create(workspace));
		return createFromChangeSets(workspace.getRepository(), Collections.singletonList(changeSetItem), reverse, pathResolver, progress.newChild(90));
	}
	
	public static ParsedPatch createFromChangeSets(ITeamRepository teamRepository, List<IChangeSet> changeSets, boolean reverse, IPathResolver optionalBackupPathResolver, IProgressMonitor monitor) throws TeamRepositoryException {
		return createFromChangeSets(teamRepository, changeSets, reverse, false, optionalBackupPathResolver, monitor);
	}

	/**
	 * Works in three passes over the change sets. The first gathers every before and after state
	 * for one batched fetch and groups change set ids by repository. The second collects the
	 * parent folders of the fetched items for path resolution. The third builds one PatchOp per
	 * change, plus a move when the path changed, and the description is assembled from comments,
	 * linked work items, the component and the ids.
	 */
	public static ParsedPatch createFromChangeSets(ITeamRepository teamRepository, List<IChangeSet> changeSets, boolean reverse, boolean failWhenComponenentsLoadedMultipleTimes, IPathResolver optionalBackupPathResolver, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		Set<ItemId<IChangeSet>> changeSetIdSet = new HashSet<ItemId<IChangeSet>>();
		
		// gather all states so the IVersionable objects can be fetched in a single fetch
		Set<StateLocator<IVersionable>> toFetch = NewCollection.hashSet();
		
		// using the provided change sets, gather these and their items by repository
		
		Map<ITeamRepository, List<ItemId<IChangeSet>>> changeSetsByRepository = NewCollection.hashMap();

		// Ends as the last change set's last change date; with an empty list it stays at the
		// current time.
		Date date = new Date();
		
		for (IChangeSet changeSet : changeSets) {
			
			ITeamRepository origin = ClientRepositoryUtil.getRepository(changeSet);
			if (origin == null) {
				origin = teamRepository; // TODO: how do we know this never causes problems?
			}
			
			for (IChange nextChange : changeSet.changes()) {
				// The last merge state is used as the before side of each change.
				toFetch.add(StateLocator.create(origin, ChangeSetUtil.getLastMergeState(nextChange)));
				toFetch.add(StateLocator.create(origin, ChangeSetUtil.getAfterState(nextChange)));
			}
			CollectionUtil.addToMapOfLists(changeSetsByRepository, origin, ItemId.forItem(changeSet));
			
			changeSetIdSet.add(ItemId.forItem(changeSet));
			date = changeSet.getLastChangeDate();
		}
		
		// fetch all IVersionable items from all repositories
		
		Map<StateLocator<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(toFetch, progress.newChild(40));
		
		// to resolve, we need a set of siloed item ids
		
		Set<SiloedItemId<IVersionable>> toResolve = NewCollection.hashSet();
		
		for (IChangeSet changeSet : changeSets) {
			
			ITeamRepository repo = ClientRepositoryUtil.getRepository(changeSet);
			if (repo == null) {
				repo = teamRepository; // TODO: how do we know this never causes problems?
			}
			IComponentHandle componentHandle = changeSet.getComponent();
			
			for (IChange nextChange : changeSet.changes()) {
				StateLocator<IVersionable> before = StateLocator.create(repo, ChangeSetUtil.getLastMergeState(nextChange));
				StateLocator<IVersionable> after = StateLocator.create(repo, ChangeSetUtil.getAfterState(nextChange));
				
				IVersionable fetchedBefore = fetched.get(before);
				IVersionable fetchedAfter = fetched.get(after);
				
				if (fetchedBefore != null) {
					// Both parents are collected so paths can be built for the old and the new
					// location of a moved item.
					toResolve.add(SiloedItemId.create(fetchedBefore.getParent(), componentHandle));
				}
				if (fetchedAfter != null) { 
					toResolve.add(SiloedItemId.create(fetchedAfter.getParent(), componentHandle));
				}
			}
		}
		
		// The copy file area resolver is tried first, then the optional backup resolver.
		FallbackPathResolver fpr = getPathResolver(failWhenComponenentsLoadedMultipleTimes, optionalBackupPathResolver);
		
		// a map of parent folder siloed item ids to their paths
		
		Map<SiloedItemId<IVersionable>, VersionablePath> resolvedPaths = fpr.resolve(toResolve, progress.newChild(30));
		
		// get work items associated with each change set
		
		Map<ITeamRepository, Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>>> resolvedWorkItems = NewCollection.hashMap();
		SubMonitor linksMonitor = progress.newChild(20).setWorkRemaining(changeSetsByRepository.size());
		for (ITeamRepository repo : changeSetsByRepository.keySet()) {
			List<ItemId<IChangeSet>> changeSets2 = changeSetsByRepository.get(repo);
			
			// Work item links are resolved once per repository for all of its change sets, one
			// tick each.
			Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>> workItems = ItemProviderUtil.resolveLinks(new ClientProviderFactory(repo), changeSets2, "com.ibm.team.filesystem.workitems.change_set", linksMonitor.newChild(1)); //$NON-NLS-1$
			resolvedWorkItems.put(repo, workItems);
		}
		
		String newText;
		// One change set: its comment is wrapped in a reverse or apply message, or its last change
		// date is used when the comment is empty. Several change sets: a reverse or apply message
		// with the current date.
		if (changeSets.size() == 1) {
			IChangeSet changeSet = changeSets.iterator().next();
			String text = changeSet.getComment();
			if (reverse) {
				if (text.equals("")) { //$NON-NLS-1$
					newText = NLS.bind(Messages.HistoryReverseChangesAction_0, changeSet.getLastChangeDate());
				} else {
					newText = NLS.bind(Messages.HistoryReverseChangesAction_1, text);
				}
			} else {
				if (text.equals("")) { //$NON-NLS-1$
					newText = NLS.bind(Messages.ApplyPatchUtil_0, changeSet.getLastChangeDate());
				} else {
					newText = NLS.bind(Messages.ApplyPatchUtil_1, text);
				}
			}
		} else {
			if (reverse) {
				newText = NLS.bind(Messages.ApplyPatchUtil_2, new Date());
			} else {
				newText = NLS.bind(Messages.ApplyPatchUtil_3, new Date());
			}
		}
		
		// Starts as the null component item and is overwritten for each change set, so the
		// description gets the last change set's component.
		ItemId<IComponent> component = ItemId.<IComponent>getNullItem(IComponent.ITEM_TYPE);
		
		Map<VersionablePath, List<PatchOp>> patchOps = new HashMap<VersionablePath, List<PatchOp>>();
		
		Set<ItemId<IAuditable>> workItems = new HashSet<ItemId<IAuditable>>();
		
		for (IChangeSet changeSet : changeSets) {
			ITeamRepository repo = ClientRepositoryUtil.getRepository(changeSet);
			if (repo == null) {
				repo = teamRepository;
			}
			
			component = ChangeSetUtil.getComponent(changeSet);
			IComponentHandle componentHandle = changeSet.getComponent();
			
			Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>> mapForThisRepo = resolvedWorkItems.get(repo);
			if (mapForThisRepo != null) {
				List<ItemId<IAuditable>> workItemList = mapForThisRepo.get(ItemId.forItem(changeSet));
				if (workItemList != null) {
					workItems.addAll(workItemList);
				}
			}
			
			for (IChange nextChange : changeSet.changes()) {
				
				StateLocator<IVersionable> before = StateLocator.create(repo, ChangeSetUtil.getLastMergeState(nextChange));
				StateLocator<IVersionable> after = StateLocator.create(repo, ChangeSetUtil.getAfterState(nextChange));
				
				// Reversing swaps the states, so each op takes the item from its after state back
				// to its before state.
				if (reverse) {
					StateLocator<IVersionable> temp = before;
					before = after;
					after = temp;
				}

				IVersionable fetchedBefore = fetched.get(before);
				IVersionable fetchedAfter = fetched.get(after);
				
				IVersionable pathVersionable = fetchedBefore != null ? fetchedBefore : fetchedAfter;   // may be null if neither state was fetched
				
				if ( pathVersionable != null )
				{
					SiloedItemId<IVersionable> parentItem = SiloedItemId.create(pathVersionable.getParent(), componentHandle);
					// The path is the resolved parent path plus the item's name. When only one
					// side was fetched, both paths come from that side and no move op is added.
					VersionablePath beforePath = resolvedPaths.get(parentItem);
					beforePath = beforePath.append(pathVersionable.getName(), ItemId.forItem(pathVersionable));
					
					pathVersionable = fetchedAfter != null ? fetchedAfter : fetchedBefore;
					parentItem = SiloedItemId.create(pathVersionable.getParent(), componentHandle);
					VersionablePath afterPath = resolvedPaths.get(parentItem);
					afterPath = afterPath.append(pathVersionable.getName(), ItemId.forItem(pathVersionable));
					
					if (nextChange.item().getItemType().equals(IFolder.ITEM_TYPE)) {
						
						// A deleted folder gets a delete op; any other folder change becomes a
						// state change op toward the after state.
						if (after.getStateId().isDeleted()) {
							PatchOp contentOp = new DeleteFolderOp();
							CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						} else {
							PatchOp contentOp = new PureStateChangeOp(
									repo,
									component,
									before.getStateId(),
									after.getStateId(),
									afterPath);
							
							CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						}
						
					} else if (nextChange.item().getItemType().equals(IFileItem.ITEM_TYPE)) {
						
						// Files always get a PureFileStateChangeOp, including creations and
						// deletions, with the states carrying the difference.
						PatchOp contentOp = new PureFileStateChangeOp(
								repo,
								component,
								before.getStateId(),
								after.getStateId(),
								afterPath);
						
						CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						
					} else if (nextChange.item().getItemType().equals(ISymbolicLink.ITEM_TYPE)) {
						
						if (after.getStateId().isDeleted()) {
							PatchOp contentOp = new DeleteLinkOp();
							CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						} else {
							PatchOp contentOp = new PureStateChangeOp(
									repo,
									component,
									before.getStateId(),
									after.getStateId(),
									afterPath);
							CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
						}
						
					}
					
					// As in the configuration-change builder, a path change adds a MoveFileOp
					// under the before path.
					if (!beforePath.equals(afterPath)) {
						PatchOp contentOp = new MoveFileOp(
								afterPath,
								0, // force local
								before.getStateId(),
								after.getStateId()
								);
						CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
					}
				}
			}
		}
		
		ChangeDescription description = new ChangeDescription(
				newText,
				workItems,
				component,
				changeSetIdSet,
				date);
		
		// Uses the default create, so the subcomponent info file is dropped;
		// convertMapToFilePatches disposes the op lists in patchOps.
		ParsedPatch result = ParsedPatch.create(description, ParsedPatch.convertMapToFilePatches(patchOps));
		
		return result;
	}

	private static FallbackPathResolver getPathResolver(
			IPathResolver optionalBackupPathResolver) {
		return getPathResolver(false, optionalBackupPathResolver);
	}
	
	/**
	 * The copy file area resolver always comes first, with the backup added only when it is
	 * non-null; FallbackPathResolver receives them in this order.
	 */
	private static FallbackPathResolver getPathResolver(
			boolean failWhenComponenentsLoadedMultipleTimes,
			IPathResolver optionalBackupPathResolver) {
		List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
		pathResolvers.add(CopyFileAreaPathResolver.create(failWhenComponenentsLoadedMultipleTimes));
		if (optionalBackupPathResolver != null) {
			pathResolvers.add(optionalBackupPathResolver);
		}
		FallbackPathResolver fpr = new FallbackPathResolver(pathResolvers);
		return fpr;
	}

	/**
	 * Copies each file patch and shares the description; the patch type is not carried over and
	 * resets to NORMAL.
	 */
	public ParsedPatch copy() {
		Collection<ParsedFilePatch> copiedFilePatches = new ArrayList<ParsedFilePatch>();
		for (ParsedFilePatch next : this.filePatches.values()) {
			copiedFilePatches.add(next.copy());
		}
		
		return ParsedPatch.create(this.description, copiedFilePatches);
	}

	/**
	 * Returns the first file patch whose siloed item UUID matches, or null; hash map order decides
	 * which one when several match.
	 */
	public ParsedFilePatch getPatchFor(UUID itemId) {
		for (ParsedFilePatch next : this.filePatches.values()) {
			VersionablePath versionablePath = next.getVersionablePath();
			SiloedItemId siloedItemId = versionablePath.getSiloedItemId();
			if (siloedItemId.getItemUUID().equals(itemId)) {
				return next;
			}
		}
		return null;
	}

}
