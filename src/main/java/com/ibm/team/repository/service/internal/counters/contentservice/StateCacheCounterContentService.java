package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterContentService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;

/**
 * The counter page of the item state cache's counters.
 */
public class StateCacheCounterContentService extends CounterContentService implements IStateCacheCounterContentService {

    @Override
    protected ICounterService getCounterService() {
        return getService(IStateCacheCounterService.class);
    }
}
