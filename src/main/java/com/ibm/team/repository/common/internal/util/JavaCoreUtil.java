package com.ibm.team.repository.common.internal.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes javacores (dumps of all threads) when the server notices a hang, such as a lock or a
 * database connection that can't be had in time. Each reason gets at most the given number of
 * javacores in the life of the process, spaced by at least the given time.
 * <p>
 * On a JVM that has <code>com.ibm.jvm.Dump</code>, the JVM writes the javacore; on others the
 * threads are written to a file <code>javacore.&lt;date&gt;.&lt;time&gt;.&lt;pid&gt;.&lt;n&gt;.txt</code>
 * in the working directory, where the server's dump service lists javacores.
 * </p>
 */
public class JavaCoreUtil {

	private static final String IBM_DUMP_CLASS_NAME = "com.ibm.jvm.Dump"; //$NON-NLS-1$
	private static final String JAVA_DUMP_METHOD_NAME = "JavaDump"; //$NON-NLS-1$

	private static final Log LOG = LogFactory.getLog(JavaCoreUtil.class);

	/** Per reason: the number of javacores written and the time of the last one. */
	private static final Map<String, long[]> HISTORY = new HashMap<String, long[]>();

	private static int fileCount = 0;

	private JavaCoreUtil() {
		// static methods only
	}

	/**
	 * Writes a javacore for the reason, unless <code>maxNumber</code> were already written for it or
	 * the last one for it is less than <code>minMillisSinceLast</code> ms old.
	 *
	 * @param reason who asks, named in the log and the file
	 * @param maxNumber how many javacores the reason may have in all
	 * @param minMillisSinceLast the least time between two javacores of the reason (0: none)
	 */
	public static void generateJavaCore(String reason, int maxNumber, long minMillisSinceLast) {
		long now = System.currentTimeMillis();
		synchronized (HISTORY) {
			long[] history = HISTORY.get(reason);
			if (history == null) {
				history = new long[2];
				HISTORY.put(reason, history);
			}
			if (history[0] >= maxNumber) {
				return;
			}
			if (history[0] > 0 && now - history[1] < minMillisSinceLast) {
				return;
			}
			history[0]++;
			history[1] = now;
		}
		LOG.warn("Writing a javacore for " + reason); //$NON-NLS-1$
		Class<?> dumpClass;
		try {
			dumpClass = Class.forName(IBM_DUMP_CLASS_NAME);
		} catch (ClassNotFoundException e) {
			writeThreadDump(reason, now);
			return;
		}
		try {
			dumpClass.getMethod(JAVA_DUMP_METHOD_NAME).invoke(null);
		} catch (Exception e) {
			LOG.error("The javacore for " + reason + " could not be written", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static void writeThreadDump(String reason, long now) {
		String runtimeName = ManagementFactory.getRuntimeMXBean().getName();
		int at = runtimeName.indexOf('@');
		String pid = at > 0 ? runtimeName.substring(0, at) : "0"; //$NON-NLS-1$
		int count;
		synchronized (HISTORY) {
			count = ++fileCount;
		}
		String name = "javacore." + new SimpleDateFormat("yyyyMMdd.HHmmss").format(new Date(now)) //$NON-NLS-1$ //$NON-NLS-2$
				+ '.' + pid + '.' + String.format("%04d", Integer.valueOf(count)) + ".txt"; //$NON-NLS-1$ //$NON-NLS-2$
		File file = new File(System.getProperty("user.dir"), name); //$NON-NLS-1$
		PrintWriter out = null;
		try {
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); //$NON-NLS-1$
			out.println("Javacore for " + reason + " at " + new Date(now)); //$NON-NLS-1$ //$NON-NLS-2$
			for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
				out.println();
				out.println('"' + info.getThreadName() + "\" Id=" + info.getThreadId() + ' ' + info.getThreadState() //$NON-NLS-1$
						+ (info.getLockName() == null ? "" : " on " + info.getLockName()) //$NON-NLS-1$ //$NON-NLS-2$
						+ (info.getLockOwnerName() == null ? "" : " owned by \"" + info.getLockOwnerName() + '"')); //$NON-NLS-1$ //$NON-NLS-2$
				for (StackTraceElement frame : info.getStackTrace()) {
					out.println("\tat " + frame); //$NON-NLS-1$
				}
			}
			out.flush();
			if (out.checkError()) {
				throw new IOException(file.getPath());
			}
			LOG.warn("Javacore written to " + file.getAbsolutePath()); //$NON-NLS-1$
		} catch (IOException e) {
			LOG.error("The javacore for " + reason + " could not be written", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
