package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface is used to retrieve schemas for text and html documents.
 */
public interface IJRSTextSchemaService extends ITeamRestService {

	/**
	 * Creates a schema from the indexing rule that arrives as an XML stream; a failed read
	 * surfaces as IOException.
	 */
	public void uploadIndexingRule(InputStream xmldata) throws TeamRepositoryException, IOException;
}
