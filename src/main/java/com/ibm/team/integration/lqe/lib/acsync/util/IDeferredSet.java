package com.ibm.team.integration.lqe.lib.acsync.util;

import java.util.Set;

/**
 * A set whose members are looked up only when they are asked for.
 *
 * @param <T> the type of the members
 */
public interface IDeferredSet<T> {

	/**
	 * Look up the members of the set.
	 * @return the members
	 * @throws Exception when the lookup fails
	 */
	Set<T> fetchSet() throws Exception;
}
