package com.ibm.team.repository.service.internal.license.tracker;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

/**
 * Counter service for license usage. In the implementation, group, name and the third argument
 * together form a counter's key.
 */
public interface ILicenseUsageTrackerService extends ICounterService {

	/**
	 * Use this to create a scalar counter which has the ability to track the
	 * maximum and minimum time between resetting of snapshots.
	 */
	IScalarCounter createZeroableScalarCounter(String group, String name,
			String units);

}
