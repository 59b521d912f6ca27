/*
 * Hides expected log messages from log4j output while tests run, under a single log4j filter.
 * Callers register discard rules with installFilter and remove them with uninstallFilter. The
 * first registration creates the shared filter and attaches it to each appender of the root
 * logger. The last removal detaches it from each appender. For each event, the filter asks every
 * registered rule whether to discard it, and counts the events that no rule discards.
 */
package com.ibm.team.repository.common.tests.log4j;

import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;
import com.ibm.team.repository.common.tests.utils.ILogFilterExtension;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * Extension for blocking particular log messages in log4j.
 */
public class LogFilterExtension implements ILogFilterExtension{
	
	/**
	 * One instance is shared by all registered rules and attached to every root appender, so log4j
	 * calls decide once per appender for the same event.
	 */
	private class Log4JFilter extends Filter {

		private ConcurrentMap<EliminateExpectedLogs.ILogFilter, EliminateExpectedLogs.ILogFilter> activeFilters = 
			new ConcurrentHashMap<EliminateExpectedLogs.ILogFilter, EliminateExpectedLogs.ILogFilter>();
		
		/**
		 * Ring buffer of the last ten events, with their answers in recentAnswers at the same
		 * index, so repeat calls from further appenders reuse the first answer.
		 */
		private final LoggingEvent[] recentEvents= new LoggingEvent[10];
		private final int[] recentAnswers= new int[recentEvents.length];
		
		/**
		 * Next slot to overwrite, which is always the oldest entry once the buffer is full.
		 */
		private int nextEvent= 0;
	
		public Log4JFilter() {
			
			// Attach ourselves to all appenders of the root logger
			installRealFilter(this);
		}
		
		public void addFilter(EliminateExpectedLogs.ILogFilter filter) {
			
			// The map serves as a concurrent set, so installing the same rule twice keeps a single
			// entry and one removal drops it.
			activeFilters.put(filter, filter);
		}
		
		public void removeFilter(EliminateExpectedLogs.ILogFilter filter) {
			
			activeFilters.remove(filter);
		}
		
		public boolean isEmpty() {
			
			return activeFilters.isEmpty();
		}
		
		@Override
		public int decide(LoggingEvent event) {
		    final String message = event.getRenderedMessage();
		    
		    // If decide is called again for an event seen recently, return the
		    // same answer as before, taken from a small cache of recent events.
		    synchronized (recentEvents) {
		        for (int i = 0; i < recentEvents.length; i++) {
		            LoggingEvent recentEvent = recentEvents[i];
		            // Identity comparison, so a distinct event with the same content is still
		            // judged afresh.
		            if (event==recentEvent) {
		                final int recentAnswer = recentAnswers[i];
                        return recentAnswer;
		            }
        
		        }
		    }

		    // Rules receive null here when the event carries no throwable.
		    Throwable t = null;
	        ThrowableInformation info = event.getThrowableInformation();
	        if (info != null)
	            t = info.getThrowable();

			// Any single rule that discards is enough to deny the event, so the iteration order of
			// the map does not change the result.
			for (Iterator<EliminateExpectedLogs.ILogFilter> itr= activeFilters.keySet().iterator(); itr.hasNext(); ) {
				
				EliminateExpectedLogs.ILogFilter filter= itr.next();
				
				if (filter.shouldDiscard(message, t, event))
				    return rememberAnswer(event,Filter.DENY);
			}
            // Reached only once for each event the cache has not seen, so an event reaching three
            // appenders is counted once, not three times.
            retainedMessageCount.incrementAndGet();
			return rememberAnswer(event,Filter.NEUTRAL);		
		}
		
        private int rememberAnswer( LoggingEvent event, int answer ) {
            synchronized (recentEvents) {
                recentEvents[nextEvent]= event;
                recentAnswers[nextEvent]= answer;
                // Wraps round the buffer; with ten slots, slot 9 is followed by (9+1)%10 = 0.
                nextEvent= (nextEvent+1)%recentEvents.length;
            }
            return answer;
        }
	}
	
	private Object lock= new Object();
	
	private Log4JFilter theRealFilter= null;

    /**
     * Number of distinct events that no rule denied, passed on as NEUTRAL.
     */
    protected AtomicInteger retainedMessageCount= new AtomicInteger();
	
    
	public int getRetainedMessageCount() {
	    
	    return retainedMessageCount.get();
	}

	public void installFilter(EliminateExpectedLogs.ILogFilter filter) {
		
		synchronized (lock) {
			// Created lazily under the lock; its constructor attaches it to the root appenders
			// that exist at that moment.
			if (theRealFilter == null)
				theRealFilter= new Log4JFilter();
			
			theRealFilter.addFilter(filter);
		}
	}
	
	public void uninstallFilter(EliminateExpectedLogs.ILogFilter filter) {
			
		synchronized (lock) {
			// Thrown when no shared filter is active, for example after the last rule has already
			// been removed.
			if (theRealFilter == null)
				throw new IllegalStateException("Already removed");
			
			theRealFilter.removeFilter(filter);
	
			// The shared filter is cleared before it is detached, so the next install builds and
			// attaches a fresh one.
			if (theRealFilter.isEmpty()) {
				Log4JFilter tmp= theRealFilter;
				theRealFilter= null;
				uninstallRealFilter(tmp);
			}
		}
	}
		
	protected static void installRealFilter(final Log4JFilter filter) {
		
		if (filter == null)
			throw new IllegalArgumentException();
		
		Enumeration<Appender> appenders= Logger.getRootLogger().getAllAppenders();
		
		while (appenders.hasMoreElements()) {
			Appender appender= appenders.nextElement();
		
			appender.addFilter(filter);
		}
	}
	
	private static void uninstallRealFilter(Log4JFilter filter) {
		
		if (filter == null)
			throw new IllegalArgumentException();
	
		Enumeration<Appender> appenders= Logger.getRootLogger().getAllAppenders();
		
		while (appenders.hasMoreElements()) {
			Appender appender= appenders.nextElement();
			uninstallRealFilter(appender, filter);
		}
	}
	
	/**
	 * The appender can only clear its whole filter chain, so the chain is copied without this
	 * filter, cleared and rebuilt in its original order.
	 */
	private static void uninstallRealFilter(Appender appender, Filter filterToRemove) {
	
		// accumulate the filters to put back
		
		ArrayList<Filter> filters= new ArrayList<Filter>();
		
		for (Filter f= appender.getFilter(); f != null; f= f.getNext()) {
			if (f == filterToRemove)	// have to use "==" and not equals() here
				continue;
			filters.add(f);
		}
	
		appender.clearFilters();
		
		for (Filter filterToAdd : filters) {
			appender.addFilter(filterToAdd);
		}
	}
	
	public Level getLogLevel(Object logEvent) {
		// Returns null for objects that are not log4j events and for levels not matched below.
		if(!(logEvent instanceof LoggingEvent)) return null;
		LoggingEvent event = (LoggingEvent)logEvent;
		org.apache.log4j.Level level = event.getLevel();
		if(level.equals(org.apache.log4j.Level.TRACE)) return Level.TRACE;
		if(level.equals(org.apache.log4j.Level.INFO)) return Level.INFO;
		if(level.equals(org.apache.log4j.Level.WARN)) return Level.WARN;
		if(level.equals(org.apache.log4j.Level.WARN)) return Level.WARN;
		if(level.equals(org.apache.log4j.Level.FATAL)) return Level.FATAL;
		return null;
	}

	public String getLoggerName(Object logEvent) {
		if(!(logEvent instanceof LoggingEvent)) return null;
		LoggingEvent event = (LoggingEvent)logEvent;
		return event.getLoggerName();
	}
}
