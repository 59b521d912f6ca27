package com.ibm.team.repository.client;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown at login when the state of the client does not fit the state of the server it connects
 * to, so the client has to be restarted before it can work with that server.
 */
public class ServerStateCheckException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;
}
