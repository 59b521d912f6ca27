package com.ibm.team.apt.api.common;

/**
 * Severity level. Ordered by increasing severity {@link #ordinal()}.
 * 
 */
public enum Severity {
	NONE,
	INFO,
	WARNING,
	ERROR,
	FATAL_ERROR,

	/**
	 * Indicates that a cancellation occurred. Loosely equivalent to a SIGINT in
	 * *nix systems.
	 */
	CANCEL,
}
