/*
 * Records one auto-resolve request that failed on a conflicted shareable. The request, the
 * shareable, whether the stream merger was undetermined, and the resolve state are fixed when it
 * is built. Callers may later set a default content type merger and a retry flag. These start as
 * null and false.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceAutoResolveOperation.AutoResolveRequest;
import com.ibm.team.filesystem.rcp.core.internal.operations.EclipseWorkspaceAutoResolveOperation.AutoResolveState;
import com.ibm.team.filesystem.rcp.core.operations.IFailedAutoResolveRequest;

public class FailedAutoResolveRequest implements IFailedAutoResolveRequest {
	private final IShareable shareable;
	private final boolean streamMergerUndetermined;
	private final AutoResolveRequest request;
	/**
	 * Stays null until defaultContentTypeMerger is called; getDefaultContentTypeMerger returns
	 * exactly what was stored.
	 */
	private String contentType;
	private boolean retryMerge;
	private AutoResolveState resolveState;
	
	public FailedAutoResolveRequest(AutoResolveRequest request, IShareable shareable, boolean streamMergerUndetermined, AutoResolveState resolveState) {
		this.shareable = shareable;
		this.streamMergerUndetermined = streamMergerUndetermined;
		this.retryMerge = false;
		this.contentType = null;
		this.request = request;
		this.resolveState = resolveState;
	}

	public IShareable getConflictedShareable() {
		return shareable;
	}
	
	public boolean isStreamMergerUndetermined() {
		return streamMergerUndetermined;
	}
	
	public AutoResolveRequest getRequest() {
		return request;
	}
	
	/**
	 * Only stores the value, despite the verb-like name; no merge is run here.
	 */
	public void defaultContentTypeMerger(String defaultContentType) {
		this.contentType = defaultContentType;
	}
	
	public String getDefaultContentTypeMerger() {
		return contentType;
	}
	
	/**
	 * Set by a caller that wants the merge tried again; nothing in this class acts on it.
	 */
	public void setRetryMerge(boolean retryMerge) {
		this.retryMerge = retryMerge;
	}
	
	public boolean isRetryMerge() {
		return retryMerge;
	}
	
	public AutoResolveState getResolveState() {
		return this.resolveState;
	}
	
}
