package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.service.internal.counters.ICounterContentService;

/**
 * The page of the database's lock status, as {@link IFetchDBLockStatusService} reports it.
 */
public interface IDBLockContentService extends ICounterContentService {

}
