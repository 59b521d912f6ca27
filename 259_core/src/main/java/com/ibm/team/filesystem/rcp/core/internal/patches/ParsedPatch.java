/*
 * Holds a set of per-file patches keyed by versionable path, together with a change description
 * and a patch type, and turns them into local edits. Patches come from the text parser, from a
 * configuration change, or from repository change sets. Each builder gathers PatchOps per path in
 * a map and wraps each list in a ParsedFilePatch. resolveHunks downloads the before and after file
 * states named by hunk-bearing patches, swaps in state-change ops, then merges hunks into a new
 * patch. apply maps each path to a local resource and runs every op, and when auto-save is on it
 * checks in the touched files and links the new change sets to the description's work items; the
 * transforming methods return new instances.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItem;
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
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.foundation.common.util.Adapters;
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

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A collection of {@link ParsedFilePatch} that can be applied to a set of {@link VersionablePath}s resolved
 * from a root.
 */
public class ParsedPatch {
	
	/** Type of patch that corresponds to unified diff patches created by Jazz */ 
	public static final Object PATCH_TYPE_JAZZ = new String("jazz"); //$NON-NLS-1$
	
	/** Type of patch that corresponds to unified diff patches without Jazz information */
	public static final Object PATCH_TYPE_NORMAL = new String("normal"); //$NON-NLS-1$
	
	/** Type of patches that corresponds to Eclipse PDE format patches */
	public static final Object PATCH_TYPE_ECLIPSE = new String("eclipse"); //$NON-NLS-1$
	
	/** 
	 * Map of versionable path to the corresponding file patch
	 */
	private Map<VersionablePath, ParsedFilePatch> filePatches = NewCollection.hashMap();
	/**
	 * Carries the comment, work items, component and change set ids; commitChanges reads the
	 * comment and work items from it, and downloadStates, mergeHunks and copy hand this same
	 * reference to the patches they build.
	 */
	private ChangeDescription description;
	/**
	 * Starts as PATCH_TYPE_NORMAL and changes only through setPatchType; the three constants are
	 * separate String instances, so a reference comparison tells them apart.
	 */
	private Object patchType = PATCH_TYPE_NORMAL;
	
	
	
	/**
	 * Entries whose versionable paths are equal overwrite one another, so duplicates in patches
	 * collapse to the one iterated last.
	 */
	private ParsedPatch(ChangeDescription description, Collection<ParsedFilePatch> patches) {
		this.description = description;
		for (ParsedFilePatch next : patches) {
			this.filePatches.put(next.getVersionablePath(), next);
		}
	}
	
	public static ParsedPatch create(ChangeDescription description, Collection<ParsedFilePatch> patches) {
		return new ParsedPatch(description, patches);
	}
	
	public static ParsedPatch create() {
		// Starts with an empty description and no file patches; callers fill it through
		// createPatchFor and setDescription.
		return new ParsedPatch(new ChangeDescription(), Collections.<ParsedFilePatch>emptySet());
	}
	
	public Object getPatchType() {
		return patchType;
	}
	
	/**
	 * Get the {@link ChangeDescription} for this patch
	 * @return
	 */
	public ChangeDescription getDescription() {
		return description;
	}
	
	public Set<ParsedFilePatch> getFilePatchSet() {
		// Returns a fresh set, so adding to or removing from it leaves the backing map untouched,
		// though the ParsedFilePatch objects themselves are shared.
		Set<ParsedFilePatch> filePatches = new HashSet<ParsedFilePatch>();
		filePatches.addAll(this.filePatches.values());
		return filePatches;
	}
	
	/**
	 * Get-or-create: repeated calls with an equal path return the same ParsedFilePatch, which is
	 * registered in the map on the first request.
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
	 * Return the set of versionable paths touched by this patch. The root and monitor are not used.
	 * @param root
	 * @param monitor
	 * @return
	 */
	public Set<VersionablePath> getAffectedVersionablePaths(IPath root, IProgressMonitor monitor) {
		// Both arguments are ignored; per the Map contract the key set is a view backed by the
		// map, so later createPatchFor or dispose calls show through it.
		return filePatches.keySet();
	}
	
	/**
	 * Resolve the patch paths using the passed in root and return the set of local resources
	 * @param root
	 * @param monitor Consumed 100% of given monitor.
	 * @return
	 */
	public Set<IResource> getAffectedResources(IPath root, IProgressMonitor monitor) {
		// Progress is split 10/90 between collecting paths and resolving resources, with one tick
		// per path in the second part.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Set<VersionablePath> paths = getAffectedVersionablePaths(root, progress.newChild(10));
		Set<IResource> resources = NewCollection.hashSet();
		SubMonitor loopProgress = progress.newChild(90).setWorkRemaining(paths.size());
		for (VersionablePath next : paths) {
			IResource nextResource;
			try {
				nextResource = CoreShareablesUtil.getResourceFor(next, loopProgress.newChild(1));
			} catch (TeamRepositoryException e) {
				StatusUtil.log(ParsedPatch.class, e);
				nextResource = null;
			}
			if (nextResource != null) {
				resources.add(nextResource);
			}
		}
		return resources;
	}

	public static ParsedPatch parse(IInputStreamProvider patchData, int segmentsToRemove, IPath prefixToAdd, IProgressMonitor monitor) throws FileSystemClientException {
		// Delegates to PatchParser, passing segmentsToRemove and prefixToAdd through unchanged.
		return PatchParser.parse(patchData, segmentsToRemove, prefixToAdd, monitor);
	}

	/**
	 * @return whether this patch contains no file patches.
	 */
	public boolean isEmpty() {
		return filePatches.isEmpty();
	}
	
	/**
	 * After this method is invoked the contents of this object should be considered invalid
	 */
	public void dispose() {
		// Each file patch is disposed before the map is cleared; afterwards isEmpty returns true
		// and the path set is empty.
		for (ParsedFilePatch next : filePatches.values()) {
			next.dispose();
		}
		filePatches.clear();
	}
	
	/**
	 * Builds a new ParsedPatch in which each hunk-bearing file with known, non-deleted before and
	 * after states gets an ApplyStateChangeOp built from downloaded contents, while every other
	 * file gets a plain copy. Progress is split 30 for gathering states, 30 for one batched fetch,
	 * and 40 for building.
	 */
	public ParsedPatch downloadStates(IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<ParsedFilePatch> resultingFilePatches = new ArrayList<ParsedFilePatch>();
		SubMonitor loopProgress = progress.newChild(30);
		Set<StateLocator<IVersionable>> toFetch = getTouchedStates(loopProgress);
		// Everything is fetched in one call; a state missing from the returned map leaves
		// nextResult null below, so that file falls back to a copy.
		Map<StateLocator<IVersionable>, IVersionable> fetchedItems = RepoFetcher.fetchItems(toFetch, progress.newChild(30));
		SubMonitor applyProgress = progress.newChild(40).setWorkRemaining(filePatches.size());
		for (ParsedFilePatch next : filePatches.values()) {
			ParsedFilePatch nextResult = null;
			SubMonitor iterationProgress = applyProgress.newChild(1).setWorkRemaining(100);
			VersionablePath path = next.getVersionablePath();
			if (next.containsHunks()) {
				IResource nextResource = CoreShareablesUtil.getResourceFor(path, iterationProgress.newChild(100));
				// Uses the same condition as getTouchedStates, so the locators built here match
				// the ones queued for fetching.
				if (!next.getBeforeState().equals(ParsedFilePatch.UNKNOWN_STATE) && !next.getAfterState().equals(ParsedFilePatch.UNKNOWN_STATE) && !next.getAfterState().isDeleted()) {
					// Finds the repository through the resource's contributor place, as
					// getTouchedStates does; when there is none the result is null and the file is
					// copied instead.
					ITeamRepository repo = getRepositoryFor(nextResource);
					if (repo != null) {
						StateLocator<IVersionable> beforeState = StateLocator.create(repo, next.getBeforeState());
						StateLocator<IVersionable> afterState = StateLocator.create(repo, next.getAfterState());
						IVersionable beforeItem = fetchedItems.get(beforeState);
						IVersionable afterItem = fetchedItems.get(afterState);
						// Both fetched states must be file items; a folder or an unfetched state
						// leads to the copy fallback.
						if (beforeItem instanceof IFileItem && afterItem instanceof IFileItem) {
							IFileItem f1 = (IFileItem)beforeItem;
							IFileItem f2 = (IFileItem)afterItem;
							// Each side's contents are buffered locally from the repository before
							// the op is built; the null argument means no progress monitor is
							// passed.
							StreamReference beforeStream = StreamReference.create(TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(repo, f1.getContent()), null));
							StreamReference afterStream = StreamReference.create(TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(repo, f2.getContent()), null));
							try {
								PatchOp patchOp = new ApplyStateChangeOp(beforeState.getStateId(), afterState.getStateId(), beforeStream, f1.getContent().getCharacterEncoding(), afterStream, f2.getContent().getCharacterEncoding(), path);
								// The op and the new file patch are created while both stream
								// references are open, and the finally block disposes the
								// references whether or not this succeeds.
								nextResult = next.withAlternateMods(patchOp);
							} finally {
								beforeStream.dispose();
								afterStream.dispose();
							}
						}
					}
				}
			}
			if (nextResult == null) {
				nextResult = next.copy();
			}
			resultingFilePatches.add(nextResult);
		}
		// The description is shared with the new patch, not copied; the receiver is left intact
		// and must be disposed separately, as resolveHunks does.
		return new ParsedPatch(description, resultingFilePatches);
	}

	/**
	 * Collects before and after locators for every hunk-bearing file with known, non-deleted
	 * states and a contributor place; the set drops duplicates when files share states. Each file
	 * takes one tick, all of it spent on the resource lookup.
	 */
	private Set<StateLocator<IVersionable>> getTouchedStates(
			SubMonitor loopProgress) throws TeamRepositoryException {
		loopProgress.setWorkRemaining(filePatches.size());
		Set<StateLocator<IVersionable>> toFetch = new HashSet<StateLocator<IVersionable>>();
		for (ParsedFilePatch next : filePatches.values()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			VersionablePath path = next.getVersionablePath();
			if (!next.containsHunks()) {
				continue;
			}
			IResource nextResource = CoreShareablesUtil.getResourceFor(path, iterationProgress.newChild(100));
			if (!next.getBeforeState().equals(ParsedFilePatch.UNKNOWN_STATE) && !next.getAfterState().equals(ParsedFilePatch.UNKNOWN_STATE) && !next.getAfterState().isDeleted()) {
				ItemNamespace namespace = CoreShareablesUtil.getContributorPlace(nextResource);
				if (namespace != null) {
					ITeamRepository repo = namespace.getRepository();
					toFetch.add(StateLocator.create(repo, next.getBeforeState()));
					toFetch.add(StateLocator.create(repo, next.getAfterState()));
				}
			}
		}
		return toFetch;
	}

	private static ITeamRepository getRepositoryFor(IResource nextResource) {
		ItemNamespace namespace = CoreShareablesUtil.getContributorPlace(nextResource);
		if (namespace == null) {
			return null;
		}
		return namespace.getRepository();
	}
	
	/**
	 * Returns a new patch in which each file patch is replaced by its own mergeHunks result; the
	 * receiver is not changed.
	 */
	public ParsedPatch mergeHunks(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<ParsedFilePatch> resultingFilePatches = new ArrayList<ParsedFilePatch>();
		SubMonitor loopProgress = progress.newChild(30).setWorkRemaining(filePatches.size());
		for (ParsedFilePatch next : filePatches.values()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			ParsedFilePatch nextResult = next.mergeHunks(iterationProgress);
			resultingFilePatches.add(nextResult);
		}
		return new ParsedPatch(description, resultingFilePatches);
	}
	
	public ParsedPatch resolveHunks(IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Hunks are merged on the downloaded copy, and that intermediate is disposed in finally
		// even if merging throws, so only the merged result survives; the receiver is neither
		// changed nor disposed.
		ParsedPatch withDownloadedStates = downloadStates(progress.newChild(90));
		try {
			ParsedPatch withAppliedHunks = withDownloadedStates.mergeHunks(progress.newChild(10));
			return withAppliedHunks;
		} finally {
			withDownloadedStates.dispose();
		}
	}
	
	/**
	 * Works in three phases: resolve each file to a MovableResource and collect its ops (10%), run
	 * all ops in one applyPatchOps call (90%), then build a PatchResult. An op with no failure
	 * status counts as OK, and its resource is checked in when auto-save is on.
	 */
	public PatchResult apply(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Set<TargettedPatchOp> patchOps = NewCollection.hashSet();
		Map<MovableResource, VersionablePath> mapToOriginalPaths = new HashMap<MovableResource, VersionablePath>();
		SubMonitor resolvePathsProgress = progress.newChild(10).setWorkRemaining(filePatches.size());
		for (ParsedFilePatch nextFile : filePatches.values()) {
			SubMonitor iterationProgress = resolvePathsProgress.newChild(1).setWorkRemaining(100);
			// Half of each file's tick goes to finding the resource and half to producing its ops.
			IResource resource = CoreShareablesUtil.getResourceFor(nextFile.getVersionablePath(), iterationProgress.newChild(50));
			MovableResource moveResource = MovableResource.create(resource);
			// TargettedPatchOp is keyed by MovableResource; this map recovers the patch's own
			// versionable path for each result.
			mapToOriginalPaths.put(moveResource, nextFile.getVersionablePath());
			List<PatchOp> allOps;
			try {
				allOps = nextFile.getAllOps(iterationProgress.newChild(50));
			} catch (CoreException e) {
				// A CoreException while producing ops is rethrown as FileSystemClientException
				// with the same status, which ends apply before any op has run.
				throw new FileSystemClientException(e.getStatus());
			}
			for (PatchOp nextOp : allOps) {
				TargettedPatchOp patchOp = new TargettedPatchOp(moveResource, nextOp);
				patchOps.add(patchOp);
			}
		}
		// The returned map holds only failed ops and their status; a missing entry means the op
		// succeeded.
		Map<TargettedPatchOp, IStatus> failures = TargettedPatchOp.applyPatchOps(patchOps, progress.newChild(90));
		List<IShareable> shareableList = new ArrayList<IShareable>();
		for (TargettedPatchOp patchOp : patchOps) {
			MovableResource moveResource = patchOp.getPath();
			IStatus status = failures.get(patchOp);
			if (status == null) {
				// Only resources that adapt to IShareable are queued for check-in; the others are
				// still reported in the result.
				IShareable shareable = (IShareable)Adapters.getAdapter(moveResource.getResource(), IShareable.class);
				if (shareable != null) {
					shareableList.add(shareable);
				}
			}
		}
		boolean isAutosaveOn = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().getAutoSave();
		if (isAutosaveOn) {
			// Checks in only when the local synchronization manager's auto-save flag is set;
			// otherwise the edits remain uncommitted local changes.
			commitChanges(shareableList, progress);
		}
		PatchResult result = new PatchResult();
		// Builds one result entry per op, holding a copy of the op, so the result does not share
		// op objects with this patch's file patches.
		for (TargettedPatchOp next : patchOps) {
			IStatus resultStatus = failures.get(next);
			if (resultStatus == null) {
				resultStatus = Status.OK_STATUS;
			}
			VersionablePath path = mapToOriginalPaths.get(next.getPath());
			result.addResult(path, next.getPatchOp().copy(), resultStatus);
		}
		return result;
	}
	
	/**
	 * Groups shareables by contributor place, skipping any without one, and checks each group into
	 * its workspace component. Every committed change set is then linked to every work item in the
	 * description. A place whose repository is not logged in is skipped with no error.
	 */
	private void commitChanges(List<IShareable> shareableList, SubMonitor progress) throws TeamRepositoryException,
			FileSystemClientException {
		Map<ItemNamespace, List<IShareable>> toCommit = NewCollection.hashMap();
		for (IShareable shareable : shareableList) {
			ItemNamespace contributorPlace = CoreShareablesUtil.getContributorPlace(shareable);
			if (contributorPlace != null) {
				CollectionUtil.addToMapOfLists(toCommit, contributorPlace, shareable);
			}
		}
		progress.setWorkRemaining(toCommit.size());
		String comment = getDescription().getComment();
		Collection<ItemId<IAuditable>> workItems = getDescription().getWorkItems();
		for (ItemNamespace next : toCommit.keySet()) {
			if (next.getRepository().loggedIn()) {
				SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
				List<IShareable> shareables = toCommit.get(next);
				IItemContext context = next.getContext(iterationProgress.newChild(20));
				// Only workspace contexts receive a check-in; any other context type is passed
				// over.
				if (context instanceof WorkspaceContext) {
					WorkspaceContext wc = (WorkspaceContext)context;
					NewCheckInOperation op = new NewCheckInOperation(wc.getWorkspace(), (IComponentHandle)wc.getComponentId().toHandle(), shareables.toArray(new IShareable[shareables.size()]), comment, CommitDilemmaHandler.getDefault());
					op.run(iterationProgress.newChild(60));
					GenericLinkCreator links = new GenericLinkCreator();
					// One tick per link, so the work is work items times committed change sets;
					// for example 2 work items and 3 change sets give 6 ticks.
					SubMonitor linkProgress = iterationProgress.newChild(20).setWorkRemaining(workItems.size() * op.getCommittedChangeSets().size());
					for (IChangeSetHandle csh : op.getCommittedChangeSets()) {
						for (ItemId<IAuditable> nextWorkItem : workItems) {
							links.createLinks(csh.getItemType(), csh, nextWorkItem.getItemType(), nextWorkItem.toHandle(), linkProgress.newChild(1));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds one ParsedFilePatch per map entry; each op list is disposed right after its
	 * ParsedFilePatch is constructed, so the ops in the map should not be used afterwards.
	 */
	static Collection<ParsedFilePatch> convertMapToFilePatches(Map<VersionablePath, List<PatchOp>> patchOps) {
		List<ParsedFilePatch> result= new ArrayList<ParsedFilePatch>();
		for (Map.Entry<VersionablePath, List<PatchOp>> next : patchOps.entrySet()) {
			result.add(new ParsedFilePatch(next.getKey(), next.getValue()));
			PatchOp.disposeOps(next.getValue());
		}
		return result;
	}
	
	private static SiloedItemId getParent(FileChange change, boolean beforeState) {
		return SiloedItemId.create(change.getNonDeleted(beforeState).getPath().getParent(), change.getSiloedItemId().getComponent());
	}
	
	/**
	 * Wraps the given side's non-deleted state path in a single-element VersionablePath; these
	 * values serve as keys both for resolving and for reading the resolved map, so the same
	 * arguments must give equal paths.
	 */
	private static VersionablePath getUnresolvedPath(FileChange change, boolean beforeState) {
		FileState state = change.getNonDeleted(beforeState);
		return VersionablePath.create(Collections.singletonList(state.getPath()), change.getSiloedItemId(), false);
	}
	
	/**
	 * Generate a {@link ParsedPatch} that corresponds to the file changes in the {@link ConfigurationChange}.
	 * @param description
	 * @param change
	 * @param optionalBackupPathResolver optional backup path resolver to use to resolve paths
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static ParsedPatch createFromConfigurationChange(ChangeDescription description, ConfigurationChange change, IPathResolver optionalBackupPathResolver, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The copy file area resolver is listed first and the optional backup second.
		IPathResolver pathResolver = getPathResolver(optionalBackupPathResolver);
		Collection<VersionablePath> toResolve = new HashSet<VersionablePath>();
		for (FileChange nextChange : change.getChanges()) {
			// Both sides of each change are queued; the HashSet removes duplicates when a change
			// keeps its path.
			toResolve.add(getUnresolvedPath(nextChange, true));
			toResolve.add(getUnresolvedPath(nextChange, false));
		}
		
		Map<VersionablePath, List<PatchOp>> patchOps = new HashMap<VersionablePath, List<PatchOp>>();
		
		Map<VersionablePath, VersionablePath> resolvedPaths = FilesystemUtil.resolvePaths(pathResolver, toResolve, progress.newChild(20));
		
		SubMonitor loopProgress = progress.newChild(80).setWorkRemaining(change.getChanges().size());
		for (FileChange nextChange : change.getChanges()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			FileState before = nextChange.getInitial();
			FileState after = nextChange.getFinal();
			VersionablePath beforePath = resolvedPaths.get(getUnresolvedPath(nextChange, true));
			VersionablePath afterPath = resolvedPaths.get(getUnresolvedPath(nextChange, false));
			// A file becomes an ApplyStateChangeOp stored under its before path and aimed at its
			// after path; a folder becomes delete and/or create ops; other item types get no
			// content op but may still get a move.
			if (nextChange.getSiloedItemId().getItemType().equals(IFileItem.ITEM_TYPE)) {
				StreamReference beforeStream = copyStream(before.getContents(), iterationProgress.newChild(50));
				StreamReference afterStream = copyStream(after.getContents(), iterationProgress.newChild(50));
				ItemId itemId = nextChange.getItemId();
				// A null item id is replaced with a freshly generated one so both state ids below
				// refer to a real item; before and after share this id.
				if (itemId.isNull()) {
					itemId = new ItemId(itemId.getItemType(), UUID.generate());
				}
				StateId beforeState = new StateId(itemId, nextChange.getInitial().getStateId().getStateUUID());
				StateId afterState = new StateId(itemId, nextChange.getFinal().getStateId().getStateUUID());
				PatchOp contentOp = new ApplyStateChangeOp(beforeState, afterState, beforeStream,
															before.getCharacterEncoding(), afterStream,
															after.getCharacterEncoding(), afterPath);
				contentOp.isCreate();
				CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
			} else if (nextChange.getSiloedItemId().getItemType().equals(IFolder.ITEM_TYPE)) {
				// A folder deleted in the final state gets a delete under its before path, and one
				// deleted in the initial state gets a create under its after path.
				if (after.getStateId().isDeleted()) {
					PatchOp contentOp = new DeleteFolderOp();
					CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
				}
				if (before.getStateId().isDeleted()) {
					PatchOp contentOp = new CreateFolderOp(afterPath);
					CollectionUtil.addToMapOfLists(patchOps, afterPath, contentOp);
				}
			}
			// When the resolved paths differ, a MoveFileOp is stored under the after path in
			// addition to any content op.
			if (!beforePath.equals(afterPath)) {
				PatchOp moveOp = new MoveFileOp(afterPath, 0);
				CollectionUtil.addToMapOfLists(patchOps, afterPath, moveOp);
			}
		}
		Collection<ParsedFilePatch> filePatches = convertMapToFilePatches(patchOps);
		ParsedPatch result = ParsedPatch.create(description, filePatches);
		return result;
	}

	private static StreamReference copyStream(IInputStreamProvider contents, IProgressMonitor monitor) throws IOException {
		// Copies the provider's contents into a local buffer so the StreamReference can be read
		// independently of the provider.
		return StreamReference.create(TemporaryOutputStream.createLocalBuffer(contents, monitor));
	}

	/**
	 * Create a {@link ParsedPatch} representation of all the changes/differences in the specified change set
	 * @param workspace
	 * @param changeSet
	 * @param reverse
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static ParsedPatch createFromChangeSet(ItemNamespace workspace, ItemId<IChangeSet> changeSet, boolean reverse, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Fetches the current change set and uses a snapshot resolver over the workspace's
		// namespace as the backup for path resolution.
		IChangeSet changeSetItem = (IChangeSet)RepoFetcher.fetchCurrent(workspace.getRepository(), changeSet, progress.newChild(10));
		IPathResolver pathResolver = SnapshotPathResolver.create(NamespaceSetId.create(workspace));
		return createFromChangeSets(workspace.getRepository(), Collections.singletonList(changeSetItem), reverse, pathResolver, progress.newChild(90));
	}

	/**
	 * Works in passes: fetch every before and after state in one batch, resolve the parent folders
	 * of fetched items to paths, and resolve work-item links per repository. A final pass turns
	 * each change into ops keyed by path. With reverse set the states swap, so the ops take files
	 * from the after state back to the before state.
	 */
	public static ParsedPatch createFromChangeSets(ITeamRepository teamRepository, List<IChangeSet> changeSets, boolean reverse, IPathResolver optionalBackupPathResolver, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Set<ItemId<IChangeSet>> changeSetIdSet = new HashSet<ItemId<IChangeSet>>();
		Set<StateLocator<IVersionable>> toFetch = NewCollection.hashSet();
		Map<ITeamRepository, List<ItemId<IChangeSet>>> changeSetsByRepository = NewCollection.hashMap();
		
		Date date = new Date();
		
		for (IChangeSet changeSet : changeSets) {
			// A change set with no repository of its own is attributed to teamRepository; each
			// later loop repeats this rule so its locators match the fetched ones.
			ITeamRepository origin = ClientRepositoryUtil.getRepository(changeSet);
			if (origin == null) {
				origin = teamRepository;
			}
			for (IChange nextChange : changeSet.changes()) {
				toFetch.add(StateLocator.create(origin, ChangeSetUtil.getLastMergeState(nextChange)));
				toFetch.add(StateLocator.create(origin, ChangeSetUtil.getAfterState(nextChange)));
			}
			CollectionUtil.addToMapOfLists(changeSetsByRepository, origin, ItemId.forItem(changeSet));
			changeSetIdSet.add(ItemId.forItem(changeSet));
			
			// After the loop this holds the last change set's last change date; with an empty list
			// it keeps the current time.
			date = changeSet.getLastChangeDate();
		}
		Map<StateLocator<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(toFetch, progress.newChild(40));
		
		Set<SiloedItemId<IVersionable>> toResolve = NewCollection.hashSet();
		
		for (IChangeSet changeSet : changeSets) {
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
			// Resolves links once per repository, with one tick per repository.
			Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>> workItems = ItemProviderUtil.resolveLinks(new ClientProviderFactory(repo), changeSetIds, linksMonitor.newChild(1));
			resolvedWorkItems.put(repo, workItems);
		}
		
		String newText;
		// With one change set the message quotes its comment, or uses its date when the comment is
		// empty; with several it uses a generic message with the current time. The reverse flag
		// picks the reverse wording in both cases.
		if (changeSets.size() == 1) {
			IChangeSet changeSet = changeSets.iterator().next();
			String text = changeSet.getComment();
			if (reverse) {
				if (text.equals("")) //$NON-NLS-1$
				    newText = NLS.bind(Messages.HistoryReverseChangesAction_0, changeSet.getLastChangeDate());
				else
				    newText = NLS.bind(Messages.HistoryReverseChangesAction_1, text);
			} else {
				if (text.equals("")) //$NON-NLS-1$
                    newText = NLS.bind(Messages.ApplyPatchUtil_0, changeSet.getLastChangeDate());
                else
                    newText = NLS.bind(Messages.ApplyPatchUtil_1, text);
			}
		} else {
		    if (reverse)
		        newText = NLS.bind(Messages.ApplyPatchUtil_2, new Date());
		    else
		        newText = NLS.bind(Messages.ApplyPatchUtil_3, new Date());
		}
		
		ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
		
		Map<VersionablePath, List<PatchOp>> patchOps = new HashMap<VersionablePath, List<PatchOp>>();
		Set<ItemId<IAuditable>> workItems = new HashSet<ItemId<IAuditable>>();
		for (IChangeSet changeSet : changeSets) {
			ITeamRepository repo = ClientRepositoryUtil.getRepository(changeSet);
			if (repo == null) {
				repo = teamRepository;
			}
			// Overwritten on each pass, so the description ends up with the last change set's
			// component.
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
				
				// After the swap, before names the state the workspace starts from and after the
				// state the op produces, so the path and op logic below serve both directions.
				if (reverse) {
					StateLocator<IVersionable> temp = before;
					before = after;
					after = temp;
				}
					
				IVersionable fetchedBefore = fetched.get(before);
				IVersionable fetchedAfter = fetched.get(after);
				// The before path comes from the before item when it was fetched, and the after
				// path from the after item; if only one side was fetched, both paths come from
				// that side, are equal, and no move op is added.
				IVersionable pathVersionable = fetchedBefore != null ? fetchedBefore : fetchedAfter;
				SiloedItemId<IVersionable> parentItem = SiloedItemId.create(pathVersionable.getParent(), componentHandle);
				VersionablePath beforePath = resolvedPaths.get(parentItem);
				// Appends the item's name and id to its parent's resolved path.
				beforePath = beforePath.append(pathVersionable.getName(), ItemId.forItem(pathVersionable));
				
				IVersionable afterPathVersionable = fetchedAfter != null ? fetchedAfter : fetchedBefore;
				SiloedItemId<IVersionable> afterParentItem = SiloedItemId.create(afterPathVersionable.getParent(), componentHandle);
				VersionablePath afterPath = resolvedPaths.get(afterParentItem);
				afterPath = afterPath.append(afterPathVersionable.getName(), ItemId.forItem(afterPathVersionable));
				if (nextChange.item().getItemType().equals(IFileItem.ITEM_TYPE)) {
					// File content changes are stored as a pair of state ids to apply against repo
					// later; no contents are fetched here.
					PatchOp contentOp = new PureStateChangeOp(repo, component, before.getStateId(), after.getStateId(), afterPath);
					CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
				} else if (nextChange.item().getItemType().equals(IFolder.ITEM_TYPE)) {
					if (after.getStateId().isDeleted()) {
						PatchOp contentOp = new DeleteFolderOp();
						CollectionUtil.addToMapOfLists(patchOps, beforePath, contentOp);
					}
					if (before.getStateId().isDeleted()) {
						PatchOp contentOp = new CreateFolderOp(afterPath);
						CollectionUtil.addToMapOfLists(patchOps, afterPath, contentOp);
					}
				}
						
				if (!beforePath.equals(afterPath)) {
					PatchOp moveOp = new MoveFileOp(afterPath, 0);
					CollectionUtil.addToMapOfLists(patchOps, afterPath, moveOp);
				}
			}
		}
		// Gathers the message, the union of linked work items, the last component, every change
		// set id and the last change date.
		ChangeDescription description = new ChangeDescription(newText, workItems, component, changeSetIdSet, date);
		Collection<ParsedFilePatch> filePatches = convertMapToFilePatches(patchOps);
		ParsedPatch result = ParsedPatch.create(description, filePatches);
		return result;
	}

	private static FallbackPathResolver getPathResolver(IPathResolver optionalBackupPathResolver) {
		// The copy file area resolver is always listed first; the backup is added only when it is
		// not null.
		List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
		pathResolvers.add(CopyFileAreaPathResolver.create());
		if (optionalBackupPathResolver != null) {
			pathResolvers.add(optionalBackupPathResolver);
		}
		FallbackPathResolver fpr = new FallbackPathResolver(pathResolvers);
		return fpr;
	}
	
	/**
	 * Copies each file patch but shares the description with the new instance, so the copy can be
	 * disposed without touching this one's file patches.
	 */
	public ParsedPatch copy() {
		Collection<ParsedFilePatch> copiedFilePatches = new ArrayList<ParsedFilePatch>();
		for (ParsedFilePatch next : this.filePatches.values()) {
			copiedFilePatches.add(next.copy());
		}
		return ParsedPatch.create(this.description, copiedFilePatches);
	}
}
