/*
 * Writes scan log lines to a UTF-8 temporary file and later returns the whole file as bytes. Plain
 * entries are stamped only when timestamps are enabled, and debug entries appear only when debug
 * is enabled. Error and warning entries always carry a timestamp and level tag, and the
 * two-argument forms add the exception's stack trace. getContent closes the writer and deletes the
 * file, so it must be the last call; entries written afterwards cannot reach the file.
 */
package com.ibm.team.enterprise.scd.internal.service.logging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.LogConfigurationException;

/**
 * Log scan information into a temporary file based log, whose content can be
 * retrieved as an attachment.
 */
public class Scan2FileLog implements IScanLog, IScanAttachment {

	private File tempFile;
	private PrintWriter writer;
	private boolean debugEnabled;
	private boolean logTimestamps;
	
	/**
	 * One Timestamp object is reused and reset just before each stamped line, so each stamp shows
	 * the time of the call that wrote it.
	 */
	private Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
	
	protected Scan2FileLog() throws LogConfigurationException {
		try {
			// The suffix is the current time in milliseconds, and createTempFile places the file
			// in the default temporary directory under a new name.
			tempFile = File.createTempFile("scan_", String.valueOf(System.currentTimeMillis())); //$NON-NLS-1$
			// If getContent never runs, the file is still removed when the JVM exits.
			tempFile.deleteOnExit();
			// Autoflush is on, so each println flushes and the file stays current before
			// getContent is called.
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8")), true); //$NON-NLS-1$
		} catch (Exception e) {
			// Any setup failure becomes a LogConfigurationException, which the log factory catches
			// so that it can fall back to the default log.
			throw new LogConfigurationException("Error initialize scan log", e); //$NON-NLS-1$
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.logging.IScanLog#log(java.lang.String)
	 */
	public void log(String entry) {
		// For example, with timestamps on, the entry "start" is written as the timestamp text,
		// then " : ", then "start".
		if (logTimestamps) {
			currentTimestamp.setTime(System.currentTimeMillis());
			writer.println(currentTimestamp + " : " + entry); //$NON-NLS-1$
		} else {
			writer.println(entry);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.logging.IScanLog#debug(java.lang.String)
	 */
	public void debug(String entry) {
		if (debugEnabled) {
			currentTimestamp.setTime(System.currentTimeMillis());
			writer.println(currentTimestamp + " : DEBUG : " + entry); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.logging.IScanLog#error(java.lang.String)
	 */
	public void error(String entry) {
		currentTimestamp.setTime(System.currentTimeMillis());
		writer.println(currentTimestamp + " : ERROR : " + entry); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.logging.IScanLog#error(java.lang.String, java.lang.Exception)
	 */
	public void error(String entry, Exception e) {
		currentTimestamp.setTime(System.currentTimeMillis());
		writer.println(currentTimestamp + " : ERROR : " + entry); //$NON-NLS-1$
		// The stack trace goes into the same file, directly after the message line.
		e.printStackTrace(writer);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.logging.IScanLog#warn(java.lang.String)
	 */
	public void warn(String entry) {
		currentTimestamp.setTime(System.currentTimeMillis());
		writer.println(currentTimestamp + " : WARNING : " + entry); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.scd.internal.service.logging.IScanLog#warn(java.lang.String, java.lang.Exception)
	 */
	public void warn(String entry, Exception e) {
		currentTimestamp.setTime(System.currentTimeMillis());
		writer.println(currentTimestamp + " : WARNING : " + entry); //$NON-NLS-1$
		e.printStackTrace(writer);
	}
	
	public byte[] getContent() throws IOException {
		// If the file was never created or has already been deleted, an empty array is returned,
		// so a second call after a successful one gets no content.
		if (tempFile != null && tempFile.exists()) {
			writer.flush();
			writer.close();
			// The file is read back in full and then deleted, so its content can be obtained only
			// once.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile), "UTF-8")); //$NON-NLS-1$
			byte bytes[] = IOUtils.toByteArray(br);
			IOUtils.closeQuietly(br);
			tempFile.delete();
			return bytes;
		}
		return new byte[0];
	}
	
	/**
	 * Call this method to enable or disable debug log level.
	 * 
	 * @param enabled
	 */
	public void setDebugEnabled(boolean enabled) {
		// Debug starts out false, so debug entries are dropped until this is set to true.
		this.debugEnabled = enabled;
	}
	
	public void setLogTimestamps(boolean enabled) {
		// Timestamps start out false, so plain log entries are unstamped until this is enabled.
		this.logTimestamps = enabled;
	}
}
