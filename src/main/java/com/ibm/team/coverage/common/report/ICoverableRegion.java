package com.ibm.team.coverage.common.report;

/**
 * A coverable region represents a connected set of blocks in a single compilation unit.
 */
public interface ICoverableRegion extends Comparable<ICoverableRegion> {

	/**
	 * Flag to represent that no block in this region has been covered by a test.
	 *
	 * @see #getStatus()
	 * @see #STATUS_COVERED
	 * @see #STATUS_PARTIALLY_COVERED
	 */
	public static final int STATUS_NOT_COVERED= 0;

	/**
	 * Flag to represent that some blocks in this region have been covered by a test.
	 *
	 * @see #getStatus()
	 * @see #STATUS_COVERED
	 * @see #STATUS_NOT_COVERED
	 */
	public static final int STATUS_PARTIALLY_COVERED= 1;


	/**
	 * Flag to represent that all blocks in this region have been covered by a test.
	 *
	 * @see #getStatus()
	 * @see #STATUS_NOT_COVERED
	 * @see #STATUS_PARTIALLY_COVERED
	 */
	public static final int STATUS_COVERED= 2;

	/**
	 * Returns the length of this region.
	 *
	 * @return The length of this region.
	 */
	public int getLength();

	/**
	 * Returns the offset of this region.
	 *
	 * @return The offset of this region
	 */
	public int getOffset();

	/**
	 * Returns the percentage to which this region has been covered by a test.
	 *
	 * @return The percentage to which this region has been covered by a test.
	 */
	public int getPercentage();

	/**
	 * Returns the coverage status of this region.
	 *
	 * @return The coverage status of this region, one of the <code>STATUS_*</code>-constants.
	 * @see #STATUS_COVERED
	 * @see #STATUS_NOT_COVERED
	 * @see #STATUS_PARTIALLY_COVERED
	 */
	public int getStatus();

	/**
	 * Returns the unit in which this region is defined.
	 *
	 * @return The unit in which this region is defined.
	 */
	public ICoverableUnit getUnit();
}
