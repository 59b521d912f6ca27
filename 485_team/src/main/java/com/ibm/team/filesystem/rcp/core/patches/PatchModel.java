/*
 * Keeps one shared, lazily created registry of pending patches keyed by patch id, plus a table of
 * per-operation statuses grouped by patch id and file path. Parsed patches are resolved, turned
 * into Patch, PatchFile and PatchOp objects, registered, and then each operation is checked
 * against the resource at its path, with the returned status stored as a PatchOpHandle. Every
 * mutating method acquires batchingLock on writeLock and releases it in a finally block. Change
 * events recorded with addChange are handed to flushOperation, which saves the model to instance
 * preferences and then notifies listeners. Saving is skipped until load has completed once.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.BatchingLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.IFlushOperation;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.preferences.TempFileStore;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class PatchModel {
	
	/**
	 * Volatile so that the double-checked locking in getDefault never hands out a partly
	 * constructed instance.
	 */
	private static volatile PatchModel instance;
	
	/**
	 * Guarded by synchronizing on the map itself; callers outside the lock get snapshot copies
	 * through getPatches.
	 */
	private final Map<UUID,Patch> patches = NewCollection.hashMap();
	/**
	 * Patch id to file path to handles; guarded by synchronizing on this map. removeResult prunes
	 * emptied sets and maps, so an id or path present here has at least one handle.
	 */
	private final Map<UUID,Map<VersionablePath,Set<PatchOpHandle>>> results = NewCollection.hashMap();
	
	/**
	 * Mutating methods acquire this lock for writeLock and release it in a finally block, and the
	 * events they record with addChange are delivered through flushOperation.
	 */
	private final BatchingLock<IPatchModelChangeEvent> batchingLock = new BatchingLock<IPatchModelChangeEvent>();
	/**
	 * Converts the collected events to an array for fireEvents, which saves the model before
	 * notifying listeners.
	 */
	private final IFlushOperation<IPatchModelChangeEvent> flushOperation = new IFlushOperation<IPatchModelChangeEvent>() {
		public void flush(Collection<IPatchModelChangeEvent> events, IProgressMonitor monitor) throws FileSystemException {
			fireEvents(events.toArray(new IPatchModelChangeEvent[events.size()]));
		}
	};
	
	/**
	 * One rule instance that contains, conflicts with and may be promoted only to itself, so all
	 * writers of this model contend on this single rule.
	 */
	private final AbstractLock writeLock = new PatchModelLock();
	
	/**
	 * Set only at the end of a successful load. save() clears the stored patches before writing,
	 * so saving earlier would replace the stored set with whatever is in memory at that point.
	 */
	private boolean wasLoaded = false;
	/**
	 * The listeners
	 */
	ListenerList listeners = new ListenerList(ListenerList.IDENTITY);
	
	/**
	 * Identity-based lock rule: each of its checks returns true only when the other rule is this
	 * same object.
	 */
	private class PatchModelLock extends AbstractLock {
		
		public boolean contains(AbstractLock rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}

		public boolean isConflicting(AbstractLock rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}

		public boolean mayPromoteTo(AbstractLock rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}
		
	}

	/**
	 * Runs load in a background job. A TeamRepositoryException, including the FileSystemException
	 * that load declares, is logged, and the job reports OK either way.
	 */
	public static void loadAsynchronously() {
		Job loadHunkModelJob = new Job(Messages.PatchModel_2) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					load(monitor);
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this, e);
				}
				return Status.OK_STATUS;
			}
		};
		loadHunkModelJob.schedule();
	}
	
	/**
	 * Reads from the "hunks" child of this plugin's instance preferences together with a fresh
	 * temp file store, and loads the result into the shared instance.
	 */
	static void load(IProgressMonitor monitor) throws FileSystemException {
		TempFileStore store = createStreamStore();
		SerializationContext context = new SerializationContext(getInstancePrefs().node("hunks"), store); //$NON-NLS-1$
		getDefault().load(context, monitor);
	}
	
	/**
	 * Double-checked locking: the class monitor is taken only while the instance is still null,
	 * and the second check stops two racing threads from both creating one.
	 */
	public static PatchModel getDefault() {
		if (instance == null) {
			synchronized (PatchModel.class) {
				if (instance == null) {
					instance = new PatchModel();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Tells whether getDefault has already created the model, without creating it.
	 */
	public static boolean modelExists() {
		if (instance != null) return true;
		return false;
	}
	
	/**
	 * Returns a copy so callers can iterate while other threads add or remove patches.
	 */
	public Collection<Patch> getPatches() {
		List<Patch> result = new ArrayList<Patch>();
		synchronized (patches) {
			result.addAll(patches.values());
		}
		return result;
	}
	
	/**
	 * Records each operation's status before registering the patch, so the status is already in
	 * place when the patch-added event is raised. Progress has two units, one for each step.
	 */
	public final Patch addPatchResult(PatchResult result, String patchName, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		Patch change = new Patch(this, patchName);
		addResults(change, result, progress.newChild(1));
		addPatch(change, progress.newChild(1));
		return change;
	}
	
	/**
	 * Holds the write lock across the whole list so the additions are made under one acquisition.
	 * Progress is one unit per patch, plus one each for the acquire and the release.
	 */
	public List<Patch> addPatches(List<ParsedPatch> patches, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, patches.size() + 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			ArrayList<Patch> contentChanges = new ArrayList<Patch>(patches.size());
			for (ParsedPatch next: patches) {
				Patch change = addPatch(next, "", progress.newChild(1));//$NON-NLS-1$
				contentChanges.add(change);
			}
			return contentChanges;
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
	
	/**
	 * Spends 80 percent of the progress resolving hunks and 20 percent registering the patch. An
	 * IOException from resolving is rethrown as a FileSystemStatusException.
	 */
	public Patch addPatch(ParsedPatch patch, String changeDescription, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			ParsedPatch mergedPatch = patch.resolveHunks(progress.newChild(80));
			String description = getCommentForChangeSet(mergedPatch);
			// An empty truncated comment falls back to the caller's description; addPatches passes
			// an empty string here.
			if (description.equals(""))  {//$NON-NLS-1$
				description = changeDescription;
			} 
			Patch result = addToPendingPatches(description, mergedPatch.getFilePatchSet(), mergedPatch.getDescription().getWorkItems(), progress.newChild(20));
			mergedPatch.dispose();
			return result;
		} catch (IOException e) {
			throw new FileSystemStatusException(FileSystemStatusUtil.getStatusFor(e));
		}
	}

	private static String getCommentForChangeSet(ParsedPatch patch) {
		String truncatedComment = patch.getDescription().getComment();
		return truncateComment(truncatedComment);
	}

	/**
	 * Cuts the comment to the maximum size the change set comment property allows. For example,
	 * with a limit of 100 and a 150 character comment, only the first 100 characters are kept.
	 */
	private static String truncateComment(String originalComment) {
		long maxLength = IChangeSet.ITEM_TYPE.getMaxSize(IChangeSet.COMMENT_PROPERTY);
		if (originalComment.length() > maxLength)
			originalComment = originalComment.substring(0, (int)maxLength);
		return originalComment;
	}
	
	/**
	 * Builds the patch outside the lock. File patches sharing a path are merged into one
	 * PatchFile, and each operation gets a handle for later verification. Registering and
	 * verifying then happen under one write lock, so listeners see the patch and its statuses in
	 * the same batch.
	 */
	private Patch addToPendingPatches(String description, Set<ParsedFilePatch> filePatches, Collection<ItemId<IAuditable>> workItems, IProgressMonitor monitor) throws FileSystemException {
		Patch contentChange = new Patch(this, description);
		contentChange.addWorkItems(workItems);
		List<PatchOpHandle> toVerify = new ArrayList<PatchOpHandle>();
		for (ParsedFilePatch pfp : filePatches) {
			VersionablePath path = pfp.getVersionablePath();
			PatchFile file = contentChange.getFile(path);
			if (file == null) {
				file = new PatchFile(contentChange, path);
				contentChange.addFile(file);
			}
			try {
				// If reading the operations fails, the error is logged and the rest of that file's
				// operations are skipped, but the file stays in the patch.
				List<PatchOp> ops = pfp.getAllOps(null);
				for (PatchOp patchOp : ops) {
					file.addOp(patchOp);
					PatchOpHandle op = new PatchOpHandle(this, contentChange.getId(), file.getVersionablePath(), patchOp);
					toVerify.add(op);			
				}
			} catch (FileSystemException e) {
				StatusUtil.log(PatchModel.class, e);
			}
		}
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			addPatch(contentChange, progress.newChild(1));
			verifyHunks(toVerify, progress.newChild(1));
			return contentChange;
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
	
	/**
	 * Groups handles by file path so each resource is created once, checks every operation against
	 * it, and only afterwards stores the statuses through addResult. If creating the resource or
	 * any check throws, the error is logged and that file's remaining operations get no stored
	 * status, so getResult reports OK_STATUS for them.
	 */
	private void verifyHunks(List<PatchOpHandle> toVerify, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 20);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			Map<VersionablePath, List<PatchOpHandle>> fileOps = new HashMap<VersionablePath, List<PatchOpHandle>>();
			for (PatchOpHandle next : toVerify) {
				CollectionUtil.addToMapOfLists(fileOps, next.getFilePath(), next);
			}
			HashMap<PatchOpHandle, IStatus> resultSet = new HashMap<PatchOpHandle, IStatus>();
			// One unit per file for creating the resource, one per operation for its check, and
			// ten extra.
			progress.setWorkRemaining(fileOps.size() + toVerify.size() + 10);
			for (Map.Entry<VersionablePath, List<PatchOpHandle>> nextEntry : fileOps.entrySet()) {
				try {
					MovableResource mr = MovableResource.create(nextEntry.getKey(), progress.newChild(1));
					for (PatchOpHandle nextOp : nextEntry.getValue()) {
						IStatus status = nextOp.getOp().verify(mr, progress.newChild(1));
						resultSet.put(nextOp, status);
					}
				} catch (TeamRepositoryException e) {
					StatusUtil.log(PatchModel.class, e);
				} catch (Exception e) {
					StatusUtil.log(PatchModel.class, e);
				}
			}
			// Second phase: each collected status is written onto its handle and recorded, with
			// one progress unit per result.
			progress.setWorkRemaining(resultSet.size());
			for (PatchOpHandle next : resultSet.keySet()) {
				next.setStatus(resultSet.get(next));
				addResult(next, progress.newChild(1));
			}
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
	
	/**
	 * Finds or creates the nested map and set for the handle's patch and path. If a handle for the
	 * same PatchOp object is already there, that handle takes the new status and is the one
	 * reported in the result-added event; otherwise the new handle is stored.
	 */
	private void addResult(PatchOpHandle next, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			synchronized (results) {
				Map<VersionablePath, Set<PatchOpHandle>> patchResults = results.get(next.getPatchId());
				if (patchResults == null) {
					patchResults = NewCollection.hashMap();
					results.put(next.getPatchId(), patchResults);
				}
				Set<PatchOpHandle> ops = patchResults.get(next.getFilePath());
				if (ops == null) {
					ops = new HashSet<PatchOpHandle>();
					patchResults.put(next.getFilePath(), ops);
				}
				boolean found = false;
				Iterator iterator = ops.iterator();
				while (iterator.hasNext()) {
					PatchOpHandle existing = (PatchOpHandle) iterator.next();
					// Operations are matched by identity, so an equal but separate PatchOp object
					// counts as a different operation.
					if (existing.getOp() == next.getOp()) {
						existing.setStatus(next.getStatus());
						next = existing;
						found = true;
					}
				}
				if (!found) {
					ops.add(next);
				}
			}
			batchingLock.addChange(PatchModelChangeEvent.resultAdded(this, next));
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
	
	/**
	 * Removes handles whose operation is the very same object as op, then drops the path and patch
	 * entries once they are empty. No event is recorded here; callers follow up with addPatch or
	 * removePatch.
	 */
	private void removeResult(UUID patchId, VersionablePath filePath, PatchOp op, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			synchronized (results) {
				Map<VersionablePath, Set<PatchOpHandle>> patchResults = results.get(patchId);
				if (patchResults != null) {
					Set<PatchOpHandle> ops = patchResults.get(filePath);
					if (ops != null) {
						Iterator iterator = ops.iterator();
						while (iterator.hasNext()) {
							PatchOpHandle handle = (PatchOpHandle)iterator.next();
							if (handle.getOp() == op) {
								iterator.remove();
							}
						}
						if (ops.isEmpty()) {
							patchResults.remove(filePath);
						}
					}
					if (patchResults.isEmpty()) {
						results.remove(patchId);
					}
				}
			}
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}

	/**
	 * Package-private and takes no lock of its own; each addResult call acquires it. A missing
	 * PatchFile is created for each affected path. A null status from the result leaves the new
	 * handle's status as it was.
	 */
	void addResults(Patch change, PatchResult result, IProgressMonitor monitor) throws FileSystemException {
		Collection<VersionablePath> paths = result.getAffectedPaths();
		SubMonitor progress = SubMonitor.convert(monitor, paths.size());
		for (VersionablePath next : paths) {
			SubMonitor subProgress = progress.newChild(1);
			Collection<PatchOp> ops = result.getOpsForPath(next);
			PatchFile nextFile = change.getFile(next);
			if (nextFile == null) {
				nextFile = new PatchFile(change, next);
				change.addFile(nextFile);
			}
			subProgress.setWorkRemaining(ops.size());
			for (PatchOp nextOp : ops) {
				nextFile.addOp(nextOp);
				PatchOpHandle nextlf = new PatchOpHandle(this, change.getId(), nextFile.getVersionablePath(), nextOp);
				IStatus status = result.getResult(next, nextOp);
				if (status != null) nextlf.setStatus(status);
				addResult(nextlf, subProgress.newChild(1));
			}
		}
	}

	/**
	 * put replaces any patch with the same id, and the event carries the replaced value. removeAll
	 * and retargetHunks rely on this to publish an edited copy in place of the original.
	 */
	public void addPatch(Patch contentChange, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			Patch oldValue;
			synchronized (patches) {
				oldValue = patches.put(contentChange.getId(), contentChange);
			}
			batchingLock.addChange(PatchModelChangeEvent.patchAdded(this, contentChange, oldValue));
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
	
	/**
	 * Drops the patch and every status recorded under its id, disposes it, and records a
	 * patch-removed event.
	 */
	private void removePatch(Patch contentChange, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			synchronized (patches) {
				patches.remove(contentChange.getId());
			}
			synchronized (results) {
				results.remove(contentChange.getId());
			}
			contentChange.dispose();
			batchingLock.addChange(PatchModelChangeEvent.patchRemoved(this, contentChange));
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}

	/**
	 * Applies the outcome of accepting hunks. An OK status removes the hunk, any other status is
	 * stored on it, and a missing status becomes a warning only when setStatusWhenMissing is true;
	 * otherwise the hunk is left unchanged.
	 */
	public void updateAfterAccept(PatchResult result, List<PatchOpHandle> hunks, boolean setStatusWhenMissing, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, hunks.size() + 3);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			Set<PatchOpHandle> toRemove = new HashSet<PatchOpHandle>(hunks.size());
			for (PatchOpHandle next : hunks) {
				IStatus status = result.getResult(next.getFilePath(), next.getOp());
				if (status == null && setStatusWhenMissing) {
					status = StatusUtil.newStatus(next,IStatus.WARNING, Messages.AcceptHunksOperation_1);
				}
				if (status != null) {
					if (status.isOK()) {
						toRemove.add(next);
						progress.worked(1);
					} else {
						next.setStatus(status);
						addResult(next, progress.newChild(1));
					}
				}
			}
			removeAll(toRemove, progress.newChild(1));
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
		
	/**
	 * Accepts a mixed collection of this model, Patch, PatchOpHandle and PatchFile objects; other
	 * objects are ignored. Whole patches are removed first, so later handle and file entries
	 * belonging to them fail containsPatch and are skipped. Edits are made on copies, and each
	 * copy then replaces its original or, once empty, removes it.
	 */
	public void removeAll(Collection toRemove, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, toRemove.size() * 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			// If the model itself is in the collection, every patch is removed and nothing else in
			// the collection is looked at.
			if (isClear(toRemove)) {
				Collection<Patch> patches = getPatches();
				progress.setWorkRemaining(patches.size());
				for (Patch patch: patches) {
					removePatch(patch, progress.newChild(1));
				}
				return;
			}
			for (Object next : toRemove) {
				if (next instanceof Patch) {				
					Patch cc = (Patch)next;
					removePatch(cc, progress.newChild(1));
				}
			}
			Map<UUID, Patch> affectedPendingChanges = new HashMap<UUID, Patch>();
			for (Object next : toRemove) {
				if (next instanceof PatchOpHandle) {
					PatchOpHandle lop = (PatchOpHandle)next;
					Patch pcc = lop.getPatch();
					if (containsPatch(pcc)) {
						// the change has not been removed
						Patch copy = affectedPendingChanges.get(pcc.getId());
						// One copy is kept per patch id, so several removals from the same patch
						// build up on a single copy.
						if (copy == null) {
							copy = pcc.copy();
							affectedPendingChanges.put(copy.getId(), copy);
						}
						copy.remove(lop.getFilePath(), lop.getOp());
						removeResult(pcc.getId(), lop.getFilePath(), lop.getOp(), progress.newChild(1));
					}
				} else if (next instanceof PatchFile) {
					PatchFile pf = (PatchFile)next;
					Patch pcc = pf.getPatch();
					if (containsPatch(pcc)) {
						// the change has not been removed
						Patch copy = affectedPendingChanges.get(pcc.getId());
						if (copy == null) {
							copy = pcc.copy();
							affectedPendingChanges.put(copy.getId(), copy);
						}
						copy.remove(pf.getVersionablePath());
						Set<PatchOp> ops = pf.getOps();
						for (PatchOp patchOp : ops) {
							removeResult(pcc.getId(), pf.getVersionablePath(), patchOp, progress.newChild(1));
						}
					}
				}
			}
			// One unit per edited patch plus one for the release.
			progress.setWorkRemaining(affectedPendingChanges.size() + 1);
			for (Patch pcc : affectedPendingChanges.values()) {
				// For example, removing the only hunk of a one-file, one-hunk patch leaves an
				// empty copy, which removes the patch; otherwise the copy is re-added and replaces
				// the stored patch.
				if (pcc.isEmpty()) {
					removePatch(pcc, progress.newChild(1));
				} else {
					addPatch(pcc, progress.newChild(1));
				}
			}
			
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
	
	private boolean containsPatch(Patch patch) {
		synchronized (patches) {
			return patches.containsKey(patch.getId());
		}
	}
	
	/**
	 * Identity check for the model object, which is how callers ask for everything to be cleared.
	 */
	private boolean isClear(Collection toRemove) {
		for (Object next : toRemove) {
			if (next == this) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each child preference node holds one saved patch. All patches are read before the map is
	 * cleared, so a failure while reading leaves the current patches in place and wasLoaded false.
	 * Re-adding through addPatch records an added event for each one; the status table is not
	 * reset.
	 */
	public void load(SerializationContext context, IProgressMonitor monitor) throws FileSystemException {
		Preferences prefs = context.getPrefs();	
		String[] children;
		try {
			children = prefs.childrenNames();
		} catch (BackingStoreException e) {
			throw new FileSystemStatusException(FileSystemStatusUtil.getStatusFor(e));
		}
		SubMonitor progress = SubMonitor.convert(monitor, children.length + 2);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			List<Patch> changes = new ArrayList<Patch>();
			for (int i = 0; i < children.length; i++) {
				String next = children[i];
								
				Preferences nextPrefs = prefs.node(next);
				changes.add(Patch.load(this, new SerializationContext(nextPrefs, context.getFileStore()), progress.newChild(1)));
			}
			synchronized(patches) {
				patches.clear();
			}
			for (Patch change : changes) {
				addPatch(change, progress.newChild(1));
			}
			wasLoaded = true;
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}
	
	/**
	 * Clears every stored descendant, then writes each patch under a child node named by a counter
	 * ("0", "1", ...) in the order of the snapshot. It does not flush; save() does that
	 * afterwards.
	 */
	public void save(SerializationContext context, IProgressMonitor monitor) throws FileSystemException {
		Collection<Patch> patches2 = getPatches();
		SubMonitor progress = SubMonitor.convert(monitor, patches2.size());
		int counter;
		Preferences prefs = context.getPrefs();
		try {
			PreferencesUtil.clearDescendants(prefs);
			counter = 0;
		} catch (BackingStoreException e) {
			throw new FileSystemStatusException(FileSystemStatusUtil.getStatusFor(e));
		}
		try {
			for (Patch next: patches2) {
				Preferences child = prefs.node(String.valueOf(counter++));
				next.save(this, new SerializationContext(child, context.getFileStore()), progress.newChild(1));
			}
		} catch (CoreException e) {
			throw FileSystemStatusException.fromCoreException(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds a PatchResult holding a copy of every operation together with its recorded status, or
	 * OK_STATUS where none is recorded.
	 */
	public PatchResult getCurrentResult(Patch change) {
		PatchResult result = new PatchResult();
		Collection<PatchFile> patchedFiles = change.getPatchedFiles();
		for (PatchFile nextFile : patchedFiles) {
			VersionablePath path = nextFile.getVersionablePath();
			Set<PatchOp> ops = nextFile.getOps();
			for (PatchOp nextOp : ops) {
				result.addResult(path, nextOp.copy(), getResult(change.getId(), nextFile.getVersionablePath(), nextOp));
			}
		}
		return result;
	}

	/**
	 * Looks the status up by patch id, path and PatchOp identity. It returns OK_STATUS when
	 * nothing matches, so operations that were never checked, or whose check failed, look the same
	 * as ones that passed.
	 */
	public IStatus getResult(UUID patchId, VersionablePath file, PatchOp op) {
		synchronized (results) {
			Map<VersionablePath, Set<PatchOpHandle>> patchResults = results.get(patchId);
			if (patchResults != null) {
				Set<PatchOpHandle> handles = patchResults.get(file);
				if (handles != null) {
					Iterator iterator = handles.iterator();
					while (iterator.hasNext()) {
						PatchOpHandle handle = (PatchOpHandle)iterator.next();
						if (handle.getOp() == op) {
							return handle.getStatus();
						}
					}
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Empties the registry under the lock but disposes the patches outside it. No events are
	 * raised and the status table is left unchanged.
	 */
	public void dispose() {
		List<Patch> toRemove = new ArrayList<Patch>();
		synchronized (this.patches) {
			toRemove.addAll(patches.values());
			patches.clear();
		}
		for (Patch patch : toRemove) {
			patch.dispose();
		}
	}

	public Patch getPatch(UUID patchId) {
		synchronized (this.patches) {
			return patches.get(patchId);
		}
	}
	
	/**
	 * Saves first, then calls each listener through SafeRunner, so an exception from one listener
	 * does not stop the rest; such exceptions are dropped by the empty handler.
	 */
	void fireEvents(final IPatchModelChangeEvent[] events) {
		save();
		for (Object object : listeners.getListeners()) {
			final IPatchModelChangeListener listener = (IPatchModelChangeListener)object;
			SafeRunner.run(new ISafeRunnable() {
				public void run() throws Exception {
					listener.handleChanges(events);
				}
				public void handleException(Throwable exception) {
					
				}
			});
		}
	}
	
	/**
	 * Does nothing before the first successful load. Otherwise it writes the patches, flushes the
	 * preferences, and then deletes unreferenced temp files. Failures are logged, not thrown.
	 */
	public void save() {
		if (!wasLoaded) return;
		try {
			TempFileStore fileStore = createStreamStore();
			save(new SerializationContext(getInstancePrefs().node("hunks"), fileStore), null); //$NON-NLS-1$
			getInstancePrefs().flush();
			fileStore.deleteUnreferenced();
		} catch (BackingStoreException e) {
			StatusUtil.log(this, e);
		} catch (FileSystemException e) {
			StatusUtil.log(this, e);
		}
	}

	/**
	 * Creates a new store named "patch" under this plugin's bundle on every call.
	 */
	private static TempFileStore createStreamStore() {
		return new TempFileStore(FileSystemResourcesPlugin.getDefault().getBundle(), "patch"); //$NON-NLS-1$;
	}

	/**
	 * Instance-scope preference node for this plugin; save and load both use its "hunks" child.
	 */
	private static IEclipsePreferences getInstancePrefs() {
		return new InstanceScope().getNode("com.ibm.team.filesystem.rcp.core"); //$NON-NLS-1$
	}
	
	/**
	 * Groups handles by patch id. For each patch still present, a copy has the operations moved to
	 * a PatchFile at newFilePath, their old statuses dropped and new handles queued; the copy then
	 * replaces the original. Handles for patches no longer in the model are ignored. All queued
	 * handles are checked against the new path at the end, under the same lock.
	 */
	public void retargetHunks(Collection<PatchOpHandle> handles, VersionablePath newFilePath, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		AbstractLock lock = batchingLock.acquire(this.writeLock, flushOperation, BatchingLock.NULL_LOCK_PARTICIPANT, true, progress.newChild(1));
		try {
			Map<UUID,List<PatchOpHandle>> groupByChange = NewCollection.hashMap();
			for (PatchOpHandle next : handles) {
				CollectionUtil.addToMapOfLists(groupByChange, next.getPatchId(), next);
			}

			List<PatchOpHandle> toVerify = new ArrayList<PatchOpHandle>();
			for (UUID uuid: groupByChange.keySet()) {
				Patch existingChange = getPatch(uuid);
				if (existingChange == null) {
					continue;
				}
				Patch updatedChange = existingChange.copy();
				PatchFile targetFile = updatedChange.getFile(newFilePath);
				if (targetFile == null) {
					targetFile = new PatchFile(updatedChange, newFilePath);
					updatedChange.addFile(targetFile);
				}
				List<PatchOpHandle> ops = groupByChange.get(existingChange.getId());
				for (PatchOpHandle next : ops) {
					// The new handle points to the target path but keeps the same PatchOp object,
					// so identity lookups still find the operation after the move.
					PatchOpHandle newOp = new PatchOpHandle(this, 
							existingChange.getId(), 
							newFilePath, 
							next.getOp());
					toVerify.add(newOp);			// need to verify patches because the target of the patches has changed
					updatedChange.moveOp(next.getOp(), next.getFilePath(), targetFile);
					removeResult(existingChange.getId(), next.getFilePath(), next.getOp(), progress.newChild(1));
				}
				addPatch(updatedChange, progress.newChild(1));
			}
			
			verifyHunks(toVerify, progress.newChild(10));
		} finally {
			batchingLock.release(lock, progress.newChild(1));
		}
	}

	/**
	 * True when no patch is registered, checked under the map's lock.
	 */
	public boolean isEmpty() {
		synchronized (this.patches) {
			return patches.isEmpty();
		}
	}
	
	/**
	 * Add a listener to the Patch model
	 * @param listener
	 */
	public void addChangeListener(IPatchModelChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener from the Patch model
	 * @param listener
	 */
	public void removeChangeListener(IPatchModelChangeListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Shortcut that looks up the status by the handle's patch id, file path and operation.
	 */
	public IStatus getResult(PatchOpHandle hunk) {
		return getResult(hunk.getPatchId(), hunk.getFilePath(), hunk.getOp());
	}

}
