/*
 * Marks a Date or long field held in the RDF property named by value.
 */
package com.ibm.team.vvc.shared.common.rdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RdfPersistentDate {
    String value();
}
