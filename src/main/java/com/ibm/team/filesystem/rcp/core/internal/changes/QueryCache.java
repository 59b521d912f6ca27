/*
 * Caches, per instance, two kinds of repository work: which workspace connections were already
 * refreshed, and change-set link summaries keyed by repository id and change-set id. Both bulk
 * methods group their input by owning team repository and make one call per repository, giving the
 * monitor one unit per repository. A failure for one repository is swallowed so the others still
 * proceed. Nothing is evicted, so a new instance is needed to see later repository changes.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.Trace;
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

public class QueryCache {
	
	/**
	 * Connections in this list are skipped by both refresh methods. Because it is a list, each
	 * contains check is a linear scan.
	 */
	Collection<IWorkspaceConnection> refreshed = new ArrayList<IWorkspaceConnection>();
	
	/**
	 * The outer key is the repository id and the inner key the change-set item id. A null value
	 * marks a change set that was queried but got no summary, which differs from an absent key.
	 */
	HashMap<UUID, HashMap<UUID, IChangeSetLinkSummary>> changeSetLinkSummaries = new HashMap<UUID, HashMap<UUID, IChangeSetLinkSummary>>();
	
	public void refresh(Collection<IWorkspaceConnection> connections, IProgressMonitor monitor) {
		HashMap<ITeamRepository, Set<IWorkspaceConnection>> map = new HashMap<ITeamRepository, Set<IWorkspaceConnection>>();
		for (IWorkspaceConnection wc : connections) {
			// Already refreshed connections are dropped before grouping, so a repository whose
			// connections were all refreshed gets no map entry.
			if (refreshed.contains(wc)) {
				continue;
			}
			ITeamRepository repo = wc.teamRepository();
			if (!map.containsKey(repo)) {
				map.put(repo, new HashSet<IWorkspaceConnection>());
			}
			map.get(repo).add(wc);
		}
		// One progress unit per repository: connections from two repositories give a monitor of 2.
		SubMonitor progress = SubMonitor.convert(monitor, map.keySet().size());
		for (Map.Entry<ITeamRepository, Set<IWorkspaceConnection>> entry : map.entrySet()) {
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(entry.getKey());
			try {
				Set<IWorkspaceConnection> wcs = entry.getValue();
				if (wcs.isEmpty()) {
					progress.worked(1);
					continue;
				}
				// Connections are marked only after the repository call succeeds. On
				// TeamRepositoryException they stay unmarked, so a later refresh retries them.
				wm.refreshWorkspaceConnections(wcs, progress.newChild(1));
				refreshed.addAll(wcs);
			} catch (TeamRepositoryException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Unlike the bulk method, this one lets TeamRepositoryException propagate, and it marks the
	 * connection only after refresh returns.
	 */
	public void refresh(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		if (refreshed.contains(connection)) {
			return;
		}
		connection.refresh(monitor);
		refreshed.add(connection);
	}
	
	public List<IChangeSetLinkSummary> getChangeSetLinkSummary(Collection<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IChangeSetLinkSummary> result = new ArrayList<IChangeSetLinkSummary>();
		HashMap<ITeamRepository, List<IChangeSetHandle>> map = new HashMap<ITeamRepository, List<IChangeSetHandle>>();
		for (IChangeSetHandle cs : changeSets) {
			// Change sets whose origin is not a team repository are skipped and produce no
			// summary.
			if (!(cs.getOrigin() instanceof ITeamRepository)) {
				continue;
			}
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
				// A failing repository contributes nothing, so the result can be shorter than the
				// input with no error reported.
				result.addAll(getChangeSetLinkSummary(wm, entry.getValue(), progress.newChild(1)));
			} catch (TeamRepositoryException e) {
				// ignore for this repository
			}
		}
		return result;
	}

	public List<IChangeSetLinkSummary> getChangeSetLinkSummary(IWorkspaceManager wm, Collection<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		
		long start = 0L;
		if (Trace.LOG_ELAPSED_TIME) {
			start = Trace.startTrace();
		}
		
		List<IChangeSetLinkSummary> result = new ArrayList<IChangeSetLinkSummary>();
		ITeamRepository repo = wm.teamRepository();
		HashMap<UUID, IChangeSetLinkSummary> repoCache = changeSetLinkSummaries.get(repo.getId());
		if (repoCache == null) {
			repoCache = new HashMap<UUID, IChangeSetLinkSummary>();
			changeSetLinkSummaries.put(repo.getId(), repoCache);
		}
		
		ArrayList<IChangeSetHandle> missing = new ArrayList<IChangeSetHandle>();
		for (IChangeSetHandle changeSet : changeSets) {
			// get returns null both for unknown ids and for ids cached as null, so containsKey
			// tells them apart. A cached null adds nothing to the result and is not queried again.
			IChangeSetLinkSummary cached = repoCache.get(changeSet.getItemId());
			if (cached != null) {
				result.add(cached);
			} else if (!repoCache.containsKey(changeSet.getItemId())) {
				missing.add(changeSet);
			}
		}
		if (!missing.isEmpty()) {
			// Only uncached change sets go to the server, in one batch for this repository.
			List<IChangeSetLinkSummary> summaries = wm.getChangeSetLinkSummary(missing, monitor);
			// remember queried change sets even when no summary comes back
			for (IChangeSetHandle changeSet : missing) {
				// Placeholders are written first so the summaries returned next overwrite them.
				// Ids with no summary keep the null and are not refetched.
				repoCache.put(changeSet.getItemId(), null);
			}
			for (IChangeSetLinkSummary summary : summaries) {
				repoCache.put(summary.getChangeSet().getItemId(), summary);
			}
			// Result order is cached hits first, in input order, then fetched summaries in the
			// order the server returns them, not the caller's order.
			result.addAll(summaries);
		}
		if (Trace.LOG_ELAPSED_TIME) {
			Trace.endTrace(start, getClass().getSimpleName() + ":" + "getChangeSetLinkSummary()"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

}
