package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.service.internal.counters.ICounterContentService;

/**
 * This counter content service will be the generated CollectorContentService to allow users to interact
 * with the SQL query stack information interface.
 * 
 * @deprecated use the path /repodebug/database/queryStats instead.
 */
@Deprecated
public interface IQueryStackCollectorContentService extends ICounterContentService {

}
