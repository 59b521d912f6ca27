package com.ibm.team.workitem.common.query;

/**
 * The size of a query's results: the number of results found and, when that number is not exact
 * (as for full-text queries, which stop early), an estimate of the total.
 */
public final class ResultSize {

	/** The size of results that were not fetched yet. */
	public static final ResultSize UNINITIALIZED = new ResultSize(-1, -1);

	/** The size of no results. */
	public static final ResultSize EMPTY = new ResultSize(0, -1);

	private final int fTotal;
	private final int fEstimatedTotal;

	/**
	 * @param total the number of results found
	 * @param estimatedTotal an estimate of the total number of matches, or -1 when
	 *            <code>total</code> is exact
	 */
	public ResultSize(int total, int estimatedTotal) {
		fTotal = total;
		fEstimatedTotal = estimatedTotal;
	}

	/**
	 * @return the number of results found
	 */
	public int getTotal() {
		return fTotal;
	}

	/**
	 * @return the number of results that can be fetched
	 */
	public int getTotalAvailable() {
		return fTotal;
	}

	/**
	 * @return the estimate of the total number of matches, or the total when it is exact
	 */
	public int getEstimatedTotal() {
		return fEstimatedTotal < 0 ? fTotal : fEstimatedTotal;
	}

	/**
	 * @return whether the total is exact
	 */
	public boolean isAccurate() {
		return fEstimatedTotal < 0;
	}

	/**
	 * @return whether this size is known, that is the results were fetched
	 */
	public boolean isInitialized() {
		return fTotal >= 0;
	}

}
