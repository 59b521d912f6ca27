/*
 * Collects promotion log text in a UTF-8 temporary file through one lazily created shared
 * instance, then uploads that file to a build result and deletes it. If the file cannot be
 * created, every logging call does nothing. After publish, the next request builds a fresh
 * instance with a new file and label.
 */
package com.ibm.team.enterprise.internal.promotion.ui.utils;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.build.internal.publishing.LogPublisher;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class PublishingLogger {

	private PrintStream ps;
	private static String DEFAULT_PROMOTION_LOG = Messages.PromoteLog_CompletePromotionLogName;
	private File logFile;
	private static PublishingLogger logger;
	private String label;

	/**
	 * Creates the instance on first use; publish sets it back to null, so the next call starts a
	 * new log.
	 */
	public static PublishingLogger getPublishingLogger() {
		if (logger == null) {
			logger = new PublishingLogger();
		}
		return logger;
	}

	private PublishingLogger() {
		try {
			initLog();
		} catch (IOException e) {
			// A null stream turns every log method into a no-op.
			ps = null;
		}

	}

	public void log(String message) {
		if (ps != null)
			ps.println(message);

	}

	public void logIndent(String message) {
		log('\t' + message);
	}

	public void log(String message, Throwable t) {
		log(message);
		log(t);
	}

	public void log(Throwable t) {
		if (ps != null) {
			t.printStackTrace(ps);
			ps.println();
		}
	}

	public void newLine() {
		log(""); //$NON-NLS-1$
	}

	private void initLog() throws IOException {
		// The log name plus an underscore is the file prefix, and createTempFile adds a unique
		// part before ".log".
		StringBuffer buffer = new StringBuffer(DEFAULT_PROMOTION_LOG).append('_');
		logFile = File.createTempFile(buffer.toString(), ".log"); //$NON-NLS-1$
		ps = new PrintStream(logFile, "UTF-8"); //$NON-NLS-1$
		label = Messages.bind(Messages.PromoteLog_CompletePromotionLogLabel, new Date());
	}

	public void publish(BuildResultRecord buildResultRecord) {
		ITeamRepository repo = (ITeamRepository) buildResultRecord.getProjectArea().getOrigin();
		IBuildResult bs = (IBuildResult) buildResultRecord.getBuildResult().getWorkingCopy();

		LogPublisher publisher = new LogPublisher(this.logFile.getAbsolutePath(), label);
		try {
			// Closing flushes the written text to disk before the publisher reads the file.
			if (ps != null)
				ps.close();
			publisher.publish(bs, BuildStatus.OK, repo);
			bs.modified();
		} catch (Exception e) {
			// publishing errors are ignored
			return;
		} finally {
			// Runs whether or not publishing failed.
			if (logFile != null && logFile.exists()) {
				logFile.delete();
			}
			logger = null;
		}
	}
}
