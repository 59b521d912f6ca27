package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;

import java.io.IOException;
import java.util.Map;

/**
 * Per-TRS indexing state, one per TRS URL. Indexer creates it through IDataSources.createTrsState
 * when a description has none. It records review failures here as NONMEMBER_INDEXING. It decides
 * removal from getLatestOperation.
 */
public interface ITrsState {

	/**
	 * Get the latest requested indexer agent operation. This value will be
	 * found in the reviewTaskTrs map within the DataSourcesApplication.
	 * 
	 * @return Null when no operation is requested. Otherwise the latest
	 *         operation. Operations may be added by the user. Updates to this
	 *         value are initiated by the indexer agent.
	 */
	IOperationStatus getLatestOperation();

	/**
	 * Set the current indexer agent operation. This is managed by the indexer
	 * and indexer agent.
	 * 
	 * @param operation - The operation
	 */
	void setLatestOperation(IOperationStatus operation);

	/**
	 * Get the latest requested node operation. This value will be
	 * found in the status TrsState.
	 * 
	 * @return Null when no operation is requested. Otherwise the latest
	 *         operation. Operations are only added by the user via the status GUI
	 *         or REST API.
	 */
	INodeOperationStatus getLatestNodeOperation();

	/**
	 * Set the current node operation. This is managed by the indexer
	 * 
	 * @param operation - The node operation status for the current node operation
	 */
	void setLatestNodeOperation(INodeOperationStatus operation);

	/**
	 * Flag pairs: each setter takes the new value outright rather than toggling, so calling it
	 * twice with the same value changes nothing.
	 */
	boolean isPaused();
	void setPaused(boolean shouldPause);
	boolean isReplaySkippedRequested();
	void setReplaySkippedResources(boolean shouldReplaySkipped);
	boolean isChangeLogProcessingInProgress();
	void setChangeLogProcessingInProgress(boolean changeLogProcessingInProgress);
	boolean isInitialIndexingRequired();
	void setInitialIndexingRequired(boolean initialIndexingRequired);

	/**
	 * Get the base non-member error if there currently is one
	 * @return
	 */
	IResourceError getBaseNonMemberError();

	/**
	 * Get the changelog non-member error if there currently is one
	 * @return
	 */
	IResourceError getChangeLogNonMemberError();

	/**
	 * Get any deletion processing error if there currently is one
	 * @return
	 */
	IResourceError getDeleteProcessingError();

	/**
	 * Get any indexing error if there currently is one
	 * @return
	 */
	IResourceError getIndexingError();

	/**
	 * Get the skipped errors keyed on resource url
	 * @return
	 */
	Map<String, IResourceError> getSkippedResources();

	/**
	 * Get the member errors keyed on resource url
	 * @return
	 */
	Map<String, IResourceError> getMemberErrors();

	/**
	 * Get last processed item.
	 * @return - last processed or new if none
	 */
	ChangeLogEntry getLastProcessed();

	void setLastProcessed(ChangeLogEntry last);

	/*
	 * Error types and operations
	 */
	enum ErrorType {
		/**
		 * MEMBER_* errors belong to one resource URL. NONMEMBER_* errors are global, which is why
		 * clearErrorsForResource takes null for them. Indexer records NONMEMBER_INDEXING with null
		 * URL and null errorId.
		 */
		MEMBER_SKIPPED, MEMBER_ERROR, NONMEMBER_BASE, NONMEMBER_CHANGELOG, NONMEMBER_DELETION, NONMEMBER_INDEXING
	};

	/**
	 * Record an error in the trs description. This method and others like it prevents
	 * the recording of a duplicates.
	 *
	 * @param errorType - The error type being recorded.
	 * @param problem - The actual Exception.
	 * @param resourceUrl - The resource url associated with the error.
	 * @param errorId - The error id. If null, then it will be calculated from the throwable.
	 */
	void recordError(ErrorType errorType, Throwable problem, String resourceUrl, Integer errorId) throws IOException;

	/**
	 * Clear all errors matching the given resourceCode and error type.
	 *
	 * @param resourceCode - The resourceCode of the resource we want to update errors for.
	 * Provide null to clear global error states (not related to a single resource)
	 * @param errorTypes - The error types.
	 */
	void clearErrorsForResource(String resourceCode, ErrorType... errorTypes) throws IOException;


	/**
	 * Clear all errors of the given types, does not care about the associated resource.
	 *
	 * @param errorTypes - The error types we want to clear.
	 */
	void clearAllErrors(ErrorType... errorTypes) throws IOException;


	/**
	 * Get the latest metrics data
	 * @return
	 */
	ILatestTaskMetric getLatestTaskMetric();

	/**
	 * Set the latest task metric data
	 * @param latestMetric
	 */
	void setLatestTaskMetric(ILatestTaskMetric latestMetric);

}
