/*
 * Keeps running statistics over long samples: the number recorded, their sum, the sum of their
 * squares, and the lowest and highest sample. update() and reset() are the only mutators. Average
 * and standard deviation are derived on demand from the sums and returned as whole numbers.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.juno.core.annotation.Bean;

import java.io.PrintWriter;

/**
 * Juno exposes only these bean properties, in this order; group and facet are not among them.
 */
@Bean( properties = { "name", "count", "max", "min", "average", "stdDev", "total" } )
public class IntegralRangeCounterImpl extends AbstractCounterImpl implements IIntegralRangeCounter
{
	private long  	max;
	private long  	min; 
	private long  	count;
	// Kept next to sumOfValues so getStdDev can work without stored samples.
	private long  sumOfValues;
	private long  sumOfSquaredValues;
	
	public IntegralRangeCounterImpl() {
	}

	public IntegralRangeCounterImpl(String group, String name, String facet) {
		super(group, name, facet);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter#getCount()
	 */
	@Override
	public synchronized long getCount() {
		return count;
	}

	/**
	 * @param newCount number of counter updates reported to this counter
	 */
	private void setCount(long newCount) {
		count = newCount;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter#getTotal()
	 */
	@Override
	public synchronized long getTotal() {
		return sumOfValues;
	}

	/**
	 * @param newTotal total accumulated value of this counter
	 */
	private void setTotal(long newTotal) {
		sumOfValues = newTotal;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter#getMin()
	 */
	@Override
	public synchronized long getMin() {
		return min;
	}

	/**
	 * @param newMin Minimum value of this counter
	 */
	private void setMin(long newMin) {
		min = newMin;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter#getMax()
	 */
	@Override
	public synchronized long getMax() {
		return max;
	}

	/**
	 * @param newMax maximum value for this counter
	 */
	private void setMax(long newMax) {
		max = newMax;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter#getAverage()
	 */
	@Override
	public synchronized long getAverage() {
	    // Division truncates toward zero, so a total of 7 over a count of 2 gives 3. A zero total
	    // or a zero count returns 0 before dividing.
	    if (getTotal() == 0) {
	    	return 0;
	    }

	    if (getCount() == 0) {
	    	return 0;
	    }
	    
		return getTotal() / getCount();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter#getStdDev()
	 */
	@Override
	public synchronized long getStdDev() {
	    long N = getCount();
	    // At least two samples are needed, since the sample variance divides by N - 1.
	    if (N <= 1) {
	    	return 0;
	    }
	    	
	    
	    long X = sumOfValues;
	    long Xsquared = sumOfSquaredValues;

	    // Sample variance from the running sums. With samples 4 and 6, X is 10 and Xsquared is 52,
	    // so 52 - 100/2 = 2. Divided by 1 this stays 2, whose square root 1.414 rounds to 1.
	    double tmp  = Xsquared - (double)(X*X)/N;
	    double tmp2 = tmp / (N - 1L);
	    double tmp3 = Math.sqrt( tmp2 );
	    
	    return Math.round( tmp3 );
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IResettableCounter#reset()
	 */
    @Override
    public synchronized void reset() {
		setCount( 0 );
		setMax( 0 );
		setMin( 0 );
		setTotal( 0 );
		sumOfSquaredValues = 0;
	}

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter#update(long)
     */
    public synchronized void update( long value ) {
		// A negative value withdraws a sample: count drops by one, the value is added to the total
		// and its square is subtracted. This exactly undoes an earlier update of the same positive
		// value. Zero counts as a positive sample.
		int sign = value < 0 ? -1 : 1;
		setCount( getCount() + sign );
		setTotal( getTotal() + value );
		sumOfSquaredValues += (sign * (value*value));
		
		// Bounds change only for zero or positive values, so a withdrawal leaves them as they
		// were. When count has just reached 1, for example update(3) after reset(), both bounds
		// take 3 instead of being compared with the zeros that reset() left.
		if (sign > 0) {
			// we only update high/low values if count is increasing
			if (1 == getCount()) {
				// we've just updated the first value in a reset counter
				setMin( value );
				setMax( value );
			} else { 
			    if (value < getMin()) {
			        setMin( value );
			    }
			    
			    if (value > getMax()) {
			        setMax( value );
			    }
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer( super.toString() );
		result.append(" (group: ");
		result.append(getGroup());
		result.append(", name: ");
		result.append(getName());
		result.append(", facet: ");
		result.append(getFacet());
		result.append(", count: ");
		result.append(count);
		result.append(", total: ");
		result.append(sumOfValues);
		result.append(", min: ");
		result.append(min);
		result.append(", max: ");
		result.append(max);
		result.append(", average: ");
		result.append(getAverage());
		result.append(", stdDev: ");
		result.append(getStdDev());
		result.append(')');
		
		return result.toString();
	}

	@Override
	public void writeCounterDataOn(PrintWriter writer) {
	    // Gives, for the samples 4 and 6, cnt=2; avg=5; max=6; min=4; dev=1; tot=10. Each getter
	    // takes the lock separately, so under concurrent updates the six values need not come from
	    // one moment.
	    writer.append("cnt=").append(Long.toString(getCount()));
	    writer.append("; avg=").append(Long.toString(getAverage()));
	    writer.append("; max=").append(Long.toString(getMax()));
	    writer.append("; min=").append(Long.toString(getMin()));
	    writer.append("; dev=").append(Long.toString(getStdDev()));
	    writer.append("; tot=").append(Long.toString(getTotal()));
	}

	@Override
	protected IntegralRangeCounterImpl resetClone() {
		// A fresh instance with the same group, name and facet, and every statistic at zero.
		return new IntegralRangeCounterImpl(getGroup(), getName(), getFacet());
	}


}
