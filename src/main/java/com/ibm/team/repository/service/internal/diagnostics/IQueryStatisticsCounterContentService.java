package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.service.internal.counters.ICounterContentService;

/**
 * This counter content service will be the generated CounterContentService to allow users to interact
 * with the SQL query statistics interface.
 * 
 * @deprecated use the path /repodebug/database/queryStats instead.
 */
@Deprecated
public interface IQueryStatisticsCounterContentService extends ICounterContentService {

}
