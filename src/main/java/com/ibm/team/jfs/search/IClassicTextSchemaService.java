package com.ibm.team.jfs.search;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * 
 * @jfs.service 
 *              description="Show and manage classic text search schema"
 */
public interface IClassicTextSchemaService extends ITeamRestService {

}
