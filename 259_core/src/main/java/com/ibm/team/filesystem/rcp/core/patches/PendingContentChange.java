/*
 * A pending change with a description and UUID, built from patch results: operations are grouped
 * per file, and files per parent directory. A map from parent path to PatchedDirectory serves
 * lookups, while the observable set patchedDirectories holds the same directories for binding;
 * addFile and removeFile keep the two in step. save writes the description, the UUID and a
 * PatchResult snapshot, and load reads them back and then adds the result asynchronously on the
 * realm. Work items are held twice: in an observable set for realm use and in a plain set guarded
 * by this for other threads.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class PendingContentChange {

	private static final String DESCRIPTION = "description";
	private static final String ATTR_UUID = "uuid";
	private WritableSet workItems;
	private WritableSet patchedDirectories;
	/**
	 * Mirror of workItems guarded by this, so syncGetWorkItems can be read without the realm.
	 */
	private Set<ItemId<IAuditable>> syncWorkItems = NewCollection.hashSet();
	private String description;
	/**
	 * Keyed by parent path; must hold exactly the directories in patchedDirectories.
	 */
	private Map<VersionablePath, PatchedDirectory> directories = NewCollection.hashMap();
	private UUID id;

	public PendingContentChange(Realm realm, String description) {
		this(realm, description, UUID.generate());
	}

	public PendingContentChange(Realm realm, String description, UUID id) {
		this.patchedDirectories = new WritableSet(realm);
		this.workItems = new WritableSet(realm);
		this.description = description;
		this.id = id;
	}

	/**
	 * Flattens the operations of every file in every directory into a new list, in set iteration
	 * order.
	 */
	public Collection<LocalFileOp> getAllOps() {
		ArrayList<LocalFileOp> result = new ArrayList();
		for (Iterator dirIterator = getPatchedDirectories().iterator(); dirIterator.hasNext();) {
			PatchedDirectory nextDirectory = (PatchedDirectory)dirIterator.next();
			for (Iterator fileIterator = nextDirectory.getPatchedFiles().iterator(); fileIterator.hasNext();) {
				PatchedFile nextFile = (PatchedFile)fileIterator.next();
				result.addAll(nextFile.getOps());
			}
		}
		return result;
	}

	/**
	 * Each call makes a new description stamped with the current time and holding the live
	 * work-item set.
	 */
	public ChangeDescription getChangeDescription() {
		return new ChangeDescription(description, workItems, ItemId.getNullItem(IComponent.ITEM_TYPE),
				Collections.emptySet(), new Date());
	}

	public UUID getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void addFile(PatchedFile file) {
		// Files are grouped by parent path, so a file at /proj/src/A.java goes into the directory
		// for /proj/src.
		VersionablePath parentPath = file.getPath().getVersionablePath().removeLastSegment();
		PatchedDirectory directory = directories.get(parentPath);
		// The first file under a parent creates its directory and registers it in both the map and
		// the observable set.
		if (directory == null) {
			directory = new PatchedDirectory(parentPath);
			directories.put(parentPath, directory);
			patchedDirectories.add(directory);
		}
		directory.addFile(file);
	}

	public IObservableSet getPatchedDirectories() {
		return patchedDirectories;
	}

	public PatchedFile getFile(PatchPath path) {
		return getFile(path.getVersionablePath());
	}

	/**
	 * Only the one parent directory is searched, with a linear scan comparing repository paths;
	 * null is returned when the directory is missing or no file matches.
	 */
	public PatchedFile getFile(VersionablePath path) {
		VersionablePath parentPath = path.removeLastSegment();
		PatchedDirectory dir = directories.get(parentPath);
		if (dir == null) {
			return null;
		} else {
			for (Iterator iterator = dir.getPatchedFiles().iterator(); iterator.hasNext();) {
				PatchedFile next = (PatchedFile)iterator.next();
				if (next.getVersionablePath().equals(path)) {
					return next;
				}
			}
			return null;
		}
	}

	/**
	 * If no directory is registered for the parent path, nothing is removed and the file is not
	 * disposed.
	 */
	public void removeFile(PatchedFile file) {
		VersionablePath parentPath = file.getPath().getVersionablePath().removeLastSegment();
		PatchedDirectory dir = directories.get(parentPath);
		if (dir != null) {
			dir.removeFile(file);
			// An emptied directory is dropped from both collections, so no empty directory
			// remains.
			if (dir.isEmpty()) {
				directories.remove(parentPath);
				patchedDirectories.remove(dir);
			}
		}
	}

	/**
	 * Removes and disposes one operation; when it was the file's last one, the file and possibly
	 * its directory are removed as well.
	 */
	public void removeHunk(LocalFileOp toRemove) {
		PatchedFile file = toRemove.getFile();
		file.removeOp(toRemove);
		if (file.getOps().isEmpty()) {
			removeFile(file);
		}
	}

	public static PendingContentChange load(final Realm realm, SerializationContext context,
			IProgressMonitor monitor) throws CoreException {
		// All progress goes to reading the stored PatchResult.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Preferences prefs = context.getPrefs();
		final String description = PreferencesUtil.getString(prefs, DESCRIPTION, "");
		final String id = PreferencesUtil.getString(prefs, ATTR_UUID, "");
		UUID uuid;
		// A stored value that does not parse as a UUID is replaced by a freshly generated one, so
		// such a change gets a new id on every load.
		try {
			uuid = UUID.valueOf(id);
		} catch (IllegalArgumentException e) {
			uuid = UUID.generate();
		}
		PatchResult result = new PatchResult(context, progress.newChild(100));
		final UUID finalId = uuid;
		final PendingContentChange result2 = new PendingContentChange(realm, description, finalId);
		final PatchResult patch = result;
		// The result is added later on the realm thread, so the returned change has no files yet
		// when load returns.
		realm.asyncExec(new Runnable() {
			@Override
			public void run() {
				result2.addResult(patch);
			}

		});

		return result2;
	}

	public void addAll(Collection<PatchedFile> files) {
		for (PatchedFile next : files) {
			addFile(next);
		}
	}

	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor);
		Preferences prefs = context.getPrefs();

		try {
			// Old child nodes are cleared first so entries from an earlier save do not survive.
			PreferencesUtil.clearDescendants(prefs);
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		prefs.put(DESCRIPTION, description);
		prefs.put(ATTR_UUID, id.getUuidValue());

		// The snapshot is disposed in the finally block even if writing it fails.
		PatchResult result = getCurrentResult();
		try {
			result.save(context, progress.newChild(100));
		} finally {
			result.dispose();
		}
	}

	/**
	 * Builds a new PatchResult from every file's operations, passing each operation's copy()
	 * together with its status.
	 */
	private PatchResult getCurrentResult() {
		PatchResult result = new PatchResult();
		for (PatchedDirectory next : directories.values()) {
			for (Iterator fileIterator = next.getPatchedFiles().iterator(); fileIterator.hasNext();) {
				PatchedFile nextFile = (PatchedFile)fileIterator.next();
				VersionablePath path = nextFile.getVersionablePath();
				for (Iterator opIterator = nextFile.getOps().iterator(); opIterator.hasNext();) {
					LocalFileOp nextOp = (LocalFileOp)opIterator.next();
					result.addResult(path, nextOp.getOp().copy(), nextOp.getStatus());
				}
			}
		}
		return result;
	}

	public void removeAll(Collection<PatchedFile> toRemove) {
		for (PatchedFile next : toRemove) {
			removeFile(next);
		}
	}

	/**
	 * Directories dispose their files, which dispose their operations, before the set itself is
	 * disposed.
	 */
	public void dispose() {
		for (Iterator iterator = patchedDirectories.iterator(); iterator.hasNext();) {
			PatchedDirectory next = (PatchedDirectory)iterator.next();
			next.dispose();
		}
		patchedDirectories.dispose();
	}

	/**
	 * The observable set is updated outside the lock, and only the mirror is updated under it.
	 */
	public void addWorkItems(Collection<ItemId<IAuditable>> items) {
		workItems.addAll(items);
		synchronized (this) {
			syncWorkItems.addAll(items);
		}
	}

	public void removeWorkItem(ItemId<IAuditable> workItem) {
		workItems.remove(workItem);
		synchronized (this) {
			syncWorkItems.remove(workItem);
		}
	}

	public IObservableSet getWorkItems() {
		return workItems;
	}

	/**
	 * Returns a copy taken under the lock, so callers can iterate it without holding the lock.
	 */
	public Collection<ItemId<IAuditable>> syncGetWorkItems() {
		Collection<ItemId<IAuditable>> result = NewCollection.arrayList();
		synchronized (this) {
			result.addAll(syncWorkItems);
		}
		return result;
	}

	/**
	 * For each affected path an existing file is reused, or a new one is created in the realm of
	 * the directory set. Each operation is then wrapped in a new LocalFileOp, and its status is
	 * set only when the result reports one.
	 */
	public void addResult(PatchResult result) {
		PendingContentChange change = this;
		Collection<VersionablePath> paths = result.getAffectedPaths();
		for (VersionablePath next : paths) {
			Collection<PatchOp> ops = result.getOpsForPath(next);
			PatchedFile nextFile = change.getFile(next);
			if (nextFile == null) {
				nextFile = new PatchedFile(change.getPatchedDirectories().getRealm(), change, next);
				change.addFile(nextFile);
			}
			for (PatchOp nextOp : ops) {
				LocalFileOp nextlf = new LocalFileOp(nextFile, nextOp);
				nextFile.addOp(nextlf);
				IStatus status = result.getResult(next, nextOp);
				if (status != null) {
					nextlf.setStatus(status);
				}
			}
		}

	}

}
