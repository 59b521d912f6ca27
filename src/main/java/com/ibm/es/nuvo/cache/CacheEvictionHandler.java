package com.ibm.es.nuvo.cache;

/**
 * Is handed each object that an ObjectCache evicts to make room for a new one.
 */
public interface CacheEvictionHandler<V> {

	void handle(V evicted);
}
