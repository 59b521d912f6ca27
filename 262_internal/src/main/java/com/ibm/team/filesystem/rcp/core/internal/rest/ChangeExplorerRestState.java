/*
 * Keeps a process-wide registry of change explorer comparison states, each stored under a newly
 * generated UUID so callers can pass the id around and look the state up later. createState builds
 * and registers an entry, getState finds it, and deallocateState drops it; entries stay until
 * deallocated.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

public class ChangeExplorerRestState {

	/**
	 * Immutable once built; the private constructor means only createState makes instances, each
	 * under its own registered id.
	 */
	public static final class ChangeExplorerState {
		private final ITeamRepository repo;
		private final SnapshotSyncReport syncReport;
		private final String inputName;
		private final UUID id;
		private final SnapshotId snapshotId;

		private ChangeExplorerState(UUID id, ITeamRepository repo, String inputName, SnapshotSyncReport syncReport,
				SnapshotId snapshotId) {
			this.repo = repo;
			this.inputName = inputName;
			this.syncReport = syncReport;
			this.id = id;
			this.snapshotId = snapshotId;
		}

		public UUID getId() {
			return id;
		}

		public String getInputName() {
			return inputName;
		}

		public SnapshotSyncReport getSyncReport() {
			return syncReport;
		}

		public ITeamRepository getRepository() {
			return repo;
		}

		public SnapshotId getSnapshotId() {
			return snapshotId;
		}
	}

	/**
	 * Shared by all callers and guarded by locking on the map itself, since HashMap is not
	 * thread-safe.
	 */
	private static Map<UUID, ChangeExplorerState> inputs = new HashMap<UUID, ChangeExplorerRestState.ChangeExplorerState>();

	public static ChangeExplorerState createState(ITeamRepository repo, String comparisonName,
			SnapshotSyncReport comparison, SnapshotId snapshotId) {
		UUID newUUID = UUID.generate();
		ChangeExplorerState result = new ChangeExplorerState(newUUID, repo, comparisonName, comparison, snapshotId);
		synchronized (inputs) {
			inputs.put(newUUID, result);
		}
		return result;
	}

	public static void deallocateState(UUID uuid) {
		synchronized (inputs) {
			inputs.remove(uuid);
		}
	}

	/**
	 * Returns null for an id that was never created or was already deallocated.
	 */
	public static ChangeExplorerState getState(UUID uuid) {
		ChangeExplorerState state;
		synchronized (inputs) {
			state = inputs.get(uuid);
		}
		return state;
	}
}
