package com.ibm.team.jfs.query;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Query Service used to support querying RDF data in Jazz with SPARQL<br/>
 * from the REST API.
 */

public interface ISparqlQueryService extends ITeamRestService{
	
	
}
