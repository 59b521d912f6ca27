package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;

/**
 * Answers how much of a timespan a contributor works, as a long.
 */
public interface IWorktimeProvider {
	/**
	 * Returns the work time of the contributor within the given timespan.
	 * 
	 * @param contributor
	 * @param deadline
	 */
	public long getWorktime(IUIItemHandle<IContributor> contributor, ITimespan deadline);
}
