package com.ibm.team.repository.service.rdf.internal.tyto.query;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This REST service provides a way to perform queries against the jazz model expresssed as an
 * RDF graph. 
 * 
 */
public interface IRDFQueryRestService extends ITeamRestService {

}
