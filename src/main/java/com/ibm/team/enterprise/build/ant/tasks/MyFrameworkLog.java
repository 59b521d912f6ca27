/*
 * A FrameworkLog that drops everything except entries of severity ERROR or higher, which it prints
 * to System.err. Framework events, file, writer and console settings are ignored, and getFile
 * returns null.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.osgi.framework.FrameworkEvent;

class MyFrameworkLog implements FrameworkLog {

	@Override
	public void close() {
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public void log(FrameworkEvent event) {
	}

	@Override
	public void log(FrameworkLogEntry entry) {
		// Only errors and worse are reported, on stderr
		if (entry.getSeverity() >= FrameworkLogEntry.ERROR) {
			// Message "x" with a throwable gives "Error: x: " plus the throwable's toString; the
			// stack trace follows on its own.
			String statusMsg = "Error: ";
			String message = entry.getMessage();
			if (message != null)
				statusMsg += message;
			Throwable e = entry.getThrowable();
			if (e != null)
				statusMsg += ": " + e;
			System.err.println(statusMsg);
			if (e != null)
				e.printStackTrace();
		}
	}

	@Override
	public void setConsoleLog(boolean console) {
	}

	@Override
	public void setFile(File file, boolean append) throws IOException {
	}

	@Override
	public void setWriter(Writer writer, boolean append) {
	}
}
