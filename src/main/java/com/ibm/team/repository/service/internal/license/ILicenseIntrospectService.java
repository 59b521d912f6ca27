package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service interface for debugging purposes.
 */
public interface ILicenseIntrospectService {
	/**
	 * Prunes leases that have expired. A lease expires when it goes unrenewed for
	 * getLeaseTimeInMs. As an int of milliseconds, that lease time cannot exceed 2147483647 ms,
	 * about 24.8 days.
	 */
	public PruneResult pruneExpiredLeases() throws TeamRepositoryException;

	/**
	 * Get the default lease time for checked-out licenses. This is the default length of time for which a license will be held without
	 * renewal before it will be expired.
	 * @return time in milliseconds
	 */
	public int getLeaseTimeInMs();
}
