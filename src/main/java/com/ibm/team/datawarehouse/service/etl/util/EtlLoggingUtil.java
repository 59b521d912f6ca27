package com.ibm.team.datawarehouse.service.etl.util;

import org.apache.commons.logging.Log;

/**
 * Writes the progress and statistics of the data warehouse ETL jobs and of their build steps
 * (records selected, inserted, updated, ignored, failed; time spent) to the job's log, in one
 * form for all jobs. Times are in milliseconds.
 */
public final class EtlLoggingUtil {

	private EtlLoggingUtil() {
		// static methods only
	}

	public static void logEtlJobStarted(Log logger, String jobName) {
		logger.info("ETL job " + jobName + " started"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void logEtlJobFinished(Log logger, String jobName, boolean succeeded) {
		logger.info("ETL job " + jobName + (succeeded ? " finished successfully" : " failed")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void logEtlBuildStarted(Log logger, String buildName) {
		logger.info("ETL build " + buildName + " started"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void logEtlBuildFinished(Log logger, String buildName, boolean succeeded) {
		logger.info("ETL build " + buildName + (succeeded ? " finished successfully" : " failed")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void logEtlRecords(Log logger, long inserted, long selected, long updated) {
		logger.info("Records selected: " + selected + ", inserted: " + inserted + ", updated: " + updated); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void logEtlRecordsSelected(Log logger, long selected) {
		logger.info("Records selected: " + selected); //$NON-NLS-1$
	}

	public static void logEtlRecordsIgnored(Log logger, long ignored) {
		logger.info("Records ignored: " + ignored); //$NON-NLS-1$
	}

	public static void logEtlRecordsFailed(Log logger, long failed) {
		logger.info("Records failed: " + failed); //$NON-NLS-1$
	}

	public static void logEtlRecordsInsertedText(Log logger, long inserted, String kind) {
		logger.info(kind + " records inserted: " + inserted); //$NON-NLS-1$
	}

	public static void logEtlRecordsUpdatedText(Log logger, long updated, String kind) {
		logger.info(kind + " records updated: " + updated); //$NON-NLS-1$
	}

	public static void logEtlBuildTimes(Log logger, long timeInserting, long timeUpdating, long timeLookingUp,
			long fetchTime, long totalTime) {
		logger.info("Time (ms) fetching: " + fetchTime + ", looking up: " + timeLookingUp + ", inserting: " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ timeInserting + ", updating: " + timeUpdating + ", total: " + totalTime); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void logEtlBuildTotalTime(Log logger, long totalTime) {
		logger.info("Time (ms) total: " + totalTime); //$NON-NLS-1$
	}

	public static void logEtlBuildTotalDelete(Log logger, long timeDeleting) {
		logger.info("Time (ms) deleting: " + timeDeleting); //$NON-NLS-1$
	}
}
