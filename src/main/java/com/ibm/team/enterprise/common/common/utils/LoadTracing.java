/*
 * Writes timestamped lines to a UTF-8 log file and hands one shared logger to registered
 * debuggers. Call setLogFile before setWriter, which opens the file: the first open truncates it
 * and later opens append. printToLog does nothing until a writer exists, and close, when a writer
 * is open, releases it and detaches the logger from every debugger.
 */
package com.ibm.team.enterprise.common.common.utils;

import com.ibm.team.build.extensions.common.debug.IDebugLogger;
import com.ibm.team.build.extensions.common.debug.IDebugger;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LoadTracing {

	private PrintWriter writer = null;
	private boolean appendToLog = false;
	private String logFile = ""; //$NON-NLS-1$
	
	private IDebugLogger logger;
	private final List<IDebugger> debuggers = new ArrayList<IDebugger>();
	
	public void printToLog(String msg) {
		if (writer != null) {
			writer.println(formatMsg(msg));
			// Flushing each line keeps the file current without waiting for close.
			writer.flush();
		}
	}

	private String formatMsg(String msg) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
		String timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
		StringBuilder builder = new StringBuilder();
		builder.append(timestamp);
		builder.append(": "); //$NON-NLS-1$
		builder.append(msg);
		return builder.toString();
	}

	public void close() {
		if (writer != null) {
			writer.close();
			writer = null;
			logger = null;
			for (IDebugger debugger : debuggers) {
				debugger.setLogger(null);
			}
			debuggers.clear();
		}
		return;
	}

	public PrintWriter getWriter() {
		return writer;
	}

	public void setWriter() {
		BufferedWriter bw = null;
		try {
			if (appendToLog) {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8")); //$NON-NLS-1$
			} else {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8")); //$NON-NLS-1$
				// Later setWriter calls append, so reopening keeps lines already logged.
				appendToLog = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		writer = new PrintWriter(bw);
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String file) {
		logFile = file;
	}
	
	/**
	 * A debugger gets whatever logger is set at this moment, possibly null; a later setLogger does
	 * not reach debuggers already added.
	 */
	public void addDebugger(IDebugger debugger) {
		debugger.setLogger(logger);
		debuggers.add(debugger);
	}
	
	public void setLogger(IDebugLogger logger) {
		this.logger = logger;
	}
}
