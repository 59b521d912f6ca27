/*
 * Lists every live JVM thread with its id, name, priority, state and stack trace, ordered by name.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Queryable;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Service for viewing thread information.
 */
@RestResource(
	path="/threads",
	messages="nls/messages"
)
public class ThreadsService extends DebugRestServlet {

	@RestMethod(name="GET", path="/", converters=Queryable.class)
	public Set<ThreadInfo> getThreads() throws Throwable {
		// A TreeSet treats a comparator result of 0 as a duplicate, so without the id tie-break,
		// threads with the same name would be dropped.
		Set<ThreadInfo> threads = new TreeSet<ThreadInfo>(new Comparator<ThreadInfo>() {
			public int compare(ThreadInfo t1, ThreadInfo t2) {
				int c = t1.name.compareTo(t2.name);
				// Threads sharing a name are distinguished by id
				if (c == 0)
					c = Long.compare(t1.id, t2.id);
				return c;
			}
		});
		// Only the thread set from this snapshot is used; each ThreadInfo reads state and stack
		// again, so these may differ from the snapshot's traces.
		for (Thread t : Thread.getAllStackTraces().keySet())
			threads.add(new ThreadInfo(t));
		return threads;
	}

	/** POJO for serializing thread information. */
	public static class ThreadInfo {
		public String name;
		public long id;
		public int priority;
		public Thread.State state;
		public StackTraceElement[] stackTrace;

		public ThreadInfo(Thread t) {
			this.id = t.getId();
			this.name = t.getName();
			this.priority = t.getPriority();
			this.state = t.getState();
			this.stackTrace = t.getStackTrace();
		}
	}
}
