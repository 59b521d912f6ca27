package com.ibm.team.repository.service.internal.counters;

import com.ibm.juno.core.annotation.Bean;

import java.io.PrintWriter;

/**
 * @see #increment(long) {@link #getMax() maximum},
 * {@link #getMin() minimum} and {@link #getValue() value} are synchronously maintained as the counter
 * is incremented or decremented.
 */
@Bean(properties = {"name", "value", "max", "min"})
public class ScalarCounterImpl extends AbstractCounterImpl implements IScalarCounter
{
	// These fields are guarded by this instance's monitor; subclasses must hold it when touching
	// them.
	protected long max;
	protected long min;
	protected long value;

	public ScalarCounterImpl() {
		super();
	}

    public ScalarCounterImpl(final String group, final String name, final String facet) {
        super(group, name, facet);
    }

	/**
	 * @see IScalarCounter#getValue()
	 */
	@Override
    public synchronized long getValue()
	{
		return value;
	}
	
	protected synchronized void setValue(long newValue)
	{
		value = newValue;
		// min and max only ever widen here. From a reset, increment(5) then decrement(8) gives
		// value -3, max 5, min -3.
		if (value < min)
			min = value;
		if (value > max)
			max = value;
	}

	/**
	 * @see IScalarCounter#getMin()
	 */
	@Override
    public synchronized long getMin() {
		return min;
	}

	protected synchronized void setMin(final long newMin) {
		min = newMin;
	}

	/**
	 * @see IScalarCounter#getMax()
	 */
	@Override
    public synchronized long getMax() {
		return max;
	}
	
	protected synchronized void setMax(final long newMax) {
		max = newMax;
	}

	/**
	 * {@inheritDoc}
	 * <p>Resets {@link #getMax() maximum}, {@link #getMin() minimum} and {@link #getValue() value} to zero</p>
	 */
	@Override
    public synchronized void reset()
	{
		// The value is set first, then the extremes are forced to zero. setValue only widens min
		// and max, so the old extremes would otherwise survive.
		setValue(0L);
		setMax(0L);
		setMin(0L);
	}

	/**
	 * {@inheritDoc}
	 * <p>The {@link #getValue() value} gets incremented  a synchronized way
	 * by the given amount; {@link #getMin() minimum} and {@link #getMax() maximum} values get updated accordingly.</p>
	 * 
	 * @see IScalarCounter#increment(long)
	 */
	@Override
    public synchronized void increment(final long count)
	{
		// The read-modify-write runs under one lock, so concurrent increments are not lost.
		// Overflow of the long wraps silently.
		setValue(getValue() + count);
	}

	/**
	 * {@inheritDoc}
	 * <p>The {@link #getValue() value} gets decremented synchronously
	 * by the given amount; {@link #getMin() minimum} and {@link #getMax() maximum} values get updated accordingly.</p>
	 * 
	 * @see IScalarCounter#decrement(long)
	 */
	@Override
    public synchronized void decrement(final long count)
	{
		setValue(getValue() - count);
	}

	/**
	 * @see Object#toString()
	 */
	@Override
    public String toString() {
		StringBuffer result = new StringBuffer(super.toString());
		
		result.append(" ("); //$NON-NLS-1$
		result.append("group: "); //$NON-NLS-1$
		result.append(getGroup());
		result.append(", name: "); //$NON-NLS-1$
		result.append(getName());
		result.append(", facet: "); //$NON-NLS-1$
		result.append(getFacet());
		result.append(", min: "); //$NON-NLS-1$
		result.append(min);
		result.append(", max: "); //$NON-NLS-1$
		result.append(max);
		result.append(", value: "); //$NON-NLS-1$
		result.append(getValue());
		result.append(')');
		
		return result.toString();
	}

	@Override
    public void writeCounterDataOn(PrintWriter writer) {
		// The output looks like "val=-3; max=5; min=-3", with no line break.
		writer.append("val=").append(Long.toString(getValue())) //$NON-NLS-1$
			  .append("; max=").append(Long.toString(getMax())) //$NON-NLS-1$
			  .append("; min=").append(Long.toString(getMin())); //$NON-NLS-1$
	}

	@Override
    protected ScalarCounterImpl resetClone() {
		// The clone has the same group, name and facet, but a new id and all counts at zero.
		return new ScalarCounterImpl(getGroup(), getName(), getFacet());
	}
}
