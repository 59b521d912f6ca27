/*
 * Keeps running statistics for two separate streams of timing samples, invocations and results.
 * Each stream has a count, a minimum, a maximum and a truncated integer average. Callers feed one
 * sample at a time through incrementInvoke or incrementResult. Each of these updates the average
 * from the stored count before it increments that count.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;
import com.ibm.team.server.monitoring.resources.ICORBAResource;
import com.ibm.team.server.monitoring.resources.ICORBAResourceRollup;

public class CORBAResourceRollup
	extends ActiveResourceRollup<ICORBAResource, ICORBAResourceRollup>
	implements ICORBAResourceRollup {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at Long.MAX_VALUE so the first sample of any size becomes the minimum, while the
	 * maxima start at 0.
	 */
	private long minInvokeTime = Long.MAX_VALUE;
	private long maxInvokeTime = 0;
	private long averageInvokeTime = 0;
	private long minResultTime = Long.MAX_VALUE;
	private long maxResultTime = 0;
	private long averageResultTime = 0;
	private long resultCount = 0;
	private long invokeCount = 0;
	
	public Resource getResourceType() 
	{
		return SmarterServer.ActiveCORBA;
	}
	
	CORBAResourceRollup(
		String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.impl.AbstractManagedResource#getType()
	 */
	public String getType() {
		return "CORBA";
	}
	public long getMinimumResultTime() {
		return minResultTime;
	}
	public void setMinimumResultTime(long minResultTime) {
		this.minResultTime = minResultTime;
	}
	public long getMaximumResultTime() {
		return maxResultTime;
	}
	public void setMaximumResultTime(long maxResultTime) {
		this.maxResultTime = maxResultTime;
	}
	public long getAverageResultTime() {
		return averageResultTime;
	}
	public void setAverageResultTime(long averageResultTime) {
		this.averageResultTime = averageResultTime;
	}
	public long getMinimumInvokeTime() {
		return minInvokeTime;
	}
	public void setMinimumInvokeTime(long minInvokeTime) {
		this.minInvokeTime = minInvokeTime;
	}
	public long getMaximumInvokeTime() {
		return maxInvokeTime;
	}
	public void setMaximumInvokeTime(long maxInvokeTime) {
		this.maxInvokeTime = maxInvokeTime;
	}
	public long getAverageInvokeTime() {
		return averageInvokeTime;
	}
	public void setAverageInvokeTime(long averageInvokeTime) {
		this.averageInvokeTime = averageInvokeTime;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.ICORBAResourceRollup#getResultCount()
	 */
	public long getResultCount() {
		return resultCount;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.ICORBAResourceRollup#getInvokeCount()
	 */
	public long getInvokeCount() {
		return invokeCount;
	}
	
	/**
	 * Package-private, so only code in this package can overwrite a count directly.
	 */
	void setResultCount(long count) {
		this.resultCount = count;
	}
	void setInvokeCount(long count) {
		this.invokeCount = count;
	}

	/**
	 * Clears the six timing statistics; invokeCount and resultCount keep their values.
	 */
	public void reset() {
		setAverageResultTime(0);
		setMinimumResultTime(0);
		setMaximumResultTime(0);
		setAverageInvokeTime(0);
		setMinimumInvokeTime(0);
		setMaximumInvokeTime(0);
	}

	public void incrementInvoke(long executeTime) {
		// The running average is rebuilt from the old count: an average of 10 over 2 invokes plus
		// a new time of 16 gives (20 + 16) / 3 = 12. Division truncates, so an average of 10 over
		// 1 invoke plus 15 gives 12, not 12.5. This is why the count is incremented only after
		// this line.
		setAverageInvokeTime(
				((averageInvokeTime * invokeCount) + executeTime) /
					(invokeCount + 1));
		setMaximumInvokeTime( 
				executeTime > maxInvokeTime ? executeTime : maxInvokeTime);
		setMinimumInvokeTime( 
				executeTime < minInvokeTime ? executeTime : minInvokeTime);	
		setInvokeCount(invokeCount+1);
	}

	/**
	 * Same scheme as incrementInvoke, applied to the result statistics. The result count is
	 * incremented last so the average weighs the earlier samples correctly.
	 */
	public void incrementResult(long ResultTime) {
		setAverageResultTime(
				((averageResultTime * resultCount) + ResultTime) /
					(resultCount + 1));
		setMaximumResultTime( 
				ResultTime > maxResultTime ? ResultTime : maxResultTime);
		setMinimumResultTime( 
				ResultTime < minResultTime ? ResultTime : minResultTime);	
		setResultCount(resultCount+1);
		
	}
}
