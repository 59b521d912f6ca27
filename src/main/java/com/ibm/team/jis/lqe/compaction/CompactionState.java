/*
 * Holds an immutable snapshot of one node's compaction status: whether it is running or preparing,
 * its last start time and a progress text. It turns into a compact JSON byte form and back, using
 * the keys preparing, running, starttime, nodeid and progress. The byte constructor reverses
 * toBytes. equals and hashCode compare all five fields.
 */
package com.ibm.team.jis.lqe.compaction;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class CompactionState implements ICompactionState {

	/**
	 * Idle state with zero start time and empty node id and progress.
	 */
	public static final CompactionState DEFAULT_STATE = new CompactionState(false, false, 0,"", "");
	
	private final boolean running;
	private final boolean preparing;
	private final long startTime;
	private final String nodeId;
	private final String progress;
	
	public CompactionState(boolean running, boolean preparing, long startTime, String nodeId, String progress) {
		super();
		
		// Null node id and progress are stored as empty strings, so the getters and toBytes never
		// emit null for them.
		if (nodeId == null) {
			nodeId = "";
		}
		
		if (progress == null) {
			progress  ="";
		}
		
		this.running = running;
		this.preparing = preparing;
		this.startTime = startTime;
		this.nodeId = nodeId;
		this.progress = progress;
	}
	
	public CompactionState(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null");
		}
		
		ByteArrayInputStream os = new ByteArrayInputStream(serialized);
		JSONObject json = new JSONObject(os);
		
		// The keys read here must match those written by toBytes; a missing key makes the getter
		// throw JSONException.
		this.startTime = json.getLong("starttime");
		this.running = json.getBoolean("running");
		this.preparing = json.getBoolean("preparing");
		this.nodeId = json.getString("nodeid");
		this.progress = json.getString("progress");
		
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
	public String getProgress() {
		return this.progress;
	}

	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("preparing", isPreparing());
		json.put("running", isRunning());
		json.put("starttime", getLastStartTime());
		json.put("nodeid", getNodeId());
		json.put("progress", getProgress());
		
		// toString(false) gives the compact form, and getBytes uses the platform default charset.
		return json.toString(false).getBytes();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((nodeId == null) ? 0 : nodeId.hashCode());
		// 1231 and 1237 are the hash codes Boolean uses for true and false.
		result = prime * result + (preparing ? 1231 : 1237);
		result = prime * result + (running ? 1231 : 1237);
		result = prime * result
				+ ((progress == null) ? 0 : progress.hashCode());
		// Folds the high 32 bits into the low ones as Long.hashCode does, so times differing only
		// above bit 31 still hash apart.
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
		CompactionState other = (CompactionState) obj;
		if (progress == null) {
			if (other.progress != null)
				return false;
		} else if (!progress.equals(other.progress))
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
