package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.internal.counters.IScalarCounter;

/**
 * Both times cover only the current snapshot: startTrackingNewSnapshot moves them to the moment it
 * is called.
 */
public interface IScalarLicenseUsageCounter extends IScalarCounter {

	/**
	 * Return the time at which we changed from what we had previously recorded
	 * as being the highest number of float licenses allocated during a period.
	 * 
	 * @return Time as milliseconds since January 1, 1970, 00:00:00.0 GMT
	 */
	long getTimeAtWhichMaxLicenseUsed();

	/**
	 * Return the time at which we changed from what we had previously recorded
	 * as being the minimum number of float licenses allocated during a period.
	 * 
	 * @return Time as milliseconds since January 1, 1970, 00:00:00.0 GMT
	 */
	long getTimeAtWhichMinLicenseUsed();

	/**
	 * Set the current value to have both the maximum and minimum values since
	 * the last snapshot measure.
	 */
	void startTrackingNewSnapshot();

}
