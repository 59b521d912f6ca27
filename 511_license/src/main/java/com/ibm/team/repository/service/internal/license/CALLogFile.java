/*
 * Collects client access license usage in memory and writes it to the license log as
 * comma-separated rows on a background schedule. Calls to log record one entry per user and
 * license type, and repeats only raise that entry's count. A single daemon thread, made by this
 * class as its own ThreadFactory, periodically drains entries older than the cutoff.
 * flushPendingLogEntries drains everything and, when stopping, leaves the logger unusable until
 * start is called again.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CALLogFile extends AbstractLicenseLogFile implements ThreadFactory {

	/**
	 * Pending entries, kept in the order set by the comparator below, with repeats folded into one
	 * row.
	 */
	class PendingLogEntries extends ConcurrentSkipListSet<LogEntry> {

		private static final long serialVersionUID = -1251068694772258142L;

		PendingLogEntries() {
			super(new Comparator<LogEntry>(){

				// Entries for the same user and license type compare as 0 so the set treats them
				// as duplicates; others are ordered by creation time, with the millisecond
				// difference truncated to int.
				@Override
                public int compare(LogEntry o1, LogEntry o2) {
					boolean eq = o1.equals(o2);
					if (eq)
						return 0;
					else
						return (int)(o1.time - o2.time);
				}});
		}
		
		/**
		 * When the set rejects e as a duplicate, the count of the first element at or after e is
		 * incremented, so a second call for the same user and type yields one row with count 2.
		 */
		@Override
		public boolean add( LogEntry e ) {
			boolean added = super.add(e);
			if (!added)
				tailSet(e, true).first().count.incrementAndGet();;
			return added;
		}
	}
	
	final static Log LOG = LogFactory.getLog(CALLogFile.class);
	
	private static final String ROW_PATTERN = "{0},{1},{2},{3},{4},{5},{6},{7}";
	
	private static final int DEFAULT_TIME = 60 * 60 ; // seconds (1 hour)
	
	private static boolean REPORT_ON_HOUR = true;
	
	/**
	 * One pending log row; identity for merging is userId plus type only, so operationId and
	 * appName do not split rows.
	 */
	class LogEntry
	{
		IClientAccessLicenseType type;
		String userId;
		String host;
		AtomicInteger count;
		/**
		 * Creation time, used for ordering and for the cutoff test when rows are drained.
		 */
		long time = System.currentTimeMillis();
		String appName;
		
		/**
		 * The host is read from the current service context when the entry is created.
		 */
		LogEntry(IClientAccessLicenseType type, String operationId, String userId, String appName) {
			super();
			this.type = type;
			this.userId = userId;
			this.count = new AtomicInteger(1);
			this.host = getServerName();
			this.appName = appName;
		}

		String toLogString() {
			return toLogString(time);
		}
		
		String toLogString(long timestamp) {
			return toLogString(formatDate(new Date(timestamp)));
		}
		
		/**
		 * Builds the eight-column row matching the header, writing trial as 1 or 0 and the
		 * accumulated count last.
		 */
		String toLogString(String formattedTime) {
			return MessageFormat.format(ROW_PATTERN, formattedTime, userId, host, appName, 
					type.getProductName(), type.getName(), type.isTrial() ? 1 : 0, count.intValue());
		}
		
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof LogEntry) {
				if (obj == this)
					return true;
				LogEntry other = (LogEntry) obj;
				if (other.userId.compareTo(userId) != 0)
					return false;
				if (!other.type.equals(type))
					return false;
				return true;
			}
			return false;
		}
		
		public int hashCode() {
			int hash =  userId.hashCode() + type.hashCode();
			return hash * 31;
		}
		
	}
	
	private PendingLogEntries pendingLogEntries = null;
	private int frequency = -1;
	private ScheduledExecutorService flushLogEntriesExecutor;
	
	CALLogFile(String folderPath, Integer time) {
		super( folderPath);
		start(time);
	}

	protected String getServerName() {
	    return TeamServiceContext.getCurrent().getRequestLocalHostName();
    }

	/**
	 * Runs on the scheduler thread; each distinct exception message, with null keyed as 0, is
	 * reported only once per scheduled instance.
	 */
	class LogPendingEntries implements Runnable {
		
		Set<Integer> loggedExceptions = new HashSet<Integer>();

		@Override
		public void run() {
			try {
				logPendingEntries(false);
			} catch(Exception e) {
				final String msg = e.getMessage();
				if(loggedExceptions.add(msg == null ? 0 : msg.hashCode()))
					handleException("Error occurred while writing out to CAL usage log. This error will be only logged once until service is restarted.", e);
			}
		}
	}
	
	/**
	 * The first drain runs 1 second after start, then repeats frequency seconds after each run
	 * ends.
	 */
	void start(Integer time) {
		setTime(time);
		pendingLogEntries = new PendingLogEntries();
		flushLogEntriesExecutor = Executors.newSingleThreadScheduledExecutor(this);
		flushLogEntriesExecutor.scheduleWithFixedDelay(new LogPendingEntries(), 1, frequency, TimeUnit.SECONDS);
		LOG.info("Started AU CAL Logger");
	}
	
	/**
	 * A header row is written whenever the frequency changes and the log file already exists; the
	 * first call always counts as a change because frequency starts at -1.
	 */
	private void setTime(Integer time) {
		int oldFrequency = frequency;
		frequency = time == null ? DEFAULT_TIME : time; 
		if (frequency != oldFrequency && logFileExists())
				logHeader();
	}

	protected void logHeader() {
		String header = MessageFormat.format(ROW_PATTERN, "Time", "User ID", "Host",
				"Application", "Product", "CAL Type", "Trial", "Count / Log Entry");
		super.log(header);
	}

	/**
	 * Returns true for a new row and false when merged into an existing one; throws if the logger
	 * is not started or was stopped.
	 */
	boolean log(final IClientAccessLicenseType type, final String operationId, String userId, String appName) {
		if (pendingLogEntries == null)
			throw new IllegalStateException("CAL Logger not started");
		LogEntry entry = new LogEntry(type, operationId, userId, appName);			
		return pendingLogEntries.add(entry);
	}
	
	/**
	 * All rows in one pass share the cutoff timestamp in UTC ISO form, for example
	 * 2000-01-01T14:00:00Z.
	 */
	private void logPendingEntries(boolean all) {
		ArrayList<String> messages = new ArrayList<String>();
		long timeNow = getCutoffTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formattedTime = sdf.format(timeNow); 
		LOG.info("Logging collected AU CAL usage info for " + formattedTime);
		Iterator<LogEntry> iter = pendingLogEntries.iterator();
		while(iter.hasNext()) {
			LogEntry entry = iter.next();
			// With hourly reporting and a run at 14:37 UTC, the cutoff is 14:00; an entry made at
			// 13:50 is written, while the first entry after 14:00 ends the pass and stays pending.
			if (!all && entry.time > timeNow)
				break;
			iter.remove();
			messages.add(REPORT_ON_HOUR ? entry.toLogString(formattedTime) : entry.toLogString());
		}
		
		if (!messages.isEmpty())
			super.log(messages);
	}

	private long getCutoffTime() {
		if (REPORT_ON_HOUR) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTimeInMillis();
		} else
			return System.currentTimeMillis();
	}
	
	/**
	 * Creates the log file if needed and writes every pending entry regardless of cutoff;
	 * exceptions from shutting the executor down are ignored.
	 */
	void flushPendingLogEntries(boolean stop) {
		if(!logFileExists())
			initializeLogFile();
		try {
			if (stop && !flushLogEntriesExecutor.isShutdown())
				flushLogEntriesExecutor.shutdown();
		} catch(Exception e) {}
		if (pendingLogEntries != null)
			logPendingEntries(true);
		if (stop)
			pendingLogEntries = null;
	}

	/**
	 * Daemon so the logging thread does not keep the JVM alive.
	 */
	@Override
	public Thread newThread(Runnable runnable) {
		Thread t = new Thread(runnable, "CAL Usage Logger");
		t.setDaemon(true);
		return t;
	}

	/**
	 * Accepts exactly 3600 seconds; null and any other value are rejected.
	 */
	public static boolean isValidFrequency(Integer fre){
		if ( (fre == null) || (fre < 60 * 60 || fre > 60 * 60) ) {
			return false;
		}
		return true;
	}
}
