/*
 * Reports SQL in progress by scanning every live JVM thread whose name contains "[SQL@" and
 * parsing that name into statement text, age, thread name and, when present, user, URL and stack
 * trace. Results are ordered oldest first. getSample briefly gives the calling thread a name in
 * that format and reuses the same listing, so the output shape can be seen without real SQL
 * running.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Queryable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service for seeing what SQL is actively being executed in the system.
 */
@RestResource(
	path="/activeSql",
	messages="nls/messages",
	properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS',traces:'$R{requestURI}?showStackTraces=true',notraces:'$R{requestURI}?showStackTraces=false'}")
	}
)
public class ActiveSqlService extends DebugRestServlet {
	
	@RestMethod(
		name="GET", path="/",
		converters=Queryable.class
	)
	public Set<ActiveSqlStatement> getActiveSqlStatements(@Param("showStackTraces") boolean showStackTraces) throws Throwable {
		// o2.age - o1.age orders larger ages first, so the longest-running statement heads the
		// set.
		Set<ActiveSqlStatement> l = new TreeSet<ActiveSqlStatement>(new Comparator<ActiveSqlStatement>() {
			@Override
			public int compare(ActiveSqlStatement o1, ActiveSqlStatement o2) {
				return (int)(o2.age - o1.age);
			}
		});

		// Thread.getAllStackTraces gives a snapshot of live threads, and only the name marker
		// selects them.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().contains("[SQL@"))
				l.add(new ActiveSqlStatement(t, showStackTraces));

		return l;
	}
	
	@RestMethod(
		name="GET", path="/sample",
		converters=Queryable.class
	)
	public Set<ActiveSqlStatement> getSample(@Param("showStackTraces") boolean showStackTraces) throws Throwable {
		// Saved so the thread's real name can be restored after the scan.
		String oldName = Thread.currentThread().getName();
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		// The timestamp is stamped 100 ms in the past, so the sample entry reports an age of about
		// 100.
		String newName = new StringBuilder()
			.append("[SQL@").append(dateFormat.format(new Date(System.currentTimeMillis()-100))).append("]")
			.append(", ")
			.append("Select S.VAL_ENCODING, S.ITEM_VALUE From REPOSITORY.ITEM_STATES S Join REPOSITORY.ITEM_TYPES T on T.ITEM_UUID = S.ITEM_UUID Where S.KEY_UUID IN (?)")
			.append("; ")
			.append("-262185346@qtp-1540964095-6")
			.append(" @@ ")
			.append("16:36 ADMIN /jazz/service/com.ibm.team.repository.service.internal.IAdminRestService/contributors")
			.toString();
		// The rename must come before the scan, or the current thread would not be listed.
		Thread.currentThread().setName(newName);
		Set<ActiveSqlStatement> s = getActiveSqlStatements(showStackTraces);
		Thread.currentThread().setName(oldName);
		return s;
	}
	
	public static class ActiveSqlStatement {
		public String sql;
		public long age; // ms
		public String threadName;
		public StackTraceElement[] stackTrace;
		public String user;
		public String url;
		/**
		 * Groups 1 to 4 are hour, minute, second and millisecond; group 5 is the text between "],"
		 * and the first ";"; group 6 is everything after.
		 */
		static Pattern p = Pattern.compile(".*\\[SQL\\@(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3})\\],([^;]+);(.*)");
		/**
		 * Captures the last two whitespace-separated tokens, for example "x 16:36 USER /path"
		 * gives user USER and url /path.
		 */
		static Pattern p2 = Pattern.compile(".*\\s+(\\S+)\\s+(\\S+)$");
		
		public ActiveSqlStatement(Thread t, boolean showStackTraces) throws Exception {
			
			Matcher m = p.matcher(t.getName());
			// A thread that has the marker but does not match keeps null fields and an age of 0.
			if (m.matches()) {
				// Starts from the current date and time and replaces only the time-of-day fields,
				// so the stamp is read as today.
				Calendar c = new GregorianCalendar();
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
				c.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
				c.set(Calendar.SECOND, Integer.parseInt(m.group(3)));
				c.set(Calendar.MILLISECOND, Integer.parseInt(m.group(4)));
				age = new Date().getTime() - c.getTime().getTime();
				sql = m.group(5).trim();
				threadName = m.group(6).trim();
				// Splits at "@@": the thread name keeps the text before it, and the remainder
				// starts at the second '@'.
				int i = threadName.indexOf("@@");
				if (i != -1) {
					String remainder = threadName.substring(i+1);
					threadName = threadName.substring(0, i);
					Matcher m2 = p2.matcher(remainder);
					if (m2.matches()) {
						user = m2.group(1);
						url = m2.group(2);
					}
				}
				if (showStackTraces)
					stackTrace = t.getStackTrace();
			}
		}
	}
}
