package com.ibm.team.fulltext.common;

/**
 * 
 * Possible problems with the location
 */
public interface FullTextLocationProblem {
	
	/**
	 * Problem with the location - no problems.
	 */
	public static final int NoProblem = 0;

	/**
	 * Problem with the location - the location is invalid.
	 */
	public static final int InvalidLocation = 1;

	/**
	 * Problem with the location - multiple fulltext indices paths exist.
	 */
	public static final int MultipleLocations = 1 << 1;

	/**
	 * Problem with the location - unexpected lucene fulltext index location was found.
	 */
	public static final int UnexpectedLocation = 1 << 2;

	/**
	 * Mask for errors in diagnostics, as opposed to warning.
	 */
	public static final int ErrorMask = InvalidLocation;
	
	/**
	 * Mask for warnings in diagnostics, as opposed to errors.
	 */
	public static final int WarningMask = MultipleLocations|UnexpectedLocation;
	
}
