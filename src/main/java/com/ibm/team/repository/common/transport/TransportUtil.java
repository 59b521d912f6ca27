package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Helps to hand items over HTTP.
 */
public final class TransportUtil {

	private TransportUtil() {
		// static methods only
	}

	/**
	 * @return the entity tag of the state the handle names: its state id, quoted; null for a
	 *         handle that names no state
	 */
	public static String eTagFor(IItemHandle handle) {
		try {
			return ETagUtil.eTagFor(handle, null);
		} catch (TeamRepositoryException e) {
			// only a mapping service can fail, and none is asked
			throw new IllegalStateException(e);
		}
	}
}
