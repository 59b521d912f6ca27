/*
 * Represents one patched file: its PatchPath, the PendingContentChange that owns it, and an
 * observable set of LocalFileOp entries bound to a realm. save writes the path into the given node
 * and each op into a numbered child of a "problems" node. load reads that layout back, builds the
 * ops against the new file, and then adds them inside the realm. delete passes the call on to
 * every op.
 */
package com.ibm.team.filesystem.rcp.core.patches;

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

public class PatchedFile {

	private static final String ATTR_PROBLEMS = "problems"; //$NON-NLS-1$
	private IObservableSet localOps;
	private PatchPath path;
	private PendingContentChange parent;
	
	/**
	 * The realm is used by localOps; each LocalFileOp built for this file binds its status to it
	 * through getRealm.
	 */
	public PatchedFile(Realm realm, PendingContentChange parent, PatchPath path) {
		this.path = path;
		localOps = new WritableSet(realm);
		this.parent = parent;
	}
	
	public IObservableSet getOps() {
		return localOps;
	}
	
	public void addAllOps(Collection<? extends LocalFileOp> toAdd) {
		localOps.addAll(toAdd);
	}
	
	public void addOp(LocalFileOp hunk) {
		localOps.add(hunk);
	}

	public void removeOp(LocalFileOp hunk) {
		localOps.remove(hunk);		
	}
	
	public PatchPath getPath() {
		return path;
	}

	public boolean isEmpty() {
		return localOps.isEmpty();
	}

	public PendingContentChange getPatch() {
		return parent;
	}

	/**
	 * Load a patchedFile from the preferences nodes
	 * 
	 * @param realm
	 * @param patch
	 * @param prefs
	 * @param monitor
	 * @return - the new PatchedFile
	 * @throws CoreException
	 */
	public static PatchedFile load(Realm realm, PendingContentChange patch, Preferences prefs, IProgressMonitor monitor) throws CoreException  {
		final SubMonitor progress = SubMonitor.convert(monitor);
		final PatchPath path = PatchPath.load(prefs);
		final PatchedFile result = new PatchedFile(realm, patch, path);
		final List<LocalFileOp> problemList = new ArrayList<LocalFileOp>();
		try {
			// A node with no "problems" child loads as a file with no ops.
			if (prefs.nodeExists(ATTR_PROBLEMS)) {
				final Preferences problems = prefs.node(ATTR_PROBLEMS);
				final String[] problemNames = problems.childrenNames();
				// All 100 units of this monitor go to the loop, one per stored op.
				SubMonitor problemProgress = progress.newChild(100).setWorkRemaining(problemNames.length);
				for (int i = 0; i < problemNames.length; i++) {
					final String key = problemNames[i];
					final Preferences nextChild = problems.node(key);
					final LocalFileOp problem = LocalFileOp.load(result, nextChild, problemProgress.newChild(1));
					problemList.add(problem);
				}
			}
		} catch (BackingStoreException e1) {
			throw new CoreException(StatusUtil.newStatus(PatchedFile.class, e1));
		}
		
		// The ops are added inside the realm; until the runnable runs, the returned file reports
		// isEmpty as true.
		realm.asyncExec(new Runnable(){
			public void run() {
				result.addAllOps(problemList);
			}
		});
		return result;
	}
	
	public void save(Preferences prefs, IProgressMonitor monitor) throws CoreException {
		final SubMonitor progress = SubMonitor.convert(monitor,100);
		
		path.save(prefs);
			
		// Stale numbered children are not removed here; PendingContentChange.save clears its whole
		// subtree before it writes any file.
		final Preferences problemsNode = prefs.node(ATTR_PROBLEMS);
		SubMonitor iterationProgress = progress.newChild(100).setWorkRemaining(localOps.size());
		int counter = 0;
		for (Iterator iter = localOps.iterator(); iter.hasNext();) {
			LocalFileOp nextOp = (LocalFileOp) iter.next();
			// Children are named "0", "1" and so on in the set's iteration order.
			Preferences nextChild = problemsNode.node(String.valueOf(counter++));
			nextOp.save(nextChild, iterationProgress.newChild(1));
		}
	}

	public Realm getRealm() {
		return localOps.getRealm();
	}

	public void delete(IProgressMonitor monitor) {
		for (Iterator iter = localOps.iterator(); iter.hasNext();) {
			LocalFileOp next = (LocalFileOp) iter.next();
			next.delete(null);
		}		
	}

}
