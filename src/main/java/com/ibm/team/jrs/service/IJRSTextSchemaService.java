package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This interface is used to retrieve schemas for text and html documents.
 */
public interface IJRSTextSchemaService extends ITeamRestService {
}
