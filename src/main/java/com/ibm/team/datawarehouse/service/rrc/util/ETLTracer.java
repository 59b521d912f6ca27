package com.ibm.team.datawarehouse.service.rrc.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A trace mechanism for RRC
 * 
 * 
 */
public class ETLTracer {
	/**
	 * Keeps only the most recent QUEUE_SIZE events, so a dump shows the lead-up to a failure
	 * rather than the whole run.
	 */
	public static final String EVCALL = "CALL";

	/**
	 * Num of events we want to track
	 */
	private static final int QUEUE_SIZE = 10;
	private Queue<ETLEvent> events = new LinkedList<ETLEvent>();
	private static final Log g_logger = LogFactory.getLog(ETLTracer.class);

	private class ETLEvent {
		private String evSource;
		private String evName;
		private Object[] evSubjects;

		public ETLEvent(final String evSource, final String evName,
				final Object[] evSubjects) {
			this.evSource = evSource;
			this.evName = evName;
			this.evSubjects = evSubjects;
		}
		
		/**
		 * Leaves evSubjects null, so dump prints no subject lines for events made here.
		 */
		public ETLEvent(final String evSource, final String evName) {
			this.evSource = evSource;
			this.evName = evName;
		}
	}

	/**
	 * Records an events in the queue of events The newer events are added and
	 * oldest are removed if the max number of event we track is reached
	 * 
	 * @param ev
	 */
	private void rec(final ETLEvent ev) {
		// Drops the oldest event first, so the queue never holds more than QUEUE_SIZE. With 10
		// stored, the 11th evicts the 1st.
		if (this.events.size() == QUEUE_SIZE) {
			this.events.remove();
		}
		this.events.add(ev);
	}

	/**
	 * Appends an event to the list of events
	 * 
	 * @param evName
	 * @param evSubjects
	 */
	public void record(final String source, final String evName,
			final Object... evSubjects) {
		// An empty varargs call stores a zero-length array, which dump skips like null.
		rec(new ETLEvent(source, evName, evSubjects));
	}
	
	/**
	 * Records an event to the list of trace event
	 * @param evName
	 */
	public void record(final String source, final String evName) {
		rec(new ETLEvent(source, evName));
	}

	/**
	 * Returns true if the event queue has some info
	 * 
	 * @return
	 */
	public boolean hasInfo() {
		if (this.events.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Logs the events as warnings from the oldest to the newest,
	 * then clears out the queue
	 */
	public void dump() {
		if (!hasInfo()) {
			return;
		}
		// The iteration runs oldest to newest, so the last event is the latest one recorded.
		final Iterator<ETLEvent> iter = events.iterator();
		while (iter.hasNext()) {
			String type = "Preceding";
			final ETLEvent ev = iter.next();
			if (!iter.hasNext()) {
				// this is the callstack we want to find the problem in!
				type = "Suspect";
			}
			if (ev.evSource != null) {
				g_logger.warn(String.format("%s event: '%s' from '%s'", type, ev.evName, ev.evSource));
			} else {
				g_logger.warn(String.format("%s event: '%s'", type, ev.evName));
			}
			if (ev.evSubjects != null) {
				if (ev.evSubjects.length == 1) {
					// only one - write it out in a single row
					g_logger.warn(String.format("\tEvent subject: %s", ev.evSubjects[0].toString()));
				} else if (ev.evSubjects.length > 0) {
					// dump out objects, one per line
					g_logger.warn("\tEvent subjects:");
					for (final Object subject : ev.evSubjects) {
						g_logger.warn(String.format("\t%s", subject.toString()));
					}
				}
			}
		}
		// Clearing means a second dump with no new records logs nothing.
		this.events.clear();
	}

}
