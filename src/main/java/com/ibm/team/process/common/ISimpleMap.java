package com.ibm.team.process.common;

/**
 * A map that compares its keys in its own way (for example item handles that name the same item).
 * Callers pass it on as a whole; they call none of its lookup methods through this type.
 *
 * @param <K> the kind of key
 * @param <V> the kind of value
 */
public interface ISimpleMap<K, V> {
}
