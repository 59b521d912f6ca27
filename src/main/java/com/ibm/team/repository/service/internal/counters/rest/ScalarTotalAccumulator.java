package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.juno.core.annotation.Bean;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

/**
 * Totals of one or more scalar counters.
 */
@Bean(properties = { "name", "value", "max", "min" })
public class ScalarTotalAccumulator extends AbstractCounterTotalAccumulator implements IScalarCounter {
	private long value = 0L;
	// Until the first tally, max stays Long.MIN_VALUE and min Long.MAX_VALUE, so min is greater
	// than max.
	private long max = Long.MIN_VALUE;
	private long min = Long.MAX_VALUE;	

	/**
	 * Totals of given facet counters
	 * 
	 * @param group
	 *            - group constant
	 * @param facet
	 *            - counter facet name, cannot be <code>null</code>.
	 */
	public ScalarTotalAccumulator(String group, String facet) {
		super(group, facet, null);
	}

	/**
	 * Totals of given scenario and facet counters.
	 * 
	 * @param group
	 *            - group constant
	 * @param facet
	 *            - counter facet name, cannot be <code>null</code>.
	 * @param scenario
	 *            - scenario name.
	 */
	public ScalarTotalAccumulator(String group, String facet, String scenario) {
		super(group, facet, scenario);
	}

	/*
	 * Adds the counter's value to the total and widens the max/min range.
	 */
	public void tally(IScalarCounter counter) {
		// The sum wraps silently on long overflow; max and min only ever widen.
		value += counter.getValue(); 
		max = Math.max(max, counter.getMax());
		min = Math.min(min, counter.getMin());
	}

	@Override
	public long getValue() {
		return value;
	}

	@Override
	public long getMin() {
		return min;
	}

	@Override
	public long getMax() {
		return max;
	}

	@Override
	public void increment(final long delta) {
		// Changes only the total; max and min are left as tally set them.
		value += delta;
	}

	@Override
	public void decrement(final long delta) {
		value -= delta;
	}	
}
