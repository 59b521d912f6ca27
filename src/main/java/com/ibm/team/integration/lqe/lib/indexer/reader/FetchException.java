package com.ibm.team.integration.lqe.lib.indexer.reader;

/**
 * A resource that could not be fetched, after the given number of retries. The indexer library's
 * name for the query engine's {@link com.ibm.team.jis.lqe.espresso.reader.FetchException}.
 */
public class FetchException extends com.ibm.team.jis.lqe.espresso.reader.FetchException {

	private static final long serialVersionUID = 1L;

	public FetchException(String url, Integer afterRetries, Throwable th) {
		super(url, afterRetries, th);
	}
}
