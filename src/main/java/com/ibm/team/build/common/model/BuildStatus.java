package com.ibm.team.build.common.model;

/**
 * The status of a build or of a part of it, from the least severe to the most.
 */
public enum BuildStatus {
	OK, INFO, WARNING, ERROR;

	/**
	 * @param other the status to compare with
	 * @return whether this status is more severe than the other
	 */
	public boolean isMoreSevere(BuildStatus other) {
		return compareTo(other) > 0;
	}
}
