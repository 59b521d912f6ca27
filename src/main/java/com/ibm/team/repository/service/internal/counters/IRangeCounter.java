package com.ibm.team.repository.service.internal.counters;

/**
 * A counter of the values it is updated with: how many, their total, least, greatest, average
 * and standard deviation.
 */
public interface IRangeCounter extends IResettableCounter
{
	public long getCount();
	public double getTotal();
	public double getMin();
	public double getMax();
	public double getAverage();
	public double getStdDev();
	public void update(double value);
}
