/*
 * Records the backup state of one node as an immutable value stored under KEY: whether a backup is
 * preparing or running, when the last one started and where it went, and the path and compression
 * choice for an immediate backup. The field constructor rejects a null location and turns a null
 * backup-now path or node id into an empty string. The byte constructor reads all seven values
 * from a JSON object with no fallbacks, and toBytes writes them back under the same names. equals
 * and hashCode cover every field, so two states can be compared by value.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.backup.IBackupState;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupState implements IBackupState {
    /**
     * Idle default: not preparing and not running, start time 0, and empty strings throughout.
     */
    public static final BackupState DEFAULT_STATE = new BackupState(false, false, 0L, "", "", false, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private final boolean running;
    private final boolean preparing;
    private final long startTime;
    private final String location;
    private final String backupNowPath;
    private final boolean compressBackupNow;
    private final String nodeId;

    public static final String TYPE = "backupstate"; //$NON-NLS-1$
    public static final String KEY = StorageKeyFactory.createStorageKey(TYPE,
            new LinkedHashMap<>());

    /**
     * The waiting argument is stored as preparing. Location is mandatory, while the two optional
     * strings default to "", so objects built here never return null from those getters.
     */
    public BackupState(boolean running, boolean waiting, long startTime, String location,
            String backupNowPath, boolean compressBackupNow, String nodeId) {
        if (location == null) {
            throw new IllegalArgumentException("location can not be null"); //$NON-NLS-1$
        }
        if (backupNowPath == null) {
            backupNowPath = ""; //$NON-NLS-1$
        }
        if (nodeId == null) {
            nodeId = ""; //$NON-NLS-1$
        }

        this.running = running;
        this.preparing = waiting;
        this.startTime = startTime;
        this.location = location;
        this.backupNowPath = backupNowPath;
        this.compressBackupNow = compressBackupNow;
        this.nodeId = nodeId;
    }

    public BackupState(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
        }

        // Keys are read with the json4j get methods and no defaults are supplied. The names must
        // match those toBytes writes, including the lower-case "starttime" and "nodeid".
        final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));

        this.location = json.getString("location"); //$NON-NLS-1$
        this.startTime = json.getLong("starttime"); //$NON-NLS-1$
        this.running = json.getBoolean("running"); //$NON-NLS-1$
        this.preparing = json.getBoolean("preparing"); //$NON-NLS-1$
        this.backupNowPath = json.getString("backupNowPath"); //$NON-NLS-1$
        this.compressBackupNow = json.getBoolean("compressBackupNow"); //$NON-NLS-1$

        this.nodeId = json.getString("nodeid"); //$NON-NLS-1$
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public boolean isPreparing() {
        return this.preparing;
    }

    @Override
    public long getLastStartTime() {
        return this.startTime;
    }

    @Override
    public String getLastLocation() {
        return this.location;
    }

    @Override
    public String getBackupNowDirectoryPath() {
        return this.backupNowPath;
    }

    @Override
    public boolean isBackupNowCompressed() {
        return this.compressBackupNow;
    }

    /**
     * Writes each value under the name the byte constructor reads, so a rename here needs the same
     * change there.
     */
    public byte[] toBytes() throws JSONException {
        final JSONObject json = new JSONObject();

        json.put("preparing", isPreparing()); //$NON-NLS-1$
        json.put("running", isRunning()); //$NON-NLS-1$
        json.put("starttime", getLastStartTime()); //$NON-NLS-1$
        json.put("location", getLastLocation()); //$NON-NLS-1$
        json.put("backupNowPath", getBackupNowDirectoryPath()); //$NON-NLS-1$
        json.put("compressBackupNow", isBackupNowCompressed()); //$NON-NLS-1$
        json.put("nodeid", getNodeId()); //$NON-NLS-1$

        return json.toString(false).getBytes();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((this.backupNowPath == null) ? 0 : this.backupNowPath.hashCode());
        result = prime * result + (this.compressBackupNow ? 1231 : 1237);
        result = prime * result
                + ((this.location == null) ? 0 : this.location.hashCode());
        result = prime * result
                + ((this.nodeId == null) ? 0 : this.nodeId.hashCode());
        result = prime * result + (this.preparing ? 1231 : 1237);
        result = prime * result + (this.running ? 1231 : 1237);
        // Folds the long into an int the way Long.hashCode does; for a startTime of 2^32 + 5, the
        // high half 1 XOR the low half 5 gives 4.
        result = prime * result + (int) (this.startTime ^ (this.startTime >>> 32));
        return result;
    }

    /**
     * Compares the same seven fields that hashCode folds in, so equal states always hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BackupState other = (BackupState) obj;
        if (this.backupNowPath == null) {
            if (other.backupNowPath != null) {
                return false;
            }
        } else if (!this.backupNowPath.equals(other.backupNowPath)) {
            return false;
        }
        if (this.compressBackupNow != other.compressBackupNow) {
            return false;
        }
        if (this.location == null) {
            if (other.location != null) {
                return false;
            }
        } else if (!this.location.equals(other.location)) {
            return false;
        }
        if (this.nodeId == null) {
            if (other.nodeId != null) {
                return false;
            }
        } else if (!this.nodeId.equals(other.nodeId)) {
            return false;
        }
        if (this.preparing != other.preparing) {
            return false;
        }
        if (this.running != other.running) {
            return false;
        }
        if (this.startTime != other.startTime) {
            return false;
        }
        return true;
    }

    @Override
    public String getNodeId() {
        return this.nodeId;
    }
}
