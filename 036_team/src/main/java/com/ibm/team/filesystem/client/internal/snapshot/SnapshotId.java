/*
 * Base for snapshot identifiers, backed by one shared most-recently-used cache that maps ids to
 * built snapshots. getSnapshot checks the cache, builds through createSnapshot on a miss, then
 * stores the result. Subclasses therefore need equals and hashCode over their identifying fields.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.queries.MruCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class SnapshotId {
	
	private static MruCache<SnapshotId, ISnapshot> snapshotCache = new MruCache<SnapshotId, ISnapshot>();
	
	public static SnapshotId createEmptyId(ITeamRepository repo) {
		// The empty id is a namespace set with no namespaces, so its isEmpty() returns true.
		return NamespaceSetId.create(repo, Collections.<ItemNamespace>emptySet());
	}
	
	public final ISnapshot getSnapshot(IProgressMonitor monitor) throws TeamRepositoryException {
		// The lock is held only around cache reads and writes, not while createSnapshot runs.
		synchronized(snapshotCache) {
			ISnapshot result = snapshotCache.get(this);
			if (result != null) return result;
		}
		
		ISnapshot result = createSnapshot(monitor);
		synchronized (snapshotCache) {
			snapshotCache.put(this, result);
		}
		return result;
	}
	
	protected abstract ISnapshot createSnapshot(IProgressMonitor progress) throws TeamRepositoryException;
	public abstract ITeamRepository getRepository();
	public abstract IItemHandle getIdentifyingHandle();
	
	
	
	
	/**
	 * Subclasses override this; here only NamespaceSetId with an empty set reports true.
	 */
	public boolean isEmpty() {
		return false;
	}
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		return null;
	}
}
