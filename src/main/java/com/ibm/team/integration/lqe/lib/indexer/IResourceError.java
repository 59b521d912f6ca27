package com.ibm.team.integration.lqe.lib.indexer;

/**
 * An error met while indexing one resource: its URL, the HTTP status and description of the
 * failure, the id of the kind of error, how many retries came before it and when it happened.
 */
public interface IResourceError {

	String getUrl();

	Integer getStatusCode();

	String getDescription();

	Integer getErrorId();

	Integer getAfterRetries();

	Long getTimestamp();
}
