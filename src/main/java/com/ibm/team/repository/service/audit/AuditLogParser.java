/*
 * Streams one audit log file and yields only the records that pass the date, category, user, IP
 * address and permitted filters. A record is a line that matches recordPattern, and the lines that
 * follow a record without matching are attached to it as extra text. The parser is its own
 * iterator and keeps one entry of look-ahead in next: the constructor reads up to the first
 * matching record, and each next() returns that record and reads ahead to the following match.
 * Because it wraps a single reader it can be traversed only once. getSummary and writeTo both
 * consume it, and only writeTo also closes it.
 */
package com.ibm.team.repository.service.audit;

import com.ibm.team.repository.common.util.CountMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bean that can parse an audit log and return the entries that fall within the search criteria.
 *    The entries are returned as {@link Entry} objects so that the log can be read one record at a time
 *    instead of loading all records into memory at a time, which can be problematic with large files.
 */
public class AuditLogParser implements Iterable<AuditLogParser.Entry>, Iterator<AuditLogParser.Entry> {
	private BufferedReader br;
	private Pattern recordPattern;
	private DateFormat df;

	private Date start;
	private Date end;
	private Set<String> categoryFilter;
	private Set<String> userFilter;
	private Set<String> ipAddrFilter;
	private Boolean permittedFilter;

	/**
	 * This is the look-ahead record returned by the next call to next(); null means the file is
	 * exhausted.
	 */
	private Entry next;
	
	
	protected AuditLogParser(File f, Date start, Date end, String[] categories, String[] users, String[] ipAddrs, Boolean permitted) throws IOException {
		br = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.defaultCharset()));
		df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss,SSS");
		this.start = start;
		this.end = end;
		// A null or empty array leaves its filter null, which places no restriction on that field.
		if (categories != null && categories.length > 0) 
			this.categoryFilter = new HashSet<String>(Arrays.asList(categories));
		if (users != null && users.length > 0) 
			this.userFilter = new HashSet<String>(Arrays.asList(users));
		if (ipAddrs != null && ipAddrs.length > 0) 
			this.ipAddrFilter = new HashSet<String>(Arrays.asList(ipAddrs));
		if (permitted != null) 
			this.permittedFilter = permitted;
		// The groups are timestamp, category, user, ipAddr, the permitted flag, and the message;
		// the four middle fields cannot contain commas, but the message can.
		recordPattern = Pattern.compile("(\\d{4}\\-\\d{2}\\-\\d{2}\\s\\d{2}\\:\\d{2}\\:\\d{2}\\,\\d{3})\\s-\\s+([^,]+),\\s*([^,]+),\\s*([^,]+),\\s*([^,]+),\\s*(.*)");
		String line;
		// Lines that are not records, and records that fail the filters, are skipped until the
		// first match.
		while (next == null && (line = br.readLine()) != null) {
			Entry e = new Entry(line);
			if (e.matches())
				next = e;
		}
	}

	public boolean hasNext() {
		if (next != null)
			return true;
		return false;
	}

	public Entry next() {
		// Any lines that are not records read in this call are appended to the returned entry, so
		// its text is complete when it is handed back.
		Entry current = next;
		Entry prev = next;
		try {
			next = null;
			String line = null;
			while (next == null && (line = br.readLine()) != null) {
				Entry e = new Entry(line);
				if (e.isRecord) {
					if (e.matches())
						next = e;
					// After any record, matching or not, the lines that follow no longer belong to
					// the returned entry, and lines after a skipped record are dropped.
					prev = null;
				} else if (prev != null) {
					prev.addText(e.line);
				}
			}
			return current;
		} catch (IOException e) {
			// Iterator.next cannot throw checked exceptions, so read failures are wrapped.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Not supported.
	 */
	public void remove() {
		throw new NoSuchMethodError();
	}

	/**
	 * Iterator should be closed via {@link #close()}.
	 */
	public Iterator<Entry> iterator() {
		// It returns itself, so a second for-each loop sees only the entries that are left.
		return this;
	}

	/**
	 * Returns counts of events found by this instance.
	 * @param field The field to count by: "category", "user" or "ipAddr".
	 * @return The counts keyed by field value, empty for any other field.
	 */
	public CountMap getSummary(String field) {
		// This consumes the remaining entries without closing the reader; an unknown field returns
		// an empty map and reads nothing.
		CountMap m = new CountMap();
		if (field.equals("category")) {
			for (Entry e : this)
				m.increment(e.category);
			return m;
		} 
		if (field.equals("user")) {
			for (Entry e : this)
				m.increment(e.user);
			return m;
		} 
		if (field.equals("ipAddr")) {
			for (Entry e : this)
				m.increment(e.ipAddr);
			return m;
		} 
		return m;
	}

	/**
	 * Closes the reader.
	 * @throws IOException
	 */
	public void close() throws IOException {
		br.close();
	}

	public void writeTo(Writer w) throws IOException {
		try {
			// An empty result writes a marker instead of nothing, and the reader is closed in both
			// cases.
			if (! hasNext()) {
				w.append("[EMPTY]");
			} else {
				for (Entry le : this)
					le.append(w);
			}
		} finally {
			close();
		}
	}

	public class Entry {
		public Date date;
		public String category;
		public String user;
		public String ipAddr;
		public boolean permitted;
		protected String line;
		protected String message;
		protected List<String> additionalText;
		protected boolean isRecord;

		/**
		 * For a line that does not match, isRecord stays false and only the raw line is kept; a
		 * ParseException is rethrown as an IOException to fit the callers' readLine handling.
		 */
		Entry(String line) throws IOException {
			try {
				this.line = line;
				Matcher m = recordPattern.matcher(line);
				if (m.matches()) {
					isRecord = true;
					date = df.parse(m.group(1));
					category = m.group(2);
					user = m.group(3);
					ipAddr = m.group(4);
					permitted = m.group(5).equals("1");
					message = m.group(6);
				}
			} catch (ParseException e) {
				throw new IOException(e);
			}
		}

		private void addText(String t) {
			if (additionalText == null)
				additionalText = new LinkedList<String>();
			additionalText.add(t);
		}

		public String getMessage() {
			if (additionalText == null)
				return message;
			
			// The builder is presized to the message plus one newline and the length of each extra
			// line; for example, a 5-character message with two 3-character lines gives 5+4+4=13.
			int i = message.length();
			for (String s : additionalText)
				i += s.length() + 1;
			StringBuilder sb = new StringBuilder(i);
			sb.append(message);
			for (String s : additionalText)
				sb.append('\n').append(s);
			return sb.toString();
		}

		protected Writer append(Writer w, String nl) throws IOException {
			// The raw file lines are written rather than the parsed fields, so the output mirrors
			// the log text.
			w.append(line).append(nl);
			if (additionalText != null) {
				for (String t : additionalText)
					w.append(t).append(nl);
			}
			return w;
		}

		protected Writer append(Writer w) throws IOException {
			return append(w, "\n");
		}

		/**
		 * Every filter that is set must pass, and within a filter any listed value passes. The
		 * start and end bounds are inclusive because before and after are strict.
		 */
		private boolean matches() {

			if (! isRecord)
				return false;
			
			if (start != null && date.before(start))
				return false;

			if (end != null && date.after(end))
				return false;

			if (categoryFilter != null && ! categoryFilter.contains(category))
				return false;

			if (userFilter != null && ! userFilter.contains(user))
				return false;

			if (ipAddrFilter != null && ! ipAddrFilter.contains(ipAddr))
				return false;

			if (permittedFilter != null && permittedFilter != permitted)
				return false;

			return true;
		}
	}
}
