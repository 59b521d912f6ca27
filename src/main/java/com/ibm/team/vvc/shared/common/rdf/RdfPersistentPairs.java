package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 * Collection<RdfPair> pairs;
 *
 * Each remaining predicate/target of the resource becomes one RdfPair.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistentPairs {

}
