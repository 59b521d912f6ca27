package com.ibm.team.repository.service.internal.counters;

/**
 * A counter of the whole values it is updated with: how many, their total, least, greatest,
 * average and standard deviation.
 */
public interface IIntegralRangeCounter extends IResettableCounter
{
	public long getCount();
	public long getTotal();
	public long getMin();
	public long getMax();
	public long getAverage();
	public long getStdDev();
	public void update(long value);
}
