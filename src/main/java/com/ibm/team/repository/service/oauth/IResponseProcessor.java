package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Since response entities may be lazily pulled from the server, processing them
 * must be done only under the OAuth-protected context.
 * 
 * <b>ALWAYS</b> read any Entity streams, then close or call setReadyForReconsumption(response).
 * 
 *
 */
public interface IResponseProcessor {
	/**
	 * Visit entity (if it exists) from provider.
	 * 
	 * <b>ALWAYS</b> read any Entity streams, then close or call setReadyForReconsumption(response).
	 * 
	 * @param response Response from provider.
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public abstract void processResponse(HttpResponse response) throws IOException, TeamRepositoryException;
	
}
