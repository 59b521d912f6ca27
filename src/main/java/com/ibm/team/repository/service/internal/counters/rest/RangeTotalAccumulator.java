/*
 * Folds many double-valued range counters into one total. Counts and totals are summed, and the
 * largest max and smallest min seen are kept, for serialization as a bean.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.juno.core.annotation.Bean;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

@Bean( properties = { "name", "count", "max", "min", "average", "stdDev", "total"})
public class RangeTotalAccumulator extends AbstractCounterTotalAccumulator implements IRangeCounter {

	long count=0;
	double total =0;
	// Starts at -Double.MAX_VALUE, the lowest finite double, rather than Double.MIN_VALUE, which
	// is the smallest positive value and would block negative maxima.
	double max =-Double.MAX_VALUE;
	double min =Double.MAX_VALUE;
	
	public RangeTotalAccumulator(String group, String facet) {
		super(group, facet, null);
	}
	
	public RangeTotalAccumulator(String group, String facet, String scenario){
		super(group,facet,scenario);
	}

	public void tally(IRangeCounter counter){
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
	public double getMax() {
		return max;
	}

	@Override
	public double getMin() {
		return min;
	}

	@Override
	public double getAverage() {
		if( count == 0 ){
			return 0.0;
		}
		
		// Floating division keeps the fraction, so a total of 10.0 over a count of 4 gives 2.5. A
		// zero count returns 0.0 before this line instead of NaN.
		return total / count;
	}

	@Override
	public double getStdDev() {
		return 0.0;
	}

	@Override
	public double getTotal() {
		return total;
	}
}
