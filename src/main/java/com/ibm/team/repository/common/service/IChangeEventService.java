package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.List;

/**
 * The service that keeps the change events of the repository.
 */
public interface IChangeEventService {

	/**
	 * @return the saved event
	 */
	IChangeEvent save(IChangeEvent workingCopy) throws TeamRepositoryException;

	void delete(IChangeEventHandle event) throws TeamRepositoryException;

	/**
	 * Finds events, newest first. Each criterion that is null (or false) is left out.
	 *
	 * @param categories the categories (strings) of the events
	 * @param itemType the type of the items the events tell of
	 * @param author the author of the events
	 * @param contrib a contributor of the events
	 * @param authorOrContrib whether an event by the author or with the contributor is enough
	 * @param processAreaId the process area of the events
	 * @param since the earliest time of the events
	 * @param maxResults the most events to return
	 * @return the events (IChangeEvent)
	 */
	List findByQuery(List categories, IItemType itemType, IContributorHandle author, IContributorHandle contrib, boolean authorOrContrib, UUID processAreaId, Timestamp since, int maxResults) throws TeamRepositoryException;

	/**
	 * Deletes the expired events.
	 *
	 * @return the number deleted
	 */
	int scrub() throws TeamRepositoryException;

	/**
	 * Deletes the oldest events of the category beyond the most that are kept.
	 *
	 * @return the number deleted
	 */
	int scrubExcessiveEntries(String category, int maxEntries) throws TeamRepositoryException;
}
