package com.ibm.rqm.history.common.service;

import java.sql.Timestamp;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Records the change events of the tracked resource set: an item of a process area was created,
 * modified or archived.
 */
public interface ITrsEventService {

	void createItemCreatedEvent(IItemHandle item, IProcessAreaHandle processArea) throws TeamRepositoryException;

	void createItemModifiedEvent(IItemHandle item, IProcessAreaHandle processArea) throws TeamRepositoryException;

	void createItemArchivedEvent(IItemHandle item, IProcessAreaHandle processArea) throws TeamRepositoryException;

	/**
	 * Deletes the events older than the cutoff.
	 */
	void deleteExpiredEvents(Timestamp cutoff) throws TeamRepositoryException;
}
