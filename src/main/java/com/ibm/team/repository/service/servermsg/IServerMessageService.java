/*
 * Contract for storing and querying custom server messages keyed by UUID. Methods that address a
 * single message declare ItemNotFoundException when no message matches, and the REST resource
 * turns that into a 404.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.servermsg.dto.ActiveServerMessages;
import com.ibm.team.repository.service.servermsg.dto.CreateServerMessage;
import com.ibm.team.repository.service.servermsg.dto.ServerMessage;

/**
 * Service interface for managing custom server messages.
 */

public interface IServerMessageService {

	public ServerMessage createMessage(CreateServerMessage newMsg) throws TeamRepositoryException;

	/**
	 * Takes the same input type as createMessage, and the PUT handler returns its result as the
	 * response body.
	 */
	public ServerMessage updateMessage(UUID id, CreateServerMessage newMsg) throws TeamRepositoryException, ItemNotFoundException;

	public ServerMessage getMessage(UUID uuid) throws TeamRepositoryException, ItemNotFoundException;

	public void saveMessage(ServerMessage msg) throws TeamRepositoryException;

	public void deleteMessage(UUID uuid) throws TeamRepositoryException, ItemNotFoundException;

	public void cancelMessage(UUID uuid) throws TeamRepositoryException, ItemNotFoundException;

	public ActiveServerMessages getActiveServerMessages() throws TeamRepositoryException;

	/**
	 * The REST GET handler passes activeOnly, maxCount and subType straight through from the query
	 * parameters.
	 */
	public ServerMessage[] getMessages(boolean activeOnly, int maxCount, String subType) throws TeamRepositoryException;

	public void updateActiveServerMessages() throws TeamRepositoryException;

	public void deleteAllMessages() throws TeamRepositoryException;
}
