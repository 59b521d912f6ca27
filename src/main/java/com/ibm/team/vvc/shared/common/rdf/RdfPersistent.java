/*
 * Marks a field that maps to the single RDF property named by value.
 */
package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistent {
    String value();
}
