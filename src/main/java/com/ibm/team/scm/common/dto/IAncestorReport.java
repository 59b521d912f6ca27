package com.ibm.team.scm.common.dto;

import java.util.List;

/**
 * The path of a versionable in a configuration: its ancestor folders from the root down to it.
 */
public interface IAncestorReport {

	/**
	 * @return the segments of the path, the root first; empty where the versionable is not in the
	 *         configuration
	 */
	List<INameItemPair> getNameItemPairs();
}
