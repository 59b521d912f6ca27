/*
 * Declares typed storage of subject, predicate and object triples, with one method family per
 * object type: strings, booleans, integers, timestamps and URLs. The string, integer, timestamp
 * and URL families each have an existence test, an unset, single-value and list getters, add and
 * remove for one object, and set overloads for one value or a list. The boolean family has only
 * the test, unset, single getter and single-value set. Tests, unsets and getters take subject and
 * predicate matcher arguments, while add, remove and set take plain subject and predicate values.
 */
package com.ibm.team.jrs;

import com.ibm.team.jrs.internal.JrsPackage;

import java.sql.Timestamp;
import java.util.List;

public interface IIndexableResource {

	// Index query property name used by internal metadata index query attributes.
	String	STRING_INDEX_QUERY_PROPERTY		= JrsPackage.eINSTANCE.getIndexEntry_InternalStringTriples().getName();

	// String Triple Attribute methods
	boolean isSetStringTripleObject(String subjectMatcher, String predicateMatcher);

	void unsetStringTripleObject(String subjectMatcher, String predicateMatcher);

	/**
	 * Single-value form of the list getter below; the string, integer, timestamp and URL families
	 * each pair these two.
	 */
	String getStringTripleObject(String subjectMatcher, String predicateMatcher);

	List<String> getStringTripleObjects(String subjectMatcher, String predicateMatcher);

	void addStringTriple(String subject, String predicate, String object);

	boolean removeStringTriple(String subject, String predicate, String object);

	void setStringTriple(String subject, String predicate, String object);

	/**
	 * Takes the objects for one subject and predicate as a list instead of a single value.
	 */
	void setStringTriple(String subject, String predicate, List<String> objects);

	// Boolean Triple Attribute methods
	boolean isSetBooleanTripleObject(String subjectMatcher, String predicateMatcher);

	void unsetBooleanTripleObject(String subjectMatcher, String predicateMatcher);

	Boolean getBooleanTripleObject(String subjectMatcher, String predicateMatcher);

	void setBooleanTriple(String subject, String predicate, Boolean object);

	// Integer Triple Attribute methods
	boolean isSetIntegerTripleObject(String subjectMatcher, String predicateMatcher);

	void unsetIntegerTripleObject(String subjectMatcher, String predicateMatcher);

	Integer getIntegerTripleObject(String subjectMatcher, String predicateMatcher);

	List<Integer> getIntegerTripleObjects(String subjectMatcher, String predicateMatcher);

	void addIntegerTriple(String subject, String predicate, Integer object);

	boolean removeIntegerTriple(String subject, String predicate, Integer object);

	void setIntegerTriple(String subject, String predicate, Integer object);

	void setIntegerTriple(String subject, String predicate, List<Integer> objects);

	// Timestamp Triple Attribute methods
	boolean isSetTimestampTripleObject(String subjectMatcher, String predicateMatcher);

	void unsetTimestampTripleObject(String subjectMatcher, String predicateMatcher);

	/**
	 * Uses java.sql.Timestamp, the same type the atom collection uses for its update time.
	 */
	Timestamp getTimestampTripleObject(String subjectMatcher, String predicateMatcher);

	List<Timestamp> getTimestampTripleObjects(String subjectMatcher, String predicateMatcher);

	void addTimestampTriple(String subject, String predicate, Timestamp object);

	boolean removeTimestampTriple(String subject, String predicate, Timestamp object);

	void setTimestampTriple(String subject, String predicate, Timestamp object);

	void setTimestampTriple(String subject, String predicate, List<Timestamp> objects);

	// URL Triple Attribute methods
	boolean isSetUrlTripleObject(String subjectMatcher, String predicateMatcher);

	void unsetUrlTripleObject(String subjectMatcher, String predicateMatcher);

	/**
	 * URL objects are passed and returned as plain strings, the same types the string family uses,
	 * so callers choose the family by meaning rather than by type.
	 */
	String getUrlTripleObject(String subjectMatcher, String predicateMatcher);

	List<String> getUrlTripleObjects(String subjectMatcher, String predicateMatcher);

	void addUrlTriple(String subject, String predicate, String object);

	boolean removeUrlTriple(String subject, String predicate, String object);

	void setUrlTriple(String subject, String predicate, String object);

	void setUrlTriple(String subject, String predicate, List<String> objects);

}
