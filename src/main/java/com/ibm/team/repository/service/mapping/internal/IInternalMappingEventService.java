package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.MappingEventHandle;

import java.util.List;

/**
 * Events are ordered, and getMappingEvents returns those newer than finalEventId. A null
 * finalEventId means rewriting has not started. The ReadUncommitted variants of the event, etag
 * and last-modified reads run at READ_UNCOMMITTED, so they can see rows other transactions have
 * not committed yet. getUnsavedMappingEvent only builds an event and does not persist it;
 * saveMappingEvent is the step that stores it. clearMappingEvents resets both the modification
 * list and the etag value. The etag and last-modified strings describe the latest set of mapping
 * events, so they should change whenever an event is saved, cleared or deleted.
 */
public interface IInternalMappingEventService {

	/**
	 * Create a mapping event with the given mappings
	 *
	 * @param mappings
	 * @throws TeamRepositoryException
	 */
	MappingEvent createMappingEvent(List<URIPair> mappings, UUID eventId) throws TeamRepositoryException;

	/**
	 * Get all the MappingEvents that are newer then the MappingEvent associated with
	 * the finalEventId.
	 *
	 * @param finalEventId The last rewritten eventId, null if rewrite has not started
	 * @return List of MappingEvents associated newer events
	 */
	 List<MappingEvent> getMappingEvents(UUID finalEventId) throws TeamRepositoryException;

	 /**
	  * Get all the MappingEvents that are newer then the MappingEvent associated with
      * the finalEventId. Do this in READ_UNCOMMITTED transaction
	  * @param finalEventId The last rewritten eventId, null if rewrite has not started
	  * @return List of MappingEvent associated with new events
	  * @throws TeamRepositoryException
	  */
	 List<MappingEvent> getMappingEventsReadUncommitted(UUID finalEventId) throws TeamRepositoryException;
	 /**
	  * Get the MappingEvent with the id
	  * @param eventId the id of the event you want to retrieve
	  * @throws TeamRepositoryException
	  */
	 MappingEvent getMappingEvent(UUID eventId) throws TeamRepositoryException;

	/**
	 * Clear the list of modifications and the etag value
	 * for persistent list
	 * @throws TeamRepositoryException
	 */
	void clearMappingEvents() throws TeamRepositoryException;


	/**
	 * Delete a mapping from the event service
	 *
	 * @param handle A MappedEvent handle
	 * @throws TeamRepositoryException
	 */
    void deleteMappingEvent(MappingEventHandle handle) throws TeamRepositoryException;

	/**
	 * Get the latest eTag for mappings.
	 *
	 * @return an eTag for latest set of mapping eventIds
	 * @throws TeamRepositoryException
	 */
	String getMappingsEtag() throws TeamRepositoryException;

	/**
	 * Get the latest mapping event UUID for mappings
	 * @return the latest mapping event UUID
	 * @see #getMappingEvents(UUID)
     *
	 * @throws TeamRepositoryException
	 */
	UUID getLatestMappingEventId() throws TeamRepositoryException;

	/**
	 * Get the latest eTag for mappings.
	 * Do this in READ_UNCOMMITTED transaction
	 *
	 * @return an eTag for latest set of mapping eventIds
	 * @throws TeamRepositoryException
	 */
	String getMappingsEtagReadUncommitted() throws TeamRepositoryException;

	/**
	 * Get last modification time-stamp for the mappings
	 *
	 * @return MappingEvent modified date as string
	 * @throws TeamRepositoryException
	 */
	String getMappingsLastModified() throws TeamRepositoryException;

	/**
	 * Get last modification time-stamp for the mappings
	 * Do this in READ_UNCOMMITTED transaction
	 *
	 * @return MappingEvent modified date as string
	 * @throws TeamRepositoryException
	 */
	String getMappingsLastModifiedReadUncommitted() throws TeamRepositoryException;

	/**
	 * save passed mapping event
	 *
	 * @param newMappingEvent
	 * @return MappingEvent
	 * @throws TeamRepositoryException
	 */
	MappingEvent saveMappingEvent(MappingEvent newMappingEvent) throws TeamRepositoryException;

	/**
	 * 	Create (but not persist) a mapping event with the given mappings and eventId
	 *
	 * @param mappings all the mappings
	 * @param eventId the id of the event
	 * @return MappingEvent containing a single event
	 */
	MappingEvent getUnsavedMappingEvent(Iterable<URIPair> mappings, UUID eventId);

}
