package com.ibm.team.repository.service.internal.counters;

/**
 * The counter page of the item state cache: the counters of {@link IStateCacheCounterService},
 * written as {@link ICounterContentService} writes the server's counters.
 */
public interface IStateCacheCounterContentService extends ICounterContentService {

}
