package com.ibm.team.apt.internal.common.util;

/**
 * The direction of a sort.
 */
public enum SortMode {

	ASC,

	DESC;
}
