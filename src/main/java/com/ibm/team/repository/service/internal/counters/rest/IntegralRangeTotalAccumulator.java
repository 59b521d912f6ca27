/*
 * Folds many integral range counters into one total. Counts and totals are summed, and the largest
 * max and smallest min seen are kept. The results are exposed through the getters named in the
 * @Bean property list.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.juno.core.annotation.Bean;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;

@Bean( properties = { "name", "count", "max", "min", "average", "stdDev", "total"})
public class IntegralRangeTotalAccumulator extends AbstractCounterTotalAccumulator
		implements IIntegralRangeCounter {

	long count=0;
	long total =0;
	// Sentinel starting values ensure the first tally takes the counter's own max and min. Without
	// any tally they stay Long.MIN_VALUE and Long.MAX_VALUE.
	long max =Long.MIN_VALUE;
	long min =Long.MAX_VALUE;
	
	public IntegralRangeTotalAccumulator(String group, String facet) {
		super(group, facet, null);
	}
	
	public IntegralRangeTotalAccumulator(String group, String facet, String scenario){
		super(group,facet,scenario);
	}

	public void tally( IIntegralRangeCounter counter){
		count += counter.getCount();
		total += counter.getTotal();
		max = Math.max(max, counter.getMax());
		min = Math.min(min, counter.getMin() );
	}
	
	@Override
	public long getCount() {
		return count;
	}

	@Override
	public long getTotal() {
		return total;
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
	public long getAverage() {
		if( count == 0 ){
			return 0;
		}
		
		// Integer division truncates, so a total of 10 over a count of 4 gives 2. A zero count
		// returns 0 before this line to avoid dividing by zero.
		return total / count;
	}

	@Override
	public long getStdDev() {
		return 0;
	}

}
