/*
 * Holds the patch operations for one repository path in an observable set bound to the given
 * realm, along with a link back to the owning PendingContentChange. Removing an operation disposes
 * it, and disposing the file disposes every operation and then the set.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;

public class PatchedFile {

	private static final String ATTR_PROBLEMS = "problems";

	private IObservableSet localOps;
	private VersionablePath path;
	private PendingContentChange parent;

	/**
	 * Only the repository path is kept; the estimated file path of the given PatchPath is dropped.
	 */
	public PatchedFile(Realm realm, PendingContentChange parent, PatchPath path) {
		this(realm, parent, path.getVersionablePath());
	}

	public PatchedFile(Realm realm, PendingContentChange parent, VersionablePath path) {
		this.path = path;
		this.localOps = new WritableSet(realm);
		this.parent = parent;
	}

	public IObservableSet getOps() {
		return localOps;
	}

	public void addAllOps(Collection<? extends LocalFileOp> toAdd) {
		localOps.addAll(toAdd);
	}

	public void addOp(LocalFileOp op) {
		localOps.add(op);
	}

	public void removeOp(LocalFileOp op) {
		localOps.remove(op);
		op.dispose();
	}

	/**
	 * Returns a new PatchPath on each call, with its estimated path rebuilt from the repository
	 * path, so it may differ from the PatchPath passed to the constructor.
	 */
	public PatchPath getPath() {
		return new PatchPath(path);
	}

	public VersionablePath getVersionablePath() {
		return this.path;
	}

	public boolean isEmpty() {
		return localOps.isEmpty();
	}

	public PendingContentChange getPatch() {
		return parent;
	}

	/**
	 * The realm is the one the operations set was created with.
	 */
	public Realm getRealm() {
		return localOps.getRealm();
	}

	public void dispose() {
		for (Iterator iterator = localOps.iterator(); iterator.hasNext();) {
			LocalFileOp next = (LocalFileOp)iterator.next();
			next.dispose();
		}
		localOps.dispose();
	}

}
