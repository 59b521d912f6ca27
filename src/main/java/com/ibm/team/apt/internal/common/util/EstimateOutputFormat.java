package com.ibm.team.apt.internal.common.util;

/**
 * How estimates are shown: in hours alone, or mixed (in the largest units that fit, days and hours
 * for instance).
 */
public enum EstimateOutputFormat {

	Hours,

	Mixed;
}
