/*
 * Holds the stream restriction of one statement: either all streams, or one stream given by its
 * UUID, with a name kept alongside it. A new scope starts limited to a single stream with no UUID
 * set. Each setter stores the value and then raises STREAM_SCOPE_CHANGED on the owning statement.
 */
package com.ibm.team.enterprise.metadata.query.common;

public class StreamScope {
	private Statement  st;
	private boolean allStreams;
	private String streamUUID;
	private String streamName;
	
	public StreamScope(Statement st){
		this.st = st;
		this.allStreams = false;
	}
	
	public boolean isAllStreams(){
		return allStreams;
	}
	
	public void setAllStreams(boolean all){
		this.allStreams = all;
		st.notifyStatementChange(MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED, null);
	}
	
	public String getStreamUUID(){
		return streamUUID;
	}
	
	public void setStreamUUID(String str){
		this.streamUUID = str;
		st.notifyStatementChange(MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED, null);
	}
	
	public String getStreamName(){
		return streamName;
	}
	
	public void setStreamName(String str){
		this.streamName = str;
		st.notifyStatementChange(MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED, null);
	}

}
