/*
 * Base for the RTC command-line tools; its static initializer loads the RTC local configuration,
 * passing false.
 */
package com.ibm.team.performance.rtc.tasks.tools;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;

public class RTCTool {
	static {
		BaseConfiguration.initialize(RTCLocalConfiguration.class, false);
	}

}
