package com.ibm.team.jis.lqe.config.utils;

import java.sql.Timestamp;
import java.util.LinkedHashMap;

import org.apache.commons.configuration.Configuration;

/**
 * Commons Configuration backed by a database table, with pattern queries and pattern clearing
 * added. Every keyLike goes unescaped into SQL LIKE, so "_" also matches any single character
 * besides "%", and a pattern containing either can match more keys than its literal text.
 * getTimestamp takes an exact key instead. The timestamp variants use strict comparisons: find
 * returns only rows newer than the cutoff, and clearProperties removes only rows older than it. A
 * row stamped exactly at the cutoff is therefore neither returned nor removed. Results are
 * one-time snapshots in a LinkedHashMap, so iteration follows the query's row order.
 */
public interface ILQEDatabaseConfiguration extends Configuration {

	/**
	 * Finds all values for a given key pattern.
	 * The pattern uses "%" as a wildcard character.
	 * 
	 * The returned HashMap is a result of one or more
	 * DB requests at the time of calling this method and is not updated
	 * in any way.  If no matching values are found, the Map's size should be 0.
	 * 
	 * @param keyLike The key to be matched, using "%" as a wildcard.
	 * Not escaped.
	 * @return A map containing the matched keys and their values
	 */
	public LinkedHashMap<String,Object> find(String keyLike);

	/**
	 * Finds all values for a given key pattern with a newer timestamp.
	 * The pattern uses "%" as a wildcard character.
	 * 
	 * The returned HashMap is a result of one or more
	 * DB requests at the time of calling this method and is not updated
	 * in any way.  If no matching values are found, the Map's size should be 0.
	 * 
	 * @param keyLike The key to be matched, using "%" as a wildcard.
	 * Not escaped.
	 * @param timestamp The timestamp cutoff.  Only values with a timestamp *newer* than the
	 * supplied timestamp will be returned. 
	 * @return A map containing the matched keys and their values
	 */
	public LinkedHashMap<String,Object> find(String keyLike, Timestamp timestamp);

	/**
	 * Finds all values for a given key pattern in the database for the given limit.
	 * The pattern uses "%" as a wildcard character. The order of the entries is based on the timestamp value in descending order (newest are first).
	 * 
	 * The returned HashMap is a result of one or more
	 * DB requests at the time of calling this method and is not updated
	 * in any way.  If no matching values are found, the Map's size should be 0.
	 * An IllegalArgumentException is thrown if limit is ≤ 0.
	 * 
	 * @param keyLike The key to be matched, using "%" as a wildcard.
	 * Not escaped.
	 * @param limit The limit to fetch
	 * @return A map containing the matched keys and their values up to the limit
	 */
	public LinkedHashMap<String,Object> find(String keyLike, int limit);

	/**
	 * Clears all values for a given key pattern.
	 * The pattern uses "%" as a wildcard character.
	 * @param keyLike The key to be matched, using "%" as a wildcard.
	 * Not escaped.
	 */
	public void clearProperties(String keyLike);

	/**
	 * Clears older values for a given key pattern.
	 * The pattern uses "%" as a wildcard character.
	 * @param keyLike The key to be matched, using "%" as a wildcard.
	 * Not escaped.
	 * @param timestamp Values *older* than the supplied timestamp will
	 * be cleared. Equal timestamps will not be cleared.
	 */
	public void clearProperties(String keyLike, Timestamp timestamp);

	/**
	 * Clears values for a given key pattern. This method will keep a certain number of
	 * entries.  It will always keep the newest entries for a pattern.
	 * The pattern uses "%" as a wildcard character.
	 * 
	 * @param keyLike The key to be matched, using "%" as a wildcard.
	 * Not escaped.
	 * @param limit The number of entries to keep
	 * @param minAge The age range used to search for the cutoff timestamp.
	 */
	public void clearProperties(String keyLike, int limit, long minAge);

	/**
	 * Returns the timestamp of an operation
	 * 
	 * @param key The key to be queried. NOTE: Not escaped
	 * @return A timestamp. Returns null if no entry with that key is found
	 */
	public Timestamp getTimestamp(String key);
	
	/**
	 * Return the configuration list name 
	 * @return configuration list name
	 */
	public String getName();
}
