/*
 * Exposes a REST service that keeps a flag for whether reindexing is running, which callers read
 * and set, and accepts indexing rules as an XML input stream.
 */
package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;
import java.io.InputStream;

public interface IJRSSchemaIndexerService extends ITeamRestService {

    /**
     * Whether the reindexer is running
     */
	public boolean getReindexerRunning();
	public void setReindexerRunning(boolean running);

	public void uploadIndexingRule(InputStream xmldata) throws TeamRepositoryException, IOException;
}
