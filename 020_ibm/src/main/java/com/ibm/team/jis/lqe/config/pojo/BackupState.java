/*
 * Holds an immutable snapshot of backup progress for one node: whether a backup is running or
 * preparing, when the last one started and where it went, and the directory and compression choice
 * for an on-demand backup. An instance is created directly, as DEFAULT_STATE is, or parsed from
 * JSON bytes. toBytes writes the seven literal keys that the byte constructor reads, so the key
 * names in both places must stay in step.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.backup.IBackupState;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/*
 * Storage for the backup state data: whether a backup is running or preparing,
 * when the last one started and where its data was stored.
 */
public class BackupState implements IBackupState {
	/**
	 * This is the idle state: not running or preparing, a start time of 0 and empty strings. The
	 * constructor accepts it because only a null location is refused.
	 */
	public static final BackupState DEFAULT_STATE = new BackupState(false, false, 0L, "", "", false, "");

	private final boolean running;
	private final boolean preparing;
	private final long startTime;
	private final String location;
	private final String backupNowPath;
	private final boolean compressBackupNow;
	private final String nodeId;

	public static final String TYPE = "backupstate";

	/**
	 * The key is built from TYPE with an empty parameter map, so it is one fixed key for every
	 * state value of this type.
	 */
	public static final String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<>());

	public BackupState(boolean running, boolean preparing, long startTime, String lastLocation, String backupNowPath, boolean compressBackupNow, String nodeId) {
		// Location is the only argument that fails on null. This constructor turns a null
		// backupNowPath or nodeId into an empty string instead, so neither is ever null after this
		// path.
		if (lastLocation == null)
			throw new IllegalArgumentException("location can not be null");
		if (backupNowPath == null)
			backupNowPath = "";
		if (nodeId == null)
			nodeId = "";
		this.running = running;
		this.preparing = preparing;
		this.startTime = startTime;
		this.location = lastLocation;
		this.backupNowPath = backupNowPath;
		this.compressBackupNow = compressBackupNow;
		this.nodeId = nodeId;
	}

	public BackupState(byte[] serialized) throws JSONException {
		if (serialized == null)
			throw new IllegalArgumentException("serialized must not be null");
		JSONObject json = new LqeJsonObject(new ByteArrayInputStream(serialized));
		// Unlike the other constructor, this one reads every key with the strict getters and no
		// defaults, so bytes missing any of the seven keys raise a JSONException.
		this.location = json.getString("location");
		this.startTime = json.getLong("starttime");
		this.running = json.getBoolean("running");
		this.preparing = json.getBoolean("preparing");
		this.backupNowPath = json.getString("backupNowPath");
		this.compressBackupNow = json.getBoolean("compressBackupNow");
		this.nodeId = json.getString("nodeid");
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isPreparing() {
		return preparing;
	}

	@Override
	public long getLastStartTime() {
		return startTime;
	}

	@Override
	public String getLastLocation() {
		return location;
	}

	@Override
	public String getBackupNowDirectoryPath() {
		return backupNowPath;
	}

	@Override
	public boolean isBackupNowCompressed() {
		return compressBackupNow;
	}

	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("preparing", isPreparing());
		json.put("running", isRunning());
		// The start time is written as a long to match the getLong read in the byte constructor.
		json.put("starttime", getLastStartTime());
		json.put("location", getLastLocation());
		json.put("backupNowPath", getBackupNowDirectoryPath());
		json.put("compressBackupNow", isBackupNowCompressed());
		json.put("nodeid", getNodeId());

		return json.toString(false).getBytes();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((backupNowPath == null) ? 0 : backupNowPath.hashCode());
		result = prime * result + (compressBackupNow ? 1231 : 1237);
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
		result = prime * result + (preparing ? 1231 : 1237);
		result = prime * result + (running ? 1231 : 1237);
		// The 64-bit start time is folded into 32 bits by XOR of its high and low halves, which
		// gives the same result as Long.hashCode.
		result = prime * result + (int) (startTime ^ (startTime >>> 32));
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
		BackupState other = (BackupState) obj;
		if (backupNowPath == null) {
			if (other.backupNowPath != null)
				return false;
		} else if (!backupNowPath.equals(other.backupNowPath))
			return false;
		if (compressBackupNow != other.compressBackupNow)
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (nodeId == null) {
			if (other.nodeId != null)
				return false;
		} else if (!nodeId.equals(other.nodeId))
			return false;
		if (preparing != other.preparing)
			return false;
		if (running != other.running)
			return false;
		if (startTime != other.startTime)
			return false;
		return true;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}
}
