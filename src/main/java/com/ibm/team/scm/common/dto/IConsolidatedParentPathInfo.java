package com.ibm.team.scm.common.dto;

import java.util.List;

/**
 * The paths a parent folder may have, and which of them fits best.
 */
public interface IConsolidatedParentPathInfo {

	List<String> getPossiblePaths();

	/**
	 * @return the index of the best path in {@link #getPossiblePaths()}, negative where none fits
	 */
	int getBestPathIndex();

	/**
	 * @return whether the best path is the folder's path in the context the report was asked for
	 */
	boolean isPathInContext();
}
