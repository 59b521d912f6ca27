/*
 * Holds a patch as per-file patches keyed by versionable path, plus a change description and a
 * patch type. Patches can be parsed from patch text, built from a configuration change, or built
 * from repository change sets. downloadStates, mergeHunks, resolveHunks and copy each build and
 * return a new ParsedPatch rather than changing this one's map, so the caller ends up with more
 * than one instance to dispose. apply turns every file patch into ops bound to a movable resource
 * and runs them as one batch. When local autosave is on, apply then checks in the touched
 * shareables per workspace and links the resulting change sets to the description's work items.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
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
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The constructor is private, so instances come only from create, parse, the createFrom factories,
 * or the methods here that return a new ParsedPatch.
 */
public class ParsedPatch {

	/**
	 * Each constant is built with new String, so it is a distinct object from any equal literal; a
	 * check by identity against it matches only this object.
	 */
	public static final Object PATCH_TYPE_JAZZ = new String("jazz"); //$NON-NLS-1$
	public static final Object PATCH_TYPE_NORMAL = new String("normal"); //$NON-NLS-1$
	public static final Object PATCH_TYPE_ECLIPSE = new String("eclipse"); //$NON-NLS-1$

	/**
	 * At most one file patch per path; createPatchFor and the constructor both rely on this map to
	 * find or replace the patch for a path.
	 */
	private Map<VersionablePath, ParsedFilePatch> filePatches = NewCollection.hashMap();

	private ChangeDescription description;

	/**
	 * Starts as the normal type until setPatchType changes it; copies and derived patches are
	 * created with the default type, since no method here passes it on.
	 */
	private Object patchType = PATCH_TYPE_NORMAL;

	/**
	 * Each file patch is stored under its own versionable path; if two patches in the collection
	 * share a path, the later one in iteration order replaces the earlier one.
	 */
	private ParsedPatch(ChangeDescription description, Collection<ParsedFilePatch> patches) {
		super();
		this.description = description;
		for (final ParsedFilePatch next : patches) {
			filePatches.put(next.getVersionablePath(), next);
		}
	}

	public static ParsedPatch create(ChangeDescription description, Collection<ParsedFilePatch> patches) {
		return new ParsedPatch(description, patches);
	}

	public static ParsedPatch create() {
		// An empty patch with a fresh description, ready to be filled through createPatchFor.
		return new ParsedPatch(new ChangeDescription(), Collections.<ParsedFilePatch> emptySet());
	}

	public Object getPatchType() {
		return patchType;
	}

	public ChangeDescription getDescription() {
		return description;
	}

	/**
	 * Returns a new set, so adding or removing entries does not change this patch, but the
	 * ParsedFilePatch objects in it are the same ones this patch holds and disposes.
	 */
	public Set<ParsedFilePatch> getFilePatchSet() {
		final HashSet<ParsedFilePatch> filePatches = new HashSet<ParsedFilePatch>();
		filePatches.addAll(this.filePatches.values());
		return filePatches;
	}

	/**
	 * Get-or-create: a second call with an equal path returns the same ParsedFilePatch instead of
	 * making a new one.
	 */
	public ParsedFilePatch createPatchFor(VersionablePath thePath) {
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
	 * Both parameters are ignored; the result is the live key set of the map, so removing from it
	 * removes the matching file patches.
	 */
	public Set<VersionablePath> getAffectedVersionablePaths(IPath root, IProgressMonitor monitor) {
		return filePatches.keySet();
	}

	/**
	 * Tenths of the monitor: one for listing paths, nine spread as one unit per path. Paths whose
	 * shareable lookup throws are logged and skipped, and paths with no shareable are left out, so
	 * the result can be smaller than the path set.
	 */
	public Set<IShareable> getAffectedShareables(IPath root, IProgressMonitor monitor) throws FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Called through the method, not the map, so a subclass override of
		// getAffectedVersionablePaths takes effect here.
		Set<VersionablePath> paths = getAffectedVersionablePaths(root, progress.newChild(10));
		Set<IShareable> shareable = NewCollection.hashSet();
		SubMonitor loopProgress = progress.newChild(90).setWorkRemaining(paths.size());
		for (VersionablePath next : paths) {
			IShareable nextShareable;
			try {
				nextShareable = CoreShareablesUtil.getShareableFor(next, loopProgress.newChild(1));
			} catch (TeamRepositoryException e) {
				StatusUtil.log(ParsedPatch.class, e);

				// Internal error: log and continue.
				nextShareable = null;
			}
			if (nextShareable != null) {
				shareable.add(nextShareable);
			}
		}
		return shareable;
	}

	/**
	 * Parsing is delegated to PatchParser; segmentsToRemove and prefixToAdd are handed on with the
	 * input.
	 */
	public static ParsedPatch parse(IInputStreamProvider patchData, int segmentsToRemove, IPath prefixToAdd, IProgressMonitor monitor) throws FileSystemClientException {
		return PatchParser.parse(patchData, segmentsToRemove, prefixToAdd, monitor);
	}

	public boolean isEmpty() {
		return filePatches.isEmpty();
	}

	/**
	 * Disposes every file patch and then empties the map, so after this call isEmpty is true and
	 * the instance should not be applied.
	 */
	public void dispose() {
		for (final ParsedFilePatch next : filePatches.values()) {
			next.dispose();
		}
		filePatches.clear();
	}

	/**
	 * Create a new ParsedPatch with downloaded before and after states.
	 * 
	 * @param monitor
	 * @return newly downloaded patch
	 * @throws TeamRepositoryException
	 * @throws IOException
	 * @throws FileSystemClientException
	 */
	public ParsedPatch downloadStates(IProgressMonitor monitor) throws TeamRepositoryException, IOException, FileSystemClientException {
		// Progress split is 30 for finding states, 30 for fetching them in one batch, and 40
		// shared equally by the file patches.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<ParsedFilePatch> resultingFilePatches = new ArrayList<ParsedFilePatch>();
		// All needed states are gathered first so the repository is queried once for the whole
		// patch instead of once per file.
		Set<StateLocator<IVersionable>> toFetch = getTouchedStates(progress.newChild(30));
		Map<StateLocator<IVersionable>, IVersionable> fetchedItems = RepoFetcher.fetchItems(toFetch, progress.newChild(30));
		SubMonitor loopProgress = progress.newChild(40).setWorkRemaining(filePatches.size());
		for (final ParsedFilePatch next : filePatches.values()) {
			ParsedFilePatch nextResult = null;
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			VersionablePath path = next.getVersionablePath();
			// Only a file patch with hunks, known before and after states and a non-deleted after
			// state gets downloaded content; every other case falls through to a plain copy below.
			if (next.containsHunks()) {
				// The path is resolved again here because getTouchedStates does not keep the
				// resources it built.
				MovableResource resource = MovableResource.create(path, iterationProgress.newChild(95));
				if (!next.getBeforeState().equals(ParsedFilePatch.UNKNOWN_STATE) && //
						!next.getAfterState().equals(ParsedFilePatch.UNKNOWN_STATE) && //
						!next.getAfterState().isDeleted()) {
					ITeamRepository repo;
					try {
						repo = resource.getRepository(iterationProgress.newChild(5));
					} catch (FileSystemClientException e) {
						// Any exception from the repository lookup is passed to TempHelper.throwEx
						// and ends the whole download.
						throw TempHelper.throwEx(e);
					}

					if (repo != null) {
						// These locators must equal the ones built in getTouchedStates for the
						// lookup below to hit; a miss gives null, which fails the instanceof check
						// and leads to a copy.
						StateLocator<IVersionable> beforeState = StateLocator.create(repo, next.getBeforeState());
						StateLocator<IVersionable> afterState = StateLocator.create(repo, next.getAfterState());
						IVersionable beforeItem = fetchedItems.get(beforeState);
						IVersionable afterItem = fetchedItems.get(afterState);
						// Both states must be files; if either was fetched as another kind of
						// item, the file patch is copied unchanged.
						if (beforeItem instanceof IFileItem && afterItem instanceof IFileItem) {
							IFileItem beforeFile = (IFileItem) beforeItem;
							IFileItem afterFile = (IFileItem) afterItem;
							// Both contents are copied into local buffers here, before the op is
							// built from them.
							StreamReference beforeStream = StreamReference.create(TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(repo, beforeFile, beforeFile.getContent()), null));
							StreamReference afterStream = StreamReference.create(TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(repo, afterFile, afterFile.getContent()), null));
							try {
								// The op carries both state ids, both buffered contents and their
								// character encodings, and becomes the alternate modification of a
								// new file patch.
								PatchOp patchOp = new ApplyFileStateChangeOp(beforeState.getStateId(), afterState.getStateId(), beforeStream, beforeFile.getContent().getCharacterEncoding(), afterStream,
										afterFile.getContent().getCharacterEncoding(), path);
								nextResult = next.withAlternateMods(patchOp);
							} finally {
								// The buffers are released once the new file patch is built, and
								// also when building it throws.
								beforeStream.dispose();
								afterStream.dispose();
							}
						}
					}
				}
			}
			// Every file patch yields exactly one result, so the new patch has as many entries as
			// this one.
			if (nextResult == null) {
				nextResult = next.copy();
			}
			resultingFilePatches.add(nextResult);
		}
		// The description object is shared with this patch, not copied.
		return new ParsedPatch(description, resultingFilePatches);
	}

	/**
	 * Applies the same filter as downloadStates and collects the before and after state of each
	 * eligible file patch. The set merges states shared by several patches, so each state is
	 * fetched once.
	 */
	private Set<StateLocator<IVersionable>> getTouchedStates(SubMonitor loopProgress) throws TeamRepositoryException, FileSystemClientException {
		// One unit per file patch, split 95 for resolving the path and 5 for finding its
		// contributor.
		loopProgress.setWorkRemaining(filePatches.size());
		Set<StateLocator<IVersionable>> toFetch = new HashSet<StateLocator<IVersionable>>();
		for (final ParsedFilePatch next : filePatches.values()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			VersionablePath path = next.getVersionablePath();
			if (!next.containsHunks()) {
				continue;
			}
			MovableResource resource = MovableResource.create(path, iterationProgress.newChild(95));
			if (!next.getBeforeState().equals(ParsedFilePatch.UNKNOWN_STATE) && //
					!next.getAfterState().equals(ParsedFilePatch.UNKNOWN_STATE) && //
					!next.getAfterState().isDeleted()) {
				ItemNamespace namespace;
				try {
					namespace = resource.getContributorPlace(iterationProgress.newChild(5));
				} catch (FileSystemClientException e) {
					throw TempHelper.throwEx(e);
				}
				// With no contributor place there is no repository to fetch from, so the file
				// patch adds no states and downloadStates will copy it.
				if(namespace != null) {
					ITeamRepository repo = namespace.getRepository();
					toFetch.add(StateLocator.create(repo, next.getBeforeState()));
					toFetch.add(StateLocator.create(repo, next.getAfterState()));
				}
			}
		}
		return toFetch;
	}

	/**
	 * Create a new ParsedPatch with the hunks of each file patch merged.
	 * 
	 * @param monitor
	 * @return newly merged patch
	 */
	public ParsedPatch mergeHunks(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<ParsedFilePatch> resultingFilePatches = new ArrayList<ParsedFilePatch>();
		// Only 30 of the 100 units are used; each file patch gets an equal share of those.
		SubMonitor loopProgress = progress.newChild(30).setWorkRemaining(filePatches.size());
		for (final ParsedFilePatch next : filePatches.values()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			// Each file patch merges its own hunks independently, and the result replaces it in
			// the new patch.
			ParsedFilePatch nextResult = next.mergeHunks(iterationProgress);
			resultingFilePatches.add(nextResult);
		}
		return new ParsedPatch(description, resultingFilePatches);
	}

	/**
	 * Resolve any hunks against their before/after states.
	 * @param monitor
	 * @return new patch with states downloaded and hunks resolved
	 */
	public ParsedPatch resolveHunks(IProgressMonitor monitor) throws TeamRepositoryException, IOException, FileSystemClientException {
		// Downloading takes 90 of the 100 units and merging the remaining 10.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ParsedPatch withDownloadedStates = downloadStates(progress.newChild(90));
		// The intermediate patch from downloadStates exists only to feed mergeHunks, so it is
		// disposed whether merging succeeds or throws. If downloadStates itself throws, no
		// intermediate exists and nothing is disposed.
		try {
			ParsedPatch withAppliedHunks = withDownloadedStates.mergeHunks(progress.newChild(10));
			return withAppliedHunks;
		} finally {
			withDownloadedStates.dispose();
		}
	}

	public PatchResult apply(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		// Phases take 10 units to resolve paths and collect ops, 70 to apply, 10 to find
		// shareables, and 10 to commit when autosave is on.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Call getAllOps and create the TargettedPatchOps
		Set<TargettedPatchOp> patchOps = NewCollection.hashSet();
		// Maps each resolved resource back to the path it was parsed under, so results are
		// reported against the paths the patch names even after ops move the resource.
		Map<MovableResource, VersionablePath> mapToOriginalPaths = new HashMap<MovableResource, VersionablePath>();
		SubMonitor resolvePathsProgress = progress.newChild(10).setWorkRemaining(filePatches.size());
		for (final ParsedFilePatch nextFile : filePatches.values()) {
			SubMonitor iterationProgress = resolvePathsProgress.newChild(1).setWorkRemaining(100);
			// Half of each file's share resolves its path and half collects its ops.
			MovableResource moveResource = MovableResource.create(nextFile.getVersionablePath(), iterationProgress.newChild(50));
			mapToOriginalPaths.put(moveResource, nextFile.getVersionablePath());
			List<PatchOp> allOps;
			try {
				allOps = nextFile.getAllOps(iterationProgress.newChild(50));
			} catch (CoreException e) {
				// A CoreException from collecting ops is turned into a FileSystemClientException
				// carrying the same status, which aborts apply before any op runs.
				throw new FileSystemClientException(e.getStatus());
			}
			for (final PatchOp nextOp : allOps) {
				// Every op is paired with the resource it targets. Because the pairs sit in a hash
				// set, equal pairs collapse into one and later loops see them in no fixed order.
				TargettedPatchOp patchOp = new TargettedPatchOp(moveResource, nextOp);
				patchOps.add(patchOp);
			}
		}
		// All ops run together; the returned map holds a status only for ops that failed, so
		// absence from it means success.
		Map<TargettedPatchOp, IStatus> failures = TargettedPatchOp.applyPatchOps(patchOps, progress.newChild(70));
		List<IShareable> shareableList = new ArrayList<IShareable>();
		SubMonitor iterProgress = progress.newChild(10).setWorkRemaining(patchOps.size());
		// Shareables are gathered only from successful ops. The list can hold the same shareable
		// more than once when several ops on one resource succeed.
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
		// Changes are checked in automatically only when the local synchronization manager has
		// autosave enabled; otherwise the files are changed locally and left uncommitted.
		boolean isAutosaveOn = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoSave();
		if (isAutosaveOn) {
			commitChanges(shareableList, progress.newChild(10));
		}
		PatchResult result = new PatchResult();
		// Successful ops are reported with Status.OK_STATUS, and each result holds a copy of the
		// op. For example, with three ops where one failed, the result gets two OK entries and one
		// carrying the failure status.
		for (final TargettedPatchOp next : patchOps) {
			IStatus resultStatus = failures.get(next);
			if (resultStatus == null) {
				resultStatus = Status.OK_STATUS;
			}
			VersionablePath path = mapToOriginalPaths.get((next.getPath()));
			result.addResult(path, next.getPatchOp().copy(), resultStatus);
		}
		return result;
	}

	/**
	 * Groups the shareables by contributor namespace and checks in each group with the
	 * description's comment. Groups whose repository is not logged in, or whose context is not a
	 * repository workspace, are skipped.
	 */
	private void commitChanges(List<IShareable> shareableList, SubMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		// Five units find contributors; the remaining work is then reset to one unit per
		// namespace.
		progress.setWorkRemaining(100);
		// Find contributors for the shareables in this patch.
		Map<ItemNamespace, List<IShareable>> toCommit = NewCollection.hashMap();

		SubMonitor subProgress = progress.newChild(5).setWorkRemaining(shareableList.size());
		for (final IShareable shareable : shareableList) {
			ItemNamespace contributorPlace = CoreShareablesUtil.getContributorPlace(shareable, subProgress.newChild(1));
			// Shareables without a contributor place have nowhere to be checked in and are
			// dropped.
			if (contributorPlace != null) {
				CollectionUtil.addToMapOfLists(toCommit, contributorPlace, shareable);
			}
		}

		progress.setWorkRemaining(toCommit.size());
		String comment = getDescription().getComment();
		Collection<ItemId<IAuditable>> workItems = getDescription().getWorkItems();

		for (final ItemNamespace next : toCommit.keySet()) {
			// Namespaces whose repository is not logged in are skipped without error, so their
			// changes stay local.
			if (next.getRepository().loggedIn()) {
				SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
				List<IShareable> shareables = toCommit.get(next);
				IItemContext context = next.getContext(iterationProgress.newChild(10));

				if (context instanceof WorkspaceContext) {
					// We only checkin in the case where we're committing directly to a repo-side workspace.
					//
					final ICheckinOperation op = IOperationFactory.instance.getCheckinOperation(CommitDilemmaHandler.getDefault());
					// checkin in the changes for all the shareables branched from this workspace.
					op.requestCheckin(shareables.toArray(new IShareable[shareables.size()]), null, comment, iterationProgress.newChild(10));
					// Running the op does the check-in; the change sets it committed are read from
					// it afterwards for linking.
					op.run(iterationProgress.newChild(60));

					// Generate the work item links for each committed change set
					final GenericLinkCreator links = new GenericLinkCreator();
					// One unit per link: with 2 committed change sets and 3 work items, 6 links
					// are created and 6 units reported. With no work items the work is zero and no
					// links are made.
					SubMonitor linkProgress = iterationProgress.newChild(20).setWorkRemaining(workItems.size() * op.getCommittedChangeSets().size());
					for (final IChangeSetHandle csh : op.getCommittedChangeSets()) {
						for (final ItemId<IAuditable> nextWorkItem : workItems) {
							links.createLinks(csh.getItemType(), csh, nextWorkItem.getItemType(), nextWorkItem.toHandle(), linkProgress.newChild(1));
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one ParsedFilePatch per path from its op list. Each list's ops are disposed right
	 * after the file patch is built from them, so the map's lists must not be used once this
	 * returns.
	 */
	static Collection<ParsedFilePatch> convertMapToFilePatches(Map<VersionablePath, List<PatchOp>> patchOps) {
		List<ParsedFilePatch> result = new ArrayList<ParsedFilePatch>();
		for (final Map.Entry<VersionablePath, List<PatchOp>> next : patchOps.entrySet()) {
			result.add(new ParsedFilePatch(next.getKey(), next.getValue()));
			PatchOp.disposeOps(next.getValue());
		}
		return result;
	}

	/**
	 * Combines the parent of the path of the state that getNonDeleted returns for the chosen side
	 * with the change's component.
	 */
	private static SiloedItemId getParent(FileChange change, boolean beforeState) {
		return SiloedItemId.create(change.getNonDeleted(beforeState).getPath().getParent(), change.getSiloedItemId().getComponent());
	}

	/**
	 * Builds a one-segment path from the state that getNonDeleted returns for the chosen side.
	 * Collecting and looking up build equal values from the same change, which is what lets the
	 * resolved-path map be keyed by them.
	 */
	private static VersionablePath getUnresolvedPath(FileChange change, boolean beforeState) {
		FileState state = change.getNonDeleted(beforeState);
		return VersionablePath.create(Collections.singletonList(state.getPath()), change.getSiloedItemId(), false, false);
	}

	/**
	 * Same as the full overload with content download turned on.
	 */
	public static ParsedPatch createFromConfigurationChange(ChangeDescription description, ConfigurationChange change, IPathResolver optionalBackupPathResolver, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		return createFromConfigurationChange(description, change, optionalBackupPathResolver, true, monitor);
	}

	/**
	 * Resolves every before and after path in one batch, then turns each file change into ops
	 * grouped by path. When getContent is false, file ops are built with null streams.
	 */
	public static ParsedPatch createFromConfigurationChange(ChangeDescription description, ConfigurationChange change, IPathResolver optionalBackupPathResolver, boolean getContent, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IPathResolver pathResolver = getPathResolver(optionalBackupPathResolver);
		Collection<VersionablePath> toResolve = new HashSet<VersionablePath>();
		// Both sides of every change are queued first, so path resolution runs once for all
		// changes.
		for (final FileChange nextChange : change.getChanges()) {
			toResolve.add(getUnresolvedPath(nextChange, true));
			toResolve.add(getUnresolvedPath(nextChange, false));
		}
		Map<VersionablePath, List<PatchOp>> patchOps = new HashMap<VersionablePath, List<PatchOp>>();
		Map<VersionablePath, VersionablePath> resolvedPaths = FilesystemUtil.resolvePaths(pathResolver, toResolve, progress.newChild(20));
		SubMonitor loopProgress = progress.newChild(80).setWorkRemaining(change.getChanges().size());
		for (final FileChange nextChange : change.getChanges()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			FileState before = nextChange.getInitial();
			FileState after = nextChange.getFinal();

			VersionablePath beforePath = resolvedPaths.get(getUnresolvedPath(nextChange, true));
			VersionablePath afterPath = resolvedPaths.get(getUnresolvedPath(nextChange, false));

			// A folder change gives a delete when its final state is deleted and a create when its
			// initial state is deleted; a folder change with neither adds no content op.
			if (nextChange.getSiloedItemId().getItemType().equals(IFolder.ITEM_TYPE)) {
				if (after.getStateId().isDeleted()) {
					PatchOp contentOp = new DeleteFolderOp();
					CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
				}
				if (before.getStateId().isDeleted()) {
					PatchOp contentOp = new CreateFolderOp(afterPath);
					CollectionUtil.addToMapOfLists(patchOps, afterPath, contentOp);
				}
			} else if (nextChange.getSiloedItemId().getItemType().equals(IFileItem.ITEM_TYPE)) {
				// Each side's content is copied into a local buffer, taking half of this change's
				// progress.
				StreamReference beforeStream = getContent ? copyStream(before.getContents(), iterationProgress.newChild(50)) : null;
				StreamReference afterStream = getContent ? copyStream(after.getContents(), iterationProgress.newChild(50)) : null;
				ItemId itemId = nextChange.getItemId();
				// A null item id is replaced by one with a freshly generated UUID, so every such
				// change gets its own id for its state ids.
				if (itemId.isNull()) {
					itemId = new ItemId(itemId.getItemType(), UUID.generate());
				}
				StateId beforeState = new StateId(itemId, nextChange.getInitial().getStateId().getStateUUID());
				StateId afterState = new StateId(itemId, nextChange.getFinal().getStateId().getStateUUID());
				// The file op is filed under the before path, where the file is found when the
				// patch is applied, and names the after path as its target.
				PatchOp contentOp = new ApplyFileStateChangeOp(beforeState, afterState, beforeStream, before.getCharacterEncoding(), afterStream, after.getCharacterEncoding(), afterPath);
				CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
			} else if (nextChange.getSiloedItemId().getItemType().equals(ISymbolicLink.ITEM_TYPE)) {
				if (after.getStateId().isDeleted()) {
					PatchOp contentOp = new DeleteLinkOp();
					CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
				} else {
					ItemId itemId = nextChange.getItemId();
					StateId beforeState = new StateId(itemId, nextChange.getInitial().getStateId().getStateUUID());
					StateId afterState = new StateId(itemId, nextChange.getFinal().getStateId().getStateUUID());
					// The boolean marks a link whose initial state is deleted, meaning the link
					// comes into being with this change; its target comes from the final state.
					PatchOp linkOp = new ApplyLinkStateChangeOp(nextChange.getFinal().getTarget(), before.getStateId().isDeleted(), beforeState, afterState, afterPath);
					CollectionUtil.addToMapOfLists(patchOps, beforePath, linkOp);
				}
			}
			// When the resolved paths differ, a move to the after path is added, filed under the
			// after path.
			if (!beforePath.equals(afterPath)) {
				final PatchOp moveOp = new MoveFileOp(afterPath, 0);
				CollectionUtil.addToMapOfLists(patchOps, afterPath, moveOp);
			}
		}
		Collection<ParsedFilePatch> filePatches = convertMapToFilePatches(patchOps);
		ParsedPatch result = create(description, filePatches);
		return result;
	}

	/**
	 * The provider's content is copied into a local buffer that the returned reference owns.
	 */
	private static StreamReference copyStream(IInputStreamProvider beforeProvider, IProgressMonitor monitor) throws IOException {
		return StreamReference.create(TemporaryOutputStream.createLocalBuffer(beforeProvider, monitor));
	}

	/**
	 * Fetches the current change set, then builds the patch with a resolver for the workspace's
	 * snapshot as the backup path resolver.
	 */
	public static ParsedPatch createFromChangeSet(ItemNamespace workspace, ItemId<IChangeSet> changeSet, boolean reverse, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IChangeSet changeSetItem = RepoFetcher.fetchCurrent(workspace.getRepository(), changeSet, progress.newChild(10));
		IPathResolver pathResolver = SnapshotPathResolver.create(NamespaceSetId.create(workspace));
		return createFromChangeSets(workspace.getRepository(), Collections.singletonList(changeSetItem), reverse, pathResolver, progress.newChild(90));
	}

	/**
	 * Works in phases: gather all states, fetch them in one batch, resolve parent paths in one
	 * batch, resolve work item links per repository, then build ops. A change set with no
	 * repository of its own falls back to teamRepository.
	 */
	public static ParsedPatch createFromChangeSets(ITeamRepository teamRepository, List<IChangeSet> changeSets, boolean reverse, IPathResolver optionalBackupPathResolver,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Set<ItemId<IChangeSet>> changeSetIdSet = new HashSet<ItemId<IChangeSet>>();
		Set<StateLocator<IVersionable>> toFetch = NewCollection.hashSet();
		Map<ITeamRepository, List<ItemId<IChangeSet>>> changeSetsByRepository = NewCollection.hashMap();
		// Starts as the current time and ends as the last change date of the last change set in
		// the list; it stays the current time only if the list is empty.
		Date date = new Date();

		for (final IChangeSet changeSet : changeSets) {
			ITeamRepository origin = ClientRepositoryUtil.getRepository(changeSet);
			if (origin == null) {
				origin = teamRepository;
			}
			for (IChange nextChange : changeSet.changes()) {
				// The before side is the last merge state rather than a plain before state.
				toFetch.add(StateLocator.create(origin, ChangeSetUtil.getLastMergeState(nextChange)));
				toFetch.add(StateLocator.create(origin, ChangeSetUtil.getAfterState(nextChange)));
			}
			// Change sets are grouped by repository so their links are resolved in one call per
			// repository.
			CollectionUtil.addToMapOfLists(changeSetsByRepository, origin, ItemId.forItem(changeSet));
			changeSetIdSet.add(ItemId.forItem(changeSet));
			date = changeSet.getLastChangeDate();
		}

		Map<StateLocator<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(toFetch, progress.newChild(40));
		Set<SiloedItemId<IVersionable>> toResolve = NewCollection.hashSet();
		for (final IChangeSet changeSet : changeSets) {
			ITeamRepository repo = ClientRepositoryUtil.getRepository(changeSet);
			if (repo == null) {
				repo = teamRepository;
			}
			IComponentHandle componentHandle = changeSet.getComponent();
			for (IChange nextChange : changeSet.changes()) {
				StateLocator<IVersionable> before = StateLocator.create(repo, ChangeSetUtil.getLastMergeState(nextChange));
				StateLocator<IVersionable> after = StateLocator.create(repo, ChangeSetUtil.getAfterState(nextChange));
				IVersionable fetchedBefore = fetched.get(before);
				IVersionable fetchedAfter = fetched.get(after);
				// Only parents of fetched items are resolved; a side that was not fetched adds
				// nothing.
				if (fetchedBefore != null) {
					toResolve.add(SiloedItemId.create(fetchedBefore.getParent(), componentHandle));
				}
				if (fetchedAfter != null) {
					toResolve.add(SiloedItemId.create(fetchedAfter.getParent(), componentHandle));
				}
			}
		}

		FallbackPathResolver fpr = getPathResolver(optionalBackupPathResolver);

		Map<SiloedItemId<IVersionable>, VersionablePath> resolvedPaths = fpr.resolve(toResolve, progress.newChild(30));

		Map<ITeamRepository, Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>>> resolvedWorkItems = NewCollection.hashMap();

		SubMonitor linksMonitor = progress.newChild(20).setWorkRemaining(changeSetsByRepository.size());
		for (ITeamRepository repo : changeSetsByRepository.keySet()) {
			List<ItemId<IChangeSet>> changeSetIds = changeSetsByRepository.get(repo);
			// Each repository takes one unit of the 20 given to link resolution.
			Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>> workItems = ItemProviderUtil.resolveLinks(new ClientProviderFactory(repo), changeSetIds, linksMonitor.newChild(1));
			resolvedWorkItems.put(repo, workItems);
		}

		// Create description
		String newText;
		// A single change set's description quotes its comment, or its last change date when the
		// comment is empty. Several change sets get a generic text with the current date. The
		// reverse flag picks the reverse-changes messages.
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

		// Starts as the null component and ends as the component of the last change set processed.
		ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
		Map<VersionablePath, List<PatchOp>> patchOps = new HashMap<VersionablePath, List<PatchOp>>();
		Set<ItemId<IAuditable>> workItems = new HashSet<ItemId<IAuditable>>();

		for (final IChangeSet changeSet : changeSets) {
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
					// Work items of all change sets are merged into one set, so an item linked to
					// several change sets appears once.
					workItems.addAll(workItemList);
				}
			}

			for (IChange nextChange : changeSet.changes()) {
				StateLocator<IVersionable> before = StateLocator.create(repo, ChangeSetUtil.getLastMergeState(nextChange));
				StateLocator<IVersionable> after = StateLocator.create(repo, ChangeSetUtil.getAfterState(nextChange));

				// Reversing swaps the two states, so the patch takes the item from its after state
				// back to its last merge state.
				if (reverse) {
					StateLocator<IVersionable> temp = before;
					before = after;
					after = temp;
				}

				IVersionable fetchedBefore = fetched.get(before);
				IVersionable fetchedAfter = fetched.get(after);
				// The before path uses the before item when it was fetched and the after item
				// otherwise; the after path does the reverse. An item that exists on only one side
				// therefore gets the same path on both.
				IVersionable pathVersionable = fetchedBefore != null ? fetchedBefore : fetchedAfter;
				SiloedItemId<IVersionable> parentItem = SiloedItemId.create(pathVersionable.getParent(), componentHandle);
				VersionablePath beforePath = resolvedPaths.get(parentItem);
				// A full path is the resolved parent path plus the item's own name and id.
				beforePath = beforePath.append(pathVersionable.getName(), ItemId.forItem(pathVersionable));
				IVersionable afterPathVersionable = fetchedAfter != null ? fetchedAfter : fetchedBefore;
				SiloedItemId<IVersionable> afterParentItem = SiloedItemId.create(afterPathVersionable.getParent(), componentHandle);
				VersionablePath afterPath = resolvedPaths.get(afterParentItem);
				afterPath = afterPath.append(afterPathVersionable.getName(), ItemId.forItem(afterPathVersionable));

				if (nextChange.item().getItemType().equals(IFolder.ITEM_TYPE)) {
					if (after.getStateId().isDeleted()) {
						PatchOp contentOp = new DeleteFolderOp();
						CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
					}
					if (before.getStateId().isDeleted()) {
						PatchOp contentOp = new CreateFolderOp(afterPath);
						CollectionUtil.addToMapOfLists(patchOps, afterPath, contentOp);
					}
				} else if (nextChange.item().getItemType().equals(IFileItem.ITEM_TYPE)) {
					// Unlike the configuration-change variant, file and link ops here hold
					// repository state ids instead of buffered content.
					PatchOp contentOp = new PureFileStateChangeOp(repo, component, before.getStateId(), after.getStateId(), afterPath);
					CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
				} else if (nextChange.item().getItemType().equals(ISymbolicLink.ITEM_TYPE)) {
					if (after.getStateId().isDeleted()) {
						PatchOp contentOp = new DeleteLinkOp();
						CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
					} else {
						PatchOp contentOp = new PureLinkStateChangeOp(repo, component, before.getStateId(), after.getStateId(), afterPath);
						CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
					}
				}
				// When the two paths differ, a move to the after path is filed under the before
				// path.
				if (!beforePath.equals(afterPath)) {
					final PatchOp moveOp = new MoveFileOp(afterPath, 0);
					CollectionUtil.addToMapOfLists(patchOps, beforePath, moveOp);
				}
			}
		}
		// The description records the generated text, merged work items, last component, all
		// change set ids and the date chosen above.
		ChangeDescription description = new ChangeDescription(newText, workItems, component, changeSetIdSet, date);
		Collection<ParsedFilePatch> filePatches = convertMapToFilePatches(patchOps);
		ParsedPatch result = create(description, filePatches);
		return result;
	}

	/**
	 * The copy-file-area resolver always comes first in the list; the backup resolver is added
	 * second only when it is not null.
	 */
	private static FallbackPathResolver getPathResolver(IPathResolver optionalBackupPathResolver) {
		List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
		pathResolvers.add(CopyFileAreaPathResolver.create());
		if (optionalBackupPathResolver != null) {
			pathResolvers.add(optionalBackupPathResolver);
		}
		FallbackPathResolver fpr = new FallbackPathResolver(pathResolvers);
		return fpr;
	}

	/**
	 * Each file patch is copied, so the new patch can be disposed apart from this one; the
	 * description object is shared, and the patch type is back to normal.
	 */
	public ParsedPatch copy() {
		Collection<ParsedFilePatch> copiedFilePatches = new ArrayList<ParsedFilePatch>();
		for (final ParsedFilePatch next : filePatches.values()) {
			copiedFilePatches.add(next.copy());
		}
		return create(description, copiedFilePatches);
	}
}
