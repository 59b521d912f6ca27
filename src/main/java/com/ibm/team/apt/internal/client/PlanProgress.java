package com.ibm.team.apt.internal.client;

/**
 * Plan progress information.
 */
public class PlanProgress implements IPlanProgress {

	private final long fOpenCount;
	/**
	 * Stored independently; nothing here relates it to the other counts.
	 */
	private final long fExpectedClosedCount;
	private final long fTotalCount;
	private final boolean fIsIterationSpecified;

	/**
	 * Create progress information.
	 * 
	 * @param openCount
	 *            number of open items
	 * @param expectedClosedCount
	 *            expected number of closed items
	 * @param totalCount
	 *            total number of items
	 * @param isIterationSpecified
	 *            whether the iteration is specified
	 */
	PlanProgress(long openCount, long expectedClosedCount, long totalCount, boolean isIterationSpecified) {
		fOpenCount= openCount;
		fExpectedClosedCount= expectedClosedCount;
		fTotalCount= totalCount;
		fIsIterationSpecified= isIterationSpecified;
	}

	@Override
    public long getTotalCount() {
		return fTotalCount;
	}

	@Override
    public long getOpenCount() {
		return fOpenCount;
	}

	@Override
    public long getClosedCount() {
		// Derived, not stored: a total of 10 with 3 open gives 7 closed. Nothing checks the
		// inputs, so open > total yields a negative count.
		return fTotalCount - fOpenCount;
	}

	@Override
    public long getExpectedClosedCount() {
		return fExpectedClosedCount;
	}

	@Override
    public boolean isIterationSpecified() {
		return fIsIterationSpecified;
	}

}
