package com.ibm.team.performance.rpp.base.config;

public class RPElab {
	/* ROOT_NETWORK_SHARED_DIR - root directory of the shared directory where test data and results will be copied to. All platforms and clients must be able to see this directory. */
	public String networkSharedDirLinux, networkSharedDirWindows;
	/**
	 * Fills the global Configuration with shared-directory paths that all platforms and clients
	 * must reach.
	 */
	public static void initCommonConfig() throws Exception {
		Configuration.setString("ROOT_NETWORK_SHARED_DIR_LINUX","/net/203.0.113.10/vol/testuser/mixed1/RTC_TestRuns/RtcGatherData");
		// The doubled backslashes in the Java literal produce a value starting with two
		// backslashes.
		Configuration.setString("ROOT_NETWORK_SHARED_DIR_WINDOWS", "\\\\203.0.113.10\\mixed1\\RTC_TestRuns\\RtcGatherData");
		
		// project share sequences source dir
		Configuration.setString("PARM_COPYFOLDERSHARE_SOURCEDIR", "${ROOT_TEMP_DIR}/SourceProjects/Large_983_10Mb");
		
	}
	
}
