package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;

import java.io.IOException;
import java.util.Map;

import org.apache.wink.json4j.JSONException;

/**
 * Indexer SPI.
 */
public interface ITrsState {

    /**
     * These types are passed to recordError and the typed clear methods. MEMBER_ types concern
     * single resources, paged by the member, skipped and rejected-patch getters. NONMEMBER_ types
     * cover base, change log, deletion and indexing processing, matching the four single-error
     * getters.
     */
    public static enum ErrorType {
        MEMBER_SKIPPED,
        MEMBER_ERROR,
        MEMBER_PATCH,
        NONMEMBER_BASE,
        NONMEMBER_CHANGELOG,
        NONMEMBER_DELETION,
        NONMEMBER_INDEXING
    }
    
    /**
     * The feed-level operation status is kept apart from the node-wide status below. The two are
     * read and set independently.
     */
    public IOperationStatus getLatestOperation();

    /**
     * Set latest operation.
     * 
     * @param opStatus
     */
    public void setLatestOperation(IOperationStatus opStatus);

    /**
     * The node-wide status uses NodeOpStatus, which has only NEW and PROCESSED.
     */
    public INodeOperationStatus getLatestNodeOperation();

    public void setLatestNodeOperation(INodeOperationStatus opStatus);
    
    /**
     * @return Whether indexing is currently paused for this TRS Feed
     */
    public boolean isPaused();
    
    /**
     * Set whether indexing is paused for this TRS Feed
     * 
     * @param paused
     */
    public void setPaused(boolean paused);

    /**
     * @return Whether replaying skipped resources is requested for this TRS Feed
     */
    public boolean isReplaySkippedRequested();
    
    /**
     * Set whether replaying skipped resources is requested for this TRS Feed
     * 
     * @param skipped
     */
    public void setReplaySkippedResources(boolean skipped);

    /**
     * @return Whether change log processing is in progress or not
     */
    public boolean isChangeLogProcessingInProgress();
    
    /**
     * Set whether change log processing is in progress for this TRS Feed
     * 
     * @param changeLogProcessingInProgress
     */
    public void setChangeLogProcessingInProgress(boolean changeLogProcessingInProgress);

    /**
     * @return Whether initial indexing is required for this TRS Feed
     */
    public boolean isInitialIndexingRequired();
    
    /**
     * Set whether initial indexing is required for this TRS Feed
     * 
     * @param initialIndexingRequired
     */
    public void setInitialIndexingRequired(boolean initialIndexingRequired);
    
    /**
     * Gets resource errors if any from Base Processing
     */
    public IResourceError getBaseNonMemberError();
    
    /**
     * Gets resource errors if any from Delete Processing
     */
    public IResourceError getDeleteProcessingError();
    
    /**
     * Gets resource errors if any from Indexing
     */
    public IResourceError getIndexingError();
    
    /** 
     * Gets resource errors if any from Change Log processing
     */
    public IResourceError getChangeLogNonMemberError();

    /**
     * Gets a page of member errors
     */
	public Map<String, IResourceError> getMemberErrors(int offset, int limit) throws JSONException;

	 /**
     * Gets a list of skipped Resource URIs
     * @param offset
     * @param limit
     */
    public Map<String, IResourceError> getSkippedResources(int offset, int limit) throws JSONException;

    /**
     * Gets a list of skipped Resource URL's
     * @param offset
     * @param limit
     */
    public Map<String, Long> getSkippedResourcesUrls(long offset, int limit) throws JSONException;

    /**
     * Gets a list of errors for invalid patches
     * @param offset
     * @param limit
     */
    public Map<String, IResourceError> getRejectedPatchResources(int offset, int limit) throws JSONException;
    
    /**
     * @return number of member errors
     */
    public long getMemberErrorsCount();
    
    /**
     * @return number of skipped resources
     */
    public long getSkippedResourcesCount();
    
    /**
     * @return number of rejected patches
     */
    public long getRejectedPatchCount();
    
    /**
     * Get the last change log processed
     */
    public ChangeLogEntry getLastProcessed();
    
    /**
     * Set the last change log processed
     */
    public void setLastProcessed(ChangeLogEntry changeLog);

    /**
     * Record an error
     * @param errorType
     * @param errorDetail
     * @param resourceUrl
     * @param httpCode
     */
    public void recordError(ErrorType errorType, Throwable errorDetail, String resourceUrl, Integer httpCode) throws IOException;
    
    /**
     * Clear error for source-url
     * @param sourceUrl
     */
    public void clearErrorsForResource(String sourceUrl) throws IOException;
    
    /**
     * Clear an error with specified source-url and type
     * @param sourceUrl
     * @param type
     */
    public void clearErrorsForResource(String sourceUrl, ErrorType type) throws IOException;
    
    /**
     * Clear errors with the specified types (or all errors, if no types are specified)
     * @param types
     */
    public void clearAllErrors(ErrorType... types) throws IOException;
    
    /**
     * Return stats for the latest task
     * @return metric containing type and metric for task
     */
    public ILatestTaskMetric getLatestTaskMetric();    
    
    /**
     * Set stats for the task
     * @param taskMetric metric containing type and metric for task
     */
    public void setLatestTaskMetric(ILatestTaskMetric taskMetric);
        
    /**
     * Refresh the member/non-member error counts
     */
    public void refreshCounts() throws IOException;
}
