/*
 * Holds one long value that callers move up and down with increment() and decrement(), while
 * tracking the lowest and highest value it has held since the last reset(). Every change to the
 * value passes through setValue, which widens the bounds as needed.
 */
package com.ibm.team.repository.service.internal.counters;

import com.ibm.juno.core.annotation.Bean;

import java.io.PrintWriter;

@Bean( properties = { "name", "value", "max", "min" } )
public class ScalarCounterImpl extends AbstractCounterImpl implements IScalarCounter
{
	// min and max start at 0, so the bounds always include 0. After reset() then increment(5), min
	// stays 0 and max becomes 5; a later decrement(8) gives a value of -3 and a min of -3.
	protected  long max, min, value;
	
	public ScalarCounterImpl() {
	}

	public ScalarCounterImpl(String group, String name, String facet) {
		super(group, name, facet);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IScalarCounter#getValue()
	 */
	@Override
	public synchronized long getValue() {
		return value;
	}

	/**
	 * @param newValue new value of this counter
	 */
	protected synchronized void setValue(long newValue) {
		value = newValue;
		if (value < min) {
		    min = value;
		}
		
		if (value > max) {
			max = value;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IScalarCounter#getMin()
	 */
	@Override
	public synchronized long getMin() {
		return min;
	}

	/**
	 * @param newMin Minimum value of this counter
	 */
	protected synchronized void setMin(long newMin) {
		min = newMin;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IScalarCounter#getMax()
	 */
	@Override
	public synchronized long getMax() {
		return max;
	}

	/**
	 * @param newMax maximum value for this counter
	 */
	protected synchronized void setMax(long newMax) {
		max = newMax;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IResettableCounter#reset()
	 */
    @Override
    public synchronized void reset() {
		// setValue(0) alone would only widen the bounds toward 0, so they are then overwritten to
		// clear the old extremes.
		setValue( 0 );
		setMax( 0L );
		setMin( 0L );
	}

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.counters.IScalarCounter#increment(long)
     */
	public synchronized void increment( long count ) {
		// A negative count lowers the value, just like decrement with the positive amount.
		setValue( getValue() + count );
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.counters.IScalarCounter#decrement(long)
	 */
	public synchronized void decrement( long count ) {
		setValue( getValue() - count );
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
		result.append(", min: ");
		result.append(min);
		result.append(", max: ");
		result.append(max);
		result.append(", value: ");
		result.append(getValue());
		result.append(')');
		
		return result.toString();
	}

	@Override
	public void writeCounterDataOn(PrintWriter writer) {
	    // Gives, for the sequence above, val=-3; max=5; min=-3.
	    writer.append("val=").append(Long.toString(getValue()));
	    writer.append("; max=").append(Long.toString(getMax()));
	    writer.append("; min=").append(Long.toString(getMin()));
	}

	@Override
	protected ScalarCounterImpl resetClone() {
		// A new instance with the same group, name and facet, whose value and bounds start at 0.
		return new ScalarCounterImpl( getGroup(), getName(), getFacet() );
	}


}
