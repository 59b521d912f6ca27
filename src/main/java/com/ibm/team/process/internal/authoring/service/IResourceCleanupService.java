/*
 * Declares two ways to delete unclaimed resources older than a maximum age; the second is also
 * given a scheduled task.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IScheduledTask;

public interface IResourceCleanupService {
	public void deletedUnclaimedResources(long maxAge) throws TeamRepositoryException;
	public void deletedUnclaimedResourcesWithCancellation(long maxAge, IScheduledTask task) throws TeamRepositoryException;
}
