package com.ibm.team.enterprise.jfs.commons;

/**
 * Constants of the JFS storage helpers.
 */
public interface IConstants {

	/**
	 * The HTTP methods a part of a JFS batch request may carry.
	 */
	public enum HttpSupportedActions {
		HEAD, POST, PUT, DELETE
	}
}
