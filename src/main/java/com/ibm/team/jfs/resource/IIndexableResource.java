package com.ibm.team.jfs.resource;

import com.ibm.team.jfs.resource.internal.ResourcePackage;

import java.sql.Timestamp;
import java.util.List;

/**
 * Triples keyed by subject id and predicate, with one method family for each value kind: string,
 * boolean, integer, timestamp and url. The single-value getter returns the first value or null, so
 * a null result is the dependable test for absence. isSet can still report true after unset or
 * remove, because those calls may be ignored once no values remain. List getters return immutable
 * copies; change values only with add, remove or set. Every set first clears all values for the
 * subject and predicate and then adds, so setting a null single object leaves nothing stored. The
 * boolean family has no add, remove or list form, so writes through this interface leave at most
 * one boolean per subject and predicate. Url values use the same Java type as strings, so calling
 * the wrong family still compiles.
 */
public abstract interface IIndexableResource {

	/**
	 * Property name for querying string triples, read from the generated model's
	 * internalStringTriples feature when the interface loads. Renaming that feature in the model
	 * changes this value and every query built on it.
	 */
	public static final String STRING_INDEX_QUERY_PROPERTY = ResourcePackage.eINSTANCE.getIndexEntry_InternalStringTriples().getName();

	/**
	 * Returns a boolean indicating if there are any string values of predicate attached to subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return a boolean indicating if there are any string values of predicate attached to subjectId
	 */
	public abstract boolean isSetStringTripleObject(String subjectId, String predicate);

	/**
	 * Removes all the values predicate for subjectId.
	 * <p>
	 * If there are no more values, this call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 */
	public abstract void unsetStringTripleObject(String subjectId, String predicate);

	/**
	 * Get the first value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return the first value for predicate on subjectId or null if none
	 */
	public abstract String getStringTripleObject(String subjectId, String predicate);

	/**
	 * Returns an immutable set of values for predicate on subjectId.
	 * <p>
	 * Note: the return value is only a copy. To add or remove values use add() and remove() instead.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return an immutable set of values for predicate on subjectId.
	 */
	public abstract List<String> getStringTripleObjects(String subjectId, String predicate);

	/**
	 * Adds object as a value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void addStringTriple(String subjectId, String predicate, String object);

	/**
	 * Removes object from the set of values for predicate on subjectId, if present. If there are no more values, this
	 * call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 * @return true if it was removed
	 */
	public abstract boolean removeStringTriple(String subjectId, String predicate, String object);

	/**
	 * Sets object as the only value for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetStringTripleObject(String, String)} and then adds object to the set
	 * of values for predicate on subjectId, if not null.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void setStringTriple(String subjectId, String predicate, String object);

	/**
	 * Sets a list of objects as the values for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetStringTripleObject(String, String)} and then adds the objects in
	 * the list to the set of values for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param objects
	 */
	public abstract void setStringTriple(String subjectId, String predicate, List<String> objects);

	/**
	 * Returns a boolean indicating if there are any boolean values of predicate attached to subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return a boolean indicating if there are any boolean values of predicate attached to subjectId
	 */
	public abstract boolean isSetBooleanTripleObject(String subjectId, String predicate);

	/**
	 * Removes all the values predicate for subjectId.
	 * <p>
	 * If there are no more values, this call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 */
	public abstract void unsetBooleanTripleObject(String subjectId, String predicate);

	/**
	 * Get the first value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return the first value for predicate on subjectId or null if none
	 */
	public abstract Boolean getBooleanTripleObject(String subjectId, String predicate);

	/**
	 * Sets object as the only value for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetBooleanTripleObject(String, String)} and then adds object to the
	 * set of values for predicate on subjectId, if not null.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void setBooleanTriple(String subjectId, String predicate, Boolean object);

	/**
	 * Returns a boolean indicating if there are any integer values of predicate attached to subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return a boolean indicating if there are any integer values of predicate attached to subjectId
	 */
	public abstract boolean isSetIntegerTripleObject(String subjectId, String predicate);

	/**
	 * Removes all the values predicate for subjectId.
	 * <p>
	 * If there are no more values, this call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 */
	public abstract void unsetIntegerTripleObject(String subjectId, String predicate);

	/**
	 * Get the first value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return the first value for predicate on subjectId or null if none
	 */
	public abstract Integer getIntegerTripleObject(String subjectId, String predicate);

	/**
	 * Returns an immutable set of values for predicate on subjectId.
	 * <p>
	 * Note: the return value is only a copy. To add or remove values use add() and remove() instead.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return an immutable set of values for predicate on subjectId.
	 */
	public abstract List<Integer> getIntegerTripleObjects(String subjectId, String predicate);

	/**
	 * Adds object as a value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void addIntegerTriple(String subjectId, String predicate, Integer object);

	/**
	 * Removes object from the set of values for predicate on subjectId, if present. If there are no more values, this
	 * call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 * @return true if it was removed
	 */
	public abstract boolean removeIntegerTriple(String subjectId, String predicate, Integer object);

	/**
	 * Sets object as the only value for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetIntegerTripleObject(String, String)} and then adds object to the
	 * set of values for predicate on subjectId, if not null.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void setIntegerTriple(String subjectId, String predicate, Integer object);

	/**
	 * Sets a list of objects as the values for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetIntegerTripleObject(String, String)} and then adds the objects in
	 * the list to the set of values for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param objects
	 */
	public abstract void setIntegerTriple(String subjectId, String predicate, List<Integer> objects);

	/**
	 * Returns a boolean indicating if there are any timestamp values of predicate attached to subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return a boolean indicating if there are any timestamp values of predicate attached to subjectId
	 */
	public abstract boolean isSetTimestampTripleObject(String subjectId, String predicate);

	/**
	 * Removes all the values predicate for subjectId.
	 * <p>
	 * If there are no more values, this call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 */
	public abstract void unsetTimestampTripleObject(String subjectId, String predicate);

	/**
	 * Get the first value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return the first value for predicate on subjectId or null if none
	 */
	public abstract Timestamp getTimestampTripleObject(String subjectId, String predicate);

	/**
	 * Returns an immutable set of values for predicate on subjectId.
	 * <p>
	 * Note: the return value is only a copy. To add or remove values use add() and remove() instead.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return an immutable set of values for predicate on subjectId.
	 */
	public abstract List<Timestamp> getTimestampTripleObjects(String subjectId, String predicate);

	/**
	 * Adds object as a value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void addTimestampTriple(String subjectId, String predicate, Timestamp object);

	/**
	 * Removes object from the set of values for predicate on subjectId, if present. If there are no more values, this
	 * call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 * @return true if it was removed
	 */
	public abstract boolean removeTimestampTriple(String subjectId, String predicate, Timestamp object);

	/**
	 * Sets object as the only value for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetTimestampTripleObject(String, String)} and then adds object to the
	 * set of values for predicate on subjectId, if not null.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void setTimestampTriple(String subjectId, String predicate, Timestamp object);

	/**
	 * Sets a list of objects as the values for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetTimestampTripleObject(String, String)} and then adds the objects in
	 * the list to the set of values for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param objects
	 */
	public abstract void setTimestampTriple(String subjectId, String predicate, List<Timestamp> objects);

	/**
	 * Returns a boolean indicating if there are any url values of predicate attached to subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return a boolean indicating if there are any url values of predicate attached to subjectId
	 */
	public abstract boolean isSetUrlTripleObject(String subjectId, String predicate);

	/**
	 * Removes all the values predicate for subjectId.
	 * <p>
	 * If there are no more values, this call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 */
	public abstract void unsetUrlTripleObject(String subjectId, String predicate);

	/**
	 * Get the first value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return the first value for predicate on subjectId or null if none
	 */
	public abstract String getUrlTripleObject(String subjectId, String predicate);

	/**
	 * Returns an immutable set of values for predicate on subjectId.
	 * <p>
	 * Note: the return value is only a copy. To add or remove values use add() and remove() instead.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @return an immutable set of values for predicate on subjectId.
	 */
	public abstract List<String> getUrlTripleObjects(String subjectId, String predicate);

	/**
	 * Adds object as a value for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void addUrlTriple(String subjectId, String predicate, String object);

	/**
	 * Removes object from the set of values for predicate on subjectId, if present. If there are no more values, this
	 * call may be ignored. A subsequent call to isSet may still return true.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 * @return true if it was removed
	 */
	public abstract boolean removeUrlTriple(String subjectId, String predicate, String object);

	/**
	 * Sets object as the only value for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetUrlTripleObject(String, String)} and then adds object to the set of
	 * values for predicate on subjectId, if not null.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param object
	 */
	public abstract void setUrlTriple(String subjectId, String predicate, String object);

	/**
	 * Sets a list of objects as the values for predicate on subjectId.
	 * <p>
	 * Removes all values, equivalent to {@link #unsetUrlTripleObject(String, String)} and then adds the objects in the
	 * list to the set of values for predicate on subjectId.
	 * 
	 * @param subjectId
	 * @param predicate
	 * @param objects
	 */
	public abstract void setUrlTriple(String subjectId, String predicate, List<String> objects);
}
