package com.ibm.team.performance.rtc.tasks.tools;

import com.ibm.team.performance.rpp.base.tools.AnalyzeDataTool;
import com.ibm.team.performance.rpp.base.tools.BasicTool;

/**
 * Tool
 * 
 * Runs the analyze data tool with the RTC configuration.
 */
public class ToolsRTCAnalyzeData extends RTCTool {

	/**
	 * Main
	 * 
	 * Passes the command line arguments on to the analyze data tool
	 * 
	 * @param args
	 * 
	 * @see com.ibm.team.performance.rpp.base.tools.AnalyzeDataTool
	 */
	public static void main(String[] args) {
		// Starting this class first runs the RTCTool static block, so the RTC configuration is
		// loaded before the tool reads its arguments.
		BasicTool.runTool(AnalyzeDataTool.class, args);
	}

}
