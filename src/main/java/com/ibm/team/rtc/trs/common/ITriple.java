package com.ibm.team.rtc.trs.common;

/**
 * An RDF statement: subject, predicate and object.
 */
public interface ITriple {

	String getSubject();

	String getPredicate();

	String getObject();
}
