/*
 * Command-line entry point that passes its arguments unchanged to the gather data tool after
 * RTCTool's configuration loads.
 */
package com.ibm.team.performance.rtc.tasks.tools;

import com.ibm.team.performance.rpp.base.tools.BasicTool;
import com.ibm.team.performance.rpp.base.tools.GatherDataTool;

public class ToolsRTCGatherData extends RTCTool {

	public static void main(String[] args) {
		BasicTool.runTool(GatherDataTool.class, args);
	}

}
