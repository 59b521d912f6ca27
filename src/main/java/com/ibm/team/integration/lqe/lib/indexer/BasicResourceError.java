package com.ibm.team.integration.lqe.lib.indexer;

/**
 * Error for one URL (see {@link com.ibm.team.jis.lqe.config.impl.BasicResourceError}, whose
 * fields and accessors it shares), as the indexer library's {@link IResourceError}.
 */
public class BasicResourceError extends com.ibm.team.jis.lqe.config.impl.BasicResourceError implements IResourceError {

	public BasicResourceError(String url, Integer statusCode, String description) {
		super(url, statusCode, description);
	}
}
