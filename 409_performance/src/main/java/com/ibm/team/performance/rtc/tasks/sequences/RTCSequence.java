/*
 * Base for the RTC sequences. A static block initializes BaseConfiguration with
 * RTCLocalConfiguration once, when the class loads, before any subclass runs. getRTCUserState
 * casts the user's object-map entry stored under "RtcBaseTask.state".
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;

public abstract class RTCSequence extends TaskSequence {

	static {
		BaseConfiguration.initialize(RTCLocalConfiguration.class, true);
	}
	
	public RTCSequence() {
	}

	public RTCUserState getRTCUserState() {
		return (RTCUserState) user.objectMap.get("RtcBaseTask.state");
	}
}
