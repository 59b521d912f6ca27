/*
 * Reads a text file line by line, optionally limited to a time window. With no bounds, lines pass
 * straight through; otherwise the regex's first group is parsed as a date, lines up to start are
 * skipped, and the first dated line after end stops reading.
 */
package com.ibm.team.repository.debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This class is not thread safe !
 */
public class LogReader {

	private BufferedReader br;
	private Pattern p;
	private DateFormat df;
	private boolean isStartReached;
	private boolean isEndReached;
	private Date start;
	private Date end;
	private final boolean simpleMode;
	
	protected LogReader(File f, String datePattern, String regExp, Date start, Date end) throws IOException {
		br = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.defaultCharset()));
		// Both bounds null selects pass-through mode, leaving the pattern and date format unset.
		simpleMode = start == null && end == null;
		if (!simpleMode) {
			isStartReached = start == null;
			df = new SimpleDateFormat(datePattern);
			p = Pattern.compile(regExp);
			this.start = start;
			this.end = end;
		}
		
	}
	
	public String readLine() throws IOException {
		try {
			
			if (simpleMode)
				return br.readLine();
			if (isEndReached)
				return null;
			// Lines that don't match are dropped while searching; the first match dated strictly
			// after start is returned.
			if (!isStartReached) {
				String line = null;
				while ((line = br.readLine()) != null) {
					Matcher m = p.matcher(line);
					if (m.matches()) {
						Date d = df.parse(m.group(1));
						if (d.after(start)) {
							isStartReached = true;
							return line;
						}
					}
				} 
			}
			if (isEndReached)
				return null;
			String line = br.readLine();
			if (line == null)
				return line;
			if (end == null)
				return line;
			Matcher m = p.matcher(line);
			if (!m.matches())
				return line;
			else {
				Date d = df.parse(m.group(1));
				// The end flag latches, so later calls return null without reading further.
				if (d.after(end)) {
					isEndReached = true;
					return null;
				} else
					return line;
			}
		} catch (ParseException e) {
			// Date parse failures surface as IOException, keeping the method's single checked
			// exception.
			throw new IOException(e);
		}
	}
	
	public void close() throws IOException {
		br.close();
	}
	
}
