package com.ibm.team.server.monitoring.rollup;

import com.ibm.team.server.monitoring.resources.IActiveResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of {@link RollupMBean} for managing statistics.  Basically provides
 * statistics about timings for managed items.   
 */
public class Rollup<T extends IActiveResource> implements IRollup<T> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Number of managed items
	 */
	public long count = 0;
	
	/**
	 * The average response time for the managed item 
	 */
	public long averageResponse = 0;
	/**
	 * The maximum response time for the managed item
	 */
	public long maxResponse = 0;
	/**
	 * The minimum response time for the managed item
	 */
	public long minResponse = 0;	
	/**
	 * Total duration of all managed items rolled up
	 */	
	public long duration = 0;
	
	private Date lastResetTime = new Date();
	
	private List<IRollup<T>> chain = new ArrayList<IRollup<T>>();
		
	/**
	 * While true, the next duration replaces the minimum, because minResponse starts at 0.
	 */
	private boolean firstTime = true;
	
	private String name = null;

	/**
	 * Constructs the rollup object
	 */
	public Rollup() {
		
	}

	
	/**
	 * The mininum response time for the managed item
	 */
	public long getMinimumResponseTime() {
		return minResponse;
	}
	
	private void setMinimumResponseTime(long minResponse) {
		this.minResponse = minResponse;
	}
	
	/**
	 * The maximum response time for the managed item
	 */
	
	public long getMaximumResponseTime() {
		return maxResponse;
	}
	
	private void setMaximumResponseTime(long maxResponse) {
		this.maxResponse= maxResponse;
	}
	
	/**
	 * Number of times for the managed item. Updates for each {@link #increment(long)}
	 */	
	private void setCount(long count) {
		this.count = count;
	}
	
	public long getCount() {
		return count;
	}
	
	
	
	/**
	 * Average response time for the Managed Item
	 */
	private void setAverageResponseTime(long averageResponse) {
		this.averageResponse = averageResponse;
	}
	
	public long getAverageResponseTime() {
		return averageResponse;
	}
	
	/**
	 * Total duration of all managed items rolled up
	 */
	public long getDuration() {
		return duration;
	}
	
	private void setDuration(long duration) {
		this.duration = duration;
	}
	
	/**
	 * Reset this specific rollup
	 */
	public void reset() {
		setAverageResponseTime(0);
		setMaximumResponseTime(0);
		setMinimumResponseTime(0);
		setCount(0);
		setDuration(0);
		lastResetTime = new Date(System.currentTimeMillis());
		// name and the chain list are kept across reset.
		firstTime = true;	
	}
	
	/**
	 * Amount of time since the last reset, -1 if no reset time is known
	 */
	public long getTimeSinceLastReset() {
		return (lastResetTime == null) ? -1 : System.currentTimeMillis() - lastResetTime.getTime();
	}
	
	/**
	 * Adds a specific duration to the rollup values.  
	 * @param duration Time duration for which to perform rollup calculation
	 */
	public void increment(long duration) {
		long averageResponse = getAverageResponseTime();
		long count = getCount();
		long maxResponse = getMaximumResponseTime();
		long minResponse = getMinimumResponseTime();
		// Running integer average that truncates. For example, average 100 over 3 items plus
		// duration 200 gives 500/4 = 125.
		setAverageResponseTime( (averageResponse*count + duration)/(count+1) );
		setMaximumResponseTime( (duration > maxResponse) ? duration : maxResponse );
		// firstTime is cleared only in rollup, so calling increment alone keeps replacing the
		// minimum.
		setMinimumResponseTime( (duration >= minResponse) && (!firstTime) ? minResponse : duration );
		setCount(count+1);
		long saveDuration = getDuration();
		setDuration(saveDuration + duration);	
		
	}
	
	/**
	 * Initialize the rollup
	 * @param duration duration of the managed item
	 */
	public void init(long duration) {
		// Sets the values but leaves count and firstTime unchanged, so the next rollup still
		// overwrites the minimum and averages against count.
		minResponse = duration;
		maxResponse = duration;
		averageResponse = duration;
		this.duration = duration;
		
	}
	
	/**
	 * Returns the rollup as the correct interface
	 */
	public Object getAdapter(Class adapter) {
		// Only exact matches on Rollup or IRollup return this, so a subclass's own class yields
		// null.
		if (adapter.equals(Rollup.class) || adapter.equals(IRollup.class)) {
			return this;
		} else {
			return null;
		}		
	}
	
	/**
	 * Performs rollup calculation on an item.  Calculates the active time
	 * @param resource Managed item which is part of the rollup
	 */
	public void rollup(T resource) {
		// The name comes from the first resource rolled up and is never changed or cleared
		// afterwards.
		if (name == null) name = resource.getName();
		// Elapsed milliseconds. Both dates must be non-null.
		long duration = resource.getFinishDate().getTime() - resource.getStartDate().getTime();
		increment(duration);
		if (firstTime) firstTime = false;
		
	}
	
	public void chain(IRollup<T> rollup) {
		// Duplicates, compared with equals, are added only once.
		if (!chain.contains(rollup)) {
			chain.add(rollup);
		}
	}
	
	public String getName() {
		return name;
	}

}
