/*
 * Holds an immutable snapshot of backup activity and converts it to and from JSON bytes. The
 * snapshot records whether a backup is preparing or running, its start time and location, the path
 * and compression for an immediate backup, and the node id. toBytes writes the seven keys the byte
 * constructor reads, so a stored state reads back into an equal object. DEFAULT_STATE is the idle
 * state: not preparing or running, start time 0 and empty strings.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.backup.IBackupState;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupState implements IBackupState {
	public static final BackupState DEFAULT_STATE = new BackupState(false,false,0,"","",false,""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	private final boolean running;
	/**
	 * Set from the constructor's waiting parameter.
	 */
	private final boolean preparing;
	private final long startTime;
	private final String location;
	private final String backupNowPath;
	private final boolean compressBackupNow;
	private final String nodeId;
	
	public static final String TYPE = "backupstate";
	/**
	 * Storage key built from TYPE with an empty parameter map, giving a single key for the state.
	 */
	public static final String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<String, String>());
	
	/**
	 * A null location is rejected; a null backup-now path or node id becomes an empty string, so
	 * these fields hold strings for toBytes and equals.
	 */
	public BackupState(boolean running, boolean waiting, long startTime, String location, String backupNowPath, boolean compressBackupNow, String nodeId) {
		if(location==null) {
			throw new IllegalArgumentException("location can not be null"); //$NON-NLS-1$
		}
		if(backupNowPath==null) {
			backupNowPath = ""; //$NON-NLS-1$
		}
		if(nodeId==null) {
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
	
	/**
	 * Reads with the json4j getters that take no default, so each of the seven keys toBytes writes
	 * must be present with the right type; a missing or mistyped one raises JSONException.
	 */
	public BackupState(byte[] serialized) throws JSONException {
		if(serialized==null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}
		
		final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		location = json.getString("location"); //$NON-NLS-1$
		startTime = json.getLong("starttime"); //$NON-NLS-1$
		running = json.getBoolean(("running")); //$NON-NLS-1$
		preparing = json.getBoolean("preparing"); //$NON-NLS-1$
		backupNowPath = json.getString("backupNowPath"); //$NON-NLS-1$
		compressBackupNow = json.getBoolean("compressBackupNow"); //$NON-NLS-1$
		nodeId = json.getString("nodeid"); //$NON-NLS-1$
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

	/**
	 * Key names here must match those the byte constructor reads, including the lower-case
	 * "starttime" and "nodeid".
	 */
	public byte[] toBytes() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("preparing",isPreparing());
		json.put("running",isRunning());
		json.put("starttime", getLastStartTime());
		json.put("location",getLastLocation());
		json.put("backupNowPath",getBackupNowDirectoryPath());
		json.put("compressBackupNow",isBackupNowCompressed());
		json.put("nodeid",getNodeId());
		return json.toString(false).getBytes();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((backupNowPath == null) ? 0 : backupNowPath.hashCode());
		result = prime * result + (compressBackupNow ? 1231 : 1237);
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
		result = prime * result + (preparing ? 1231 : 1237);
		result = prime * result + (running ? 1231 : 1237);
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
