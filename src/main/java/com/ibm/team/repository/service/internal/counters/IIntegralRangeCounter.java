package com.ibm.team.repository.service.internal.counters;

/**
 * What a counter tells of the whole values it was updated with (through the counter service):
 * how many, their total, least, greatest, average and standard deviation.
 */
public interface IIntegralRangeCounter extends ICounter
{
	public long getCount();
	public long getTotal();
	public long getMin();
	public long getMax();
	public long getAverage();
	public long getStdDev();
}
