/*
 * Adds request size statistics to the timing rollup it extends. Only sizes above zero feed the
 * size figures, but every request still reaches the parent's timing rollup.
 */
package com.ibm.team.server.monitoring.rollup;

import com.ibm.team.server.monitoring.jmx.beans.RequestMBean;
import com.ibm.team.server.monitoring.resources.IActiveRequest;

/**
 * Performs rollup specific to a {@link IActiveRequest}.  Adds request size metrics.
 */
public class RequestRollup extends Rollup<IActiveRequest> implements RequestMBean {

	private static final long serialVersionUID = 1L;
	
	
	
	public long averageSize = 0;
	public long maxSize = 0;
	public long minSize = 0;
	
	private long countRequestsWithSize = 0;

	public RequestRollup() {
		
	}
	
	/**
	 * Minimum request size for this managed item.
	 */
	public long getMinimumRequestSize() {
		return minSize;
	}
	
	private void setMinimumRequestSize(long minSize) {
		this.minSize = minSize;
	}
	
	/**
	 * Maximum request size for this managed item.
	 */
	public long getMaximumRequestSize() {
		return maxSize;
	}
	
	private void setMaximumRequestSize(long maxSize) {
		this.maxSize = maxSize;
	}
	
	/**
	 * Average request size for the given item
	 */
	public long getAverageRequestSize() {
		return averageSize;
	}
	
	private void setAverageRequestSize(long averageSize) {
		this.averageSize = averageSize;
	}
	
	public void rollup(IActiveRequest resource) {
		
		long size = resource.getSize();
		if (size > 0) {
			setMaximumRequestSize( (size > maxSize) ? size : maxSize);			
			// A zero count makes the first positive size the minimum: sizes 100, then 50, then 200
			// give a minimum of 100, then 50, then still 50.
			setMinimumRequestSize( (size >= minSize) && (countRequestsWithSize != 0) ? minSize : size );		
			// The running average uses integer division, so an average of 100 over one request
			// plus a size of 51 gives (100 + 51) / 2 = 75.
			setAverageRequestSize( (averageSize*countRequestsWithSize + size)/(countRequestsWithSize+1) );
			countRequestsWithSize++;
		}
		super.rollup(resource);
		
	}
	
	public void init(long duration) {
		super.init(duration);		
	}
	
	public void reset() {
		super.reset();
		setAverageRequestSize(0);
		setMinimumRequestSize(0);
		setMaximumRequestSize(0);
		// Clearing the counter makes the next positive size become the new minimum rather than
		// being compared with zero.
		countRequestsWithSize = 0;
		
	}
	
}
