package com.ibm.team.scm.common;

/**
 * The server's versioned content service, as its clients reach it over HTTP at
 * <code>service/com.ibm.team.scm.common.IVersionedContentService/</code> followed by
 * <code>content</code>, <code>cleanupPeriod</code> or <code>contentStatus</code>.
 * <p>
 * Its operations carry their arguments in the request path, headers and body, not in Java
 * parameters: the methods only name them, for the call statistics and retry policies.
 * </p>
 */
public interface IVersionedContentService {

	/**
	 * The state of a versionable's content on the server. It goes over the wire as the ordinal of
	 * its constant: the order is that of the server's answer.
	 */
	public enum ContentStatus {
		PRESENT, DELETED, NOT_FOUND, PERMISSION_DENIED
	}

	/** Reads content: a GET of <code>content</code>. */
	void fetchContent();

	/** Stores content: a PUT of <code>content</code>. */
	void storeContent();

	/** Reads how long content not yet referred to is kept: a GET of <code>cleanupPeriod</code>. */
	void getCleanupPeriod();

	/** Deletes content: a DELETE of <code>content</code>. */
	void deleteContent();

	/** Reads the status of contents: a POST to <code>contentStatus</code>. */
	void getContentStatus();
}
