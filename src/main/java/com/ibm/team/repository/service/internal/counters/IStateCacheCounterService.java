package com.ibm.team.repository.service.internal.counters;

/**
 * The counters of the item state caches, kept apart from the other counters
 * of the server: a counter service of its own, whose groups the counters REST
 * service and the metrics collector read beside those of the main one.
 */
public interface IStateCacheCounterService extends ICounterService {
}
