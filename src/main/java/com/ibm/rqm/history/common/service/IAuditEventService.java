package com.ibm.rqm.history.common.service;

import com.ibm.rqm.history.common.IAuditEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The service that records the audit history of test artifacts: an event for each change,
 * archiving and signature of an item, for the item's current state.
 */
public interface IAuditEventService {

	/**
	 * Records an event for the current state of the item.
	 * 
	 * @param itemHandle the item the event is about
	 * @param description what happened, shortened to the length the event can hold
	 * @return the saved event
	 */
	public IAuditEvent createEvent(IItemHandle itemHandle, String description) throws TeamRepositoryException;

	/**
	 * Records that the item was archived.
	 * 
	 * @param itemHandle the item that was archived
	 * @param displayName the name of the item as users see it
	 * @return the saved event
	 */
	public IAuditEvent createItemArchivedEvent(IItemHandle itemHandle, String displayName) throws TeamRepositoryException;

	/**
	 * Records that a signature was given to the item.
	 * 
	 * @param itemHandle the item that was signed
	 * @param comment the comment of the signature
	 * @return the saved event
	 */
	public IAuditEvent createSignatureEvent(IItemHandle itemHandle, String comment) throws TeamRepositoryException;
}
