/*
 * Keeps the pending content changes in one observable set tied to a realm, and offers a shared
 * instance that is created lazily in its own JobRealm. Removal cascades upward: removing a file's
 * last op removes the file, a change left with no directories is removed from the model, and
 * removing the last change clears the temporary patch store. save writes each change to a numbered
 * child node after clearing the old ones. load reads those children and then replaces the set's
 * contents inside the realm.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.rcp.core.internal.JobRealm;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.TempFileStore;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class PatchModel {

	private WritableSet patches;
	
	/**
	 * Created on the first getDefault call; modelExists reports whether that has happened without
	 * creating it.
	 */
	private static PatchModel instance;

	// Lazily creates the shared model in its own job realm.
	public static PatchModel getDefault() {
		if (instance == null) {
			JobRealm realm = new JobRealm(Messages.PatchModel_JobName);
			instance = new PatchModel(realm);
		}
		return instance;
	}
	
	/**
	 * Lets callers check for the model without creating it and its job realm.
	 */
	public static boolean modelExists() {
		if (instance != null) {
			return true;
		}
		return false;
	}
	
	public Realm getRealm() {
		return patches.getRealm();
	}
	
	public PatchModel(Realm realm) {
		this.patches = new WritableSet(realm);
	}
	
	
	public IObservableSet getPatches() {
		return patches;
	}

	public void addPatch(PendingContentChange contentChange) {
		patches.add(contentChange);
	}
	
	public void removePatch(PendingContentChange contentChange) {
		patches.remove(contentChange);
		// if this removed the last patch then clear the storage on disk
		if (patches.isEmpty()) {
			TempFileStore.getPatchStore().clearStore();
		}
	}
	
	public void removeHunk(LocalFileOp toRemove) {
		PatchedFile file = toRemove.getFile();
		file.removeOp(toRemove);
		// The file stays in its change while it still holds any op.
		if (file.getOps().isEmpty()) {
			removeFile(file);
		}
	}
	
	public void removeFile(PatchedFile file) {
		PendingContentChange contentChange = file.getPatch();
		contentChange.removeFile(file);
		// An empty directory set means the change has no files left, because
		// PendingContentChange.removeFile drops each directory once its last file goes.
		if (contentChange.getPatchedDirectories().isEmpty()) {
			removePatch(contentChange);
		}
	}
	
	public void load(Preferences prefs, IProgressMonitor monitor) throws CoreException {
		final SubMonitor progress = SubMonitor.convert(monitor);
		
		String[] children;
		try {
			children = prefs.childrenNames();
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		// One unit of work per stored change.
		progress.setWorkRemaining(children.length);
		
		final List<PendingContentChange> changes = new ArrayList<PendingContentChange>();
		for (int i = 0; i < children.length; i++) {
			String next = children[i];
			Preferences nextPrefs = prefs.node(next);
			// Each change is built in this model's realm; child nodes are read in childrenNames
			// order, not in numeric order.
			changes.add(PendingContentChange.load(getRealm(), nextPrefs, progress.newChild(1)));
		}
		
		// The set is replaced inside the realm, where a WritableSet must be changed; until the
		// runnable runs, getPatches still holds the earlier contents.
		getRealm().asyncExec(new Runnable() {
			public void run() {
				patches.clear();
				patches.addAll(changes);
			}
		});
		
	}
	
	public void save(Preferences prefs, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, patches.size());
		try {
			// Old children are removed first, so a smaller model leaves no stale nodes; saving 2
			// changes after an earlier save of 3 writes "0" and "1", and "2" is gone.
			PreferencesUtil.clearDescendants(prefs);
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
		int counter = 0;
		for (Iterator iter = patches.iterator(); iter.hasNext();) {
			PendingContentChange next = (PendingContentChange) iter.next();
			Preferences child = prefs.node(String.valueOf(counter++));
			next.save(child, progress.newChild(1));
		}
	}

	/**
	 * Each removal goes through removePatch, so the patch store is cleared as soon as the set
	 * becomes empty.
	 */
	public void removeAll(Collection<PendingContentChange> toRemove) {
		for (Iterator iter = toRemove.iterator(); iter.hasNext();) {
			PendingContentChange next = (PendingContentChange) iter.next();
			removePatch(next);
		}
	}

}
