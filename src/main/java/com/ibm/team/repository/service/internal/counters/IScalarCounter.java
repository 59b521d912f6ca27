package com.ibm.team.repository.service.internal.counters;

/**
 * This holds a long value plus the lowest and highest values reached since the last reset. Both
 * amounts are signed, so a negative increment lowers the value.
 */
public interface IScalarCounter extends ICounter
{
	/**
	 * @return the {@link #getValue() current value} of this counter synchronously
	 */
	public long getValue();
	
	/**
	 * @return the minimum value this counter has ever had synchronously
	 */
	public long getMin();
	
	/**
	 * @return the maximum value this counter has ever had synchronously
	 */
	public long getMax();

	/**
	 * Increase the {@link #getValue() counter value} synchronously by the given amount.
	 * 
	 * @param amount the amount by which to increase the counter value
	 */
	public void increment(long amount);

	/**
	 * Decrease the {@link #getValue() counter value} synchronously by the given amount.
	 * 
	 * @param amount the amount by which to decrease the counter value
	 */
	public void decrement(long amount);
}
