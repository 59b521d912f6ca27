/*
 * Double-valued counterpart of the integral range counter. It records the count, total and total
 * of squares of double samples plus the lowest and highest sample. Average and unrounded standard
 * deviation are derived from these on each read, and every getter and mutator is synchronized on
 * the instance.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.juno.core.annotation.Bean;

import java.io.PrintWriter;

@Bean( properties = { "name", "count", "max", "min", "average", "stdDev", "total" } )
public class RangeCounterImpl extends AbstractCounterImpl implements IRangeCounter
{
	private double	max;
	private double	min; 
	private long 	count;
	private double	total;
	// Sum of squared samples; together with total and count it is all that getStdDev reads.
	private double	totalSquared;
	
	public RangeCounterImpl() {
	}

	public RangeCounterImpl(String group, String name, String facet) {
		super(group, name, facet);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IRangeCounter#getCount()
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
	 * @see com.ibm.team.repository.service.internal.counters.IRangeCounter#getTotal()
	 */
	@Override
	public synchronized double getTotal() {
		return total;
	}

	/**
	 * @param newTotal total accumulated value of this counter
	 */
	private void setTotal(double newTotal) {
		total = newTotal;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IRangeCounter#getMin()
	 */
	@Override
	public synchronized double getMin() {
		return min;
	}

	/**
	 * @param newMin Minimum value of this counter
	 */
	private void setMin(double newMin) {
		min = newMin;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IRangeCounter#getMax()
	 */
	@Override
	public synchronized double getMax() {
		return max;
	}

	/**
	 * @param newMax maximum value for this counter
	 */
	private void setMax(double newMax) {
		max = newMax;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IRangeCounter#getAverage()
	 */
	@Override
	public synchronized double getAverage() {
	    // Returns 0 whenever the total is zero, including when every sample was 0.0, and when the
	    // count is zero.
	    if (getTotal() == 0) {
	    	return 0D;
	    }

	    if (getCount() == 0) {
	    	return 0D;
	    }
	    
		return getTotal() / getCount();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IRangeCounter#getStdDev()
	 */
	@Override
	public synchronized double getStdDev() {
	    if (getCount() <= 1)
	    	return 0D;
	    
	    // Sample variance from the sums. Samples 1.5 and 2.5 give totalSquared 8.5 and total 4, so
	    // (8.5 - 16/2) / 1 = 0.5, and its square root is about 0.7071.
	    double d = (this.totalSquared - (getTotal() * getTotal()) / getCount()) / (getCount() - 1);
	    // Floating-point rounding in the subtraction can leave a slightly negative variance. It is
	    // reported as 0, since Math.sqrt of a negative gives NaN.
	    if (d < 0)
	    	return 0D;
	    
	    d = Math.sqrt(d);
	    return d;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IResettableCounter#reset()
	 */
    @Override
    public synchronized void reset() {
		setCount( 0 );
		setMax( 0L );
		setMin( 0L );
		setTotal( 0L );
		totalSquared = 0D;
	}

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.counters.IRangeCounter#update(double)
     */
    public synchronized void update( double value ) {
		// A negative value lowers count by one, adds itself to total and subtracts its square from
		// totalSquared, cancelling an earlier update of the same positive value. 0.0 is recorded
		// as an ordinary sample.
		int sign = value < 0 ? -1 : 1;
		setCount( getCount() + sign );
		setTotal( getTotal() + value );
		totalSquared += (sign * (value*value));
		
		// Bounds move only on non-negative values. The first sample after a reset sets both
		// bounds, because otherwise the zeros left by reset() would remain as a bound.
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
		result.append(total);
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
	    // Doubles are printed with Double.toString. For samples 1.5 and 2.5 this gives cnt=2;
	    // avg=2.0; max=2.5; min=1.5; dev=0.7071067811865476; tot=4.0.
	    writer.append("cnt=").append(Long.toString(getCount()));
	    writer.append("; avg=").append(Double.toString(getAverage()));
	    writer.append("; max=").append(Double.toString(getMax()));
	    writer.append("; min=").append(Double.toString(getMin()));
	    writer.append("; dev=").append(Double.toString(getStdDev()));
	    writer.append("; tot=").append(Double.toString(getTotal()));
	}

	@Override
	protected RangeCounterImpl resetClone() {
		return new RangeCounterImpl(getGroup(), getName(), getFacet());
	}


}
