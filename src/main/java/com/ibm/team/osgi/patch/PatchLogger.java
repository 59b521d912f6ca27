/*
 * Lazily builds one shared java.util.logging logger, guarded by a static lock so concurrent first
 * calls create it only once. The level comes from a system property and defaults to INFO. Unless
 * the level is OFF, records are appended to logs/patch.log under the working directory. A custom
 * formatter looks up message keys in the logger's resource bundle, fills in MessageFormat
 * parameters, and prefixes each line with timestamp, thread, level and source.
 */
package com.ibm.team.osgi.patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public class PatchLogger {

	private static Logger logger;

	private static Object lock = new Object();

	private static OutputStream logStream = null;

	private static final String SP_patchLogLevel = "com.ibm.team.osgi.patch.logLevel"; //$NON-NLS-1$

	public static Logger getPatchLogger() {
		synchronized (lock) {
			if (logger == null) {
				// Level.parse accepts names such as FINE or numeric values and throws
				// IllegalArgumentException otherwise; that exception leaves this method with
				// logger still null.
				String logLevel = System.getProperty(SP_patchLogLevel, "INFO"); //$NON-NLS-1$
				Level level = Level.parse(logLevel);
				Logger newLogger = Logger.getLogger(PatchUtils.class.getName(), "com.ibm.team.osgi.patch.nls.messages"); //$NON-NLS-1$
				newLogger.setLevel(level);
				if (!level.equals(Level.OFF)) {
					try {
						if (logStream == null) {
							File logDir = new File("logs"); //$NON-NLS-1$
							if (!logDir.exists() && ! logDir.mkdirs()) {
								System.err.println(new StringBuilder().append("Could not create ").append(logDir.getAbsolutePath()).toString()); //$NON-NLS-1$
							}

							// Start a fresh log once the old one grows past about 1 MB
							File logFile = new File(logDir, "patch.log"); //$NON-NLS-1$
							if (logFile.length() > 1000000) {
								if (! logFile.delete())
									System.err.println("Could not delete patch.log"); //$NON-NLS-1$
							}

							// Append mode keeps entries from earlier runs while the file stays
							// under the size limit.
							logStream = new FileOutputStream(logFile, true);
						}

						Formatter formatter = new Formatter() {
							@Override
							public String format(LogRecord record) {
								String msg = record.getMessage();
								ResourceBundle rb = record.getResourceBundle();
								if (rb.containsKey(msg)) {
									msg = rb.getString(msg);
								}
								Object[] params = record.getParameters();
								if (params != null && params.length > 0) {
									msg = MessageFormat.format(msg, params);
								}

								// The thread name is right-aligned in 30 columns, and class and
								// method names are each cut to 50 characters.
								msg = String.format(
										"%1$tF %1$tT,%1$tL [%2$30s]  %3$s %4$.50s.%5$.50s  - %6$s%n", //$NON-NLS-1$
										record.getMillis(),
										Thread.currentThread().getName(),
										record.getLevel(),
										record.getSourceClassName(),
										record.getSourceMethodName(),
										msg);
								return msg;
							}
						};
						StreamHandler handler = new StreamHandler(logStream,
								formatter) {
							@Override
							public void publish(LogRecord record) {
								super.publish(record);
								// Flushing after every record keeps the file current even if the
								// handler is never closed.
								flush();
							}
						};
						handler.setLevel(level);
						newLogger.addHandler(handler);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Assigned even when opening the file failed, so later calls get a logger without
				// the file handler instead of retrying.
				logger = newLogger;
			}
			return logger;
		}

	}

}
