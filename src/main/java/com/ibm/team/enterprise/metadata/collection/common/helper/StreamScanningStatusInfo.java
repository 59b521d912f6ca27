/*
 * Holds one stream's UUID and name with a flag saying whether it is selected for scanning; the
 * UUID and name are fixed at construction and only the flag can change afterwards.
 */
package com.ibm.team.enterprise.metadata.collection.common.helper;

import com.ibm.team.repository.common.UUID;

public class StreamScanningStatusInfo {
	
	private boolean isSetForScanning = false;
	private String streamName = null;
	private UUID streamUUID = null;
	
	public StreamScanningStatusInfo(UUID streamUUID, String streamName, boolean isSetForScanning) {
		this.streamUUID = streamUUID;
		this.streamName = streamName;
		this.isSetForScanning = isSetForScanning;
	}
	
	public void setForScanning(boolean val) {
		isSetForScanning = val;
	}
	
	public boolean isSetForScanning() {
		return isSetForScanning;
	}
	
	public String getStreamName() {
		return streamName;
	}
	
	public UUID getStreamUUID() {
		return streamUUID;
	}

}
