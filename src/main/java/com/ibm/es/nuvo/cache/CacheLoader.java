package com.ibm.es.nuvo.cache;

/**
 * Loads the object of a name that an ObjectCache does not hold yet. The cache keeps what is
 * loaded; null means nothing could be loaded for the name.
 */
public interface CacheLoader<K, V> {

	V load(K name) throws CacheException;
}
