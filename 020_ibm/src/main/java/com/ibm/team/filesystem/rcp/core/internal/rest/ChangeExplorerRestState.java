package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a static registry of comparison states keyed by generated UUID. An entry stays until
 * deallocateState is called, so each createState needs a matching deallocate or the map keeps
 * growing.
 */
public class ChangeExplorerRestState {
    public static final class ChangeExplorerState {
        private final ITeamRepository repo;
        private final SnapshotSyncReport syncReport;
        private final String inputName;
        private final UUID id;
		private final SnapshotId snapshotId1;
		private final SnapshotId snapshotId2;
        private ChangeExplorerState(UUID id, ITeamRepository repo,
                String inputName,
                SnapshotSyncReport syncReport,
                SnapshotId snapshotId1,
                SnapshotId snapshotId2) {
            this.repo = repo;
            this.inputName = inputName;
            this.syncReport = syncReport;
            this.id = id;
            this.snapshotId1 = snapshotId1;
            this.snapshotId2 = snapshotId2;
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
        public SnapshotId getSnapshotId1() {
            return snapshotId1;
        }
        public SnapshotId getSnapshotId2() {
            return snapshotId2;
        }
    }

    /**
     * All access synchronizes on this map.
     */
    private static Map<UUID, ChangeExplorerState> inputs = new HashMap<UUID, ChangeExplorerState>();

    /**
     * Create a new unique state object
     * @param comparisonName a human readable name used in the input description
     * @param comparison the SyncReport object that contains the sync report
     * @return the new ChangeExplorerState object
     */
    public static ChangeExplorerState createState(ITeamRepository repo, String comparisonName, SnapshotSyncReport comparison,
    		SnapshotId snapshotId1, SnapshotId snapshotId2) {
        // A fresh id is generated on every call, so identical arguments still give separate
        // states.
        UUID newUUID = UUID.generate();
        ChangeExplorerState result = new ChangeExplorerState(newUUID, repo, comparisonName, comparison, snapshotId1, snapshotId2);
        synchronized (inputs) {
            inputs.put(newUUID, result);
        }
        return result;
    }

    /**
     * Remove the state
     * @param uuid the id of the state to remove
     */
    public static void deallocateState(UUID uuid) {
        // Removing an id that is not present does nothing.
        synchronized (inputs) {
            inputs.remove(uuid);
        }
    }

    /**
     * Retrieve the state
     * @param uuid the id of the state
     * @return the state, or null if there is none for the id
     */
    public static ChangeExplorerState getState(UUID uuid) {
        synchronized(inputs) {
            return inputs.get(uuid);
        }
    }
}
