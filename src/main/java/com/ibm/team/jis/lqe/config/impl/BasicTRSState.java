package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;

import java.util.HashMap;
import java.util.Map;

public class BasicTRSState implements ITRSState {
	private boolean paused;
	private boolean retrySkippedRequested;
	private boolean changeLogProcessingInProgress;
	private boolean initialIndexingRequired;
	private IOperation requestedOperation;
	
	private IResourceError baseNonMemberError;
	private IResourceError changeLogNonMemberError;
	private IResourceError deleteProcessingError;
	private IResourceError indexingError;
					
	private Map<String,IResourceError> memberErrors = new HashMap<String, IResourceError>();
	private Map<String,IResourceError> skipped = new HashMap<String, IResourceError>();
	private ChangeLogEntry lastProcessed;

	/**
	 * Registers itself under the URL, which is not stored here.
	 */
	public BasicTRSState(String url) {
		BasicDataSources.add(url, this);
	}

	@Override
	public IOperation getRequestedOperation() {
		return requestedOperation;
	}

	/**
	 * oldOp must not be null. A null current operation never matches.
	 */
	@Override
	public boolean compareAndSetRequestedOperation(IOperation oldOp,
			IOperation newOp) {
		if(oldOp.equals(requestedOperation)) {
			setRequestedOperation(newOp);
			return true;
		}
		
		return false;
	}

	@Override
	public void setRequestedOperation(IOperation newOp) {
		requestedOperation = newOp;		
	}


	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public void setPaused(boolean isPaused) {
		this.paused = isPaused;		
	}

	/**
	 * Shares its field with setReplaySkippedResources.
	 */
	@Override
	public boolean isReplaySkippedRequested() {		
		return retrySkippedRequested;
	}

	@Override
	public void setReplaySkippedResources(boolean isRetrySkippedRequested) {
		this.retrySkippedRequested = isRetrySkippedRequested;
		
	}

	@Override
	public boolean isChangeLogProcessingInProgress() {		
		return changeLogProcessingInProgress;
	}

	@Override
	public void setChangeLogProcessingInProgress(boolean isInProgress) {
		this.changeLogProcessingInProgress = isInProgress;
		
	}

	@Override
	public boolean isInitialIndexingRequired() {
		return initialIndexingRequired;
	}

	@Override
	public void setInitialIndexingRequired(boolean isRequired) {	
		initialIndexingRequired = isRequired;		
	}

	@Override
	public IResourceError getBaseNonMemberError() {
		return this.baseNonMemberError;
	}

	@Override
	public void setBaseNonMemberError(IResourceError errorInfo) {
		this.baseNonMemberError = errorInfo;		
	}

	@Override
	public IResourceError getChangeLogNonMemberError() {		
		return this.changeLogNonMemberError;
	}

	@Override
	public void setChangeLogNonMemberError(IResourceError errorInfo) {
		this.changeLogNonMemberError = errorInfo;		
	}

	@Override
	public IResourceError getDeleteProcessingError() {
		return this.deleteProcessingError;
	}

	@Override
	public void setDeleteProcessingError(IResourceError errorInfo) {
		this.deleteProcessingError = errorInfo;		
	}

	@Override
	public IResourceError getIndexingError() {
		return this.indexingError;
	}

	@Override
	public void setIndexingError(IResourceError errorInfo) {
		this.indexingError = errorInfo;
		
	}

	/**
	 * The live map, keyed by resource URL.
	 */
	@Override
	public Map<String, IResourceError> getMemberErrors() {
		return this.memberErrors;
	}

	/**
	 * Keyed by errorInfo.getUrl(), so a second error for the same URL replaces the first.
	 */
	@Override
	public void addMemberError(IResourceError errorInfo) {
		this.memberErrors.put(errorInfo.getUrl(), errorInfo);
	}

	@Override
	public void removeMemberError(String resourceUri) {
		this.memberErrors.remove(resourceUri);
	}

	@Override
	public void clearMemberErrors() {
		this.memberErrors.clear();
	}

	@Override
	public Map<String, IResourceError> getSkippedResources() {
		return this.skipped;
	}

	/**
	 * Same keying as member errors: one entry per URL.
	 */
	@Override
	public void addSkippedResource(IResourceError errorInfo) {
		this.skipped.put(errorInfo.getUrl(), errorInfo);
	}

	@Override
	public void removeSkippedResource(String resourceUri) {
		this.skipped.remove(resourceUri);
	}

	@Override
	public void clearSkippedResources() {
		this.skipped.clear();
	}



	/**
	 * Flags, the requested operation and lastProcessed are not reset.
	 */
	@Override
	public void clearAllErrors() {
		this.clearMemberErrors();
		this.clearSkippedResources();
		this.setBaseNonMemberError(null);
		this.setChangeLogNonMemberError(null);
		this.setDeleteProcessingError(null);
		
	}

	
	@Override
	public ChangeLogEntry getLastProcessed() {
		return this.lastProcessed;
	}

	@Override
	public void setLastProcessed(ChangeLogEntry lastProcessed) {
		this.lastProcessed = lastProcessed;
		
	}


}
