/*
 * Groups patched files by their parent VersionablePath. Each group is a PatchedDirectory, kept
 * both in a plain map for lookup and in an observable set for observers, and the change also
 * carries a description and a set of work item ids. The map and the set must change together:
 * addFile creates a directory on its first file, and removeFile drops it when its last file goes.
 * Work items are also kept twice, in an observable set and in a lock-guarded plain set that
 * syncGetWorkItems copies. save flattens all directories into numbered file nodes, and load reads
 * them back and regroups them inside the realm.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A pending content change: a set of patched files grouped by their parent
 * directories, together with a description and the associated work items.
 */
public class PendingContentChange {
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	/**
	 * Observable set of work item ids; it is changed only alongside syncWorkItems, through
	 * addWorkItems and removeWorkItem.
	 */
	private WritableSet workItems;
	private WritableSet patchedDirectories;
	/**
	 * Plain mirror of workItems, guarded by this object's lock so it can be read off the realm.
	 */
	private Set<ItemId<IAuditable>> syncWorkItems = NewCollection.hashSet();
	private String description;
	/**
	 * Maps each parent path to its PatchedDirectory; it is not observable and has to stay in step
	 * with patchedDirectories.
	 */
	private Map<VersionablePath, PatchedDirectory> directories = NewCollection.hashMap();
	
	/**
	 * creates a new PendingContentChange with the given description.
	 * @param realm The realm to create realmed structures in for the
	 * PendingContentChange
	 * @param description
	 */
	public PendingContentChange(Realm realm, String description) {
		this.patchedDirectories = new WritableSet(realm);
		this.workItems = new WritableSet(realm);
		this.description = description;
	}

	/**
	 * Returns the description for the PendingContentChange.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Adds a PatchedFile to this PendingContentChange.  If an appropriate
	 * PatchedDirectory doesn't already exist, then one is created.
	 * 
	 * @param file
	 */
	public void addFile(PatchedFile file) {
		// Drops the file name to get the parent, so a file whose path has segments p, q, f.txt is
		// grouped under p, q.
		final VersionablePath parentPath = file.getPath().getVersionablePath().removeLastSegments(1); 
		PatchedDirectory directory = directories.get(parentPath);
		if (directory == null) {
			directory = new PatchedDirectory(parentPath);
			directories.put(parentPath, directory);
			// A directory enters the observable set only on first use, so observers see one entry
			// per parent directory.
			patchedDirectories.add(directory);
		}
		directory.addFile(file);
	}
	

	/**
	 * Returns an IObservableSet containing PatchedDirectories that
	 * match the patched files contained in this PendingContentChange.
	 */
	public IObservableSet getPatchedDirectories() {
		return patchedDirectories;
	}

	/**
	 * If an appropriate PatchedFile exists in this model, 
	 * then return it.  Otherwise, return null.
	 * 
	 * @param path
	 */
	public PatchedFile getFile(PatchPath path) {
		VersionablePath parentPath = path.getVersionablePath().removeLastSegments(1); 
		// Only the file's own parent group is searched: one map lookup, then a scan of that
		// directory's files matched by PatchPath equality on both keys.
		PatchedDirectory dir = directories.get(parentPath);
		if (dir == null) {
			return null;
		}
		for (Iterator iter = dir.getPatchedFiles().iterator(); iter.hasNext();) {
			final PatchedFile nextFile = (PatchedFile) iter.next();
			if (nextFile.getPath().equals(path)) {
				return nextFile;
			}
		}
		return null;
	}

	public void removeFile(PatchedFile file) {
		final VersionablePath parentPath = file.getPath().getVersionablePath().removeLastSegments(1);
		PatchedDirectory dir = directories.get(parentPath);
		// A file whose parent has no group is ignored.
		if (dir != null) {
			dir.removeFile(file);
			if (dir.isEmpty()) {
				// The map entry and the set entry leave together, so getPatchedDirectories empties
				// once the last file goes; PatchModel.removeFile checks for that to drop the whole
				// change.
				directories.remove(parentPath);
				patchedDirectories.remove(dir);
			}
		}
	}
	
	/**
	 * Runs the same cascade as PatchModel.removeHunk but stops at this change; the change itself
	 * stays in the model.
	 */
	public void removeHunk(LocalFileOp toRemove) {
		PatchedFile file = toRemove.getFile();
		file.removeOp(toRemove);
		if (file.getOps().isEmpty()) {
			removeFile(file);
		}
	}

	/**
	 * Load the PendingContentChange with a given realm from a preferences
	 * node.
	 * @param realm The realm to create the PendingContentChange in
	 * 
	 * @param prefs The preferences node to create it from
	 * 
	 * @param monitor
	 * @throws CoreException
	 */
	public static PendingContentChange load(Realm realm, Preferences prefs, IProgressMonitor monitor) throws CoreException {
		final SubMonitor progress = SubMonitor.convert(monitor);
		final String description = PreferencesUtil.getString(prefs, DESCRIPTION, "");   //$NON-NLS-1$
		final List<PatchedFile> patchedFiles = new ArrayList<PatchedFile>();
		final String[] children;
		try {
			// Each child node is treated as one file; the description is stored as a key, not as a
			// child, so it does not appear here.
			children = prefs.childrenNames();
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(PendingContentChange.class, e));
		}
		progress.setWorkRemaining(children.length);
		// Created before the files so each PatchedFile can hold it as its parent.
		final PendingContentChange result = new PendingContentChange(realm, description);
		for (int i = 0; i < children.length; i++) {
			String next = children[i];
			Preferences nextPrefs = prefs.node(next);
			patchedFiles.add(PatchedFile.load(realm, result, nextPrefs, progress.newChild(1)));
		}
		
		// Files are grouped inside the realm, because addFile changes the observable set; until
		// then getPatchedDirectories is empty and getFile returns null.
		realm.asyncExec(new Runnable() {
			public void run() {
				result.addAll(patchedFiles);
			}
		});
		return result;
		
	}

	/**
	 * Each file goes through addFile, so it lands in its parent's directory, and groups are
	 * created as needed.
	 */
	public void addAll(Collection<PatchedFile> toAdd) {
		for (Iterator iter = toAdd.iterator(); iter.hasNext();) {
			PatchedFile next = (PatchedFile) iter.next();
			addFile(next);
		}
	}

	public void save(Preferences prefs, IProgressMonitor monitor) throws CoreException {
		final SubMonitor progress = SubMonitor.convert(monitor);
		try {
			// Old children are cleared so file nodes left from a larger earlier save do not reload
			// as files.
			PreferencesUtil.clearDescendants(prefs);
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		prefs.put(DESCRIPTION, this.description);
		// The counter runs across all directories, so two directories with 2 and 1 files give
		// nodes 0, 1 and 2; the grouping is not stored, and load rebuilds it from each file's
		// path.
		int counter = 0;
		progress.setWorkRemaining(patchedDirectories.size());
		for (Iterator iterDirectories = patchedDirectories.iterator(); iterDirectories.hasNext();) {
			PatchedDirectory next = (PatchedDirectory) iterDirectories.next();
			// Each directory gets one unit of work, split among its files.
			SubMonitor directoryProgress = progress.newChild(1).setWorkRemaining(next.getPatchedFiles().size());
			for (Iterator iter = next.getPatchedFiles().iterator(); iter.hasNext();) {
				final PatchedFile nextFile = (PatchedFile) iter.next();
				Preferences child = prefs.node(String.valueOf(counter++));
				nextFile.save(child, directoryProgress.newChild(1));
			}
		}
	}

	public void removeAll(Collection<PatchedFile> toRemove) {
		for (Iterator iter = toRemove.iterator(); iter.hasNext();) {
			PatchedFile next = (PatchedFile) iter.next();
			removeFile(next);
		}
	}

	public void delete(IProgressMonitor monitor) {
		for (Iterator iterDirectories = patchedDirectories.iterator(); iterDirectories.hasNext();) {
			PatchedDirectory next = (PatchedDirectory) iterDirectories.next();
			for (Iterator iter = next.getPatchedFiles().iterator(); iter.hasNext();) {
				final PatchedFile nextFile = (PatchedFile) iter.next();
				nextFile.delete(null);
			}
		}
	}

	public void addWorkItems(List<ItemId<IAuditable>> workItems) {
		// The observable set is changed first, then the mirror under the lock, so syncGetWorkItems
		// sees the same ids.
		this.workItems.addAll(workItems);
		synchronized (this) {
			syncWorkItems.addAll(workItems);
		}
	}

	public void removeWorkItem(ItemId<IAuditable> workItem) {
		this.workItems.remove(workItem);
		synchronized (this) {
			syncWorkItems.remove(workItem);
		}
	}

	public IObservableSet getWorkItems() {
		return workItems;
	}
	
	public Collection<ItemId<IAuditable>> syncGetWorkItems() {
		// The copy is taken under the lock, so callers iterate a snapshot that later add or remove
		// calls leave unchanged.
		Collection<ItemId<IAuditable>> result = NewCollection.arrayList();
		synchronized (this) {
			result.addAll(syncWorkItems);
		}
		return result;
	}
}
