/*
 * Caches, for the lifetime of one instance, which workspace connections have already been
 * refreshed and the link summary of each change set, keyed by item id. Repeated calls on the same
 * instance then skip server round trips. The bulk methods group their input by repository and make
 * one server call per repository, with one progress unit each. A failure in one repository is
 * swallowed and the others still proceed. Nothing is ever evicted.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Client-side caching
 */
public class QueryCache {
	
	/**
	 * Connections recorded here are never refreshed again by this instance; membership uses the
	 * connection's equals.
	 */
	Collection<IWorkspaceConnection> refreshed = new ArrayList<IWorkspaceConnection>();
    /**
     * A null value means the server was asked and returned no summary, which differs from an
     * absent key (never asked).
     */
    HashMap<UUID, IChangeSetLinkSummary> changeSetLinkSummaries = new HashMap<UUID, IChangeSetLinkSummary>();
    
	public void refresh(Collection<IWorkspaceConnection> connections, IProgressMonitor monitor) {
		HashMap<ITeamRepository, Set<IWorkspaceConnection>> map = new HashMap<ITeamRepository, Set<IWorkspaceConnection>>();
		for (IWorkspaceConnection wc : connections) {
			// Already-refreshed connections are filtered out before grouping, so a repository
			// whose connections were all refreshed gets no entry and no call.
			if (refreshed.contains(wc))
				continue;
			ITeamRepository repo = wc.teamRepository();
			if (!map.containsKey(repo)) {
				map.put(repo, new HashSet<IWorkspaceConnection>());
			}
			map.get(repo).add(wc);
		}
		
		SubMonitor progress = SubMonitor.convert(monitor, map.keySet().size());
		for (Map.Entry<ITeamRepository, Set<IWorkspaceConnection>> entry : map.entrySet()) {
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(entry.getKey());
			try {
				Set<IWorkspaceConnection> wcs = entry.getValue();
				if (wcs.isEmpty()) {
					progress.worked(1);
					continue;
				}
				wm.refreshWorkspaceConnections(wcs, progress.newChild(1));
				// Connections are marked only after a successful refresh, so those of a failing
				// repository are retried on the next call.
				refreshed.addAll(wcs);
			} catch (TeamRepositoryException e) {
				// ignore
			}
		}
	}

	/**
	 * Unlike the bulk variant, errors propagate here and the connection stays unmarked.
	 */
	public void refresh(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		if (refreshed.contains(connection))
			return;
		connection.refresh(monitor);
		refreshed.add(connection);
	}
	
	public List<IChangeSetLinkSummary> getChangeSetLinkSummary(Collection<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IChangeSetLinkSummary> result = new ArrayList<IChangeSetLinkSummary>();
		HashMap<ITeamRepository, List<IChangeSetHandle>> map = new HashMap<ITeamRepository, List<IChangeSetHandle>>();
		for (IChangeSetHandle cs : changeSets) {
			// Handles whose origin is not a repository are silently dropped from the result.
			if (!(cs.getOrigin() instanceof ITeamRepository)) continue;
			ITeamRepository repo = (ITeamRepository)cs.getOrigin();
			if (!map.containsKey(repo)) {
				map.put(repo, new ArrayList<IChangeSetHandle>());
			}
			map.get(repo).add(cs);
		}
		SubMonitor progress = SubMonitor.convert(monitor, map.keySet().size());
		for (Map.Entry<ITeamRepository, List<IChangeSetHandle>> entry : map.entrySet()) {
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(entry.getKey());
			try {
				// If one repository fails, its summaries are missing from the result while those
				// of other repositories are still returned.
				result.addAll(getChangeSetLinkSummary(wm, entry.getValue(), progress.newChild(1)));
			} catch (TeamRepositoryException e) {
				// ignore
			}
		}
		return result;
	}
	
	public List<IChangeSetLinkSummary> getChangeSetLinkSummary(IWorkspaceManager wm, Collection<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IChangeSetLinkSummary> result = new ArrayList<IChangeSetLinkSummary>();
        ArrayList<IChangeSetHandle> missing = new ArrayList<IChangeSetHandle>();
        for (IChangeSetHandle changeSet : changeSets) {
        	IChangeSetLinkSummary cached = changeSetLinkSummaries.get(changeSet.getItemId());
			if (cached != null) {
				result.add(cached);
            } else if (!changeSetLinkSummaries.containsKey(changeSet.getItemId())) {
        		missing.add(changeSet);
            }
        }
        if (!missing.isEmpty()) {
       		List<IChangeSetLinkSummary> summaries = wm.getChangeSetLinkSummary(missing, monitor);
       		for (IChangeSetHandle changeSet : missing) {
           		// Every requested id is first marked null and then overwritten by the summaries
           		// returned. For example, if A and B are missing and the server returns only A's
           		// summary, A is cached with its summary and B is cached as null.
           		changeSetLinkSummaries.put(changeSet.getItemId(), null);
           	}
       		for (IChangeSetLinkSummary summary : summaries) {
           		changeSetLinkSummaries.put(summary.getChangeSet().getItemId(), summary);
       		}
       		// The result lists cached summaries first and then fetched ones, not in input order.
       		result.addAll(summaries);
        }
        
        return result;
	}

}
