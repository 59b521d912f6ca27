/*
 * Buffers timing entries per thread and writes them at trace level on flush. Each entry is stamped
 * with the time since the thread's previous entry and a snapshot of the JfsMetrics report. Every
 * log call takes JfsMetrics.instance.lock() and only flush calls unlock, so a thread's run of log
 * calls ends with flush.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.vvc.server.common.metrics.JfsMetrics;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DiagnosticLogger {

	private static class Info {
		String s;
		long timestamp;
		List<String> JfsMetrics;
	}

	public static final Logger logger = Logger.getLogger(DiagnosticLogger.class);
	
	private static Map<Thread, LinkedList<Info>> buf = new HashMap<Thread, LinkedList<Info>>();
	
	public static Map<String, String> metricData = Collections.synchronizedMap(new HashMap<String, String>());

	public static void log(String message, Object... objects) {
		JfsMetrics.instance.lock();
		
		LinkedList<Info> infos = buf.get(Thread.currentThread());
		if (infos == null) {
			infos = new LinkedList<Info>();
			buf.put(Thread.currentThread(), infos);
		}
		
		long timespan = 0;
		// The first entry on a thread shows +0. With entries at 1000 ms and 1250 ms, the second
		// shows +250, left-aligned to six characters with grouping.
		if (!infos.isEmpty()) {
			timespan = System.currentTimeMillis() - infos.getLast().timestamp;
		}
		Info info = new Info();
		info.s = String.format("+%-,6d %s", timespan, String.format(message, objects));
		info.timestamp = System.currentTimeMillis();
		info.JfsMetrics = JfsMetrics.instance.report();
		infos.add(info);

		// Reset so the next entry's metrics cover only the interval after this one.
		JfsMetrics.instance.reset();
	}

	public static void flush() {
		flush(null);
	}

	public static void flush(String dmThreadId) {
		LinkedList<Info> infos = buf.get(Thread.currentThread());
		long timespan = 0;
		if (infos != null && !infos.isEmpty()) {
			timespan = System.currentTimeMillis() - infos.getFirst().timestamp;
		}
		// Logging the total first also guarantees the thread's list exists for the loop below.
		log("total time: %-,6d", timespan);
		try {
			StringWriter sw = null;
			if(dmThreadId != null)
				sw = new StringWriter();
			for (Info info : buf.get(Thread.currentThread())) {
				if (info.JfsMetrics != null)
					for (String s : info.JfsMetrics) {
						logger.trace("    " + s);
						if(sw != null)
							sw.write("    " + s + "\n");
					}
				logger.trace(info.s);
				if(sw != null)
					sw.write(info.s + "\n");
			}
			if(sw != null)
			{
				sw.close();
				metricData.put(dmThreadId, sw.toString());
			}
		} catch (IOException e) {
		}
		// Removing the buffer makes the next log on this thread start again at +0.
		buf.remove(Thread.currentThread());

		JfsMetrics.instance.reset();
		JfsMetrics.instance.unlock();
	}
}
