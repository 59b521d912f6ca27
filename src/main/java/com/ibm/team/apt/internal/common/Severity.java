package com.ibm.team.apt.internal.common;

/**
 * How grave a problem or a message of planning is, from the mildest to the gravest: the order of
 * the constants is the order of <code>compareTo</code>.
 */
public enum Severity {

	INFO,

	WARNING,

	ERROR,

	FATAL_ERROR;

	/**
	 * @return whether the given severity is this one or a graver one
	 */
	public boolean isSeverity(Severity severity) {
		return severity != null && severity.compareTo(this) >= 0;
	}
}
