package com.ibm.team.apt.internal.client.testing;

import com.ibm.team.apt.internal.common.WorktimeScheduler;

/**
 * Testing accessor for an item sequence manager.
 * 
 */
public interface IItemSequenceManagerTestingAccessor {
	/**
	 * Lets tests reach the worktime scheduler of the sequence manager.
	 */
	WorktimeScheduler getWorktimeScheduler();
}
