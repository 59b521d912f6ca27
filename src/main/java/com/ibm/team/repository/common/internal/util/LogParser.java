package com.ibm.team.repository.common.internal.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a server log written with the layout <code>%d [%t] %-5p %c - %m%n</code> and returns the
 * records that fall within the search criteria, one {@link Entry} at a time, so that a large log
 * is never held in memory. Lines that are no record (the lines of a stack trace, say) belong to
 * the record before them. The file is closed when the last record has been read.
 */
public class LogParser implements Iterable<LogParser.Entry>, Iterator<LogParser.Entry> {

	private static final Pattern RECORD = Pattern.compile(
			"(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3}) \\[([^\\]]*)\\] (\\S+)\\s+(\\S+) - (.*)"); //$NON-NLS-1$

	private final BufferedReader br;
	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS"); //$NON-NLS-1$

	private final Date start;
	private final Date end;
	private final String thread;
	private final Set<String> loggerFilter;
	private final Set<String> severityFilter;

	/** the next matching record, complete with its lines */
	private Entry next;
	/** the record line read ahead of next, or null at the end of the file */
	private Entry pending;

	/**
	 * Null criteria, and null or empty arrays, do not filter. Loggers are matched by the last
	 * segment of the logged name (the simple class name); severities ignore case. Both dates are
	 * inclusive.
	 */
	public LogParser(File f, Date start, Date end, String thread, String[] loggers, String[] severity) throws IOException {
		this.br = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.defaultCharset()));
		this.start = start;
		this.end = end;
		this.thread = thread;
		this.loggerFilter = loggers == null || loggers.length == 0 ? null : new HashSet<String>(Arrays.asList(loggers));
		if (severity == null || severity.length == 0) {
			this.severityFilter = null;
		} else {
			this.severityFilter = new HashSet<String>();
			for (String s : severity) {
				severityFilter.add(s.toUpperCase());
			}
		}
		pending = readRecord(null);
		advance();
	}

	/**
	 * Reads lines up to the next record line. The lines before it are added to the given record.
	 */
	private Entry readRecord(Entry previous) throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			Matcher m = RECORD.matcher(line);
			if (m.matches()) {
				try {
					return new Entry(df.parse(m.group(1)), m.group(2), m.group(3), m.group(4), m.group(5));
				} catch (ParseException e) {
					throw new IOException(e);
				}
			}
			if (previous != null) {
				previous.text.append('\n').append(line);
			}
		}
		br.close();
		return null;
	}

	private void advance() throws IOException {
		next = null;
		while (next == null && pending != null) {
			Entry current = pending;
			pending = readRecord(current);
			if (current.matches()) {
				next = current;
			}
		}
	}

	public boolean hasNext() {
		return next != null;
	}

	public Entry next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		Entry current = next;
		try {
			advance();
		} catch (IOException e) {
			// Iterator.next cannot throw checked exceptions, so read errors are wrapped.
			throw new RuntimeException(e);
		}
		return current;
	}

	/**
	 * Not supported.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public Iterator<Entry> iterator() {
		return this;
	}

	/**
	 * One record of the log, with the lines that follow it.
	 */
	public class Entry {
		private final Date date;
		private final String thread;
		private final String severity;
		private final String logger;
		private final StringBuilder text;

		Entry(Date date, String thread, String severity, String logger, String text) {
			this.date = date;
			this.thread = thread;
			this.severity = severity;
			this.logger = logger;
			this.text = new StringBuilder(text);
		}

		public Date getDate() {
			return date;
		}

		public String getThread() {
			return thread;
		}

		public String getSeverity() {
			return severity;
		}

		public String getLogger() {
			return logger;
		}

		/**
		 * The message, with the lines that follow the record, each after a newline.
		 */
		public String getText() {
			return text.toString();
		}

		private boolean matches() {
			if (start != null && date.before(start))
				return false;
			if (end != null && date.after(end))
				return false;
			if (LogParser.this.thread != null && !LogParser.this.thread.equals(thread))
				return false;
			if (loggerFilter != null && !loggerFilter.contains(logger.substring(logger.lastIndexOf('.') + 1)))
				return false;
			if (severityFilter != null && !severityFilter.contains(severity.toUpperCase()))
				return false;
			return true;
		}
	}
}
