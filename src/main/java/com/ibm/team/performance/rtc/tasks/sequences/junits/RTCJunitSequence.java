/*
 * Base TestCase whose static initializer loads the RTC local configuration, passing true, before
 * any subclass test method runs.
 */
package com.ibm.team.performance.rtc.tasks.sequences.junits;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;

import junit.framework.TestCase;

public class RTCJunitSequence extends TestCase {

	/**
	 * Initialize the base configuration for RTC
	 */
	static {
		BaseConfiguration.initialize(RTCLocalConfiguration.class, true);
	}
}
