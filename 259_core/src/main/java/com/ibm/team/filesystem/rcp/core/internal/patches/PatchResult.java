package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.rcp.core.preferences.IPrefSerializable;
import com.ibm.team.repository.rcp.core.preferences.PrefSerializableUtil;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Describes the outcome of trying to apply a collection of patches to local content.
 * 
 */
public class PatchResult implements IPrefSerializable {

	/**
	 * Maps each path to the status of every op tried there. Op keys use PatchOp equals and
	 * hashCode, so adding an equal op for the same path replaces the status already recorded.
	 */
	private Map<VersionablePath, Map<PatchOp, IStatus>> resultCode = new HashMap<VersionablePath, Map<PatchOp, IStatus>>();

	private static final String ATTR_PROBLEMS = "problems"; //$NON-NLS-1$
	private static final String ATTR_OPERATION = "operation"; //$NON-NLS-1$

	public PatchResult() {
	}

	/**
	 * Records the result status of applying the given operation at the given path.
	 */
	public void addResult(VersionablePath path, PatchOp patchOp, IStatus resultStatus) {
		// get / create the map for this path
		Map<PatchOp, IStatus> resultsForThisPath = resultCode.get(path);
		// Only the first result for a path creates its inner map, so addResult never leaves a path
		// with an empty op map.
		if (resultsForThisPath == null) {
			resultsForThisPath = new HashMap<PatchOp, IStatus>();
			resultCode.put(path, resultsForThisPath);
		}
		// An op equal to one already recorded at this path overwrites its status rather than
		// adding a second entry.
		resultsForThisPath.put(patchOp, resultStatus);
	}

	/**
	 * @param path
	 * @param op
	 * @return the result status for the given patch op taking place at the given path
	 */
	public IStatus getResult(VersionablePath path, PatchOp op) {
		Map<PatchOp, IStatus> resultsForThisPath = resultCode.get(path);
		if (resultsForThisPath == null) {
			return null;
		}
		return resultsForThisPath.get(op);
	}

	/**
	 * @return the set of paths that attempts have been made to apply operations at
	 */
	public Collection<VersionablePath> getAffectedPaths() {
		// This is the live key set, not a copy: later addResult calls show up in it, and removing
		// a path here drops its results.
		return resultCode.keySet();
	}

	/**
	 * @param toQuery
	 * @return all of the operations which have had results added for them at the given path
	 */
	public Collection<PatchOp> getOpsForPath(VersionablePath toQuery) {
		Map<PatchOp, IStatus> resultsForThisPath = resultCode.get(toQuery);
		if (resultsForThisPath == null) {
			return Collections.emptySet();
		}
		// Live view of this path's ops; an unknown path gets an immutable empty set instead.
		return resultsForThisPath.keySet();
	}

	/**
	 * Disposes every recorded patch operation.
	 * 
	 * @postcondition
	 *                this object is empty.
	 */
	public void dispose() {
		for (Map<PatchOp, IStatus> nextMap : resultCode.values()) {
			for (PatchOp next : nextMap.keySet()) {
				// Every recorded op is disposed before the map is cleared, so ops taken from this
				// result must not be used after dispose.
				next.dispose();
			}
		}
		resultCode.clear();
	}

	/**
	 * @return the number of patch operations that returned an OK status.
	 */
	public int getSuccessfulOpCount() {
		int count = 0;
		for (Map<PatchOp, IStatus> nextMap : resultCode.values()) {
			for (IStatus next : nextMap.values()) {
				// Counts one status per path and op pair; an empty result gives 0.
				if (next.isOK()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Saves each affected path together with its patch operations and their result statuses.
	 */
	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Preferences prefs = context.getPrefs();
		int count = 0;
		// One unit of work per path, split again below by that path's op count.
		SubMonitor loopProgress = progress.newChild(100).setWorkRemaining(resultCode.size());
		for (VersionablePath next : resultCode.keySet()) {
			SubMonitor iterationProgress = loopProgress.newChild(1);
			// Path nodes are named "0", "1", ... in map order. The loading constructor stops at
			// the first missing name, so the names must stay consecutive from "0".
			Preferences pathNode = prefs.node((count++) + ""); //$NON-NLS-1$
			InternalPreferencesUtil.putVersionablePath(pathNode, next);
			Preferences problemsNode = pathNode.node(ATTR_PROBLEMS);
			int opCount = 0;
			Map<PatchOp, IStatus> opMap = resultCode.get(next);
			iterationProgress.setWorkRemaining(opMap.size());
			for (PatchOp op : opMap.keySet()) {
				// Op nodes under "problems" use the same consecutive naming. The op goes into its
				// "operation" child and the status onto the op node itself.
				Preferences whereToSave = problemsNode.node((opCount++) + ""); //$NON-NLS-1$
				PrefSerializableUtil.saveNode(new SerializationContext(whereToSave.node(ATTR_OPERATION), context.getFileStore()),
						op, iterationProgress.newChild(1));
				PreferencesUtil.putStatus(whereToSave, opMap.get(op));
			}
		}
	}

	/**
	 * Uses status.isOK() to calculate the "OKayness" of the patch results.
	 * 
	 * @return true if no errors occurred applying patch ops to the local filesystem
	 *         resources.
	 */
	public boolean isOK() {
		for (Map<PatchOp, IStatus> next : resultCode.values()) {
			for (IStatus status : next.values()) {
				// A single non-OK status makes the whole result not OK; an empty result counts as
				// OK.
				if (!status.isOK()) {
					return false;
				}
			}
		}
		return true;
	}

	public PatchResult(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Preferences prefs = context.getPrefs();
		int count = 0;
		try {
			// The child count only sizes the progress; the loop itself stops at the first missing
			// numbered node.
			SubMonitor loopProgress = progress.newChild(100).setWorkRemaining(prefs.childrenNames().length);
			while (true) {
				String nodeName = (count++) + ""; //$NON-NLS-1$
				if (!prefs.nodeExists(nodeName)) {
					break;
				}
				Preferences pathNode = prefs.node(nodeName);
				VersionablePath path = InternalPreferencesUtil.getVersionablePath(pathNode);
				Preferences problemsNode = pathNode.node(ATTR_PROBLEMS);
				int opCount = 0;
				Map<PatchOp, IStatus> opMap = new HashMap<PatchOp, IStatus>();
				SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(problemsNode.childrenNames().length);
				while (true) {
					SubMonitor opProgress = iterationProgress.newChild(1).setWorkRemaining(100);
					String nextName = (opCount++) + ""; //$NON-NLS-1$
					// The first gap in the numbering ends the path's ops, so nodes after a gap are
					// never read.
					if (!problemsNode.nodeExists(nextName)) {
						break;
					}
					Preferences whereToLoad = problemsNode.node(nextName);
					PatchOp nextOp = PrefSerializableUtil.loadNode(
							new SerializationContext(whereToLoad.node(ATTR_OPERATION), context.getFileStore()), PatchOp.class,
							opProgress.newChild(100));
					IStatus status = PreferencesUtil.getStatus(whereToLoad);
					opMap.put(nextOp, status);
				}
				// A path node with no op nodes still adds the path, with an empty op map.
				resultCode.put(path, opMap);
			}
		} catch (BackingStoreException e) {
			// Preference store failures reach callers as a CoreException.
			throw new CoreException(StatusUtil.newStatus(PatchResult.class, e));
		}
	}
}
