/*
 * Caches synchronization results for workspace connections so that repeated requests reuse earlier
 * repository round trips. One shared instance holds four maps: per-workspace conflict reports, per
 * source/target compare results, per-context sync-time snapshots, and prefetched basis baselines.
 * An entry is reused only while the identity stored with it still matches current state (conflict
 * contents for a workspace, sync-time snapshots plus flags for a flow), and is rebuilt otherwise.
 * Each map is guarded by locking on the map object itself. A flow fetch takes sync-time snapshots
 * for both sides and drops the source's cached basis data, so prefetchBasis has to run again
 * afterwards to refill it.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.IWorkspaceCompareReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.CompareWorkspacesException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IItemNWayConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SyncCache {

	/**
	 * Volatile lets the unlocked first check in get() see a fully built instance; the second check
	 * inside the class lock stops two racing callers from each creating one.
	 */
	static volatile SyncCache cache;

	public static SyncCache get() {
		if (cache == null) {
			synchronized (SyncCache.class) {
				if (cache == null) {
					cache = new SyncCache();
				}
			}
		}
		return cache;
	}

	/**
	 * Keyed by the resolved workspace's item id.
	 */
	HashMap<UUID, SyncDataWorkspace> sourceCache = new HashMap<UUID, SyncDataWorkspace>();
	/**
	 * Keyed by the string from getKey, so direction matters: source A to target B and B to A are
	 * separate entries.
	 */
	HashMap<String, SyncDataFlow> flowCache = new HashMap<String, SyncDataFlow>();
	/**
	 * Keyed by the connection's context handle item id, the same key basisFetched uses.
	 */
	HashMap<UUID, SyncIDWorkspace> syncTimeCache = new HashMap<UUID, SyncIDWorkspace>();

	/**
	 * Entries are removed at the start of every flow fetch for that source, so one lives only
	 * until the next flow fetch.
	 */
	HashMap<UUID, BasisData> basisFetched = new HashMap<UUID, BasisData>();

	public SyncDataWorkspace fetch(IWorkspaceConnection source,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Five work units: one goes to the logical conflict report, one is reported by worked(1),
		// and done() closes out the rest.
		SubMonitor m = SubMonitor.convert(monitor, 5);
		UUID key = source.getResolvedWorkspace().getItemId();
		synchronized (sourceCache) {
			SyncDataWorkspace value = sourceCache.get(key);
			IUpdateReport id = null;
			if (value != null) {
				// The current report is read from the connection stored in the cached entry, not
				// from the argument.
				id = value.workspace.conflictReport();
			}

			// Hit only when the stored report and the current one hold the same set of conflicts;
			// any difference rebuilds the whole entry.
			if (value != null && equals(value.id, id)) {
				return value;
			} else {
				value = new SyncDataWorkspace();
				value.workspace = source;
				IUpdateReport conflictReport = source.conflictReport();
				// Kept as the freshness key that the next call compares against.
				value.id = conflictReport;
				IFileSystemView fsvSource = FileSystemCore.getFileSystemManager(
						source.teamRepository()).getFileSystemView(source);
				value.logicalConflictReport = fsvSource.conflictReport(m
						.newChild(1));
				value.conflictReport = value.logicalConflictReport
						.conflictReport();
				m.worked(1);

				sourceCache.put(key, value);
				m.done();
				return value;
			}
		}
	}

	/**
	 * Returns the cached snapshot unchanged while matchesSyncTimesOf holds, so callers see the
	 * same instance until the connection's sync times move; a new snapshot then replaces it.
	 */
	public SyncIDWorkspace getUpdatedSyncTime(IFlowNodeConnection connection) {
		synchronized (syncTimeCache) {
			SyncIDWorkspace syncTime = syncTimeCache.get(connection
					.getContextHandle().getItemId());
			if (syncTime == null || !syncTime.matchesSyncTimesOf(connection)) {
				syncTime = new SyncIDWorkspace(connection);
				syncTimeCache.put(connection.getContextHandle().getItemId(),
						syncTime);
			}
			return syncTime;
		}
	}

	public SyncDataFlow fetch(IWorkspaceConnection source,
			IWorkspaceConnection target, int flags, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor m = SubMonitor.convert(monitor, 5);
		String key = getKey(source, target);
		// Both snapshots are taken before the flow lock, so the id reflects sync times as of entry
		// to this call.
		SyncIDFlow id = getId(getUpdatedSyncTime(source),
				getUpdatedSyncTime(target));
		createCachedBasisInformation(source);
		synchronized (flowCache) {
			SyncDataFlow value = flowCache.get(key);
			// Reuse needs a non-null sync report, identical flags and an equal source/target
			// snapshot pair; a change in any of them recomputes the comparison.
			if (value != null && value.syncReport != null
					&& value.syncReport.getFlags() == flags
					&& value.id.equals(id)) {
				return value;
			} else {
				// True only when no entry existed at all, so prefetched items are stored only for
				// a first build; a rebuild of a stale entry leaves extra null.
				boolean miss = value == null;
				value = new SyncDataFlow();
				value.source = source;
				value.target = target;
				value.id = id;
				IFileSystemView fsvSource = FileSystemCore.getFileSystemManager(
						source.teamRepository()).getFileSystemView(source);
				try {
					IWorkspaceCompareReport compare = fsvSource
							.compareAsWorkspaces(target, flags, Collections.EMPTY_LIST, m.newChild(4));
					value.syncReport = compare.syncReport();
					value.extra = miss ? prefetchItems(source.teamRepository(),
							value, m.newChild(1)) : null;
					value.freeFlightLogicalConflictReport = compare
							.logicalConflictReport();
					value.nWayConflictReports = compare.getNWayConflictReports();
				} catch (CompareWorkspacesException cwe) {
					value.syncReport = cwe.getSyncReport();
					value.extra = miss ? prefetchItems(source.teamRepository(),
							value, m.newChild(1)) : null;
					value.freeFlightLogicalConflictReport = null;
					value.nWayConflictReports = null;
					if (!source.isStream()) {
						StatusUtil.log(this, "Pre-flight accept failure ", cwe); //$NON-NLS-1$
					}
				}
				m.done();
				// The entry is stored on both paths, so a failed comparison is served again until
				// sync times or flags change.
				flowCache.put(key, value);
				return value;
			}
		}
	}

	/**
	 * Fetches the complete baselines and change sets referenced by the sync
	 * report in a single call.
	 */
	private List prefetchItems(ITeamRepository repo, SyncDataFlow data,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Gathers handles from seven groups of the sync report; for the basis maps only values are
		// used. Duplicates are not removed before the single fetchCompleteItems call.
		List itemHandles = new ArrayList();
		itemHandles.addAll(data.syncReport.incomingBaselines());
		itemHandles.addAll(data.syncReport.outgoingBaselines());
		itemHandles.addAll(data.syncReport.incomingChangeSetsAfterBasis());
		itemHandles.addAll(data.syncReport.outgoingChangeSetsAfterBasis());
		itemHandles.addAll(data.syncReport.commonBaselines());
		itemHandles.addAll(data.syncReport.localBases().values());
		itemHandles.addAll(data.syncReport.remoteBases().values());
		return repo.itemManager().fetchCompleteItems(itemHandles,
				0, monitor);
	}

	/**
	 * The source and flow maps are replaced rather than emptied; sync-time snapshots and basis
	 * data are kept.
	 */
	public void clear() {
		sourceCache = new HashMap<UUID, SyncDataWorkspace>();
		flowCache = new HashMap<String, SyncDataFlow>();
	}

	private static String getKey(IWorkspaceConnection source,
			IWorkspaceConnection target) {
		// Plain concatenation of the two UUID strings, with no separator.
		return new StringBuilder().append(
				source.getResolvedWorkspace().getItemId().getUuidValue())
				.append(target.getResolvedWorkspace().getItemId()
						.getUuidValue()).toString();
	}

	private SyncIDFlow getId(SyncIDWorkspace source, SyncIDWorkspace target) {
		return new SyncIDFlow(source, target);
	}

	private static boolean equals(IUpdateReport report, IUpdateReport other) {
		// Cheap size check first; equal sizes then fall through to a set comparison that ignores
		// order.
		if (report.conflicts().size() != other.conflicts().size()) {
			return false;
		}
		// Because duplicates collapse in the sets, lists [a, a, b] and [a, b, b] have equal size
		// and equal sets, and compare equal.
		Set<Icr> reportConflicts = getConflicts(report);
		Set<Icr> otherConflicts = getConflicts(other);
		return reportConflicts.equals(otherConflicts);
	}

	private static Set<Icr> getConflicts(IUpdateReport report) {
		HashSet<Icr> result = new HashSet<Icr>();
		for (Iterator<IItemConflictReport> iterator = report.conflicts().iterator(); iterator
				.hasNext();) {
			IItemConflictReport icr = iterator.next();
			result.add(new Icr(icr));
		}
		return result;
	}

	/**
	 * Result of one workspace fetch; id is the report captured at build time and serves as the
	 * freshness key, and conflictReport is taken from the logical report.
	 */
	public static class SyncDataWorkspace {
		public IWorkspaceConnection workspace;
		public IUpdateReport id;
		public IUpdateReport conflictReport;
		public ILogicalConflictReport logicalConflictReport;
	}

	/**
	 * Identity of a flow entry: equal only when source equals source and target equals target. The
	 * XOR hash gives a swapped pair the same hash, but equals still tells the two apart.
	 */
	public static class SyncIDFlow {
		SyncIDWorkspace source;
		SyncIDWorkspace target;

		public SyncIDFlow(SyncIDWorkspace source, SyncIDWorkspace target) {
			this.source = source;
			this.target = target;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof SyncIDFlow)) {
				return false;
			}
			SyncIDFlow other = (SyncIDFlow) obj;
			if (source.equals(other.source) && target.equals(other.target)) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return source.hashCode() ^ target.hashCode();
		}
	}

	/**
	 * Result of one flow fetch; extra is set only when the entry was built with no earlier entry,
	 * and both conflict-report fields are null after a failed comparison.
	 */
	public static class SyncDataFlow {
		public IWorkspaceConnection source;
		public IWorkspaceConnection target;
		public SyncIDFlow id;
		public IChangeHistorySyncReport syncReport;
		public ILogicalConflictReport freeFlightLogicalConflictReport;
		public List<IItemNWayConflictReport> nWayConflictReports;
		public Object extra;
	}

	/**
	 * Value snapshot of one item conflict, so conflict lists from two reports can be compared as
	 * sets; absent states become null fields, and two nulls compare equal.
	 */
	private static class Icr {
		UUID itemId;
		UUID commonAncestorStateId;
		UUID componentId;
		UUID originalSelectedContributorStateId;
		UUID proposedContributorStateId;
		UUID selectedContributorStateId;

		public Icr(IItemConflictReport icr) {
			itemId = icr.item().getItemId();
			commonAncestorStateId = icr.getCommonAncestorState() != null ? icr
					.getCommonAncestorState().getStateId() : null;
			componentId = icr.getComponent().getItemId();
			originalSelectedContributorStateId = icr
					.getOriginalSelectedContributorState() != null ? icr
					.getOriginalSelectedContributorState().getStateId() : null;
			proposedContributorStateId = icr.getProposedContributorState() != null ? icr
					.getProposedContributorState().getStateId() : null;
			selectedContributorStateId = icr.getSelectedContributorState() != null ? icr
					.getSelectedContributorState().getStateId() : null;
		}

		@Override
		public int hashCode() {
			// Usual 31-multiplier combination over all six ids, with null contributing 0,
			// consistent with equals.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((itemId == null) ? 0 : itemId.hashCode());
			result = prime
					* result
					+ ((commonAncestorStateId == null) ? 0
							: commonAncestorStateId.hashCode());
			result = prime * result
					+ ((componentId == null) ? 0 : componentId.hashCode());
			result = prime
					* result
					+ ((originalSelectedContributorStateId == null) ? 0
							: originalSelectedContributorStateId.hashCode());
			result = prime
					* result
					+ ((proposedContributorStateId == null) ? 0
							: proposedContributorStateId.hashCode());
			result = prime
					* result
					+ ((selectedContributorStateId == null) ? 0
							: selectedContributorStateId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Icr other = (Icr) obj;
			if (itemId == null) {
				if (other.itemId != null)
					return false;
			} else if (!itemId.equals(other.itemId))
				return false;
			if (commonAncestorStateId == null) {
				if (other.commonAncestorStateId != null)
					return false;
			} else if (!commonAncestorStateId
					.equals(other.commonAncestorStateId))
				return false;
			if (componentId == null) {
				if (other.componentId != null)
					return false;
			} else if (!componentId.equals(other.componentId))
				return false;
			if (originalSelectedContributorStateId == null) {
				if (other.originalSelectedContributorStateId != null)
					return false;
			} else if (!originalSelectedContributorStateId
					.equals(other.originalSelectedContributorStateId))
				return false;
			if (proposedContributorStateId == null) {
				if (other.proposedContributorStateId != null)
					return false;
			} else if (!proposedContributorStateId
					.equals(other.proposedContributorStateId))
				return false;
			if (selectedContributorStateId == null) {
				if (other.selectedContributorStateId != null)
					return false;
			} else if (!selectedContributorStateId
					.equals(other.selectedContributorStateId))
				return false;
			return true;
		}
	}

	/**
	 * Basis baselines fetched for one context, together with the sync-time snapshot they were
	 * fetched under.
	 */
	public static class BasisData {
		public SyncIDWorkspace id;
		public List basis;

		public BasisData(SyncIDWorkspace updatedSyncTime, List result) {
			this.id = updatedSyncTime;
			this.basis = result;
		}
	}

	/**
	 * Holds the basisFetched lock for the whole repository fetch. Skips work when the stored
	 * snapshot equals the current one, fetches one basis baseline per component otherwise, and
	 * logs repository errors instead of throwing them; no entry is stored on failure, so the next
	 * call tries again.
	 */
	@SuppressWarnings("unchecked")
	public void prefetchBasis(IWorkspaceConnection sourceConnection,
			IProgressMonitor monitor) {
		synchronized (basisFetched) {
			try {
				SyncIDWorkspace updatedSyncTime = getUpdatedSyncTime(sourceConnection);
				BasisData data = basisFetched.get(sourceConnection
						.getContextHandle().getItemId());
				if (data != null && data.id.equals(updatedSyncTime)) {
					return;
				}
				List<IBaselineHandle> baselines = new ArrayList<IBaselineHandle>();
				Collection<? extends ICurrentComponentInfo> componentsInfo = sourceConnection
						.getComponentsInfo();
				for (ICurrentComponentInfo icci : componentsInfo) {
					baselines.add(icci.basis());
				}
				List result = sourceConnection.teamRepository().itemManager()
						.fetchCompleteItems(baselines, 0,
								monitor);
				basisFetched.put(sourceConnection.getContextHandle().getItemId(), new BasisData(updatedSyncTime, result));
			} catch (TeamRepositoryException e) {
				LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
			}
		}
	}

	/**
	 * Called at the start of every flow fetch, so basis data fetched earlier for this source does
	 * not survive it.
	 */
	private void createCachedBasisInformation(IWorkspaceConnection source) {
		synchronized (basisFetched) {
			basisFetched.remove(source.getContextHandle().getItemId());
		}
	}

}
