package com.ibm.team.integration.lqe.lib.indexer.error;

import com.ibm.team.integration.lqe.lib.indexer.common.IndexerConstants;

import java.util.Map;

/**
 * Retry parameters read from the retry settings of a data source: the values of
 * {@link IndexerConstants#PARAM_NAME_NUMBER_OF_RETRIES},
 * {@link IndexerConstants#PARAM_NAME_INTERVAL_MULTIPLIER} and
 * {@link IndexerConstants#PARAM_NAME_INTERVAL_THRESHOLD}, as numbers in strings. A setting that is
 * missing or not a number takes its default from {@link IndexerConstants}.
 */
public class RetryParams implements IRetryParams {

	private final int numberOfRetries;
	private final long retryIntervalMultiplier;
	private final long retryIntervalThreshold;

	/**
	 * @param params the retry settings by name; null takes every default
	 */
	public RetryParams(Map<String, String> params) {
		numberOfRetries = (int) getValue(params, IndexerConstants.PARAM_NAME_NUMBER_OF_RETRIES,
				IndexerConstants.DEFAULT_NUMBER_OF_RETRIES);
		retryIntervalMultiplier = getValue(params, IndexerConstants.PARAM_NAME_INTERVAL_MULTIPLIER,
				IndexerConstants.DEFAULT_INTERVAL_MULTIPLIER);
		retryIntervalThreshold = getValue(params, IndexerConstants.PARAM_NAME_INTERVAL_THRESHOLD,
				IndexerConstants.DEFAULT_INTERVAL_THRESHOLD);
	}

	private static long getValue(Map<String, String> params, String name, String defaultValue) {
		String value = params == null ? null : params.get(name);
		if (value != null) {
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				// the default below
			}
		}
		return Long.parseLong(defaultValue);
	}

	public int getNumberOfRetries() {
		return numberOfRetries;
	}

	public long getRetryIntervalMultiplier() {
		return retryIntervalMultiplier;
	}

	public long getRetryIntervalThreshold() {
		return retryIntervalThreshold;
	}
}
