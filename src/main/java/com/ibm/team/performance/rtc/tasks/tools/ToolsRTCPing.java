/*
 * Command-line entry point that passes its arguments unchanged to the ping tool after RTCTool's
 * configuration loads.
 */
package com.ibm.team.performance.rtc.tasks.tools;

import com.ibm.team.performance.rpp.base.tools.BasicTool;
import com.ibm.team.performance.rpp.base.tools.PingTool;

public class ToolsRTCPing extends RTCTool {
	public static void main(String[] args) {
		BasicTool.runTool(PingTool.class, args);
	}

}
