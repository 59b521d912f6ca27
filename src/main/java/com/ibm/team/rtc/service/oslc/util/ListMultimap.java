package com.ibm.team.rtc.service.oslc.util;

/**
 * A {@link Multimap} that keeps the values of each key in a list: in the order they were put,
 * the same value possibly more than once.
 */
public interface ListMultimap<K, V> extends Multimap<K, V> {
}
