/*
 * Declares the mutable processing state of one data source. It holds a requested operation, flags
 * for pausing, replay of skipped resources, change log progress and initial indexing, and four
 * single error slots. It also keeps two String-keyed error maps and the last processed change log
 * entry. Most values come as getter and setter pairs, while each map is changed through its own
 * add, remove and clear methods.
 */
package com.ibm.team.jis.lqe.config;

import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;

import java.util.Map;

public interface ITRSState {
	
	public final static String TYPE = "trsstate";
	
	public IOperation getRequestedOperation();
	
	/**
	 * Takes the expected current operation together with the new one and returns a boolean, unlike
	 * setRequestedOperation below, which only writes.
	 */
	public boolean compareAndSetRequestedOperation(IOperation expectedOperation, IOperation newOperation);
	
	public void setRequestedOperation(IOperation requestedOperation);
	
	public boolean isPaused();
	
	public void setPaused(boolean isPaused);
	
	public boolean isReplaySkippedRequested();
	
	public void setReplaySkippedResources(boolean isReplaySkippedResources);
	
	public boolean isChangeLogProcessingInProgress();
	
	public void setChangeLogProcessingInProgress(boolean changeLogProcessingInProgress);
	
	public boolean isInitialIndexingRequired();
	
	public void setInitialIndexingRequired(boolean initialIndexingRequired); 
	
	public IResourceError getBaseNonMemberError();
	
	public void setBaseNonMemberError(IResourceError baseNonMemberError);
	
	public IResourceError getChangeLogNonMemberError();
	
	public void setChangeLogNonMemberError(IResourceError nonMemberError);
	
	public IResourceError getDeleteProcessingError();
	
	public void setDeleteProcessingError(IResourceError deleteProcessingError);
	
	public IResourceError getIndexingError();
	
	public void setIndexingError(IResourceError indexinggError);
	
	/**
	 * Entries are added as whole IResourceError values but removed by a url String, the same type
	 * as the map's keys.
	 */
	public Map<String, IResourceError> getMemberErrors();
	
	public void addMemberError(IResourceError error);
	
	public void removeMemberError(String url);
	
	public void clearMemberErrors();
	
	/**
	 * Has the same shape as the member errors: add by error, remove by url, and a separate clear.
	 */
	public Map<String, IResourceError> getSkippedResources();
	
	public void addSkippedResource(IResourceError error);
	
	public void removeSkippedResource(String url);
	
	public void clearSkippedResources();
	
	public void clearAllErrors();
	
	/**
	 * Stores a ChangeLogEntry from the trsparser package as the latest change log point reached.
	 */
	public ChangeLogEntry getLastProcessed();
	
	public void setLastProcessed(ChangeLogEntry lastProcessed);

}
