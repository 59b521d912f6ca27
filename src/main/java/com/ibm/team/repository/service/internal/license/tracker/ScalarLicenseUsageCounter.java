/*
 * Extends the base scalar counter so that each new minimum or maximum records the wall-clock time
 * at which it was reached. startTrackingNewSnapshot collapses min and max to the current value and
 * restamps both times, which opens a new window; reset does the same starting from zero. All state
 * changes run in synchronized methods, so value, bounds and times change together.
 */
package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.internal.counters.ScalarCounterImpl;

/**
 * This class should be used to report on the usage of FLOATING licenses when
 * the snapshot is re-started.
 */
public class ScalarLicenseUsageCounter extends ScalarCounterImpl implements
		IScalarLicenseUsageCounter {

	/**
	 * Milliseconds since the epoch; they stay 0 with the no-argument constructor until a new
	 * bound, a reset or a snapshot sets them.
	 */
	private long timeMaxLicenseUsedInSnapshot = 0;
	private long timeMinLicenseUsedInSnapshot = 0;
	
	public ScalarLicenseUsageCounter() {
		super();
	}
	
	public ScalarLicenseUsageCounter(String group, String name, String units) {
		super(group, name, units);
		long time = System.currentTimeMillis();
		setTimeAtWhichMaxLicenseUsed(time);
		setTimeAtWhichMinLicenseUsed(time);
	}
	
	/**
	 * Comparisons are strict, so repeating the current maximum keeps the earlier time. For
	 * example, with max 5, setting 7 stamps the time now, but setting 7 again does not.
	 */
	protected synchronized void setValue(long newValue) {
		value = newValue;
		if (value < min) {
			min = value;
			setTimeAtWhichMinLicenseUsed(System.currentTimeMillis());
		}
		if (value > max) {
			max = value;
			setTimeAtWhichMaxLicenseUsed(System.currentTimeMillis());
		}
	}	

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.license.tracker.IScalarLicenseUsageCounter#getTimeAtWhichMaxLicenseUsed()
	 */
	public synchronized long getTimeAtWhichMaxLicenseUsed() {
		return this.timeMaxLicenseUsedInSnapshot;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.license.tracker.IScalarLicenseUsageCounter#getTimeAtWhichMinLicenseUsed()
	 */
	public synchronized long getTimeAtWhichMinLicenseUsed() {
		return this.timeMinLicenseUsedInSnapshot;
	}
	
	private void setTimeAtWhichMaxLicenseUsed(long time) {
		this.timeMaxLicenseUsedInSnapshot = time;
	}

	private void setTimeAtWhichMinLicenseUsed(long time) {
		this.timeMinLicenseUsedInSnapshot = time;
	}
	
	public synchronized void reset() {
		// setValue(0) may move min or max, but the calls after it force both to 0 and overwrite
		// whatever times it set.
		setValue(0);
		setMax(0);
		setMin(0);
		long time = System.currentTimeMillis();
		setTimeAtWhichMaxLicenseUsed(time);
		setTimeAtWhichMinLicenseUsed(time);
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.license.tracker.IScalarLicenseUsageCounter#startTrackingNewSnapshot()
	 */
	public synchronized void startTrackingNewSnapshot() {
		
		// For example, value 4 with min 1 and max 9 becomes min 4 and max 4, both stamped now, so
		// the next rise or fall marks a new bound.
		long locValue = getValue();
		setMax(locValue);
		setMin(locValue);
		long time = System.currentTimeMillis();
		setTimeAtWhichMaxLicenseUsed(time);
		setTimeAtWhichMinLicenseUsed(time);
	}

	/**
	 * Returns a fresh counter under the same group, name and facet, with both times set to now.
	 */
	protected ScalarLicenseUsageCounter resetClone() {
		return new ScalarLicenseUsageCounter(getGroup(), getName(), getFacet());
	}

}
