/*
 * Totals scalar counters: it sums their values and keeps the lowest min and highest max across
 * every counter that has been tallied.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.juno.core.annotation.Bean;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

@Bean( properties = { "name", "value", "max", "min"})
public class ScalarTotalAccumulator extends AbstractCounterTotalAccumulator
		implements IScalarCounter {

	private long value = 0;
	private long max = Long.MIN_VALUE;
	private long min = Long.MAX_VALUE;
	
	public ScalarTotalAccumulator(String group, String facet) {
		super(group, facet, null);
	}
	
	public ScalarTotalAccumulator(String group, String facet, String scenario){
		super(group,facet,scenario);
	}
	
	public void tally( IScalarCounter counter ){
		// value is a running sum, while min and max are extremes taken over each counter's own min
		// and max, not over the values.
		value += counter.getValue();
		max = Math.max(max, counter.getMax());
		min = Math.min(min, counter.getMin() );
	}
	
	@Override
	public long getValue() {
		return this.value;
	}

	@Override
	public long getMin() {
		return this.min;
	}

	@Override
	public long getMax() {
		return this.max;
	}

}
