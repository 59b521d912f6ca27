package com.ibm.team.repository.service.internal.counters;

/**
 * What a counter tells of the values it was updated with (through the counter service): how
 * many, their total, least, greatest, average and standard deviation.
 */
public interface IRangeCounter extends ICounter
{
	public long getCount();
	public double getTotal();
	public double getMin();
	public double getMax();
	public double getAverage();
	public double getStdDev();
}
