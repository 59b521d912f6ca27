/*
 * Base for the timing wrappers: gives each instance a sequence number and creation time, a clock
 * that never goes backwards per instance, and collect helpers that narrow durations to int before
 * handing them to QueryStatisticsCollector.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;

import org.apache.log4j.Logger;

public abstract class AbstractStatWrapper {

    static final public Logger wrapperLogger = Logger.getLogger("StatWrapperLogger");
    static final public Logger sqlTxLogger = Logger.getLogger("sqlTxLogger");
	private static int nextSequenceNumber = 0;
	private final int sequenceNumber;
    private final long creationStart;
    private long lastNow;
    private static final boolean useNanoSeconds = false;
    
    public AbstractStatWrapper(long creationStart) {
    	lastNow = rawNow();
		// Locking on the class gives concurrent constructions distinct numbers, e.g. 0 for the
		// first wrapper and 1 for the next.
		synchronized(AbstractStatWrapper.class) { sequenceNumber = nextSequenceNumber++; }
    	this.creationStart = creationStart;
	}
    
    public AbstractStatWrapper()
    {
    	this(rawNow());
    }
    
    public final int getWrapperSequenceNumber() {
    	return sequenceNumber;
    }
    public final long getCreationStart() {
    	return creationStart;
    }
	
	// Never goes backwards, even if the system clock does
	protected long now()
	{
		// Each wrapper keeps its own lastNow, seeded at construction; if the clock reads 480 after
		// 500 was returned, 500 is returned again, so durations are never negative.
		final long now = rawNow();
		if (now <= lastNow) {
			return lastNow;
		} else {
			lastNow = now;
			return now;
		}
	}
	
	protected static long rawNow() {
		return System.currentTimeMillis();
	}
    
    protected static int timeToMilliseconds(final long time) {
    	// A plain narrowing cast: values are already milliseconds, and anything beyond the int
    	// range keeps only its low 32 bits.
    	int result = (int) time;
		return result;
    }
    
    protected void collect(final String operation, final long durationInMsLong) {
    	final int duration = timeToMilliseconds(durationInMsLong);
		QueryStatisticsCollector.collect(operation, duration); 
    }

    protected void collect(final String operation, final long part1, final long part2) {
       	final int part1_ = timeToMilliseconds(part1);
       	final int part2_ = timeToMilliseconds(part2);
		QueryStatisticsCollector.collect(operation, part1_, part2_); 
    }

    protected void collect(final String operation, final long part1, final long part2, final long part3) {
       	final int part1_ = timeToMilliseconds(part1);
       	final int part2_ = timeToMilliseconds(part2);
       	final int part3_ = timeToMilliseconds(part3);
		QueryStatisticsCollector.collect(operation, part1_, part2_, part3_); 
    }
}
