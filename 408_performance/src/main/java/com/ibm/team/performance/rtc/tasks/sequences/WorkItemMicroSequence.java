/*
 * Runs a short work-item micro benchmark. The first user to arrive stamps a date suffix and
 * rewrites shared configuration once. Then each user sets up a work-item session and alternates
 * query-and-open with work-item creation until the run length completes. It ends with a shutdown
 * that gathers and analyzes results. The suffix must be set before the override, because the
 * override appends suffixDateStr to the run description and ID, and a null suffix would append the
 * text "null".
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tasks.ShutdownWithGatherAnalyze;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemCreateWorkItem;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemRunQueryAndOpen;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WorkItemMicroSequence extends RTCSequence {
	/**
	 * Static, so every user in the process shares one stamp: an underscore followed by the time in
	 * yyyyMMdd-HHmm form.
	 */
	private static String suffixDateStr;
	private static Integer suffixLock = 0;
	private static String configRunDescription;
	private static String configRunID;

	public void runSequence() throws Exception {
		setSuffixWithDate(null);
		overrideConfiguration();
		task(WorkItemSetup.class,
				new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });

		while (!runLength.loopCompleted()) {
			task(WorkItemRunQueryAndOpen.class);
			task(WorkItemCreateWorkItem.class);
		}

		task(ShutdownWithGatherAnalyze.class);
	}

	public static void main(String args[]) {
		RTCSequence.driver(WorkItemMicroSequence.class, args);
	}

	/**
	 * Each flag is checked and cleared under its own lock, so the suffix and the override each
	 * happen once while the class is loaded.
	 */
	private static boolean suffixUnset = true;
	private static boolean configIsNotOverridden = true;
	private static Integer configLock = 0;
	/**
	 * Stays 0 here, so the three build-time parameters are overridden to 0.
	 */
	private int thinkTime = 0;

	private void setSuffixWithDate(String suffix) throws Exception {
		if (suffix == null) {
			suffix = "";
		}
		synchronized (suffixLock) {
			// The first caller sets the stamp; later callers find the flag cleared and keep it.
			if (suffixUnset) {
				suffixUnset = false;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
				suffixDateStr = "_" + sdf.format(new Date());
			}
		}
	}

	private void overrideConfiguration() throws Exception {
		synchronized (configLock) {
			if (configIsNotOverridden) {
				configIsNotOverridden = false;
				// Users blocked on configLock reach WorkItemSetup only after these overrides are
				// in place.
				RTCConfiguration.setString("ANALYSIS_BASELINE", "");
				RTCConfiguration.setString("ANALYSIS_DATADIR", "");
				RTCConfiguration.setBoolean("ANALYSIS_IN_PLACE", false);

				RTCConfiguration.setBoolean("SEQ_RATE_CONTROL", false);
				RTCConfiguration.setInteger("PARM_BUILD_COMPILE_TIME", thinkTime);
				RTCConfiguration.setInteger("PARM_BUILD_PUBLISH_TIME", thinkTime);
				RTCConfiguration.setInteger("PARM_BUILD_TEST_TIME", thinkTime);
				// shared run directory for all the runs
				Configuration.setString("ROOT_NETWORK_SHARED_DIR_LINUX", "/var/tmp/MicroBenchmark");
				Configuration.setString("ROOT_NETWORK_SHARED_DIR_WINDOWS", "C:\\temp\\MicroBenchmark");

				// The original values are read before the suffix is appended, so RUN_ID x becomes
				// x plus an underscore and the date stamp.
				configRunDescription = Configuration.getString("RUN_DESCRIPTION");
				configRunID = Configuration.getString("RUN_ID");
				Configuration.setString("RUN_DESCRIPTION", configRunDescription + suffixDateStr);
				Configuration.setString("RUN_ID", configRunID + suffixDateStr);
				infoLog("Dynamically changed base configuration, updating run.properties");
				BaseConfiguration.updateRunProperties();
			}
		}
	}
}
