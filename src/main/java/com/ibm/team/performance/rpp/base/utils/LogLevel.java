package com.ibm.team.performance.rpp.base.utils;

/**
 * Represents the logging levels for RPP, from most to least detailed
 */
public enum LogLevel {
	FINEST,
	FINER,
	FINE,
	ALWAYS
}
